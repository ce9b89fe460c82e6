/*
 * Wraps LE scanning so that an optional name pattern can screen results before the caller sees
 * them. running maps each caller callback to the one actually registered, so stopScan stops the
 * right one.
 */
package com.cytavel.rm.lite.ble.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * Starts and stops an LE scan; with a name pattern only devices whose name matches it (as a regular
 * expression) reach the callback.
 */
@SuppressLint("MissingPermission")
object ScanCompat {

    private val running = ConcurrentHashMap<ScanCallback, ScanCallback>()

    fun startScan(
        adapter: BluetoothAdapter,
        context: Context,
        filters: List<ScanFilter>?,
        settings: ScanSettings,
        callback: ScanCallback,
        localName: String?
    ) {
        // The LE scanner is null while Bluetooth is off, which ends in an exception rather than a
        // silent no-op.
        val scanner = adapter.bluetoothLeScanner ?: throw IllegalStateException("no LE scanner")
        // An empty or null name means no filtering; an invalid pattern throws here, before
        // anything is registered.
        val pattern = localName?.takeIf { it.isNotEmpty() }?.toRegex()
        val target = if (pattern == null) callback else NameFilterCallback(pattern, callback)
        running[callback] = target
        scanner.startScan(filters, settings, target)
    }

    fun stopScan(adapter: BluetoothAdapter, callback: ScanCallback) {
        // A callback that was never recorded is passed to the scanner as it is.
        val target = running.remove(callback) ?: callback
        adapter.bluetoothLeScanner?.stopScan(target)
    }

    private class NameFilterCallback(
        private val pattern: Regex,
        private val callback: ScanCallback
    ) : ScanCallback() {

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            // The system's device name is tried before the advertised one; results with neither
            // are dropped.
            val name = result?.device?.name ?: result?.scanRecord?.deviceName ?: return
            // A partial match is enough: the pattern RM matches MyRM100.
            if (pattern.containsMatchIn(name)) callback.onScanResult(callbackType, result)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            // Batched results are checked one by one and reach the caller as single results.
            results?.forEach { onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, it) }
        }

        override fun onScanFailed(errorCode: Int) {
            callback.onScanFailed(errorCode)
        }
    }
}
