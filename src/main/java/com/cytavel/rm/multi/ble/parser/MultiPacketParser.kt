/*
 * Reassembles a characteristic read that spans several packets. Each call unpacks the
 * characteristic's current value into a Packet and buffers it. Until a packet reports isLast,
 * another readCharacteristic is issued on the same gatt so the next read callback brings the next
 * packet. The last packet merges the buffer and passes the hex result, or null on failure, to
 * readEndAction with code 2.
 */
package com.cytavel.rm.multi.ble.parser

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.cytavel.rm.multi.ble.RideBluetoothLog
import com.cytavel.rm.multi.ble.exception.MultiCRCErrorException
import com.cytavel.rm.multi.ble.exception.MultiUnPackOutOfSizeException
import com.cytavel.rm.multi.ble.packet.Packet
import com.cytavel.rm.multi.ble.packet.PacketSplitter

/**
 * 多包解析器
 */
class MultiPacketParser {
    /**
     * Packets are kept across calls in arrival order. The list is emptied only after a last packet
     * or by reset, so an abandoned sequence stays here until reset is called.
     */
    private val packets = mutableListOf<Packet>()

    @Throws(MultiCRCErrorException::class, MultiUnPackOutOfSizeException::class)
    fun parsePacket(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, readEndAction: (String?, Int) -> Unit) {
        // If unpack throws, the packet is not added and the exception propagates to the caller.
        val packet = Packet().apply { unpack(characteristic.value) }
        packets.add(packet)
        //如果是最后一包，那么触发回调，并把结果传递出去
        if (packet.isLast()) {
            val value = try {
                val result = PacketSplitter.merge(packets)
                packets.clear()
                result?.toHexString()
            } catch (e: Exception) {
                packets.clear()
                null
            }

            RideBluetoothLog.debug("HBBluetoothDataParse parse --- 多包结果: $value")
            readEndAction.invoke(value, 2)
        } else {
            //继续发一个读取指令
            gatt.readCharacteristic(characteristic)
        }
    }

    fun reset() {
        packets.clear()
    }
}
