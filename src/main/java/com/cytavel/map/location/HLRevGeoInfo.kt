/*
 * Plain value holder for a reverse-geocoded position: coordinates plus address parts such as
 * country, province, city, district, street and POI name, with NaN coordinates and empty strings
 * as defaults.
 */
package com.cytavel.map.location

data class HLRevGeoInfo(
    val latitude: Double = Double.NaN,
    val longitude: Double = Double.NaN,
    val country: String = "",
    val address: String = "",
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val cityCode: String = "",
    val adCode: String = "",
    val poiName: String = "",
    val street: String = "",
    val streetNum: String = "",
    val aoiName: String = "",
    val description: String = "",
)
