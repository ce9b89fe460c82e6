/*
 * Sends a smart POI search, built like the plain POI search request but under hello.lbs.poi.smart
 * with SMART_POI_SEARCH_METHOD as its method name.
 */
package com.cytavel.map.model.net.api

import com.cytavel.map.model.poi.PoiArg1
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("hello.lbs.poi.smart")
@JsonIgnoreProperties(ignoreUnknown = true)
class HLPoiSmartSearchRequest : BaseRequest() {
    var method: String? = null
    var arg1: PoiArg1? = null
    var arg0: String? = null

    companion object {
        const val SMART_POI_SEARCH_METHOD = "smartPoiSearch"
    }
}
