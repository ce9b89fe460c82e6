package com.cytavel.fmap.amap.utils

import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds

object HBFMapAMapUtils {

  /**
   * Same as the HLFMapUtils version but on AMap's own LatLng types.
   */
  fun getLatLngBounds(points: List<LatLng>): LatLngBounds {
    val builder = LatLngBounds.builder()
    points.forEach {
      builder.include(it)
    }
    return builder.build()
  }

}
