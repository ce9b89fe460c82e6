/*
 * Holds one city location record as nullable strings for codes, names and coordinates, together
 * with the source it came from and a gray-hit flag. Records built from an AMapLocation are tagged
 * NORMAL_SOURCE, and MANUAL_SWITCH_SOURCE marks a manual switch. The class is Serializable, so a
 * record can be passed in a Bundle or an Intent.
 */
package com.cytavel.user.service.services.localcity.model

import com.amap.api.location.AMapLocation
import java.io.Serializable

class LocalCityInfo(
    var cityCode: String? = "",
    var adCode: String? = "",//城市区域code
    var cityName : String? = "",//城市名称
    var adName : String? = "",//城市区域的名称
    var latitude : String? = "",//纬度
    var longitude : String? = "",//经度
    var sourceType: Int = NONE_SOURCE, //来源
    /**
     * 是否命中了灰度
     */
    var grayHit: Boolean? = false) : Serializable{

    /**
     * Neither the constructor nor fromAMapLocation sets this value, so it stays at its default
     * until it is assigned.
     */
    var lastCityName : String? = ""

    fun isManualSwitchSource() = sourceType == MANUAL_SWITCH_SOURCE

    /**
     * Only the latitude is checked here, and a null latitude counts as failure.
     */
    fun isLocationSuccess() = !latitude.isNullOrEmpty()

    companion object {
        const val NONE_SOURCE = 0

        const val NORMAL_SOURCE = 1

        const val MANUAL_SWITCH_SOURCE = 2

        const val LOCAL_CITY_PARAM_KEY = "localCity"

        const val LOCAL_CITY_BROADCAST_ACTION = "com.cytavel.userbundle.local_city"

        // Latitude and longitude are stored through toString(), and lastCityName keeps its
        // default.
        fun fromAMapLocation(location: AMapLocation, isGrayHit: Boolean): LocalCityInfo =
            LocalCityInfo(
                cityCode = location.cityCode,
                adCode = location.adCode,
                cityName = location.city,
                adName = location.district,
                latitude = location.latitude.toString(),
                longitude = location.longitude.toString(),
                sourceType = NORMAL_SOURCE,
                grayHit = isGrayHit
            )
    }
}
