/*
 * The same two helpers, typed for the AMap LatLng and LatLngBounds: a bounds box enclosing all
 * given points, and dp-to-pixel conversion.
 */
package com.cytavel.fmap.amap.utils

import android.content.Context
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.cytavel.publicbundle.util.DensityUtils

object HBFMapAMapUtils {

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
