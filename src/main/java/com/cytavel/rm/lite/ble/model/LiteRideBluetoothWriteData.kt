/*
 * Bundles a Bluetooth write request with its key lists and a validity check.
 */
package com.cytavel.rm.lite.ble.model

data class LiteRideBluetoothWriteData(
    val readType: Int,
    val isLongCommand: Boolean,
    val bluetoothKey: ArrayList<String>,
    val singleBluetoothKey: ArrayList<String>? = null
) {
    fun check(): Boolean {
        // Passes when either key list has entries; a null single-key list counts as empty.
        return bluetoothKey.size > 0 || singleBluetoothKey?.isNotEmpty() == true
    }
}
