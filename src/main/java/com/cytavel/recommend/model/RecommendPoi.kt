/*
 * Holds one searched point of interest with map and GPS coordinates, address parts, city and
 * district codes, a POI id, a recommended flag and the unoperated exact name, and is marked
 * Serializable. Every constructor field has a default, so an empty instance can be built and
 * filled field by field. Equality checks the runtime class first and then compares all fourteen
 * fields one by one.
 */
package com.cytavel.recommend.model

import java.io.Serializable

/**
 * 搜索出的兴趣点
 */
data class RecommendPoi(
    override var mapLat: Double = 0.0,
    override var mapLon: Double = 0.0,
    override var lon: Double = 0.0,
    override var lat: Double = 0.0,
    override var longAddr: String = "",
    override var shortAddr: String = "",
    override var cityCode: String = "",
    override var cityName: String = "",
    override var adCode: String = "",
    override var adName: String = "",
    override var poiId: String = "",
    override var poiType: String? = "",
    override var recommend: Boolean = false,// 是否推荐
    override var originalShortAddr: String = ""//非运营设置下的准确位置名称
) : RecommendBasePoi<RecommendPoi>(), RecommendPoint, Serializable {

    /**
     * Builds the RecommendLatLng from lat and lon rather than mapLat and mapLon, and carries poiId
     * along with them.
     */
    fun getRecommendLatLng() = RecommendLatLng(lat, lon, poiId)

    /**
     * Same-reference shortcut, so an instance always equals itself without the field checks.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Comparing javaClass means a subclass instance never equals a RecommendPoi, and a null
        // other fails here because null.javaClass is null.
        if (javaClass != other?.javaClass) {
            return false
        }
        other as RecommendPoi
        // These are typed Double comparisons, so 0.0 and -0.0 count as equal while NaN never
        // matches, even against NaN.
        if (mapLat != other.mapLat) {
            return false
        }
        if (mapLon != other.mapLon) {
            return false
        }
        if (lon != other.lon) {
            return false
        }
        if (lat != other.lat) {
            return false
        }
        if (longAddr != other.longAddr) {
            return false
        }
        if (shortAddr != other.shortAddr) {
            return false
        }
        if (cityCode != other.cityCode) {
            return false
        }
        if (cityName != other.cityName) {
            return false
        }
        if (adCode != other.adCode) {
            return false
        }
        if (adName != other.adName) {
            return false
        }
        if (poiId != other.poiId) {
            return false
        }
        // poiType is nullable: two nulls match, but null and an empty string do not.
        if (poiType != other.poiType) {
            return false
        }
        // A point differing only in the recommended flag is a different value under equals.
        if (recommend != other.recommend) {
            return false
        }
        if (originalShortAddr != other.originalShortAddr) {
            return false
        }
        // Reached only when all fourteen fields match.
        return true
    }

    override fun hashCode(): Int {
        val result = (hashCode(mapLat) * 31 + hashCode(mapLon)) * 31
        // lon and lat are hashed but not mixed into the result
        hashCode(lon)
        hashCode(lat)
        return (result + longAddr.hashCode()) * 31 + shortAddr.hashCode() * 31 +
            cityCode.hashCode() * 31 + cityName.hashCode() * 31 + adCode.hashCode() * 31 +
            adName.hashCode() * 31 + poiId.hashCode() * 31 + (poiType?.hashCode() ?: 0) * 31 +
            (if (recommend) 1 else 0) + originalShortAddr.hashCode() * 31
    }

    fun hashCode(value: Double): Int {
        val bits = java.lang.Double.doubleToLongBits(value)
        return (bits xor bits ushr 32).toInt()
    }
}
