/*
 * Walk route query built on BaseRouteQuery, overriding its query type to default to the GD walk
 * constant.
 */
package com.cytavel.map.model.route

class WalkRouteOptions : BaseRouteQuery() {
    override var queryType: String = WALK_GD_QUERY_TYPE


    companion object {
        const val WALK_HELLO_QUERY_TYPE = "walk_route_query_type_hello"
        const val WALK_GD_QUERY_TYPE = "walk_route_query_type_gd"
    }
}
