/*
 * Helpers for the HL map model types: a bounds box enclosing a set of points, and dp-to-pixel
 * conversion through DensityUtils.
 */
package com.cytavel.fmap.amap.hlmap.utils

import android.content.Context
import com.cytavel.map.maps.model.LatLng
import com.cytavel.publicbundle.util.DensityUtils
import com.cytavel.map.maps.model.LatLngBounds

object HLFMapUtils {

    fun getLatLngBounds(points: List<LatLng>): LatLngBounds {
        val builder = LatLngBounds.builder()
        points.forEach {
            builder.include(it)
        }
        return builder.build()
    }


    /** Line widths arrive in dp; the map takes pixels. */
    fun dp2px(context: Context, dp: Float): Float = DensityUtils.dp2px(context, dp).toFloat()
}
