/*
 * Converts the app's own point type into the AMap services and maps coordinate types, passing
 * latitude first and then longitude.
 */
package com.cytavel.map.model.base

import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint

fun HLLatLonPoint.toLatLonPoint(): LatLonPoint {
    return LatLonPoint(lat,lng)
}

fun HLLatLonPoint.toLatLng(): LatLng {
    return LatLng(lat, lng)

}
