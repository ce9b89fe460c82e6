/*
 * Gives multi BLE code one call that passes a message to RideBluetoothLog.debug.
 */
package com.cytavel.rm.multi.ble.log

import com.cytavel.rm.multi.ble.RideBluetoothLog

/**
 * One-argument log line of the multi BLE module; prints through [RideBluetoothLog], so only while
 * its debug switch is on. [logSink] is the same logger.
 */
object BluetoothLogger {

    /**
     * Returns the object itself.
     */
    val logSink: BluetoothLogger
        get() = this

    fun log(msg: String) {
        RideBluetoothLog.debug(msg)
    }
}
