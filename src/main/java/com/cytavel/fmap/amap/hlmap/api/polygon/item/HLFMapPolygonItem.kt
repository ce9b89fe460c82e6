/*
 * Holds one polygon cover. The MopedMapCoverBean stored as its object describes the shape, and
 * draw turns that bean into a Polygon on the HLMap. The item keeps at most one Polygon at a time.
 * Point tests, visibility and removal all act on that Polygon and return false or an empty list
 * before draw or after removeFromMap.
 */
package com.cytavel.fmap.amap.hlmap.api.polygon.item

import android.content.Context
import android.graphics.Color
import android.text.TextUtils

import com.cytavel.fmap.amap.hlmap.api.cache.base.BaseHLFMapCoverItem
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapCoverBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.map.maps.HLMap
import com.cytavel.map.maps.model.LatLng
import com.cytavel.map.maps.model.Polygon
import com.cytavel.map.maps.model.PolygonOptions
import com.cytavel.mapbundle.cover.PointsListener
import com.cytavel.mapbundle.cover.data.PositionData

open class HLFMapPolygonItem(context: Context, hlMap: HLMap): BaseHLFMapCoverItem<MopedMapCoverBean>(context, "Polygon", hlMap), IHLFMapCoverPolygon {

    private var mPolygon: Polygon? = null
    private var positionData: Array<PositionData>? = null
    private var iShowCallback: PointsListener? = null
    private var visible = true

    override fun setObject(any: MopedMapCoverBean?) {
        super.setObject(any)
        any?.let {
            // The tag is copied only when it is non-empty, so a blank tag leaves any earlier tag
            // in place.
            if (!TextUtils.isEmpty(it.tag)) {
                setTag(it.tag)
            }
        }
    }


    override fun draw() {
        super.draw()
        // Removing the old polygon first stops repeated draw calls from stacking copies on the
        // map.
        mPolygon?.remove()
        mPolygon = null
        val polygonOptions = createPolygonOptions()
        mPolygon = hlMap.addPolygon(polygonOptions)
    }

    private fun createPolygonOptions(): PolygonOptions = PolygonOptions().apply {
        visible(true)
        getObject()?.let {
            try {
                // The array is sized from points, so a null list gives no vertices. A null point
                // becomes (0.0, 0.0) rather than being skipped.
                val latLngs = arrayOfNulls<LatLng>(it.points?.size ?: 0)
                it.points?.let { points ->
                    var index = 0
                    for (point in points) {
                        latLngs[index++] = LatLng(point?.latitude ?: 0.00, point?.longitude ?: 0.00)
                    }
                }
                add(*latLngs)
                // Steps inside the try run in order. If strokeColor fails to parse, the points
                // stay but stroke width, fill colour and zIndex keep their defaults. A bad
                // fillColor loses only fill colour and zIndex.
                strokeColor(Color.parseColor(it.strokeColor))
                strokeWidth(it.strokeWidth.toFloat())
                fillColor(Color.parseColor(it.fillColor))
                zIndex(it.zIndex.toFloat())
            } catch (e: Exception){
                // malformed colour or point data: keep the options built so far
            }

        }
    }

    override fun removeShowListener() {
        iShowCallback = null
    }

    override fun setShowListener(iShowCallback: PointsListener) {
        this.iShowCallback = iShowCallback
    }

    override fun getPoints(): MutableList<LatLng>? = mPolygon?.points ?: arrayListOf()

    override fun setVisible(visible: Boolean) {
        this.visible = visible
        mPolygon?.isVisible = visible
    }

    /**
     * This reports the stored flag, not the Polygon itself, and draw always builds a visible
     * polygon without reading the flag.
     */
    override fun isVisible(): Boolean = visible

    /**
     * Returns true only when a polygon was present. Clearing mPolygon makes later point tests
     * return false until the next draw.
     */
    override fun removeFromMap(): Boolean{
        mPolygon?.let{
            it.remove()
            mPolygon = null
            return true
        }
        return false
    }

    override fun contains(latLng: LatLng): Boolean = mPolygon?.contains(latLng) ?: false

    override fun setPosition(positionData: Array<PositionData>) {
        this.positionData = positionData
    }

    override fun isPointInclude(point: LatLng?): Boolean {
        return mPolygon?.let {
            it.contains(point)
        } ?: false
    }

    override fun updateCover(apiCallback: IHBMapApiCallback?) {

    }
}
