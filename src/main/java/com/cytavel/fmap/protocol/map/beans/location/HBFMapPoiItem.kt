/*
 * Plain mutable holder for one point of interest with nested sub-points; distance starts at -1, so
 * an unset distance differs from zero.
 */
package com.cytavel.fmap.protocol.map.beans.location

class HBFMapPoiItem {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var adCode: String = ""
    var adName: String = ""
    var businessArea: String = ""
    var cityCode: String = ""
    var cityName: String = ""
    var distance: Int = -1
    var poiID: String = ""
    var subPois: List<HBFMapSubPoiItem?> = mutableListOf()
    var typeCode: String = ""
    var type: String = ""
    var name: String = ""
    var address: String = ""
}
