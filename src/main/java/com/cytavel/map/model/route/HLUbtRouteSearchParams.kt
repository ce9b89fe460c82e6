/*
 * Data class for a route search, holding type strings, endpoints and waypoints; both endpoints
 * default to new HLLatLonPoint objects rather than null.
 */
package com.cytavel.map.model.route

import com.cytavel.map.model.base.HLLatLonPoint

data class HLUbtRouteSearchParams(
        var searchType: String = "",
        var routeType: String = "",
        var startPoint: HLLatLonPoint? = HLLatLonPoint(),
        var endPoint: HLLatLonPoint? = HLLatLonPoint(),
        var passedPoints: List<HLLatLonPoint> = ArrayList()
)
