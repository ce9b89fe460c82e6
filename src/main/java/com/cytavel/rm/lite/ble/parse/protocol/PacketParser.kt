/*
 * Routes each notification to SinglePacketParser for protocol version 1 and to MultiPacketParser
 * otherwise, tagging the callback result as type 1 or 2. The version is read from the first packet
 * after reset and reused until the next reset.
 */
package com.cytavel.rm.lite.ble.parse.protocol

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.cytavel.rm.lite.ble.BleLog
import com.cytavel.rm.lite.ble.packet.HexUtils

/**
 * 接收蓝牙数据包
 */
class PacketParser {

    /**
     * This starts at 0 rather than null, so before the first reset the detection step is skipped
     * and data goes to the multi-packet path.
     */
    private var protocolVersion: Int? = 0
    private val multiPacketParser = MultiPacketParser()

    /**
     * 按协议版本分发: 01 单包, 其他交给多包处理
     */
    fun parse(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        readEndAction: (data: String, type: Int) -> Unit
    ) {
        if (protocolVersion == null) {
            val str = HexUtils.toHexString(characteristic.value)
            BleLog.logDebug("HBBluetoothDataParse parse --- data: $str")
            // The version is the third byte of the value: for hex abcd01…, characters 4 and 5 are
            // 01, which gives version 1.
            protocolVersion = str.substring(4, 6).toInt(16)
        }
        BleLog.logDebug("HBBluetoothDataParse parse --- protocolVersion: $protocolVersion")
        if (1 == protocolVersion) {
            // A LiteCRCErrorException thrown for a short or corrupt packet is not caught here and
            // reaches the caller.
            val result = SinglePacketParser.parse(characteristic)
            BleLog.logDebug("HBBluetoothDataParse parse --- 单包结果: $result")
            readEndAction("$result", 1)
        } else {
            multiPacketParser.parse(gatt, characteristic, readEndAction)
        }
    }

    /**
     * 清空协议版本和数据缓存
     */
    fun reset() {
        multiPacketParser.clear()
        protocolVersion = null
    }

}
