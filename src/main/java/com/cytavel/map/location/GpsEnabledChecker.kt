/*
 * Reports whether the device's location service is on, reading the secure LOCATION_MODE setting
 * first and, only when that setting is missing, asking LocationManager whether the GPS provider is
 * enabled; any exception in that fallback yields false.
 */
package com.cytavel.map.location

import android.content.Context
import android.location.LocationManager
import android.provider.Settings
import com.cytavel.android.component.logger.core.LoggerManager

/**
 * 判断系统定位服务开关是否打开
 */
object GpsEnabledChecker {

    /**
     * 检查系统定位是否启用（系统设置方式）
     *
     * @param context 可以是 Application context
     *
     * 读取系统设置中的定位模式，SettingNotFoundException 的情况下降级使用 LocationManager 判断 GPS
     *
     * @return 返回系统是否打开了定位
     */
    fun isLocationEnabled(context: Context): Boolean {
        return try {
            val locationMode: Int = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            // Any mode other than OFF counts as enabled, including modes that do not use GPS.
            locationMode != Settings.Secure.LOCATION_MODE_OFF
        } catch (e: Settings.SettingNotFoundException) {
            isGpsProviderEnabled(context)
        }

    }

    /**
     * 获取系统 GPS 是否打开（LocationManager 方式）
     *
     * @param context context
     *
     * @return 获取系统 GPS 是否打开（LocationManager 方式）
     */
    private fun isGpsProviderEnabled(context: Context): Boolean {
        try {
            // The safe cast gives null instead of throwing when the service is not a
            // LocationManager, and that case falls through to return false.
            val locationManager: LocationManager? = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            if (locationManager != null) {
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            }
        } catch (e: Exception) {
            LoggerManager.error("get gps enable error!", e)
        }

        return false
    }
}
