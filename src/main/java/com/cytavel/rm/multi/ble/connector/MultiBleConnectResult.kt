package com.cytavel.rm.multi.ble.connector

import android.bluetooth.BluetoothGatt

/**
 * @description 返回结果
 */
data class MultiBleConnectResult(val status: ConnectStatusEnum,
                                 val gatt: BluetoothGatt? = null) {
}
