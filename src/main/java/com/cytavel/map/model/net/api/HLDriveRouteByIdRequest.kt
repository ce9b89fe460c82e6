/*
 * Asks for an already known drive route by its RouteSignature in arg1; it shares the
 * hello.lbs.route.drive action with other requests and is told apart by method.
 */
package com.cytavel.map.model.net.api

import com.cytavel.map.model.route.RouteSignature
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("hello.lbs.route.drive")
@JsonIgnoreProperties(ignoreUnknown = true)
class HLDriveRouteByIdRequest : BaseRequest() {
    var arg1: RouteSignature? = null
    var arg0: String? = null
    var method: String? = null

    companion object {
        const val DRIVE_ROUTE_BYID_METHOD = "driveRouteById"
    }
}
