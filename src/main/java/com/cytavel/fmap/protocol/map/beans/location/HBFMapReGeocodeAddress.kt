/*
 * Reverse-geocoding result: region codes and names, a formatted address, and nearby POIs, whose
 * list entries may be null.
 */
package com.cytavel.fmap.protocol.map.beans.location

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class HBFMapReGeocodeAddress {
    var adCode: String = ""
    var district: String = ""
    var cityName: String = ""
    var cityCode: String = ""
    var formatAddress: String = ""
    var pois: List<HBFMapPoiItem?> = mutableListOf()
}
