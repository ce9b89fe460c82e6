/*
 * Stores and reads battery statistics and flags in one private SharedPreferences file, choosing
 * the typed accessor from each value's runtime type.
 */
package com.cytavel.apm.matrix.battery

import android.content.Context
import android.content.SharedPreferences

class SpHandler(var context: Context) {

    companion object {
        const val SP_NAME = "apm_battery_sp"
        const val KEY_LOCATION = "loc_duration_sec"
        const val KEY_WAKE_DURATION = "wake_lock_sec"
        const val KEY_NET_FLOW = "net_flow_kb"
        const val KEY_ALARM_COUNT = "alarm_count"
        const val KEY_PROCESS_ALIVE = "process_alive_sec"
        const val KEY_HOOK_FORBID = "hook_forbid"
        const val KEY_COLLECT_TIME = "collect_time_mills"
    }

    /**
     * Opened on first use through the application context.
     */
    private val sp: SharedPreferences by lazy {
        context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Each call opens its own editor and applies asynchronously; a value of any other type, such
     * as Double or null, yields no editor and is silently not stored.
     */
    fun <T> put(key: String, value: T) {
        when (value) {
            is String -> sp.edit().putString(key, value)
            is Boolean -> sp.edit().putBoolean(key, value)
            is Int -> sp.edit().putInt(key, value)
            is Long -> sp.edit().putLong(key, value)
            is Float -> sp.edit().putFloat(key, value)
            else -> null
        }?.apply()
    }

    /**
     * The accessor follows defaultValue's type, so a key stored under another type throws
     * ClassCastException, which is caught and gives the default; a null or unsupported default is
     * returned unchanged.
     */
    fun <T> get(key: String, defaultValue: T): T {
        return try {
            when (defaultValue) {
                is String -> sp.getString(key, defaultValue)
                is Boolean -> sp.getBoolean(key, defaultValue)
                is Int -> sp.getInt(key, defaultValue)
                is Long -> sp.getLong(key, defaultValue)
                is Float -> sp.getFloat(key, defaultValue)
                else -> defaultValue
            }
        } catch (e: Exception) {
            e.printStackTrace()
            defaultValue
        } as T
    }


    /**
     * Removes every key in the file, hook_forbid included.
     */
    fun clear() {
        sp.edit().clear().apply()
    }
}
