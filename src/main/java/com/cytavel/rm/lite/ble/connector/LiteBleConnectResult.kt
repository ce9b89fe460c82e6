package com.cytavel.rm.lite.ble.connector

import android.bluetooth.BluetoothGatt

/**
 * BLE gatt连接结果
 */
data class LiteBleConnectResult @JvmOverloads constructor(
        val status: ConnectStatusEnum,
        val gatt: BluetoothGatt? = null
)
