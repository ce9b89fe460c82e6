/*
 * Requests a bike route from the server using the same RouteArg1 as the drive and walk route
 * requests, with method preset to the value of RIDE_ROUTE_METHOD.
 */
package com.cytavel.map.model.net.api

import com.cytavel.map.model.route.RouteArg1
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("hello.lbs.route.bike")
@JsonIgnoreProperties(ignoreUnknown = true)
class HLRideRouteRequest : BaseRequest() {
    var method: String? = "bikeRouteByServer"
    var arg0: String? = null
    var arg1: RouteArg1? = null

    companion object {
        const val RIDE_ROUTE_METHOD = "bikeRouteByServer"
    }
}
