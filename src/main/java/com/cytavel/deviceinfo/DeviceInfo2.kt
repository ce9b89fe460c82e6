package com.cytavel.deviceinfo

import android.app.Application
import android.content.Context

/**
 * Holds the application context for device-info lookups; set by DeviceInfoManager.init.
 */
class DeviceInfo2 private constructor(val context: Context) {

    companion object {
        @Volatile
        private var instance: DeviceInfo2? = null

        @JvmStatic
        fun init(app: Application) {
            if (instance == null) {
                instance = DeviceInfo2(app.applicationContext)
            }
        }

        @JvmStatic
        fun getInstance(): DeviceInfo2 = instance ?: throw IllegalStateException("DeviceInfo2.init has not been called")
    }
}
