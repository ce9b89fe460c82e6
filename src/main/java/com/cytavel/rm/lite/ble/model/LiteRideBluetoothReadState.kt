/*
 * Lists the three states a Bluetooth read result can report.
 */
package com.cytavel.rm.lite.ble.model

enum class LiteRideBluetoothReadState {
    NOT_SUPPORT,
    //成功
    SUCCESS,
    //失败
    FAILED
}
