/*
 * Maps each BluetoothAdapter state constant to an enum entry, and fromValue scans the entries in
 * order, returning the first whose value matches.
 */
package com.cytavel.rm.lite.ble

import android.bluetooth.BluetoothAdapter

enum class LiteRideBluetoothState constructor(val value:Int) {
    STATE_OFFLite(BluetoothAdapter.STATE_OFF),
    STATE_TURNING_ONLite(BluetoothAdapter.STATE_TURNING_ON),
    STATE_ONLite(BluetoothAdapter.STATE_ON),
    STATE_TURNING_OFFLite(BluetoothAdapter.STATE_TURNING_OFF);

    companion object StateLookup{
        fun fromValue(value: Int): LiteRideBluetoothState {
            for(item in values()) {
                if(item.value == value) {
                    return item
                }
            }
            // Any unknown code, such as -1, falls back to STATE_OFFLite instead of failing.
            return STATE_OFFLite
        }
    }
}
