/*
 * Builds a flat address record from either a list of map SDK geocoding results or a parsed geocode
 * search result, using the two factory functions in the companion object. Each factory returns
 * null when its input is null. Otherwise it fills a fresh instance field by field and turns absent
 * string values into empty strings. Fields that the chosen source does not fill keep their
 * empty-string defaults, and location stays null unless the SDK list path sets it.
 */
package com.cytavel.map.model.geocode

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeAddress

class GeoAddress {
    companion object GeoAddressFactory {
        fun fromGeocodeAddresses(addrList: List<GeocodeAddress>?): GeoAddress? {
            // Only the first element of the list is used: a null or empty list yields null, and
            // any further matches are dropped.
            return addrList?.firstOrNull()?.let {
                GeoAddress().also { address ->
                    address.formattedAddress = it.formatAddress
                    address.country = it.country ?: ""
                    address.province = it.province ?: ""
                    address.district = it.district ?: ""
                    address.city = it.city ?: ""
                    address.township = it.township ?: ""
                    address.adcode = it.adcode ?: ""
                    address.neighborhood = it.neighborhood ?: ""
                    address.building = it.building ?: ""
                    address.district2 = it.district ?: ""
                    address.level = it.level ?: ""
                    address.location = it.latLonPoint
                }
            }
        }

        fun fromSearchResult(result: GeoCode?): GeoAddress? {
            return result?.let {
                GeoAddress().also { address ->
                    address.formattedAddress = result.formattedAddress
                    address.country = result.country ?: ""
                    address.province = result.province ?: ""
                    address.city = result.city ?: ""
                    address.district = result.district ?: ""
                    address.adcode = result.adCode ?: ""
                    address.street = result.cityCode ?: ""
                    address.streetNumber = result.townCode ?: ""
                    address.neighborhood = result.neighborhood?.name ?: ""
                    address.building = result.building?.name ?: ""
                    address.district2 = result.street ?: ""
                    address.landmark = result.number ?: ""
                    address.level = result.level ?: ""
                    address.poi = result.location ?: ""
                }
            }
        }
    }

    /**
     * Every string field starts empty, so callers read an empty string rather than null for any
     * part a factory leaves unset.
     */
    var formattedAddress: String =""
    var country: String =""
    var province: String =""
    var city: String =""
    var district: String =""
    var township: String =""
    var adcode: String =""
    var street: String =""
    var streetNumber: String =""
    var neighborhood: String =""
    var building: String =""
    var district2: String =""
    var landmark: String =""
    var poi: String =""
    var level: String = ""
    /**
     * Only fromGeocodeAddresses sets this point, so records built by fromSearchResult leave it
     * null.
     */
    var location: LatLonPoint? = null
}
