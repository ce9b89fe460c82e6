/*
 * Serializes a RecommendUserActionFeatureData to JSON that describes where a recommendation
 * request came from: a chosen POI, the device location, or a user drag. Both builders fill fields
 * from the POI first and let location data override them, then stamp the device id as
 * map_session_id. Each also writes the shared sourceFlag (1 for POI, 3 for location, 2 for drag),
 * which getSourceFlagValue reads, so the value reflects whichever build ran last. Failures are
 * printed and turned into an empty string.
 */
package com.cytavel.recommend.spotstatus

import android.text.TextUtils
import com.amap.api.location.AMapLocation
import com.blankj.utilcode.util.GsonUtils
import com.cytavel.mapbundle.DeviceIdProvider
import com.cytavel.mapbundle.LocationManager
import com.cytavel.recommend.model.RecommendPoi
import com.cytavel.recommend.model.RecommendUserActionFeatureData
import com.cytavel.recommend.model.RecommendUserActionType

object RecommendFeatureJsonBuilder {
    /**
     * Shared across both builders and all callers; it starts at "3" until a build or a caller
     * changes it.
     */
    var sourceFlag = "3"

    /**
     * Returns the current shared flag, that is, the one left by the latest build or direct
     * assignment.
     */
    fun getSourceFlagValue(): String = sourceFlag

