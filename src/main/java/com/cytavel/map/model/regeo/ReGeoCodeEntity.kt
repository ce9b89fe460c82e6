/*
 * Reverse-geocode reply: status, info text and optional nested data.
 */
package com.cytavel.map.model.regeo

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ReGeoCodeEntity(
    var status: Int = 0,
    var infoCode: String = "",
    var info: String = "",
    var data: ReGeoData? = null
)
