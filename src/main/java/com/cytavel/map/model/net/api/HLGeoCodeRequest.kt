/*
 * Builds a geocoding search request whose method already holds the value of GEO_CODE_METHOD, so
 * only arg0 and the GeoArg1 search data need setting.
 */
package com.cytavel.map.model.net.api

import com.cytavel.map.model.geocode.GeoArg1
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@ActionValue("hello.lbs.code.geo")
@JsonIgnoreProperties(ignoreUnknown = true)
class HLGeoCodeRequest : BaseRequest() {
    /**
     * Non-nullable, unlike the other fields.
     */
    var method: String = "geoCodingSearch"
    var arg0: String? = null
    var arg1: GeoArg1? = null

    companion object {
        const val GEO_CODE_METHOD = "geoCodingSearch"
    }
}
