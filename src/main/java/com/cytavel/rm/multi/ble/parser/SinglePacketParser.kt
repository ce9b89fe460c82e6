/*
 * Handles reads that fit in one packet: the characteristic value is hex-encoded and passed
 * straight to the callback with code 0, with no buffering.
 */
package com.cytavel.rm.multi.ble.parser

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.cytavel.rm.multi.ble.packet.ByteHexConverter

/**
 * 单包解析器
 */
class SinglePacketParser {
    private var counter: Int? = 0

    /**
     * 逻辑流程如下：
     * 1. 调用 [readEndAction]，返回解析后的结果字符串。
     */
    fun readValue(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, readEndAction: (String?, Int) -> Unit) {
        readEndAction.invoke(ByteHexConverter.toHex(characteristic.value), 0)
    }

    fun reset() {
    }
}
