/*
 * Fills the device part of an ad request from the given context's display metrics and
 * configuration, the default locale and the http.agent system property. The raw Android id and its
 * hash from HashHelper are both filled, so when the id is null both fields are null. The screen
 * getters read the system display metrics instead, so they ignore any one context's configuration.
 */
package com.cytavel.ads.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.provider.Settings
import com.cytavel.ads.base.http.request.info.DeviceInfo
import com.cytavel.ads.base.http.request.info.Screen

/** The device's Android id, screen and the device part of an ad request. */
object AndroidIdHelper {

    /**
     * Returns the object itself, for callers that expect an instance accessor.
     */
    val instance: AndroidIdHelper get() = this

    /**
     * Settings.Secure.getString gives null when the setting is absent; buildDeviceInfo passes that
     * null on to anip and didmd5.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    fun buildDeviceInfo(context: Context): DeviceInfo {
        val metrics = context.resources.displayMetrics
        return DeviceInfo().apply {
            screen = Screen().apply {
                width = metrics.widthPixels
                height = metrics.heightPixels
            }
            dpi = metrics.densityDpi
            density = metrics.density
            orientation = context.resources.configuration.orientation
            language = java.util.Locale.getDefault().language
            ua = System.getProperty("http.agent")
            val id = getAndroidId(context)
            anip = id
            didmd5 = HashHelper.hash(id)
        }
    }
}
