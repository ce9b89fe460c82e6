/*
 * Asks for smart stop recommendations under the same action as the plain recommend request; method
 * is preset to smartRecommendStop and SmartRecommendArg1 goes in arg1.
 */
package com.cytavel.map.model.net.api

import com.cytavel.map.model.aoi.SmartRecommendArg1
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("hello.lbs.recommend.stops")
@JsonIgnoreProperties(ignoreUnknown = true)
class HLSmartRecommendRequest : BaseRequest() {
    var method: String = "smartRecommendStop"
    var arg0: String? = null
    var arg1: SmartRecommendArg1? = null

    companion object {
        const val RECOMMEND_CODE_METHOD_SMART = "smartRecommendStop"
    }
}
