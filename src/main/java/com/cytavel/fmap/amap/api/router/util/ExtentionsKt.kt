/*
 * Converts a possibly null RouteSearchPoint into an AMap LatLonPoint for route searches.
 */
package com.cytavel.fmap.amap.api.router.util

import com.amap.api.services.core.LatLonPoint
import com.cytavel.fmap.amap.api.router.routers.base.search.entity.RouteSearchPoint

/**
 * RouteSearchPoint 扩展类LatLonPoint
 */
fun RouteSearchPoint?.toLatLonPoint(): LatLonPoint {
    // A null point maps to (0.0, 0.0) instead of failing.
    return if (this == null) {
        LatLonPoint(0.0, 0.0)
    } else {
        LatLonPoint(this.latitude, this.longitude)
    }
}
