package com.cytavel.map.model.net.api

import com.cytavel.map.model.drive.SignParams
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.c_2
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Drive point, route-by-id and route requests share this action, so the method field is what tells
 * them apart.
 */
@ActionValue("hello.lbs.route.drive")
@JsonIgnoreProperties(ignoreUnknown = true)
class HLDrivePointRequest : c_2() {

    /**
     * Starts empty rather than holding DRIVE_POINT_METHOD, so callers must set it before sending.
     */
    var method: String? = ""
    var arg1: SignParams? = null
    var arg0: String? = null

    companion object {
        const val DRIVE_POINT_METHOD = "optRouteStartEnd"
    }
}
