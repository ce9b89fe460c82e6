/*
 * Builds a reverse geocoding request with ReGeoArg1 in arg1; method is preset to the same value as
 * REGEO_CODE_METHOD, so only arg0 and arg1 are left to fill.
 */
package com.cytavel.map.model.net.api

import com.cytavel.map.model.regeo.ReGeoArg1
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("hello.lbs.code.regeo")
@JsonIgnoreProperties(ignoreUnknown = true)
class HLReGeoCodeRequest : BaseRequest() {
    var method: String = "reGeoCodingSearch"
    var arg0: String? = null
    var arg1: ReGeoArg1? = null

    companion object {
        const val REGEO_CODE_METHOD = "reGeoCodingSearch"
    }
}
