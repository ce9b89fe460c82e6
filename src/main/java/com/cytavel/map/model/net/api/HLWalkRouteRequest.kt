package com.cytavel.map.model.net.api

import com.cytavel.map.model.route.RouteSignParams
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.c_2
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Walking routes have their own action but take the same RouteSignParams as drive and ride.
 */
@ActionValue("hello.lbs.route.walk")
@JsonIgnoreProperties(ignoreUnknown = true)
class HLWalkRouteRequest : c_2() {
    /**
     * Starts null; WALK_ROUTE_METHOD must be assigned before sending.
     */
    var method: String? = null
    var arg0: String? = null
    var arg1: RouteSignParams? = null

    companion object {
        const val WALK_ROUTE_METHOD = "walkingRouteByServer"
    }
}
