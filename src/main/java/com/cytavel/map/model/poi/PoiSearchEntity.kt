package com.cytavel.map.model.poi

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * The in-house POI search reply: status, info code, message and the POIs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PoiSearchEntity(
    var status: Int = 0,
    var infoCode: String = "",
    var info: String = "",
    var data: PoiSearchData? = null
)
