/*
 * Reads two thresholds from a remote module config. The JSON text is fetched once, when the object
 * is first initialized. Each getter parses it again on every call and falls back to 45000 or 1000
 * when the key is absent, empty or not a number.
 */
package com.cytavel.devicefingerprint.fingerprint.anti.b

import android.util.Log
import com.cytavel.configcenterclient.ConfigCenterManager
import org.json.JSONObject

internal object LocationConfig {
    private const val TAG = "mocklocationxxx"

    // Remote JSON config holding "minTime" and "minDistance"
    private var config: String = ConfigCenterManager.abTest.getModuleConfig("bike").getString(
        "collect_mock_location_set_under_minchange",
        null
    ).toString()

    @JvmStatic
    fun getMinTime(): Long {
        // optString returns an empty string for an absent key, so that case takes the default. A
        // value such as "30000" yields 30000, while "abc" throws in toLong and the catch returns
        // 45000.
        try {
            val config = JSONObject(config)
            val time = config.optString("minTime")
            return if (time.isEmpty()) {
                45000L
            } else {
                Log.d(TAG, "minTime:" + time)
                time.toLong()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "getMinTime'error:" + e.message)
            return 45000L
        }

    }

    @JvmStatic
    fun getMinDistance(): Float {
        // Same flow as getMinTime: "500.5" parses to 500.5f, and any parse failure returns 1000f.
        try {
            val config = JSONObject(config)
            val distance = config.optString("minDistance")
            return if (distance.isEmpty()) {
                1000f
            } else {
                Log.d(TAG, "minDistance:" + distance)
                distance.toFloat()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "getMinTime'error:" + e.message)
            return 1000f
        }

    }

}
