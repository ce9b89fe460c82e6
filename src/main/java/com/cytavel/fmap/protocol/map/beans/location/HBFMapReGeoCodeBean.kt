/*
 * Reverse-geocoding request parameters: coordinates, keys, query type, page and business fields,
 * and a search radius defaulting to 1000.
 */
package com.cytavel.fmap.protocol.map.beans.location

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Unknown JSON fields are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class HBFMapReGeoCodeBean {
    var lat: Double = 0.0
    var lng: Double = 0.0
    var appKey = ""
    var secretKey = ""
    var reGeoQueryType: String? = ""
    var radius: Float = 1000f
    var layLonType: String? = ""
    var pageId: String? = ""
    var businessIdentifier: String? = ""
}
