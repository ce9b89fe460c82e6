/*
 * Wraps one AMap Polyline built from the MopedMapPolylineParams held by the base cover item. A
 * null map given to the constructor throws NullPointerException at once. setParams stores the
 * params and tag, and draw builds PolylineOptions from them (points, width, z-index, color, dotted
 * style and textures) and replaces any line already drawn. Visibility is read from the live
 * polyline, and removeFromMap clears it so the next draw starts fresh.
 */
package com.cytavel.fmap.amap.api.polyline.item

import android.content.Context
import android.graphics.Color
import android.text.TextUtils

import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.cytavel.fmap.amap.api.cache.base.BaseMopedMapCoverItem
import com.cytavel.fmap.amap.utils.HBFMapAMapUtils
import com.cytavel.fmap.protocol.map.beans.polyline.MopedMapPolylineParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.mapbundle.cover.data.PositionData

/**
 * 线、带纹理的线实现类
 */
class MopedMapPolylineItem(context: Context, outAMap: AMap?) :
    BaseMopedMapCoverItem<MopedMapPolylineParams>(context, "Polyline", outAMap!!),
    IMopedMapCoverPolyline {


    /**
     * 线
     */
    private var mPolyline: Polyline? = null


    /**
     * The tag is updated only when non-empty, so null or empty tags keep the previous one.
     */
    fun setParams(params: MopedMapPolylineParams?) {
        setObject(params)

        if (params != null && !TextUtils.isEmpty(params.tag)) {
            setTag(params.tag)
        }
    }


    /**
     * 创建线
     */
    private fun createPolylineOptions(): PolylineOptions {
        return PolylineOptions().apply {
            visible(true)
            getObject()?.run {
                val pointList = mutableListOf<LatLng>()
                this.pointList?.forEach { mopedMapPointBean ->
                    pointList.add(LatLng(mopedMapPointBean.latitude, mopedMapPointBean.longitude))
                }
                addAll(pointList)
                // The width passes through HBFMapAMapUtils.dp2px with the context before use,
                // while zIndex is used as given.
                width(HBFMapAMapUtils.dp2px(context, this.width.toFloat()))
                zIndex(this.zIndex.toFloat())
                // Without a valid color the map's default line color is used.
                if (!TextUtils.isEmpty(this.color)) {
                    try {
                        // Only IllegalArgumentException is caught here, so the line keeps the
                        // default color when the string does not parse.
                        color(Color.parseColor(this.color))
                    } catch (e: IllegalArgumentException) {
                    }
                }
                // this@apply is needed because inside run the receiver is the params bean, whose
                // members share names such as dottedLine, so the qualifier makes the call target
                // PolylineOptions.
                this@apply.setDottedLine(this.dottedLine)
                // The dotted type is set only when the options report a dotted line.
                if (this@apply.isDottedLine()) {
                    this@apply.setDottedLineType(this.dottedLineType)
                }
                this@apply.setUseTexture(this.isUseTexture)
                if (this@apply.isUseTexture()) {
                    val bitmapDescriptorList = arrayListOf<BitmapDescriptor>()
                    this.customTextureList?.forEach {
                        // Null descriptors are skipped, so the texture list can hold fewer entries
                        // than customTextureList.
                        getBitmapDescriptor(it) { bitmapDescriptor ->
                            bitmapDescriptor?.run {
                                bitmapDescriptorList.add(bitmapDescriptor)
                            }
                        }
                    }
                    this@apply.setCustomTextureList(bitmapDescriptorList)
                    this@apply.setCustomTextureIndex(this.customTextureIndex)
                }
            }
        }
    }

    override fun draw() {
        super.draw()
        // The old line is removed first so repeated draws leave only one polyline on the map.
        if (mPolyline != null) {
            removeFromMap()
        }
        val polylineOptions = createPolylineOptions()
        mPolyline = aMap.addPolyline(polylineOptions)
    }

    override fun setPosition(points: Array<PositionData>?) {

    }

    override fun updateCover(callback: IHBMapApiCallback?) {

    }

    /**
     * Returns true only when a polyline existed and was removed.
     */
    override fun removeFromMap(): Boolean {
        mPolyline?.let {
            it.remove()
            mPolyline = null
            return true
        }
        return false
    }


    override fun isVisible(): Boolean {
        // Returns false if called before draw or after removeFromMap.
        return mPolyline?.isVisible ?: false
    }

}
