/*
 * Validates and unwraps a single-packet frame. Bytes 0–1 carry a CRC, byte 4 gives the payload
 * length N, and bytes 5 to N+4 are the payload, which is returned as a hex string. Every failure,
 * whether the value is too short, the CRC does not match or the length overruns, is reported as
 * LiteCRCErrorException.
 */
package com.cytavel.rm.lite.ble.parse.protocol

import android.bluetooth.BluetoothGattCharacteristic
import com.cytavel.rm.lite.ble.BleLog
import com.cytavel.rm.lite.ble.exception.LiteCRCErrorException
import com.cytavel.rm.lite.ble.packet.BlePacket
import com.cytavel.rm.lite.ble.packet.HexUtils

/**
 * 单包处理
 */
object SinglePacketParser {

    @Throws(LiteCRCErrorException::class)
    fun parse(
        characteristic: BluetoothGattCharacteristic
    ): String {
        val bytes = characteristic.value
        val str = HexUtils.toHexString(characteristic.value)
        BleLog.logDebug("HBNewDataParse parse data ---: $str")
        // Five bytes is the header size, so anything shorter cannot hold the CRC, version, type
        // and length.
        if (bytes.size < 5) {
            BleLog.logDebug("HBNewDataParse parse --- 数据长度不足")
            throw LiteCRCErrorException()
        }
        val crcArray = bytes.sliceArray(0..1)
        val dataArray = bytes.sliceArray(2..bytes.size - 1)
        // 1 ~ 2 byte (判断 crc 是否正确)  3~4byte(协议版本, 单包是 01 多包是 02) 5~6byte(包类型) 7~8byte(报文长度N)
        str.substring(6, 8)
        str.substring(4, 6).toInt(16)
        val lengthHex = str.substring(8, 10)

        // The CRC is computed over everything after the two CRC bytes, header included, and must
        // equal bytes 0–1 in the same order.
        val crc = BlePacket.computeCrc(dataArray)
        if (!crc.contentEquals(crcArray)) {
            BleLog.logDebug("HBNewDataParse parse --- crc 不匹配")
            throw LiteCRCErrorException()
        }

        val packetLength = lengthHex.toInt(16)
        // For a 7-byte value with length byte 02, 2+5=7 fits and bytes 5..6 are returned, while a
        // length of 03 would need 8 bytes and is rejected. Trailing bytes past the payload are
        // ignored but still CRC-checked.
        if (packetLength + 5 > bytes.size) {
            BleLog.logDebug("HBNewDataParse parse --- 报文长度超出数据范围")
            throw LiteCRCErrorException()
        }
        val packetArray = bytes.sliceArray(5..packetLength + 4)
        val finalResultStr = HexUtils.toHexString(packetArray)!!
        BleLog.logDebug("HBNewDataParse parse ---: $finalResultStr")
        return finalResultStr
    }

}
