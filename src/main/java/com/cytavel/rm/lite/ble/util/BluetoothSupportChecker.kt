/*
 * Answers device-support and connection questions for the lite BLE code, and converts found
 * devices to and from the JSON text carried by scan events; one shared Gson handles both
 * directions.
 */
package com.cytavel.rm.lite.ble.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.cytavel.rm.lite.ble.bean.LiteBleDeviceData
import com.google.gson.Gson

/**
 * Whether this phone can do BLE, whether a device is linked over GATT, and the device data handed
 * to the page (a scan result travels inside the event broadcast as JSON text).
 */
@SuppressLint("MissingPermission")
object BluetoothSupportChecker {

    private val gson = Gson()

    /**
     * Turns one scan result into the text that the SCAN_FIND event carries.
     */
    val resolver = ScanResultResolver()

    /**
     * Only checks that the phone has a Bluetooth adapter; whether it is switched on is not looked
     * at.
     */
    fun isSupported(): Boolean = BluetoothAdapter.getDefaultAdapter() != null

    fun isDeviceConnected(context: Context, device: BluetoothDevice): Boolean {
        // Without a BluetoothManager service the device counts as not connected.
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager ?: return false
        // Compares by address, so a different BluetoothDevice object for the same device still
        // counts.
        return manager.getConnectedDevices(BluetoothProfile.GATT).any { it.address == device.address }
    }

    fun isDeviceBonded(context: Context, device: BluetoothDevice): Boolean = isDeviceConnected(context, device)

    /**
     * The one name fills both name and localName; RSSI defaults to -1 when not given.
     */
    fun toBleDeviceData(device: BluetoothDevice, name: String?, rssi: Int? = -1): LiteBleDeviceData =
        LiteBleDeviceData(name = name, deviceId = device.address, RSSI = rssi, localName = name)

    /**
     * Reads back what [ScanResultResolver.resolve] wrote; text that is no device data gives a device
     * with that text as its name.
     */
    fun toDeviceData(json: String): LiteBleDeviceData =
        try {
            // Gson answers null for empty text, hence the elvis fallback beside the catch.
            gson.fromJson(json, LiteBleDeviceData::class.java) ?: LiteBleDeviceData(name = json)
        } catch (e: Exception) {
            LiteBleDeviceData(name = json)
        }

    class ScanResultResolver {
        /**
         * A null device leaves deviceId null.
         */
        fun resolve(name: String, device: BluetoothDevice?, rssi: Int): String =
            gson.toJson(
                LiteBleDeviceData(name = name, deviceId = device?.address, RSSI = rssi, localName = name)
            )
    }
}
