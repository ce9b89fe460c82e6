/*
 * Carries a Bluetooth read outcome: its state, plus an optional code, UUID and data.
 */
package com.cytavel.rm.lite.ble.model

data class LiteRideBluetoothReadResult(
    val state: LiteRideBluetoothReadState,
    val extraCode: Int? = null,
    val uuid: String? = null,
    val data: String? = null
)
