/*
 * Builds custom APM log maps for location results. reportLocation measures how long a fix took,
 * marks success when errorCode is 0, and on its first call in the process also sends one
 * reverse-geocode event. That event reuses the same duration. reportPlace does nothing.
 */
package com.cytavel.mapbundle

import android.os.SystemClock
import com.amap.api.location.AMapLocation
import com.cytavel.apm.matrix.HuskyAPM
import com.cytavel.publicbundle.logger.AppLogger

object LocationReporter {
    private var firstLocation: Boolean = true

    const val SDK_VERSION = "1.0.0"

    /**
     * startTime must come from SystemClock.elapsedRealtime, the same clock read here, or the
     * duration is meaningless.
     */
    fun reportLocation(startTime: Long, aMapLocation: AMapLocation) {
        val endTime = SystemClock.elapsedRealtime()
        AppLogger.b("endTime: $endTime")
        // For example, a start of 5000 and an end of 5800 give a locationTime of "800".
        val locationTime = endTime - startTime
        val map = hashMapOf<String, String>()
        map["categoryId"] = "AlgorithmMap"
        map["eventId"] = "algorithmMap.location.info"
        map["locationTime"] = "$locationTime"
        map["isSuccess"] = if (aMapLocation.errorCode == 0) "1" else "0"
        map["sdkVersion"] = SDK_VERSION
        map["locationType"] = aMapLocation.locationType.toString()
        map["isFirst"] = if (firstLocation) {
            "1"
        } else {
            "0"
        }
        map["errorCode"] = "${aMapLocation.errorCode}"
        HuskyAPM.saveCustomLog(map)
        AppLogger.b("Location Type:" + aMapLocation.locationType)

        // The flag is cleared after the first call, so the reverse-geocode event is sent at most
        // once per process.
        if (firstLocation) {
            reportReGeo(locationTime, aMapLocation)
            firstLocation = false
        }
    }

    private var regeoReported = true
    fun reportReGeo(regeoTime: Long, aMapLocation: AMapLocation) {
        // It counts as success only when both cityCode and adCode are non-empty.
        val success = (aMapLocation.cityCode.isNotEmpty() && aMapLocation.adCode.isNotEmpty())
        val map = hashMapOf<String, String>()
        map["categoryId"] = "AlgorithmMap"
        map["eventId"] = "algorithmMap.reGeo.info"
        map["reGeoTime"] = "$regeoTime"
        map["sdkVersion"] = SDK_VERSION
        map["isSuccess"] = if (success) "1" else "0"
        HuskyAPM.saveCustomLog(map)
        regeoReported = false
    }

    // Place点，目前为空实现
    fun reportPlace(place: String, info: String) {

    }
}
