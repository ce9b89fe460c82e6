/*
 * Receives found devices as strings, plus global and stop events, with optional attach and detach
 * hooks; hasDeviceName lets the scanner filter out results with no usable name.
 */
package com.cytavel.rm.lite.ble.scan

import android.bluetooth.le.ScanResult
import android.text.TextUtils
import com.cytavel.rm.lite.ble.event.LiteRideBluetoothGlobalEvent

abstract class ScanListener {

    abstract fun onScanFound(scanResult: String)

    abstract fun onGlobalEvent(event: LiteRideBluetoothGlobalEvent)

    abstract fun onScanStop()

    open fun onAttach() {

    }

    open fun onDetach() {

    }

    /**
     * Takes the device name, else the scan record name; a null or empty result gives false.
     */
    internal fun hasDeviceName(scanResult: ScanResult): Boolean {
        val deviceName =
            scanResult.device?.name ?: scanResult.scanRecord?.deviceName ?: ""
        return !TextUtils.isEmpty(deviceName)
    }

}
