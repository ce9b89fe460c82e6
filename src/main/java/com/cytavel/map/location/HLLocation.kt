/*
 * Extends Android's Location with AMap-derived metadata: location type, GPS accuracy status, trust
 * level and reverse-geocoded address data. Both constructors copy the base Location through super.
 * For an AMapLocation source, fromAMapLocation then maps AMap's integer codes to enums through the
 * companion's converters and builds an HLRevGeoInfo, which the address getters read. The companion
 * also holds the error-code constants and normalizeErrorCode, which folds a few AMap codes into
 * those constants.
 */
package com.cytavel.map.location

import android.location.Location
import com.amap.api.location.AMapLocation

/**
 * 定位信息
 */
class HLLocation : Location {

    /**
     * Stays an empty HLRevGeoInfo unless initReverseGeoInfo replaces it. Because it is a var,
     * reassigning it changes what every address getter below returns.
     */
    var revGeoInfo: HLRevGeoInfo = HLRevGeoInfo()

    var locationType: LocationType = LocationType.LOCATION_TYPE_UNKNOWN

    var gpsAccuracyStatus: GpsAccuracyStatus = GpsAccuracyStatus.GPS_ACCURACY_UNKNOWN

    /**
     * This default matches what toTrustedLevel returns for any unmapped code, so an unknown trust
     * value reads as high.
     */
    var trustedLevel: TrustedLevel = TrustedLevel.TRUSTED_LEVEL_HIGH

    /**
     * When the source Location is already an AMapLocation, its type, accuracy, trust and address
     * fields are copied too; any other Location keeps the defaults (unknown type, unknown GPS
     * accuracy, high trust, empty HLRevGeoInfo).
     */
    constructor(l: Location) : super(l) {
        // The runtime check means a caller holding an AMapLocation through a Location-typed
        // reference still gets the mapped fields.
        if (l is AMapLocation) {
            fromAMapLocation(l)
        }
    }

    /**
     * Chosen at compile time when the argument's static type is AMapLocation; the result is the
     * same as the Location constructor's runtime branch.
     */
    constructor(l: AMapLocation) : super(l) {
        fromAMapLocation(l)
    }

    private fun fromAMapLocation(l: AMapLocation) {
        latitude = l.latitude
        longitude = l.longitude
        altitude = l.altitude
        bearing = l.bearing
        speed = l.speed
        accuracy = l.accuracy
        provider = l.provider

        // 映射定位类型
        locationType = toLocationType(l.locationType)

        // 映射 GPS 精度状态
        gpsAccuracyStatus = toGpsAccuracyStatus(l.gpsAccuracyStatus)

        // 映射可信度
        trustedLevel = toTrustedLevel(l.trustedLevel)

        // 初始化逆地理编码信息
        initReverseGeoInfo(l)
    }

    /**
     * Replaces the default HLRevGeoInfo, so the address getters below only return AMap data for
     * instances built from an AMapLocation.
     */
    private fun initReverseGeoInfo(l: AMapLocation) {
        // The arguments are positional, so their order must match HLRevGeoInfo's constructor.
        // Swapping two of the String fields would still compile but would put values in the wrong
        // address fields.
        revGeoInfo = HLRevGeoInfo(
            l.latitude,
            l.longitude,
            l.country,
            l.address,
            l.province,
            l.city,
            l.district,
            l.cityCode,
            l.adCode,
            l.poiName,
            l.street,
            l.streetNum,
            l.aoiName,
            l.description
        )
    }

    /**
     * Each of these getters reads revGeoInfo when it is called, not when the object is built.
     */
    val country: String
        get() = revGeoInfo.country

    val address: String
        get() = revGeoInfo.address

    val province: String
        get() = revGeoInfo.province

    val city: String
        get() = revGeoInfo.city

    val district: String
        get() = revGeoInfo.district

    val cityCode: String
        get() = revGeoInfo.cityCode

    val adCode: String
        get() = revGeoInfo.adCode

    val poiName: String
        get() = revGeoInfo.poiName

    val street: String
        get() = revGeoInfo.street

    val streetNum: String
        get() = revGeoInfo.streetNum

    val aoiName: String
        get() = revGeoInfo.aoiName

    val description: String
        get() = revGeoInfo.description

    /**
     * The address part comes from HLRevGeoInfo's own toString.
     */
    override fun toString(): String {
        return "HLLocation[${super.toString()}, $revGeoInfo" +
                ", gpsAccuracy=$gpsAccuracyStatus" +
                ", locationType=$locationType" +
                ", trustedLevel=$trustedLevel]"
    }

    /**
     * 定位类型：
     * LOCATION_TYPE_UNKNOWN：未知
     * LOCATION_TYPE_CELL：基站定位结果，属于粗略定位
     * LOCATION_TYPE_COARSE_LOCATION：粗略定位
     * LOCATION_TYPE_FIX_CACHE：基于位置差的单次定位返回，复用上次返回的定位结果
     * LOCATION_TYPE_GPS：GPS实时
     * LOCATION_TYPE_LAST_LOCATION_CACHE：缓存定位结果
     * LOCATION_TYPE_OFFLINE：离线定位结果
     * LOCATION_TYPE_SAME_REQ：基于时间差的单次定位返回，复用上次返回的定位结果
     * LOCATION_TYPE_WIFI：WIFI定位结果
     */
    enum class LocationType {
        LOCATION_TYPE_UNKNOWN,
        LOCATION_TYPE_CELL,
        LOCATION_TYPE_COARSE_LOCATION,
        LOCATION_TYPE_FIX_CACHE,
        LOCATION_TYPE_GPS,
        LOCATION_TYPE_LAST_LOCATION_CACHE,
        LOCATION_TYPE_OFFLINE,
        LOCATION_TYPE_SAME_REQ,
        LOCATION_TYPE_WIFI
    }

