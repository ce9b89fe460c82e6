/*
 * Persists coordinates and a collection counter in the "sp_location" preference store.
 * saveLocation shifts the stored current coordinate into the "last" keys before writing the new
 * one, so the store keeps the two most recent fixes. The counter is stored as text:
 * incrementCollectCount caps it at 100, and resetCollectTime sets it to "0" and records the reset
 * moment in epoch milliseconds. Every method returns early, with 0, null or nothing, when the
 * context is null.
 */
package com.cytavel.devicefingerprint.fingerprint.anti.e

import android.content.Context
import com.cytavel.publicbundle.preference.PreferenceHelper
import java.util.Date

internal object LocationStore {
    const val PREFS_NAME = "sp_location"
    const val KEY_LAST_LATITUDE = "key_last_latitude"
    const val KEY_LAST_LONGITUDE = "key_last_longitude"
    const val KEY_NOW_LATITUDE = "key_ now_latitude"
    const val KEY_NOW_LONGITUDE = "key_now_longitude"
    const val KEY_COLLECT_TIME = "key_collect_time"
    const val KEY_LAST_COLLECT_TIME = "key_last_collect_time"
    const val MAX_COLLECT_COUNT = 100.0
    val TAG: String = "mocklocationxxx"

    fun saveLocation(context: Context?, lat: Float, lng: Float) {
        if (context == null) return
        val preferenceHelper = PreferenceHelper.getInstance(context, PREFS_NAME)
        val prevLat = preferenceHelper.getFloat(KEY_NOW_LATITUDE)
        val prevLng = preferenceHelper.getFloat(KEY_NOW_LONGITUDE)
        // Only when both previous values are real numbers are they copied. If either is NaN, the
        // last coordinate is written as 0,0 instead.
        if (!prevLat.isNaN() && !prevLng.isNaN()) {
            preferenceHelper.putFloat(KEY_LAST_LATITUDE, prevLat)
            preferenceHelper.putFloat(KEY_LAST_LONGITUDE, prevLng)
        } else {
            preferenceHelper.putFloat(KEY_LAST_LATITUDE, 0f)
            preferenceHelper.putFloat(KEY_LAST_LONGITUDE, 0f)
        }
        // Written after the shift, so the old current values are read before being overwritten.
        preferenceHelper.putFloat(KEY_NOW_LATITUDE, lat)
        preferenceHelper.putFloat(KEY_NOW_LONGITUDE, lng)
    }

    fun getCollectTime(context: Context?): Int {
        if (context == null) return 0
        val preferenceHelper = PreferenceHelper.getInstance(context, PREFS_NAME)
        val collectTime = preferenceHelper.getString(KEY_COLLECT_TIME)
        val lastCollectTime = preferenceHelper.getString(KEY_LAST_COLLECT_TIME)
        // Missing or non-numeric stored text counts as 0.
        return collectTime?.toIntOrNull() ?: 0
    }

    fun resetCollectTime(context: Context?) {
        if (context == null) return
        val preferenceHelper = PreferenceHelper.getInstance(context, PREFS_NAME)
        try {
            preferenceHelper.putString(KEY_COLLECT_TIME, "0")
            val date = Date().time
            // Stored as the text of Date().time, the epoch milliseconds at reset.
            preferenceHelper.putString(KEY_LAST_COLLECT_TIME, date.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun incrementCollectCount(context: Context?): Int? {
        if (context == null) return null
        val preferenceHelper = PreferenceHelper.getInstance(context, PREFS_NAME)
        var time = preferenceHelper.getString(KEY_COLLECT_TIME)?.toIntOrNull() ?: 0
        // A stored 99 becomes 100 and is saved. At 100 or more the value is returned unchanged and
        // nothing is written.
        if (time < 100) {
            time++
            try {
                preferenceHelper.putString(KEY_COLLECT_TIME, time.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return time
    }


}
