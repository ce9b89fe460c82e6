/*
 * Contract for a Bluetooth device cache keyed by local name, with stored addresses, optional
 * in-memory devices and a startable eviction cycle.
 */
package com.cytavel.rm.lite.ble.cache

import android.bluetooth.BluetoothDevice

import com.cytavel.rm.lite.ble.bean.LiteBleDeviceData

interface DeviceCache {
    fun persist()
    fun cacheDevice(name: String, device: BluetoothDevice)
    /**
     * cacheAddress and removeDevice do nothing by default, so implementers need not override them.
     */
    fun cacheAddress(name: String, address: String) {}
    fun removeDevice(name: String) {}
    fun getAddress(localName: String): String?
    fun getDevice(localName: String): BluetoothDevice?
    fun getNameByAddress(address: String): String?
    fun clearAll()
    fun getDevices(): ArrayList<LiteBleDeviceData>
    fun startEviction()
    fun stopEviction()
    fun ensureInitialized()
    fun hasMemoryCache(): Boolean

}