    /**
     * GPS精度状态
     */
    enum class GpsAccuracyStatus {
        GPS_ACCURACY_UNKNOWN,
        GPS_ACCURACY_GOOD,
        GPS_ACCURACY_BAD
    }

    /**
     * 定位结果可信度
     */
    enum class TrustedLevel {
        TRUSTED_LEVEL_BAD,
        TRUSTED_LEVEL_LOW,
        TRUSTED_LEVEL_NORMAL,
        TRUSTED_LEVEL_HIGH
    }

    /**
     * normalizeErrorCode passes any code it does not list through unchanged; for example, 4 stays
     * ERROR_CODE_FAILURE_CONNECTION. Only -4 is remapped, to 9 (ERROR_CODE_FAILURE_INIT), and both
     * -2 and -999 become 12 (ERROR_CODE_FAILURE_LOCATION_PERMISSION). The codes -1 and -3 map to
     * constants with the same values.
     */
    companion object {
        const val ERROR_CODE_NULL_LOCATION_RESULT = -1
        const val ERROR_CODE_INVALID_PARAMETER = 1
        const val ERROR_CODE_FAILURE_WIFI_INFO = 2
        const val ERROR_CODE_FAILURE_LOCATION_PARAMETER = 3
        const val ERROR_CODE_FAILURE_CONNECTION = 4
        const val ERROR_CODE_FAILURE_PARSER = 5
        const val ERROR_CODE_FAILURE_LOCATION = 6
        const val ERROR_CODE_FAILURE_AUTH = 7
        const val ERROR_CODE_UNKNOWN = 8
        const val ERROR_CODE_FAILURE_INIT = 9
        const val ERROR_CODE_SERVICE_FAIL = 10
        const val ERROR_CODE_FAILURE_CELL = 11
        const val ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12
        const val ERROR_CODE_FAILURE_NOWIFIANDAP = 13
        const val ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 14
        const val ERROR_CODE_FAILURE_SIMULATION_LOCATION = 15
        const val ERROR_CODE_AIRPLANEMODE_WIFIOFF = 18
        const val ERROR_CODE_NOCGI_WIFIOFF = 19
        const val ERROR_CODE_FAILURE_COARSE_LOCATION = 20
        const val ERROR_CODE_NULL_APP_CONTEXT = -3
        const val ERROR_CODE_NO_COMPENSATION_CACHE = 33

        /**
         * 将高德地图错误码转换为标准错误码
         */
        fun normalizeErrorCode(amapErrorCode: Int): Int = when (amapErrorCode) {
            -1 -> ERROR_CODE_NULL_LOCATION_RESULT
            -3 -> ERROR_CODE_NULL_APP_CONTEXT
            -4 -> ERROR_CODE_FAILURE_INIT
            -2, -999 -> ERROR_CODE_FAILURE_LOCATION_PERMISSION
            else -> amapErrorCode
        }

        /**
         * Only the eight listed AMap codes are recognised; any other value, such as 3, 7 or 10,
         * maps to LOCATION_TYPE_UNKNOWN.
         */
        fun toLocationType(amapLocationType: Int): LocationType = when (amapLocationType) {
            1 -> LocationType.LOCATION_TYPE_GPS
            2 -> LocationType.LOCATION_TYPE_SAME_REQ
            4 -> LocationType.LOCATION_TYPE_FIX_CACHE
            5 -> LocationType.LOCATION_TYPE_WIFI
            6 -> LocationType.LOCATION_TYPE_CELL
            8 -> LocationType.LOCATION_TYPE_OFFLINE
            9 -> LocationType.LOCATION_TYPE_LAST_LOCATION_CACHE
            11 -> LocationType.LOCATION_TYPE_COARSE_LOCATION
            else -> LocationType.LOCATION_TYPE_UNKNOWN
        }

        /**
         * Only 0 and 1 carry meaning here; any other status is reported as unknown.
         */
        fun toGpsAccuracyStatus(amapGpsAccuracyStatus: Int): GpsAccuracyStatus = when (amapGpsAccuracyStatus) {
            0 -> GpsAccuracyStatus.GPS_ACCURACY_BAD
            1 -> GpsAccuracyStatus.GPS_ACCURACY_GOOD
            else -> GpsAccuracyStatus.GPS_ACCURACY_UNKNOWN
        }

        /**
         * Only 2, 3 and 4 downgrade trust, to normal, low and bad respectively; 1 and any unlisted
         * value give TRUSTED_LEVEL_HIGH.
         */
        fun toTrustedLevel(amapTrustedLevel: Int): TrustedLevel = when (amapTrustedLevel) {
            2 -> TrustedLevel.TRUSTED_LEVEL_NORMAL
            3 -> TrustedLevel.TRUSTED_LEVEL_LOW
            4 -> TrustedLevel.TRUSTED_LEVEL_BAD
            else -> TrustedLevel.TRUSTED_LEVEL_HIGH
        }
    }
}
