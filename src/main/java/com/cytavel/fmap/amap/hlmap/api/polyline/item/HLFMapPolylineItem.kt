/*
 * Draws one polyline cover from a MopedMapPolylineParams. setParams stores the params and the tag,
 * and draw turns them into a Polyline on the HLMap through createPolylineOptions. The options
 * carry the points, a width passed through HLFMapUtils.dp2px, an optional colour, and an optional
 * dotted style or texture list. The item keeps a single Polyline reference. removeFromMap and
 * isVisible act on it and return false when none is drawn.
 */
package com.cytavel.fmap.amap.hlmap.api.polyline.item

import android.content.Context
import android.graphics.Color
import android.text.TextUtils

import com.cytavel.fmap.amap.hlmap.api.cache.base.BaseHLFMapCoverItem
import com.cytavel.fmap.amap.hlmap.utils.HLFMapUtils
import com.cytavel.fmap.protocol.map.beans.polyline.MopedMapPolylineParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.map.maps.HLMap
import com.cytavel.map.maps.model.BitmapDescriptor
import com.cytavel.map.maps.model.LatLng
import com.cytavel.map.maps.model.Polyline
import com.cytavel.map.maps.model.PolylineOptions
import com.cytavel.mapbundle.cover.data.PositionData

import java.util.ArrayList

class HLFMapPolylineItem(context: Context, hlMap: HLMap): BaseHLFMapCoverItem<MopedMapPolylineParams>(context, "Polyline", hlMap), IHLFMapCoverPolyline {

    private var mPolyline: Polyline? = null

    /**
     * Use this instead of setObject alone so that the tag is copied. A null or blank tag leaves
     * any earlier tag untouched.
     */
    fun setParams(params: MopedMapPolylineParams?){
        setObject(params)
        if(params != null && !TextUtils.isEmpty(params.tag)){
            setTag(params.tag)
        }
    }

    private fun createPolylineOptions(): PolylineOptions {
        return PolylineOptions().apply {
            visible(true)
            getObject()?.let {
                // 点集合
                val list:List<LatLng> = ArrayList<LatLng>().apply {
                    it.pointList?.forEach {
                        add(LatLng(it.latitude, it.longitude))
                    }
                }
                addAll(list)
                width(HLFMapUtils.dp2px(context, it.width.toFloat()))
                zIndex(it.zIndex.toFloat())

                // 颜色
                if(!TextUtils.isEmpty(it.color)) {
                    // A colour string that Color.parseColor rejects is ignored, leaving the
                    // default colour of PolylineOptions.
                    try {
                        color(Color.parseColor(it.color))
                    } catch (e: IllegalArgumentException) {
                    }
                }

                setDottedLine(it.dottedLine)
                if(isDottedLine) {
                    // Only 0 selects squares; -1 and every other value give circles. The type is
                    // set only when dottedLine switched dotted mode on.
                    setDottedLineType(when(it.dottedLineType){
                        -1 -> com.cytavel.map.maps.model.DottedLineType.DOTTED_LINE_TYPE_CIRCLE
                        0 -> com.cytavel.map.maps.model.DottedLineType.DOTTED_LINE_TYPE_SQUARE
                        else -> com.cytavel.map.maps.model.DottedLineType.DOTTED_LINE_TYPE_CIRCLE
                    })
                }
                setUseTexture(it.isUseTexture)
                if(isUseTexture) {
                    setCustomTextureList(ArrayList<BitmapDescriptor>().apply{
                        it.customTextureList?.forEach {
                            // Textures whose descriptor comes back null are left out, so the list
                            // can hold fewer entries than customTextureList.
                            getBitmapDescriptor(it){
                                it?.let {
                                    add(it)
                                }
                            }
                        }
                    })
                    setCustomTextureIndex(it.customTextureIndex)
                }
            }
        }
    }

    override fun draw() {
        super.draw()
        // The earlier polyline, if any, is taken down before a new one is built from the current
        // params, so a redraw replaces the old line.
        mPolyline?.apply {
            removeFromMap()
        }
        val polylineOptions = createPolylineOptions()
        mPolyline = hlMap.addPolyline(polylineOptions)
    }

    override fun setPosition(positionData: Array<PositionData>?) {

    }

    /**
     * Returns true only if a polyline was present, then drops the reference so that isVisible
     * reports false.
     */
    override fun removeFromMap() = mPolyline?.run {
        remove()
        mPolyline = null
        true
    }?:false

    /**
     * False if called before draw or after removeFromMap, because the polyline is then null.
     */
    override fun isVisible() = mPolyline?.isVisible ?: false

    override fun updateCover(apiCallback: IHBMapApiCallback?) {
    }
}
