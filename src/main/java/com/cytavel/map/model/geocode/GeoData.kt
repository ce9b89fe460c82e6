/*
 * Holds the list of geocode matches, empty by default, and skips unknown JSON fields.
 */
package com.cytavel.map.model.geocode

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class GeoData(var geocodes:ArrayList<GeoCode> =ArrayList())