    fun buildPoiActionJson(
        poi: RecommendPoi?,
        userActionType: RecommendUserActionType
    ): String {
        try {
            val recommendUserActionFeatureData = RecommendUserActionFeatureData()
            // With a null POI nothing is copied here, and fromType stays unset unless a later
            // branch sets it.
            if (poi != null) {
                recommendUserActionFeatureData.mapLat = poi.mapLat
                recommendUserActionFeatureData.mapLon = poi.mapLon
                recommendUserActionFeatureData.lat = poi.lat
                recommendUserActionFeatureData.lon = poi.lon
                recommendUserActionFeatureData.longAddr = poi.longAddr
                recommendUserActionFeatureData.shortAddr = poi.shortAddr
                recommendUserActionFeatureData.adCode = poi.adCode
                recommendUserActionFeatureData.cityCode = poi.cityCode
                recommendUserActionFeatureData.cityName = poi!!.cityName
                recommendUserActionFeatureData.poiId = poi!!.poiId
                recommendUserActionFeatureData.poiType = poi!!.poiType
                recommendUserActionFeatureData.address = poi!!.originalShortAddr
                //收藏的位置使用字符串传参
                recommendUserActionFeatureData.fromType =
                    RecommendUserActionType.SELECT_POI.ordinal.toString()
                // poiName takes shortAddr; the location branch may replace it with the location's
                // poiName.
                recommendUserActionFeatureData.poiName = poi!!.shortAddr
                // Set even though a later branch may change it to 3 or 2; the last branch that
                // runs decides the final flag.
                sourceFlag = "1"
                recommendUserActionFeatureData.subPOIs = poi.subPOIs
                recommendUserActionFeatureData.isSel = poi.isSel
                // type mirrors poiType and falls back to an empty string when poiType is null.
                recommendUserActionFeatureData.type = recommendUserActionFeatureData.poiType ?: ""
                recommendUserActionFeatureData.parPOI = poi.parPOI
                recommendUserActionFeatureData.isRootPoi = poi.isRootPoi

            }
            // For LOCATION and DEFAULT, location data overwrites the POI's coordinates, codes,
            // poiName and address, and fromType becomes LOCATION even when no last location
            // exists.
            if (userActionType == RecommendUserActionType.LOCATION || userActionType == RecommendUserActionType.DEFAULT) {
                // Uses LocationManager's lastLocation rather than a location passed in, unlike
                // buildLocationActionJson.
                val aMapLocation = LocationManager.getInstance().lastLocation

                if (aMapLocation != null) {
                    recommendUserActionFeatureData.poiName = aMapLocation.poiName
                    recommendUserActionFeatureData.aoiName = aMapLocation.aoiName

                    recommendUserActionFeatureData.speed = aMapLocation.speed
                    recommendUserActionFeatureData.bearing = aMapLocation.bearing.toString()
                    recommendUserActionFeatureData.speed = aMapLocation.speed
                    recommendUserActionFeatureData.lat = aMapLocation.latitude
                    recommendUserActionFeatureData.lon = aMapLocation.longitude

                    recommendUserActionFeatureData.adCode = aMapLocation.adCode
                    recommendUserActionFeatureData.cityCode = aMapLocation.cityCode
                    recommendUserActionFeatureData.cityName = aMapLocation.city
                    recommendUserActionFeatureData.description = aMapLocation.description
                    recommendUserActionFeatureData.province = aMapLocation.province
                    recommendUserActionFeatureData.buildingId = aMapLocation.buildingId

                    recommendUserActionFeatureData.street = aMapLocation.street
                    recommendUserActionFeatureData.streetNum = aMapLocation.streetNum
                    recommendUserActionFeatureData.buildingId = aMapLocation.buildingId
                    // course is filled from conScenario and, like bearing and accuracy, converted
                    // to a string.
                    recommendUserActionFeatureData.course = aMapLocation.conScenario.toString()

                    recommendUserActionFeatureData.gpsAccuracyStatus =
                        aMapLocation.gpsAccuracyStatus
                    recommendUserActionFeatureData.locationDetail = aMapLocation.locationDetail
                    recommendUserActionFeatureData.coordType = aMapLocation.coordType

                    recommendUserActionFeatureData.accuracy = aMapLocation.accuracy.toString()
                    recommendUserActionFeatureData.address = aMapLocation.address

                    // sourceFlag becomes 3 only when a location was found; with a null location it
                    // keeps whatever the POI branch or an earlier call left.
                    sourceFlag = "3"
                }
                //定位
                recommendUserActionFeatureData.fromType =
                    RecommendUserActionType.LOCATION.ordinal.toString()
            }
            // A drag sets fromType and sourceFlag 2 even when a POI was given, and the POI fields
            // stay in place.
            if (userActionType == RecommendUserActionType.USER_DRAG) {
                //拖动改变位置 命名用户拖动
                recommendUserActionFeatureData.fromType =
                    RecommendUserActionType.USER_DRAG.ordinal.toString()
                sourceFlag = "2"
            }
            // A null device id becomes an empty string.
            recommendUserActionFeatureData.map_session_id = DeviceIdProvider.getId() ?: ""

            return GsonUtils.toJson(recommendUserActionFeatureData)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Works like buildPoiActionJson, but the location is passed in explicitly and fromType uses
     * the literal codes "1" for location, "2" for POI and "3" for drag.
     */
    fun buildLocationActionJson(
        poi: RecommendPoi?,
        aMapLocation: AMapLocation?,
        isShake: Boolean
    ): String {
        try {
            // When poi and aMapLocation are both null and isShake is false, the JSON carries only
            // map_session_id and defaults, and sourceFlag is left unchanged.
            val recommendUserActionFeatureData = RecommendUserActionFeatureData()
            if (poi != null) {
                recommendUserActionFeatureData.mapLat = poi.mapLat
                recommendUserActionFeatureData.mapLon = poi.mapLon
                recommendUserActionFeatureData.lat = poi.lat
                recommendUserActionFeatureData.lon = poi.lon
                recommendUserActionFeatureData.longAddr = poi.longAddr
                recommendUserActionFeatureData.shortAddr = poi.shortAddr
                recommendUserActionFeatureData.adCode = poi.adCode
                recommendUserActionFeatureData.cityCode = poi.cityCode
                recommendUserActionFeatureData.cityName = poi!!.cityName
                recommendUserActionFeatureData.poiId = poi!!.poiId
                recommendUserActionFeatureData.poiType = poi!!.poiType
                recommendUserActionFeatureData.address = poi!!.originalShortAddr
                //收藏的位置使用字符串传参
                recommendUserActionFeatureData.fromType = "2"
                sourceFlag = "1"
            }
            // The fromType check makes a POI win over the location: when poi is non-null, fromType
            // is already "2", so the location fields are skipped and sourceFlag stays 1.
            if (!TextUtils.equals("2", recommendUserActionFeatureData.fromType) && aMapLocation != null) {
                recommendUserActionFeatureData.poiName = aMapLocation.poiName
                recommendUserActionFeatureData.aoiName = aMapLocation.aoiName
                recommendUserActionFeatureData.speed = aMapLocation.speed
                recommendUserActionFeatureData.bearing = aMapLocation.bearing.toString()
                recommendUserActionFeatureData.speed = aMapLocation.speed
                recommendUserActionFeatureData.lat = aMapLocation.latitude
                recommendUserActionFeatureData.lon = aMapLocation.longitude

                recommendUserActionFeatureData.adCode = aMapLocation.adCode
                recommendUserActionFeatureData.cityCode = aMapLocation.cityCode
                recommendUserActionFeatureData.cityName = aMapLocation.city
                recommendUserActionFeatureData.description = aMapLocation.description
                recommendUserActionFeatureData.province = aMapLocation.province
                recommendUserActionFeatureData.buildingId = aMapLocation.buildingId

                recommendUserActionFeatureData.street = aMapLocation.street
                recommendUserActionFeatureData.streetNum = aMapLocation.streetNum
                recommendUserActionFeatureData.buildingId = aMapLocation.buildingId
                recommendUserActionFeatureData.course = aMapLocation.conScenario.toString()

                recommendUserActionFeatureData.gpsAccuracyStatus = aMapLocation.gpsAccuracyStatus
                recommendUserActionFeatureData.locationDetail = aMapLocation.locationDetail
                recommendUserActionFeatureData.coordType = aMapLocation.coordType

                recommendUserActionFeatureData.accuracy = aMapLocation.accuracy.toString()
                recommendUserActionFeatureData.address = aMapLocation.address
                //定位
                recommendUserActionFeatureData.fromType = "1"

                sourceFlag = "3"
            }
            // isShake only applies without a POI. With poi null, a location present and isShake
            // true, the location fields are filled and then relabelled with fromType "3" and
            // sourceFlag 2; when a POI is present, isShake is ignored.
            if (isShake && poi == null) {
                //拖动改变位置 命名用户拖动
                recommendUserActionFeatureData.fromType = "3"
                sourceFlag = "2"
            }
            recommendUserActionFeatureData.map_session_id = DeviceIdProvider.getId() ?: ""

            return GsonUtils.toJson(recommendUserActionFeatureData)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }
}
