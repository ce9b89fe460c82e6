/*
 * Passes scan start and stop straight to the adapter's LE scanner, without any name filtering.
 */
package com.cytavel.rm.multi.ble.helper

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings

/**
 * Starts and stops an LE scan on the adapter's LE scanner.
 */
@SuppressLint("MissingPermission")
object BleScanHelper {

    fun startScan(
        bluetoothAdapter: BluetoothAdapter,
        application: Application,
        filters: List<ScanFilter>?,
        settings: ScanSettings,
        callback: ScanCallback
    ) {
        // Throws when there is no LE scanner, as happens while Bluetooth is off.
        val scanner = bluetoothAdapter.bluetoothLeScanner ?: throw IllegalStateException("no LE scanner")
        scanner.startScan(filters, settings, callback)
    }

    fun stopScan(bluetoothAdapter: BluetoothAdapter, callback: ScanCallback) {
        // With no scanner there is nothing to stop, and the call returns quietly.
        bluetoothAdapter.bluetoothLeScanner?.stopScan(callback)
    }
}
