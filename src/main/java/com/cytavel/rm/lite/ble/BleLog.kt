/*
 * Holds a process-wide debug switch, off by default; logDebug writes to Logcat only after
 * setEnabled(true), using TAG unless given another.
 */
package com.cytavel.rm.lite.ble

import android.util.Log

const val TAG = "LiteRideBluetooth"

object BleLog {

private var enable: Boolean = false

fun setEnabled(isEnable: Boolean) {
    enable = isEnable
}

fun isEnabled(): Boolean {
    return enable
}

fun logDebug(tag: String = TAG, msg: String) {
    if (enable) {
        Log.d(tag, msg)
    }
}

fun logDebug(msg: String) = logDebug(TAG, msg)
}
