/*
 * Carries a start-to-end drive route request: the method name goes in method and the point data in
 * arg1.
 */
package com.cytavel.map.model.net.api

import com.cytavel.map.model.drive.PointArg1
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("hello.lbs.route.drive")
@JsonIgnoreProperties(ignoreUnknown = true)
class HLDrivePointRequest : BaseRequest() {

    /**
     * Starts empty, not as DRIVE_POINT_METHOD.
     */
    var method: String? = ""
    var arg1: PointArg1? = null
    var arg0: String? = null

    companion object {
        const val DRIVE_POINT_METHOD = "optRouteStartEnd"
    }
}
