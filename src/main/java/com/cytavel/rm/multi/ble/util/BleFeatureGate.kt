/*
 * Answers device-support and connection questions for the multi BLE code, picks a display name
 * from a scan result, and builds MultiBleDeviceData, either as an object or as JSON text.
 */
package com.cytavel.rm.multi.ble.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.content.Context
import com.cytavel.rm.multi.ble.a.MultiBleDeviceData
import com.google.gson.Gson

/**
 * Whether this phone can do BLE, whether a device is linked over GATT, a scan result's name, and
 * the device data handed on (a found device travels inside the SCAN_FIND event as JSON text).
 */
@SuppressLint("MissingPermission")
object BleFeatureGate {

    private val gson = Gson()

    /**
     * Only tells whether the phone has a Bluetooth adapter, not whether it is switched on.
     */
    fun isAvailable(): Boolean = BluetoothAdapter.getDefaultAdapter() != null

    fun isDeviceConnected(context: Context, device: BluetoothDevice): Boolean {
        // No BluetoothManager service means not connected; otherwise GATT-connected devices are
        // matched by address.
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager ?: return false
        return manager.getConnectedDevices(BluetoothProfile.GATT).any { it.address == device.address }
    }

    /** The advertised local name, else the name the system knows the device by. */
    fun getDeviceName(result: ScanResult): String? =
        result.scanRecord?.deviceName?.takeIf { it.isNotEmpty() } ?: result.device?.name

    /**
     * RSSI is left unset; the one name fills both name and localName.
     */
    fun create(device: BluetoothDevice, name: String?): MultiBleDeviceData =
        MultiBleDeviceData(name = name, deviceId = device.address, localName = name)

    /**
     * A null device gives JSON without a deviceId.
     */
    fun toDeviceInfo(name: String, device: BluetoothDevice?, rssi: Int): String =
        gson.toJson(MultiBleDeviceData(name = name, deviceId = device?.address, RSSI = rssi, localName = name))
}
