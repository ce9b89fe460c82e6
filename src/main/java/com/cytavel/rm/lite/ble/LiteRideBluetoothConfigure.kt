/*
 * Holds BLE settings with defaults: scan cache on and capped at 100, connect and write timeouts of
 * 8000, debug off.
 */
package com.cytavel.rm.lite.ble

import android.app.Application

data class LiteRideBluetoothConfigure constructor(
    val application: Application,
    val useScanCache: Boolean = true,
    val scanCacheMaxSize: Int = 100,
    val connectTimeout: Long = 8000L,
    val writeTimeout: Long = 8000L,
    val debug: Boolean = false
)
