/*
 * Declares the scan operations BleScanner implements: a start that stops by itself after the given
 * milliseconds, an explicit stop, and reads of found devices and name or address lookups.
 */
package com.cytavel.rm.multi.ble.scan

import com.cytavel.rm.multi.ble.a.MultiBleDeviceData

interface ScanController {
    fun startScan(timeout: Long)

    fun stopScan()

    fun getScanResults(): List<MultiBleDeviceData>

    fun getNameByAddress(address: String): String

    fun getScanDeviceAddressByInfo(localName: String, address: String? = null): String

    companion object {
        const val ERROR_UNKNOWN = -1
        const val ERROR_TIMEOUT = -2
        const val ERROR_DENIED = -3
    }
}
