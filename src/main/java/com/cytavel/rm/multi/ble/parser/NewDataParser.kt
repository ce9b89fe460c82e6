/*
 * Checks one framed value and returns its payload as hex. The first two bytes must equal
 * Packet.computeCrc over every following byte, a length is read from the hex text, and the payload
 * is that many bytes starting at index 5. Short frames, CRC mismatches and lengths running past
 * the end all throw MultiCRCErrorException.
 */
package com.cytavel.rm.multi.ble.parser

import android.bluetooth.BluetoothGattCharacteristic
import com.cytavel.rm.multi.ble.RideBluetoothLog
import com.cytavel.rm.multi.ble.exception.MultiCRCErrorException
import com.cytavel.rm.multi.ble.packet.ByteHexConverter
import com.cytavel.rm.multi.ble.packet.Packet

object NewDataParser {
    @Throws(MultiCRCErrorException::class)
    fun parse(characteristic: BluetoothGattCharacteristic): String {
        val byteData = characteristic.value
        val data = ByteHexConverter.toHex(characteristic.value)
        RideBluetoothLog.debug("HBNewDataParse parse data ---: $data")
        // Five bytes is the minimum frame: two CRC bytes plus the three header bytes before the
        // payload.
        if (byteData.size < 5) {
            //数据长度不足
            RideBluetoothLog.debug("HBNewDataParse parse --- 数据长度不足")
            throw MultiCRCErrorException()
        }
        val crc = byteData.sliceArray(0..1)
        // The CRC covers everything after the first two bytes, header included, not only the
        // payload.
        val body = byteData.sliceArray(2..byteData.size - 1)
        val cmd = data.substring(6, 8)
        val lengthHex = data.substring(4, 6)
        val length = lengthHex.toInt(16)
        val bodyLengthHex = data.substring(8, 10)
        val realCRC = Packet.computeCrc(body)
        if (!realCRC.contentEquals(crc)) {
            //crc 不匹配
            RideBluetoothLog.debug("HBNewDataParse parse --- crc 不匹配")
            throw MultiCRCErrorException()
        }
        val bodyLength = bodyLengthHex.toInt(16)
        // Example: a length of 3 needs at least 8 bytes, and the payload is then bytes 5 to 7;
        // trailing bytes beyond that are ignored. A length of 0 gives the range 5..4, which is
        // empty, so the result is empty.
        if (bodyLength + 5 > byteData.size) {
            //body 长度超出数据长度
            RideBluetoothLog.debug("HBNewDataParse parse --- body 长度不匹配")
            throw MultiCRCErrorException()
        }
        val result = byteData.sliceArray(5..bodyLength + 4)
        val resultString = ByteHexConverter.toHex(result)
        RideBluetoothLog.debug("HBNewDataParse parse ---: $resultString")
        return resultString
    }
}
