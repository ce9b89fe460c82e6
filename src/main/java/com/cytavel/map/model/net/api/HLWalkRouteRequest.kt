package com.cytavel.map.model.net.api

import com.cytavel.map.model.route.RouteArg1
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Walking routes have their own action but take the same RouteArg1 as drive and ride.
 */
@ActionValue("hello.lbs.route.walk")
@JsonIgnoreProperties(ignoreUnknown = true)
class HLWalkRouteRequest : BaseRequest() {
    /**
     * Starts null; WALK_ROUTE_METHOD must be assigned before sending.
     */
    var method: String? = null
    var arg0: String? = null
    var arg1: RouteArg1? = null

    companion object {
        const val WALK_ROUTE_METHOD = "walkingRouteByServer"
    }
}
