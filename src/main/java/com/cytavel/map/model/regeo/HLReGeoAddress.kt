/*
 * Turns a reverse-geocoded address from either the AMap SDK (RegeocodeAddress) or the web response
 * model (ReGeoCode) into one serializable address model. Each converter returns null for null
 * input. Otherwise it fills the text fields, using "" where the source value is null. It fills the
 * lists only when the source has entries, so an absent or empty list leaves the empty default in
 * place.
 */
package com.cytavel.map.model.regeo

import com.amap.api.services.geocoder.RegeocodeAddress
import com.cytavel.map.model.poi.HLBusinessArea
import com.cytavel.map.model.poi.HLPoiItem
import java.io.Serializable

class HLReGeoAddress : Serializable {
    var formatAddress = ""
    var country = ""
    var provice = ""
    var cityName = ""
    var district = ""
    var townShip = ""
    var adCode = ""
    var cityCode = ""
    var townCode = ""
    var neighborhood = ""
    var building = ""
    var streetNumber = ""

    var pois: List<HLPoiItem> = mutableListOf()
    var businessAreas: List<HLBusinessArea> = mutableListOf()

    /**
     * Street, number, direction, distance and point of the street number; the AMap converter
     * builds a new one, while the web converter reuses the response's object.
     */
    var reGeoStreetNumber: ReGeoStreetNumber? = null

    var roads: List<HLReGeocodeRoad> = mutableListOf()

    companion object {
        fun convertAMapReGeoAddress(address: RegeocodeAddress?): HLReGeoAddress? {
            if (address != null) {
                val reGeoAddress = HLReGeoAddress()
                reGeoAddress.formatAddress = address.formatAddress ?: ""
                reGeoAddress.country = address.country ?: ""
                reGeoAddress.provice = address.province ?: ""
                reGeoAddress.district = address.district ?: ""
                reGeoAddress.cityName = address.city ?: ""
                reGeoAddress.townShip = address.township ?: ""
                reGeoAddress.adCode = address.adCode ?: ""
                reGeoAddress.cityCode = address.cityCode ?: ""
                reGeoAddress.townCode = address.towncode ?: ""
                reGeoAddress.neighborhood = address.neighborhood ?: ""
                reGeoAddress.building = address.building ?: ""
                reGeoAddress.streetNumber = address.streetNumber?.number ?: ""

                // The number argument is the streetNumber just set. Distance and latLonPoint
                // become text through toString, so when the SDK gives no street number, the safe
                // call yields null and toString turns it into the text "null" rather than "".
                reGeoAddress.reGeoStreetNumber = ReGeoStreetNumber(address.streetNumber?.street ?: "",
                        reGeoAddress.streetNumber,
                        address.streetNumber?.direction ?: "",
                        address.streetNumber?.distance.toString(),
                        address.streetNumber?.latLonPoint.toString())

                if (address.pois.isNotEmpty()) {
                    // mapNotNull drops any POI the converter returns null for, so the result can
                    // be shorter than the source list.
                    reGeoAddress.pois = address.pois.mapNotNull {
                        return@mapNotNull HLPoiItem.convertAMapKeyWordsData(it)
                    }
                }

                if (address.businessAreas.isNotEmpty()) {
                    reGeoAddress.businessAreas = address.businessAreas.mapNotNull {
                        return@mapNotNull HLBusinessArea.convertAMapBusinessAreaData(it)
                    }
                }

                if (address.roads.isNotEmpty()) {
                    // Roads are converted one to one in source order; the cast gives the list the
                    // element type the field declares.
                    @Suppress("UNCHECKED_CAST")
                    reGeoAddress.roads = address.roads.map { HLReGeocodeRoad.convertAMapDataToHL(it) } as List<HLReGeocodeRoad>
                }

                return reGeoAddress
            }
            return null
        }

        // Web counterpart of the AMap converter: nested values come through addressComponent, and
        // a null anywhere along that chain yields "".
        fun convertHLWebReGeoAddress(address: ReGeoCode?): HLReGeoAddress? {
            if (address != null) {
                val reGeoAddress = HLReGeoAddress()
                reGeoAddress.formatAddress = address.formattedAddress
                reGeoAddress.country = address.addressComponent?.country ?: ""
                reGeoAddress.provice = address.addressComponent?.province ?: ""
                reGeoAddress.cityName = address.addressComponent?.city ?: ""
                reGeoAddress.district = address.addressComponent?.district ?: ""
                reGeoAddress.townShip = address.addressComponent?.townShip ?: ""
                reGeoAddress.adCode = address.addressComponent?.adCode ?: ""
                reGeoAddress.cityCode = address.addressComponent?.cityCode ?: ""
                reGeoAddress.townCode = address.addressComponent?.townCode ?: ""
                // The web model holds neighborhood and building as objects, so only their name is
                // kept.
                reGeoAddress.neighborhood = address.addressComponent?.neighborhood?.name ?: ""
                reGeoAddress.building = address.addressComponent?.building?.name ?: ""
                reGeoAddress.streetNumber = address.addressComponent?.streetNumber?.number ?: ""

                // The response's own ReGeoStreetNumber instance is stored, so both objects share
                // later changes to it.
                reGeoAddress.reGeoStreetNumber = address.addressComponent?.streetNumber

                if (address.pois.isNotEmpty()) {
                    reGeoAddress.pois = address.pois.mapNotNull {
                        return@mapNotNull HLPoiItem.convertReGeoPoiData(it)
                    }
                }

                // When addressComponent or its businessAreas is null, the empty default stays;
                // this path sets no roads.
                address.addressComponent?.businessAreas?.let { businessAreas ->
                    reGeoAddress.businessAreas = businessAreas.mapNotNull {
                        return@mapNotNull HLBusinessArea.convertReGeoBusinessAreaData(it)
                    }
                }
                return reGeoAddress
            }
            return null
        }
    }
}
