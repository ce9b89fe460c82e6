/*
 * Queries a driver track under hello.lbs.sctx with the same header and DriverTrackArg1 body layout
 * as QueryTrackRequest, differing in action and method name.
 */
package com.cytavel.map.model.net.api

import com.cytavel.map.model.track.DriverTrackArg1
import com.cytavel.networking.http.core.ActionValue
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("hello.lbs.sctx")
@JsonIgnoreProperties(ignoreUnknown = true)
class SctxTrackRequest {
    var method: String? = null
    var header: String? = null
    var body: DriverTrackArg1? = null

    companion object SctxTrackRequestCompanion {
        const val SCTX_QUERY_DRIVER_TRACK_METHOD = "sctxQueryDriverTrack"
    }
}
