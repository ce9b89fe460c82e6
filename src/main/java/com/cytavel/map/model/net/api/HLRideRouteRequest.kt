package com.cytavel.map.model.net.api

import com.cytavel.map.model.route.RouteSignParams
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.c_2
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("hello.lbs.route.bike")
@JsonIgnoreProperties(ignoreUnknown = true)
class HLRideRouteRequest : c_2() {
    /**
     * Unlike the other route requests, this one defaults to RIDE_ROUTE_METHOD, so callers need not
     * set it.
     */
    var method: String? = "bikeRouteByServer"
    var arg0: String? = null
    var arg1: RouteSignParams? = null

    companion object {
        const val RIDE_ROUTE_METHOD = "bikeRouteByServer"
    }
}
