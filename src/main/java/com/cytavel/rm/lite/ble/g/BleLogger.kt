/*
 * Gives lite BLE code one call that hands a message straight to BleLog.logDebug.
 */
package com.cytavel.rm.lite.ble.g

import com.cytavel.rm.lite.ble.BleLog

/**
 * One-argument log line of the lite BLE module; prints through [BleLog], so only while it is enabled.
 */
object BleLogger {

    fun log(msg: String) {
        BleLog.logDebug(msg)
    }
}
