/*
 * Feeds the packets of one split message to MultiPacketParser one at a time, as notifications of a
 * characteristic would arrive, and checks that exactly one callback carries the whole message. The
 * GATT and the characteristic only carry the bytes. The characteristic's value is replaced before
 * each parsePacket call, so the parser must keep the earlier packets itself.
 */
package com.cytavel.rm.multi.ble.parser

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import com.cytavel.rm.multi.ble.packet.CheckedData
import com.cytavel.rm.multi.ble.packet.PacketSplitter
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A vehicle message split into packets is joined back, CRC checked, from the notified packets. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiPacketParserTest {

    @Test
    fun packetsAreJoinedIntoTheMessageOnceTheLastArrives() {
        // 30 bytes written as 60 hex digits, long enough for the splitter to give more than one
        // packet, as the next assertion requires.
        val message = "0102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E"
        val packets = PacketSplitter.split(CheckedData(message)).map { it.toBytes() }
        assertTrue(packets.size > 1)
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:20")
        val gatt = device.connectGatt(RuntimeEnvironment.getApplication(), false, object : android.bluetooth.BluetoothGattCallback() {})
        val characteristic = BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0)
        val results = mutableListOf<Pair<String?, Int>>()

        val parser = MultiPacketParser()
        packets.forEach {
            characteristic.value = it
            parser.parsePacket(gatt, characteristic) { data, type -> results.add(data to type) }
        }
        // Packets before the last produce no callback. The joined message comes with type 2, the
        // value the parser passes for it.
        assertEquals(listOf<Pair<String?, Int>>(message to 2), results)
    }
}
