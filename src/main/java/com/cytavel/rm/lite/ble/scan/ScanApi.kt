/*
 * Declares the scanning contract that BleScanner implements: a timed start, a stop, and name and
 * address lookups over scanned devices, plus negative error codes.
 */
package com.cytavel.rm.lite.ble.scan

import com.cytavel.rm.lite.ble.bean.LiteBleDeviceData

interface ScanApi {

    fun startScan(timeout: Long, localName: String?)

    fun stopScan()

    fun getScannedDevices(): MutableList<LiteBleDeviceData>

    fun getNameByAddress(address: String): String

    fun getScanDeviceAddressByInfo(localName: String, address: String? = null): String

    /**
     * 扫描错误码
     */
    companion object {

        const val ERROR_UNKNOWN = -1

        const val ERROR_BUSY = -2

        const val ERROR_TIMEOUT = -3
    }
}
