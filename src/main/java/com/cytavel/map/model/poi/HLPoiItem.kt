/*
 * Builds one point-of-interest model from three sources: an AMap input tip, an AMap keyword-search
 * PoiItem, or a reverse-geocode ReGeoPoi, each through its own companion converter. Every
 * converter returns null for null input. Otherwise it fills a fresh HLPoiItem and leaves untouched
 * fields at their defaults: empty strings, coordinates 0.0 and distance -1. The converters fill
 * different subsets of fields, so a caller cannot treat a field as populated just because another
 * source would have set it.
 */
package com.cytavel.map.model.poi

import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Tip
import com.cytavel.map.model.regeo.ReGeoPoi
import com.cytavel.map.util.toDoubleOr
import com.cytavel.map.util.toFloatOr

@Suppress("unused")
class HLPoiItem {
    var name: String = ""
    var address: String = ""

    var typeDes: String = ""
    var typeCode: String = ""
    var type: String = ""
    var direction: String = ""
    /**
     * -1 marks an unknown distance, and only convertAMapKeyWordsData and convertReGeoPoiData
     * overwrite it.
     */
    var distance: Int = -1
    var email: String = ""


    var provinceCode: String = ""

    var provinceName: String = ""
    var cityCode: String = ""
    var cityName: String = ""
    var adCode: String = ""
    var adName: String = ""
    var businessArea: String = ""
    var poiID: String = ""
    var tel: String = ""
    var postcode: String = ""
    var latitude = 0.0
    var longitude = 0.0
    var shopID: String = ""
    var parkingType: String = ""
    /**
     * Entrance and exit stay at (0.0, 0.0) unless convertAMapKeyWordsData replaces them.
     */
    var enter: HLPointInfo = HLPointInfo(0.0, 0.0)
    var exit: HLPointInfo = HLPointInfo(0.0, 0.0)
    var website: String = ""
    var subPois: List<HLSubPoiItem> = mutableListOf()

    companion object {
        // Sets only ad code, name, address, id and coordinates. The tip's strings are assigned as
        // they come, while a missing point leaves both coordinates at 0.0.
        fun convertAMapInputTipsData(tipsData: Tip?): HLPoiItem? {
            if (tipsData == null) return null
            val poiItem = HLPoiItem()
            poiItem.adCode = tipsData.adcode
            poiItem.name = tipsData.name
            poiItem.address = tipsData.address
            poiItem.poiID = tipsData.poiID
            poiItem.latitude = tipsData.point?.latitude ?: 0.0
            poiItem.longitude = tipsData.point?.longitude ?: 0.0
            return poiItem
        }

        // Every nullable AMap string falls back to "", and any absent point falls back to 0.0
        // coordinates.
        fun convertAMapKeyWordsData(poiItem: PoiItem?): HLPoiItem? {
            if (poiItem == null) return null
            val hlPoiItem = HLPoiItem()
            hlPoiItem.adCode = poiItem.adCode ?: ""
            hlPoiItem.adName = poiItem.adName ?: ""
            hlPoiItem.businessArea = poiItem.businessArea ?: ""
            hlPoiItem.cityCode = poiItem.cityCode ?: ""
            hlPoiItem.cityName = poiItem.cityName ?: ""
            hlPoiItem.distance = poiItem.distance
            hlPoiItem.longitude = poiItem.latLonPoint?.longitude ?: 0.0
            hlPoiItem.latitude = poiItem.latLonPoint?.latitude ?: 0.0
            hlPoiItem.poiID = poiItem.poiId ?: ""
            // Sub-POIs for which the sub-converter returns null are dropped, and a null list
            // becomes an empty one.
            hlPoiItem.subPois = poiItem.subPois?.mapNotNull {
                HLSubPoiItem.convertAMapData(it)
            } ?: mutableListOf()
            hlPoiItem.typeCode = poiItem.typeCode ?: ""
            // The AMap type description is stored in type, so typeDes itself stays empty.
            hlPoiItem.type = poiItem.typeDes ?: ""
            hlPoiItem.name = poiItem.title ?: ""
            hlPoiItem.address = poiItem.snippet ?: ""
            hlPoiItem.direction = poiItem.direction ?: ""
            hlPoiItem.email = poiItem.email ?: ""
            hlPoiItem.parkingType = poiItem.parkingType ?: ""
            hlPoiItem.postcode = poiItem.postcode ?: ""
            hlPoiItem.provinceCode = poiItem.provinceCode ?: ""
            hlPoiItem.provinceName = poiItem.provinceName ?: ""
            hlPoiItem.shopID = poiItem.shopID ?: ""
            hlPoiItem.tel = poiItem.tel ?: ""
            hlPoiItem.website = poiItem.website ?: ""
            // HLPointInfo takes latitude first, then longitude.
            hlPoiItem.enter = HLPointInfo(poiItem.enter?.latitude ?: 0.0,
                    poiItem.enter?.longitude ?: 0.0)
            hlPoiItem.exit = HLPointInfo(poiItem.exit?.latitude ?: 0.0, poiItem.exit?.longitude
            ?: 0.0)
            return hlPoiItem
        }

        fun convertReGeoPoiData(regeoPoi: ReGeoPoi?): HLPoiItem? {
            if (regeoPoi == null) return null
            val hlPoiItem = HLPoiItem()
            hlPoiItem.name = regeoPoi.name
            hlPoiItem.address = regeoPoi.address
            hlPoiItem.poiID = regeoPoi.id
            // The distance string is parsed as a float and then truncated, so a parsed 12.8
            // becomes 12.
            hlPoiItem.distance = regeoPoi.distance.toFloatOr().toInt()
            hlPoiItem.type = regeoPoi.type
            if (regeoPoi.location.isNotEmpty()) {
                try {
                    // location is read as "longitude,latitude", so "116.4,39.9" gives longitude
                    // 116.4 and latitude 39.9. With no comma, index 1 throws. The catch then
                    // leaves latitude at 0.0 while longitude keeps the value already assigned.
                    hlPoiItem.longitude = regeoPoi.location.split(",")[0].toDoubleOr()
                    hlPoiItem.latitude = regeoPoi.location.split(",")[1].toDoubleOr()
                } catch (e: Exception) {

                }
            }
            return hlPoiItem
        }
    }
}
