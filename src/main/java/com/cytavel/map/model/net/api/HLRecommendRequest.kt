/*
 * Asks for recommended stops with RecommendArg1; it shares hello.lbs.recommend.stops with the
 * smart recommend request, and the two differ in their preset method and argument type.
 */
package com.cytavel.map.model.net.api

import com.cytavel.map.model.aoi.RecommendArg1
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("hello.lbs.recommend.stops")
@JsonIgnoreProperties(ignoreUnknown = true)
class HLRecommendRequest : BaseRequest() {
    var method: String = "recommendStopSearch"
    var arg0: String? = null
    var arg1: RecommendArg1? = null

    companion object {
        const val RECOMMEND_CODE_METHOD = "recommendStopSearch"
    }
}
