/*
 * Street-number details, each field a string defaulting to empty.
 */
package com.cytavel.map.model.regeo

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ReGeoStreetNumber(
    var street: String = "",
    var number: String = "",
    var direction: String = "",
    var distance: String = "",
    var location: String = ""
)
