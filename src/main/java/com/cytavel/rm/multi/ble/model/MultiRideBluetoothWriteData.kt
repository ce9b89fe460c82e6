/*
 * Carries the keys for a Bluetooth write; hasAnyKey is true when either key list has entries, with
 * null counting as empty.
 */
package com.cytavel.rm.multi.ble.model

data class MultiRideBluetoothWriteData(
    val readType: Int,
    val isLongCommand: Boolean,
    val bluetoothKey: ArrayList<String>,
    val singleBluetoothKey: ArrayList<String>? = null//长命令单条key
) {
    fun hasAnyKey() = bluetoothKey.size > 0 || singleBluetoothKey?.isEmpty() == false
}
