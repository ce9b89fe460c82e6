/*
 * Requests a drive route computed on the server from a RouteArg1; the same argument type is used
 * by the ride and walk route requests.
 */
package com.cytavel.map.model.net.api

import com.cytavel.map.model.route.RouteArg1
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("hello.lbs.route.drive")
@JsonIgnoreProperties(ignoreUnknown = true)
class HLDriveRouteRequest : BaseRequest() {
    var method: String? = null
    var arg0: String? = null
    var arg1: RouteArg1? = null

    companion object {
        const val DRIVE_ROUTE_METHOD = "driveRouteByServer"
    }
}
