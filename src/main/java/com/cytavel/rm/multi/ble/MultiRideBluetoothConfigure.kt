package com.cytavel.rm.multi.ble

import android.app.Application

/**
 * 多车模块对外暴露的配置
 */
data class MultiRideBluetoothConfigure(
    val application: Application,
    val useScanCache: Boolean = true,
    val scanCacheMaxSize: Int = 100,
    val connectTimeout: Long = 8_000L,
    val writeTimeout: Long = 8_000L,
    val debug: Boolean = false
) {

}
