/*
 * Puts PacketCodec through a connection to a lock simulated by Robolectric's GATT shadows.
 * connectedLock() opens the connection, offers a service with the write characteristic and reports
 * it as connected. It also swaps in a callback that records each written frame and posts the write
 * acknowledgement back through the main looper. The first test compares the written frames with
 * PacketUtils.split, feeds those frames back as notifications, and expects the joined command. The
 * second test flips one bit in a frame and expects status 21. Every status is collected in
 * results, in the order it arrives.
 */
package com.syvoro.blelibrary

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.os.Handler
import android.os.Looper
import com.syvoro.blelibrary.config.BleConstants
import com.syvoro.blelibrary.model.CheckedBytes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A lock command framed, written and read back through PacketCodec; Robolectric's GATT shadows are the lock. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PacketCodecTest {

    /**
     * Each status is stored as a (status, message) pair; onStatusChanged stores a null message, so
     * plain statuses compare as (n, null).
     */
    private val results = mutableListOf<Pair<Int, String?>>()

    private val codec = PacketCodec(object : BleStatusListener {
        override fun onStatusChanged(status: Int) {
            results.add(status to null)
        }

        override fun onStatusChangedWithMessage(status: Int, message: String?) {
            results.add(status to message)
        }
    })

    private val written = mutableListOf<ByteArray>()

    /**
     * A command long enough that split gives more than one frame, which the first test asserts.
     */
    private val command = "A1B2C3D4E5F60718293A4B5C6D7E8F90A1B2C3D4E5F6"

    /**
     * The steps run in order: connect makes the shadow record exactly one gatt (single() fails
     * otherwise). The service must be discoverable before the connection change, and
     * onServicesDiscovered is called directly rather than waited for. The final idle() runs
     * everything posted so far.
     */
    private fun connectedLock(): Pair<BluetoothGatt, BluetoothGattCharacteristic> {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:10")
        codec.connect(RuntimeEnvironment.getApplication(), device)
        val gatt = shadowOf(device).bluetoothGatts.single()
        val service = BluetoothGattService(BleConstants.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val write = BluetoothGattCharacteristic(
            BleConstants.WRITE_CHARACTERISTIC_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        service.addCharacteristic(write)
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        codec.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS)
        // A real lock answers a write later, not inside writeCharacteristic: hand the answer on from the main looper.
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                // The frame is copied because the next frame is written into the same
                // characteristic, which would otherwise change the recorded bytes.
                written.add(characteristic.value.copyOf())
                Handler(Looper.getMainLooper()).post { codec.onCharacteristicWrite(gatt, characteristic, status) }
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
        return gatt to write
    }

    @Test
    fun commandIsSplitIntoFramesWrittenAndJoinedBackFromNotifications() {
        val (gatt, write) = connectedLock()
        // Status 1 must have been reported by the time the connection is set up.
        assertTrue(results.contains(1 to null))

        // The expected frames come straight from PacketUtils.split, so the test compares the
        // codec's writes with the splitter's own output.
        val frames = PacketUtils.split(CheckedBytes(command)).map { it.toBytes() }
        assertTrue(frames.size > 1)
        codec.writeData(CheckedBytes(command))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(results.contains(2 to null))
        // Compared as lists so the bytes are compared by value, frame by frame and in order.
        assertEquals(frames.map { it.toList() }, written.map { it.toList() })

        // Every frame is fed back as a notification on the write characteristic; only after the
        // last one should the codec report status 3 with the joined command.
        frames.forEach {
            write.value = it
            codec.onCharacteristicChanged(gatt, write)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3 to command, results.last())
    }

    @Test
    fun aCorruptedFrameIsReportedAsCrcError() {
        val (gatt, write) = connectedLock()
        val frame = PacketUtils.split(CheckedBytes(command)).first().toBytes()
        // XOR with 0x01 flips the lowest bit of the last byte, so the frame no longer matches its
        // own check.
        frame[frame.size - 1] = (frame[frame.size - 1].toInt() xor 0x01).toByte()
        write.value = frame
        codec.onCharacteristicChanged(gatt, write)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(21, results.last().first)
    }
}
