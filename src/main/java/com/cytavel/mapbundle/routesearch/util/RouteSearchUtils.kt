/*
 * Converts a RouteSearchPoint into the map services' LatLonPoint, mapping a null point to (0.0,
 * 0.0).
 */
package com.cytavel.mapbundle.routesearch.util

import com.amap.api.services.core.LatLonPoint
import com.cytavel.mapbundle.routesearch.entity.RouteSearchPoint

fun toLatLonPoint(point: RouteSearchPoint?): LatLonPoint {
    return if (point == null) {
        LatLonPoint(0.0, 0.0)
    } else LatLonPoint(point.latitude, point.longitude)
}
