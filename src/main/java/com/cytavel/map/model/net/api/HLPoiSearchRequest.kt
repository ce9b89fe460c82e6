/*
 * Sends a POI search with PoiArg1 in arg1; the smart POI search request uses the same argument
 * type but a different action and method.
 */
package com.cytavel.map.model.net.api

import com.cytavel.map.model.poi.PoiArg1
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("hello.lbs.poi.search")
@JsonIgnoreProperties(ignoreUnknown = true)
class HLPoiSearchRequest : BaseRequest() {
    var method: String? = null
    var arg1: PoiArg1? = null
    var arg0: String? = null

    companion object {
        const val POI_SEARCH_METHOD = "poiSearch"
    }
}
