/*
 * Holds the single routeId field from the JSON sample above, empty by default.
 */
package com.cytavel.map.model.route

/**
{
"routeId": "routeId123"
}
 */
data class RouteById(var routeId: String = "") {
    override fun toString(): String {
        return "RouteByIdArg0(routeId=$routeId)"
    }
}
