/*
 * Reports notified characteristic data for any protocol version other than 1 without reassembling
 * it. parse hex-encodes the current characteristic value and passes it to the callback tagged with
 * type 2. The buffer is only ever emptied, by clear, which PacketParser.reset calls.
 */
package com.cytavel.rm.lite.ble.parse.protocol

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.cytavel.rm.lite.ble.exception.LiteCRCErrorException
import com.cytavel.rm.lite.ble.exception.LiteUnPackOutOfSizeException
import com.cytavel.rm.lite.ble.packet.BlePacket
import com.cytavel.rm.lite.ble.packet.HexUtils

/**
 * 多包处理
 */
class MultiPacketParser {

    private val buffer = mutableListOf<BlePacket>()

    /**
     * 直接以十六进制字符串回传原始数据
     */
    @Throws(LiteCRCErrorException::class, LiteUnPackOutOfSizeException::class)
    fun parse(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        readEndAction: (data: String, type: Int) -> Unit
    ) {
        val str = HexUtils.toHexString(characteristic.value)
        readEndAction.invoke(str, 2)
    }

    fun clear() {
        buffer.clear()
    }
}
