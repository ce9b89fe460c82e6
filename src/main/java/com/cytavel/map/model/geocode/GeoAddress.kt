package com.cytavel.map.model.geocode

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeAddress

class GeoAddress {
    companion object GeoAddressFactory {
        /**
         * Only the first geocode is used; a null or empty list gives null.
         */
        fun fromGeocodeAddresses(addrList: List<GeocodeAddress>?): GeoAddress? {
            return addrList?.firstOrNull()?.let {
                GeoAddress().also { obj ->
                    obj.formattedAddress = it.formatAddress
                    obj.country = it.country ?: ""
                    obj.province = it.province ?: ""
                    obj.district = it.district ?: ""
                    obj.city = it.city ?: ""
                    obj.township = it.township ?: ""
                    obj.adcode = it.adcode ?: ""
                    obj.neighborhood = it.neighborhood ?: ""
                    obj.building = it.building ?: ""
                    // district2 repeats district here, while fromSearchResult fills it from
                    // street.
                    obj.district2 = it.district ?: ""
                    obj.level = it.level ?: ""
                    // location is set only on this path; fromSearchResult leaves it null.
                    obj.location = it.latLonPoint
                }
            }
        }

        /**
         * A null result gives null; null fields become empty strings.
         */
        fun fromSearchResult(result: GeoCode?): GeoAddress? {
            return result?.let {
                GeoAddress().also { obj->
                    obj.formattedAddress = result.formattedAddress
                    obj.country = result.country ?: ""
                    obj.province = result.province ?: ""
                    obj.city = result.city ?: ""
                    obj.district = result.district ?: ""
                    obj.adcode = result.adCode ?: ""
                    // cityCode goes into street and townCode into streetNumber, as written.
                    obj.street = result.cityCode ?: ""
                    obj.streetNumber = result.townCode ?: ""
                    obj.neighborhood = result.neighborhood?.name ?: ""
                    obj.building = result.building?.name ?: ""
                    obj.district2 = result.street ?: ""
                    obj.landmark = result.number ?: ""
                    obj.level = result.level ?: ""
                    // The location string goes into poi, not into the LatLonPoint location.
                    obj.poi = result.location ?: ""
                }
            }
        }
    }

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
    var location: LatLonPoint? = null
}
