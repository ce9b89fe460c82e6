/*
 * Draws one circle on an AMap from MopedMapCircleParams held as the item's payload. setParams
 * stores the params and takes over their tag when it is non-empty. draw then builds CircleOptions
 * from the payload, removes any circle already drawn and adds a new one, keeping the returned
 * Circle handle. removeFromMap and isVisible work on that handle, so they only reflect a circle
 * drawn by this item.
 */
package com.cytavel.fmap.amap.api.circle.item

import android.content.Context
import android.graphics.Color
import android.text.TextUtils

import com.amap.api.maps.AMap
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.cytavel.fmap.amap.api.cache.base.BaseMopedMapCoverItem
import com.cytavel.fmap.protocol.map.beans.circle.MopedMapCircleParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.mapbundle.cover.data.PositionData
import com.cytavel.publicbundle.util.DensityUtils

class MopedMapCoverCircleItem(context: Context, aMap: AMap) : BaseMopedMapCoverItem<MopedMapCircleParams>(
    context, "circle", aMap
), IMopedMapCoverCircle {

    /**
     * Handle to the circle currently on the map, or null before the first draw and after removal.
     */
    private var circle: Circle? = null

    /**
     * An empty params tag leaves the current tag unchanged, which is "circle" unless it was set
     * earlier.
     */
    fun setParams(params: MopedMapCircleParams) {
        setObject(params)
        if (!TextUtils.isEmpty(params.tag)) {
            tag = params.tag
        }
    }

    /**
     * Without a payload the options keep the SDK defaults. Each colour string goes through
     * Color.parseColor, which throws IllegalArgumentException on a malformed value, while null or
     * empty strings are skipped.
     */
    private fun createCircleOptions(): CircleOptions {
        val circleOptions = CircleOptions()
        getObject()?.run {
            center?.run {
                val latLng = LatLng(latitude, longitude)
                circleOptions.center(latLng)
            }
            fillColor?.run {
                if (isNotEmpty()) {
                    val color = Color.parseColor(this)
                    circleOptions.fillColor(color)
                }
            }
            // The radius is in meters on the map, so it is passed as is and does not scale with
            // screen density.
            circleOptions.radius(radius.toDouble())
            strokeColor?.run {
                if (isNotEmpty()) {
                    val color = Color.parseColor(this)
                    circleOptions.strokeColor(color)
                }
            }
            // Unlike the radius, the stroke width is given in dp and converted to pixels with the
            // screen density.
            circleOptions.strokeWidth(DensityUtils.dip2px(context, strokeWidth.toFloat()).toFloat())

            circleOptions.zIndex(zIndex)
            strokeDottedLineType?.run {
                circleOptions.setStrokeDottedLineType(this)
            }
        }

        return circleOptions
    }

    override fun draw() {
        super.draw()
        // Removing the old circle first keeps repeated draws from stacking duplicate circles on
        // the map.
        circle?.remove()
        val circleOptions = createCircleOptions()
        circle = aMap.addCircle(circleOptions)
    }

    override fun removeFromMap(): Boolean {
        circle?.remove()
        circle = null
        // This reports success even when no circle was drawn.
        return true
    }

    override fun isVisible(): Boolean {
        // A circle that was never drawn, or has been removed, counts as not visible.
        return circle?.isVisible ?: false
    }

    override fun setPosition(positionData: Array<PositionData>) {

    }

    override fun updateCover(callback: IHBMapApiCallback?) {

    }
}
