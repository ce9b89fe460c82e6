/*
 * Runs a mock-location check in the background when the feature switch allows it. The resulting
 * key-value map is tracked under the caller's event name. Each call launches a new coroutine on
 * the default dispatcher, fetches the AntiCheckMockManager instance and hands it a callback whose
 * onCollectStop reports the map. Exceptions thrown while starting the check are tracked under
 * FAILED_EVENT with an error map.
 */
package com.cytavel.devicefingerprint

import android.content.Context
import android.util.Log
import com.cytavel.devicefingerprint.fingerprint.anti.AntiCheckMockManager
import com.cytavel.devicefingerprint.fingerprint.anti.d.LocationCallback
import com.cytavel.publicbundle.logger.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object MockLocationCollector {

    private lateinit var antiCheckMockManager: AntiCheckMockManager

    /**
     * This is shared by all calls and is cleared before a new check starts. Tracking uses the
     * map handed to the callback, not this field.
     */
    private var mockLocationInfo: HashMap<String, String>? = null

    private val LOG_TAG = "mocklocationxxx"
    private val FAILED_EVENT = "android_b_collect_mock_location_failed"

    @JvmStatic
    private fun initState() {
    }

    /**
     * Returns without doing anything when the switch is off, the event name is null or empty, or
     * context is null.
     */
    fun traceCollectMockLocation(context: Context?, eventName: String?) {
        Log.i("okhttp,xxxx/xx", "traceCollectMockLocation/")
        if(!CollectionConfig.isMockLocationEnabled()){
            return
        }
        if(eventName.isNullOrEmpty() || context == null){
            return
        }
        // A fresh scope is created per call and not kept, so overlapping calls run their checks
        // independently.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                antiCheckMockManager = AntiCheckMockManager.getInstance(context)
                mockLocationInfo = null
                // The map is tracked when the check delivers its result through onCollectStop.
                antiCheckMockManager.checkMockLocation(context, object : LocationCallback {
                    override fun onCollectStart(locationInfo: HashMap<String, String>) {
                        mockLocationInfo = locationInfo
                    }

                    override fun onCollectStop(locationInfo: HashMap<String, String>) {
                        mockLocationInfo = locationInfo
                        AppLogger.log(LOG_TAG, "traceCollectMockLocation,targetMap.runningMap=$locationInfo")
                        if (locationInfo.isNotEmpty()) {
                            // Tracked under eventName only when the map is non-empty.
                            EventTracker.track(locationInfo, 0, eventName)
                        }
                    }
                })
            }  catch (e: Exception) {
                // Failures are tracked under FAILED_EVENT with the same description text that the
                // running-app collector uses.
                e.printStackTrace()
                AppLogger.log(LOG_TAG, "采集失败//traceCollectMockLocation,e=" + e.message)
                e.printStackTrace()

                val map = EventTracker.buildErrorMap(e, "[后台正在运行APP采集]未采集到APP时的埋点日志")
                EventTracker.track(map, 0, FAILED_EVENT)
            }
        }
    }
}
