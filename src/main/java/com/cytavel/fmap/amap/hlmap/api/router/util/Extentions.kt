/*
 * Converts a possibly null route search point to a LatLonPoint, using 0.0, 0.0 when it is null.
 */
package com.cytavel.fmap.amap.hlmap.api.router.util

import com.amap.api.services.core.LatLonPoint
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLRouteSearchPoint

fun HLRouteSearchPoint?.toLatLonPoint() = if (this == null) LatLonPoint(0.0,0.0) else LatLonPoint(latitude, longitude)
