/*
 * Mutable options for a driving route request, holding the endpoints, waypoints, a path-count
 * limit and several text settings, with the query type taken from the two constants in the
 * companion object.
 */
package com.cytavel.map.model.route

import com.cytavel.map.model.base.HLLatLonPoint

class DriveRouteOptions {
    /**
     * Starts as GD_QUERY_TYPE; HELLO_QUERY_TYPE is the other constant defined for this field.
     */
    var queryType: String = GD_QUERY_TYPE

    var startPoint: HLLatLonPoint? = null
    var endPoint: HLLatLonPoint? = null
    var passedPoints: List<HLLatLonPoint> = ArrayList()
    /**
     * Defaults to 10 paths.
     */
    var maxPathCount: Int = 10
    var trafficMode: String = ""
    var avoidRoads: String = ""
    var vehiclePlate: String = ""
    var startCity: String = ""
    var endCity: String = ""
    var carType: String = ""
    var extraParams: String = ""
    var enabled: Boolean = false

    var origin: String = ""
    var destination: String = ""

    companion object {
        const val HELLO_QUERY_TYPE = "drive_route_query_type_hello"
        const val GD_QUERY_TYPE = "drive_route_query_type_gd"
    }
}
