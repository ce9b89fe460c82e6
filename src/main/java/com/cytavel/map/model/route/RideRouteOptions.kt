/*
 * Ride route query built on BaseRouteQuery, overriding its query type to default to the GD ride
 * constant.
 */
package com.cytavel.map.model.route

class RideRouteOptions : BaseRouteQuery() {
    override var queryType: String = RIDE_GD_QUERY_TYPE


    companion object {
        const val RIDE_HELLO_QUERY_TYPE = "ride_route_query_type_hello"
        const val RIDE_GD_QUERY_TYPE = "ride_route_query_type_gd"
    }
}
