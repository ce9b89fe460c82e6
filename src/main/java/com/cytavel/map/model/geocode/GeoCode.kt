/*
 * Holds a structured geocoding result: the address, administrative divisions, area codes, street
 * details and location, each stored as a string, plus a nested neighborhood and building that may
 * be null. The country is fixed at construction, while every other field stays mutable.
 */
package com.cytavel.map.model.geocode

data class GeoCode(
    val country: String = "",
    var formattedAddress: String = "",
    var province: String = "",
    var city: String = "",
    var district: String = "",
    var cityCode: String = "",
    var adCode: String = "",
    var townCode: String = "",
    var neighborhood: GeoNeighborhood? = null,
    var building: GeoBuilding? = null,
    var street: String = "",
    var number: String = "",
    var direction: String = "",
    var location: String = "",
    var level: String = ""
)
