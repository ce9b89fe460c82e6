/*
 * Mutable holder for one Bluetooth device's name, address, signal strength and advertisement data.
 */
package com.cytavel.rm.multi.ble.a

data class MultiBleDeviceData(
    var name: String? = null,
    var deviceId: String? = null,
    var RSSI: Int? = -0x1,
    var localName: String? = null,
    var advertisData: ArrayList<Int>? = null,
    var advertisServiceUUIDs: ArrayList<String>? = null,
)
