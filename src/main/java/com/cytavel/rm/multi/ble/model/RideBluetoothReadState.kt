/*
 * Lists the three outcome states a RideBluetoothReadResult can carry.
 */
package com.cytavel.rm.multi.ble.model

enum class RideBluetoothReadState {
    NOT_SUPPORT,
    SUCCESS,
    FAILED
}
