/*
 * Describes one recommended point with its name, coordinates, distance, administrative names and
 * codes, addresses, storeys, figure and dirInfo.
 */
package com.cytavel.map.model.aoi

/**
 * Every field has a default, so a no-argument constructor exists and no field is null.
 */
data class SmartRecommendPoint(
    var id: String = "",
    var name: String = "",
    var lat: Double = 0.0,
    var lon: Double = 0.0,
    var distance: Double = 0.0,
    var provName: String = "",
    var provCode: String = "",
    var cityName: String = "",
    var cityCode: String = "",
    var cityAdCode: String = "",
    var countyCode: String = "",
    var countyName: String = "",
    var longAddr: String = "",
    var shortAddr: String = "",
    var storeys: ArrayList<String> = arrayListOf(),
    var figure: String = "",
    var dirInfo: String = ""
)
