/*
 * Named group of route segments that also holds its own optional point list.
 */
package com.cytavel.map.model.route

import com.cytavel.map.model.base.HLLatLonPoint

class RouteSegmentGroup {
    var name: String = ""
    var points: List<HLLatLonPoint>? = null
    var segments: List<RouteSegment>? = null
}
