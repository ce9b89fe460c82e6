/*
 * Holds a process-wide debug switch, off by default, and sends messages to Log.d under the given
 * tag only while it is on.
 */
package com.cytavel.rm.multi.ble

import android.util.Log

// 自定义简易日志（支持开关）

const val TAG = "RideBluetooth"

object RideBluetoothLog {

private var debugEnabled = false

/** 设置调试日志开关 */
fun setDebugEnabled(enabled: Boolean) {
    debugEnabled = enabled
}

fun isDebugEnabled(): Boolean {
    return debugEnabled
}

fun debug(tag: String = TAG, msg: String) {
    if (debugEnabled) {
        Log.d(tag, msg)
    }
}

fun debug(msg: String) = debug(TAG, msg)
}
