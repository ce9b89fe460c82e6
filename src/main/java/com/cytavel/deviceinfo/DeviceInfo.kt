/*
 * init stores the application context rather than the object passed in, so the instance never
 * holds an Activity. Calls to init after the first are ignored. getInstance throws
 * IllegalStateException until init has run.
 */
package com.cytavel.deviceinfo

import android.app.Application
import android.content.Context

/**
 * Holds the application context for device-info lookups; set by DeviceInfoManager.init.
 */
class DeviceInfo private constructor(val context: Context) {

    companion object {
        @Volatile
        private var instance: DeviceInfo? = null

        @JvmStatic
        fun init(app: Application) {
            if (instance == null) {
                instance = DeviceInfo(app.applicationContext)
            }
        }

        @JvmStatic
        fun getInstance(): DeviceInfo = instance ?: throw IllegalStateException("DeviceInfo.init has not been called")
    }
}
