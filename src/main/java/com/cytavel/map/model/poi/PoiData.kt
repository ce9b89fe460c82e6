/*
 * Jackson-bound record of one POI from the POI search reply, with every field a string that
 * defaults to empty; unknown JSON fields are skipped. convertServicePoiData copies the text fields
 * across one to one, turns distance into an int and splits location into longitude and latitude.
 */
package com.cytavel.map.model.poi

import com.cytavel.map.util.toDoubleOr
import com.cytavel.map.util.toFloatOr
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * One POI of the in-house POI search reply; location is "longitude,latitude".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PoiData(
    var id: String = "",
    var name: String = "",
    var type: String = "",
    var typecode: String = "",
    var address: String = "",
    var location: String = "",
    var distance: String = "",
    var adcode: String = "",
    var adname: String = "",
    var citycode: String = "",
    var cityname: String = "",
    var pcode: String = "",
    var pname: String = ""
) {
    companion object {
        /** Null gives null; a location that does not parse leaves the coordinates at 0.0. */
        fun convertServicePoiData(poi: PoiData?): HLPoiItem? {
            if (poi == null) return null
            val item = HLPoiItem()
            item.poiID = poi.id
            item.name = poi.name
            item.type = poi.type
            item.typeCode = poi.typecode
            item.address = poi.address
            // The float from toFloatOr is truncated toward zero by toInt, e.g. 123.7 becomes 123.
            item.distance = poi.distance.toFloatOr().toInt()
            item.adCode = poi.adcode
            item.adName = poi.adname
            item.cityCode = poi.citycode
            item.cityName = poi.cityname
            item.provinceCode = poi.pcode
            item.provinceName = poi.pname
            val parts = poi.location.split(",")
            // Only a value with exactly two parts is used, longitude first, so "116.4,39.9" gives
            // longitude 116.4 and latitude 39.9. An empty location splits into one part, and three
            // parts are ignored too.
            if (parts.size == 2) {
                item.longitude = parts[0].toDoubleOr()
                item.latitude = parts[1].toDoubleOr()
            }
            return item
        }
    }
}
