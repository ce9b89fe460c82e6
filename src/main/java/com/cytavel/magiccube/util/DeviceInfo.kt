/*
 * Reads device, locale and screen facts from Build, the locale settings, the context's resources
 * and the secure settings. Every call reads them fresh, so orientation and language follow the
 * current configuration.
 */
package com.cytavel.magiccube.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.provider.Settings
import com.cytavel.publicbundle.util.DeviceUtils
import java.util.Locale

object DeviceInfo {
    /**
     * RELEASE is the user-visible version string, not the SDK number.
     */
    fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getDeviceModel(): String {
        return Build.MODEL
    }

    fun getManufacturer(): String {
        return Build.MANUFACTURER
    }

    /**
     * Joins language and country with a dash, e.g. "en-US"; script and variant are dropped.
     */
    fun getLanguageTag(): String {
        // From API 24 the first entry of the user's locale list is used; older versions fall back
        // to the single default locale.
        val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault().get(0)
        } else {
            Locale.getDefault()
        }

        // An empty country gives a trailing dash, e.g. "en-".
        return "${locale.language}-${locale.country}"
    }


    /**
     * The density bucket in dots per inch, e.g. 480 on an xxhdpi screen.
     */
    fun getDensityDpi(context: Context): Int {
        val metrics = context.resources.displayMetrics
        return metrics.densityDpi
    }

    /**
     * Uses the configuration's orientation, not the display rotation, so reverse landscape also
     * gives 90 and upside-down portrait gives 0.
     */
    fun getScreenRotation(context: Context): Int {
        val config = context.resources.configuration
        // Anything that is not portrait, including undefined orientation, is reported as 90.
        return when (config.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> 90
            Configuration.ORIENTATION_PORTRAIT -> 0
            else -> 90 // 日志只能上报 90 和 0
        }
    }

    fun getImei(context: Context): String {
        return DeviceUtils.getImei(context)
    }

    /**
     * "android_id" is the key that Settings.Secure.ANDROID_ID names.
     */
    fun getAndroidId(context: Context): String {
        val cr = context.contentResolver
        // Returns an empty string instead of null when the setting is absent.
        return Settings.Secure.getString(cr, "android_id") ?: ""
    }
}
