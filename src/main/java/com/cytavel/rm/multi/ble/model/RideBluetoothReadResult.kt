/*
 * Pairs a read's outcome with an optional code, UUID and data.
 */
package com.cytavel.rm.multi.ble.model

data class RideBluetoothReadResult(
    val state: RideBluetoothReadState,
    val extraCode: Int? = null,
    val uuid: String? = null,
    val data: String? = null
)
