/*
 * One route step, holding an optional point list, its road name and its action text.
 */
package com.cytavel.map.model.route

import com.cytavel.map.model.base.HLLatLonPoint

class RouteSegment {
    var points: List<HLLatLonPoint>? = null
    var roadName: String = ""
    var action: String = ""
}
