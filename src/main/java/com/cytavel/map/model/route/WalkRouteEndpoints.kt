/*
 * Pairs an optional origin and destination point, both null by default; toString labels the output
 * WalkRouteArg0.
 */
package com.cytavel.map.model.route

import com.cytavel.map.model.base.HLLatLonPoint

data class WalkRouteEndpoints(
        var origin: HLLatLonPoint? = null,
        var destination: HLLatLonPoint? = null
) {
    override fun toString(): String {
        return "WalkRouteArg0(origin=$origin, destination=$destination)"
    }
}
