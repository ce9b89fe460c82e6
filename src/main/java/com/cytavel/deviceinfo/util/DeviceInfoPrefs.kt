/*
 * Wraps one private SharedPreferences file holding the OAID and user agent, with getters that turn
 * missing values into empty strings; writes use apply, so they are asynchronous.
 */
package com.cytavel.deviceinfo.util

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

object DeviceInfoPrefs {
    private const val PREFS_NAME = "sp_device_info"
    private const val OAID_KEY = "oaid"
    private const val UA_KEY = "user_agent"

    private const val DEFAULT_DEVICE_ID = "00000000-0000-0000-0000-000000000000"

    fun getOaid(context: Context): String {
        val oaidValue = getPrefs(context).getString(OAID_KEY, "") ?: ""
        // A stored value equal to DEFAULT_DEVICE_ID is reported as empty, the same as no stored
        // value.
        return if (TextUtils.isEmpty(oaidValue) || TextUtils.equals(oaidValue, DEFAULT_DEVICE_ID)) {
            ""
        } else {
            oaidValue
        }
    }

    fun saveOaid(context: Context, oaid: String) {
        getPrefs(context).edit().putString(OAID_KEY, oaid).apply()
    }

    /**
     * Stores an empty string rather than removing the key; getOaid reads both the same way.
     */
    fun clearOaid(context: Context) {
        getPrefs(context).edit().putString(OAID_KEY, "").apply()
    }

    fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun getUserAgent(context: Context): String {
        val ua = getPrefs(context).getString(UA_KEY, "") ?: ""
        return if (TextUtils.isEmpty(ua)) "" else ua
    }

    fun saveUserAgent(context: Context, ua: String) {
        getPrefs(context).edit().putString(UA_KEY, ua).apply()
    }

    /**
     * Exposes the private constants so other code can use the same file name, keys and default id.
     */
    fun getDefaultDeviceId(): String = DEFAULT_DEVICE_ID

    fun getPrefsName(): String = PREFS_NAME

    fun getOaidKey(): String = OAID_KEY

    fun getUaKey(): String = UA_KEY
}
