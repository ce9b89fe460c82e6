/*
 * Wraps one AMap Polygon built from the MopedMapCoverBean held by the base cover item. setObject
 * stores the bean and its tag, and draw turns the bean into PolygonOptions and replaces any
 * polygon already on the map, so the bean must be set before draw. Visibility is kept in a field
 * and also applied to the live polygon. The geometric queries answer only from the drawn polygon,
 * so they return false or an empty list before draw and after removeFromMap.
 */
package com.cytavel.fmap.amap.api.polygon.item

import android.content.Context
import android.graphics.Color
import android.text.TextUtils

import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.cytavel.fmap.amap.api.cache.base.BaseMopedMapCoverItem
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapCoverBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.mapbundle.cover.PointsListener
import com.cytavel.mapbundle.cover.data.PositionData

import java.util.ArrayList

/**
 * 多边形实现类
 */
open class MopedMapPolygonItem(context: Context, aMap: AMap) :
    BaseMopedMapCoverItem<MopedMapCoverBean>(context, "Polygon", aMap),
    IMopedMapCoverPolygon {

    /**
     * 多边形
     */
    private var mPolygon: Polygon? = null

    private var iShowCallback: PointsListener? = null

    private var positionData: Array<PositionData>? = null

    override fun setObject(obj: MopedMapCoverBean?) {
        super.setObject(obj)
        // The tag is copied only when non-empty, so a bean with a null or empty tag leaves any
        // earlier tag in place.
        if (obj != null && !TextUtils.isEmpty(obj.tag)) {
            setTag(obj.tag)
        }
    }

    override fun draw() {
        super.draw()
        // Dropping the previous polygon first keeps repeated draw calls from stacking copies on
        // the map.
        mPolygon?.remove()
        mPolygon = null

        val polygonOptions = createPolygonOptions()
        mPolygon = aMap.addPolygon(polygonOptions)
    }

    private fun createPolygonOptions(): PolygonOptions {
        val polygonOptions = PolygonOptions()
        polygonOptions.visible(true)
        val mopedMapCoverBean = getObject()
        if (null != mopedMapCoverBean) {
            try {
                // The array is sized from points, so null points gives an empty outline. A null
                // entry is placed at latitude 0.0, longitude 0.0; in a list of three points with
                // the second null, the middle vertex lands at 0,0.
                val latLngList = arrayOfNulls<LatLng>(mopedMapCoverBean.points?.size ?: 0)
                var  i = 0
                mopedMapCoverBean.points?.forEach {
                    latLngList[i] = LatLng(it?.latitude ?: 0.0, it?.longitude ?: 0.0)
                    i ++
                }
                polygonOptions.add(*latLngList)
                // If this color fails to parse, the catch skips stroke width, fill color and
                // z-index, while the points added above remain.
                polygonOptions.strokeColor(Color.parseColor(mopedMapCoverBean.strokeColor))
                // The stroke width is used as given, with no dp-to-pixel conversion.
                polygonOptions.strokeWidth(mopedMapCoverBean.strokeWidth.toFloat())
                polygonOptions.fillColor(Color.parseColor(mopedMapCoverBean.fillColor))
                polygonOptions.zIndex(mopedMapCoverBean.zIndex.toFloat())
            } catch (e: Exception) {
                // an unparsable color leaves the remaining options unset
            }
        }
        return polygonOptions
    }


    override fun updateCover(callback: IHBMapApiCallback?) {

    }

    private var visible = true

    override fun setVisible(visible: Boolean) {
        this.visible = visible
        // draw always creates the polygon visible, so a value set here before draw reaches only
        // the field returned by isVisible.
        mPolygon?.isVisible = visible
    }

    override fun isVisible(): Boolean {
        return visible
    }

    override fun setPosition(positionData: Array<PositionData>) {
        this.positionData = positionData
    }

    /**
     * Returns true only when a polygon was actually on the map and has now been removed.
     */
    override fun removeFromMap(): Boolean {
        mPolygon?.let {
            it.remove()
            mPolygon = null
            return true
        }
        return false
    }

    override fun contains(latLng: LatLng): Boolean {
        return mPolygon?.contains(latLng) ?: false
    }

    override fun getPoints(): List<LatLng> {
        return mPolygon?.points ?: ArrayList()
    }

    /**
     * Gives the same answer as contains, but takes a nullable point.
     */
    override fun isPointInclude(latLng: LatLng?): Boolean {
        mPolygon?.run { return contains(latLng) }
        return false
    }

    override fun setShowListener(iShowCallback: PointsListener) {
        this.iShowCallback = iShowCallback
    }

    override fun removeShowListener() {
        iShowCallback = null
    }

}
