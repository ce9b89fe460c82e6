/*
 * Queries a driver track under the drive route action; unlike the arg0/arg1 requests, it does not
 * extend BaseRequest and uses header plus a DriverTrackArg1 body.
 */
package com.cytavel.map.model.net.api

import com.cytavel.map.model.track.DriverTrackArg1
import com.cytavel.networking.http.core.ActionValue
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("hello.lbs.route.drive")
@JsonIgnoreProperties(ignoreUnknown = true)
class QueryTrackRequest {
    var method: String? = null
    var header: String? = null
    var body: DriverTrackArg1? = null

    companion object QueryTrackRequestCompanion {
        const val QUERY_TRACK_METHOD = "queryTrack"
    }
}
