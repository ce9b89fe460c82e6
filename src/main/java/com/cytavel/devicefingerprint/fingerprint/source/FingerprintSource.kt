package com.cytavel.devicefingerprint.fingerprint.source

import android.content.Context

/** 设备 ID 来源抽象 */
interface FingerprintSource {

    /** 收集设备标识列表 */
    fun getDeviceIds(): List<String>

    /** 当前设备是否支持该来源 */
    fun isSupported(context: Context): Boolean
}
