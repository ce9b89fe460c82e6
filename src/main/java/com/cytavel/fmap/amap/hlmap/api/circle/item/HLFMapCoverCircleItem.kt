/*
 * Wraps one map circle built from MopedMapCircleParams. setParams stores the params and, when they
 * carry a non-empty tag, replaces the default tag "circle". draw then builds CircleOptions from
 * those params, adds a circle to the HLMap and keeps the returned Circle so later calls can remove
 * it. If draw runs before setParams, the circle is added from CircleOptions with nothing set.
 */
package com.cytavel.fmap.amap.hlmap.api.circle.item

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import com.cytavel.fmap.amap.hlmap.api.cache.base.BaseHLFMapCoverItem
import com.cytavel.fmap.protocol.map.beans.circle.MopedMapCircleParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.map.maps.HLMap
import com.cytavel.map.maps.model.Circle
import com.cytavel.map.maps.model.CircleOptions
import com.cytavel.map.maps.model.DottedLineType
import com.cytavel.map.maps.model.LatLng
import com.cytavel.mapbundle.cover.data.PositionData
import com.cytavel.publicbundle.util.DensityUtils

/**
 * 圆形覆盖物
 */
class HLFMapCoverCircleItem(
    context: Context,
    hlMap: HLMap
) : BaseHLFMapCoverItem<MopedMapCircleParams>(context, "circle", hlMap), IHLFMapCoverCircle {

    /**
     * Holds the circle that is currently on the map; it is null before draw and after
     * removeFromMap.
     */
    private var circle: Circle? = null

    fun setParams(params: MopedMapCircleParams) {
        setObject(params)
        if (!TextUtils.isEmpty(params.tag)) {
            setTag(params.tag!!)
        }
    }

    private fun createCircleOptions(): CircleOptions {
        val circleOption = CircleOptions()
        getObject()?.let { item ->
            item.center?.let { centerLatLng ->
                circleOption.center(LatLng(centerLatLng.latitude, centerLatLng.longitude))
            }

            item.fillColor?.let { fillColor ->
                if (fillColor.isNotEmpty()) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // read, while an empty string is skipped and never parsed.
                    circleOption.fillColor(Color.parseColor(fillColor))
                }
            }

            // 半径以米给出，直接使用
            circleOption.radius(item.radius.toDouble())

            item.strokeColor?.let { strokeColor ->
                if (strokeColor.isNotEmpty()) {
                    circleOption.strokeColor(Color.parseColor(strokeColor))
                }
            }

            // The stroke width is given in dp and converted to pixels.
            circleOption.strokeWidth(DensityUtils.convertDpToPixel(context, item.strokeWidth))

            circleOption.zIndex(item.zIndex)

            // A strokeDottedLineType of -1 selects DOTTED_LINE_TYPE_NONE and 0 selects SQUARE; any
            // other value, such as 1 or 5, selects CIRCLE.
            circleOption.setStrokeDottedLineType(
                when (item.strokeDottedLineType) {
                    -1 -> DottedLineType.DOTTED_LINE_TYPE_NONE
                    0 -> DottedLineType.DOTTED_LINE_TYPE_SQUARE
                    else -> DottedLineType.DOTTED_LINE_TYPE_CIRCLE
                }
            )
        }
        return circleOption
    }

    override fun draw() {
        super.draw()
        // Removing the previous circle first means repeated draw calls replace it instead of
        // leaving duplicates on the map.
        circle?.remove()
        circle = hlMap.addCircle(createCircleOptions())
    }

    override fun removeFromMap(): Boolean {
        circle?.remove()
        circle = null
        return true
    }

    override fun updateCover(callback: IHBMapApiCallback?) {

    }

    override fun isVisible(): Boolean {
        // Returns false whenever no circle is held, for example before draw or after
        // removeFromMap.
        return circle?.isVisible ?: false
    }

    override fun setPosition(positionData: Array<PositionData>) {

    }
}
