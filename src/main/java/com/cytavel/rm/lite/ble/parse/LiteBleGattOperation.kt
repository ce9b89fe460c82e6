/*
 * Declares GATT operations that run on a given BluetoothGatt. Each one receives the shared
 * callback list proxy and reports its outcome through a callback supplied by the caller, and
 * enabling notification also suspends and returns an Int. Implementations also give a text
 * description and have a release step for their resources.
 */
package com.cytavel.rm.lite.ble.parse

import android.bluetooth.BluetoothGatt
import com.cytavel.rm.lite.ble.model.LiteRideBluetoothReadResult
import com.cytavel.rm.lite.ble.wrapper.LiteBluetoothGattCallbackListProxy

internal interface LiteBleGattOperation {

    /**
     * 启用指定特征值的通知
     */
    suspend fun enableNotify(
        gatt: BluetoothGatt,
        callbackListProxy: LiteBluetoothGattCallbackListProxy,
        serviceUuid: String,
        characteristicUuid: String,
        descriptorUuid: String,
        callback: (success: Boolean) -> Unit
    ): Int

    /**
     * 读特征值
     */
    fun readCharacteristic(
        gatt: BluetoothGatt,
        callbackListProxy: LiteBluetoothGattCallbackListProxy,
        serviceUuid: String,
        characteristicUuid: String,
        callback: (result: LiteRideBluetoothReadResult) -> Unit
    )

    /**
     * 获取描述
     */
    fun getDescription(): String

    /**
     * 释放资源
     */
    fun release()

}
