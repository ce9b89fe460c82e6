/*
 * Drives the RxJava GattBleClient through DelegatingBleClient, with Robolectric's GATT shadows in
 * place of a lock. The client opens its gatt off the test thread, so each test polls the device
 * shadow until a gatt appears. Results come back through the main looper, and awaitOnMain idles
 * that looper until a TestObserver holds a value or an error. The first test connects and writes
 * one frame; the second never reports a connection and expects TIMEOUT.
 */
package com.syvoro.blelibrary.newble

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.os.Looper
import com.syvoro.blelibrary.newble.dto.ConnectRequestTO
import com.syvoro.blelibrary.newble.dto.ConnectRetTO
import com.syvoro.blelibrary.newble.dto.WriteRetTO
import com.syvoro.blelibrary.newble.dto.WriteTO
import com.syvoro.blelibrary.newble.gatt.GattBleClient
import io.reactivex.observers.TestObserver
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.UUID

/** The RxJava lock client through the delegating client: connect, then a command frame written; Robolectric's GATT shadows are the lock. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GattBleClientTest {

    /**
     * Runs at most 500 rounds of idling and sleeping 10 ms, about 5 s in all. It returns early on
     * the first value or error. After the last round it returns anyway, so a missing value then
     * fails at single().
     */
    private fun <T> TestObserver<T>.awaitOnMain(): TestObserver<T> {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (values().isNotEmpty() || errors().isNotEmpty()) return this
            Thread.sleep(10)
        }
        return this
    }

    @Test
    fun connectsAndWritesACommandFrame() {
        val client = DelegatingBleClient(GattBleClient())
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:31")
        val connect = client.connect(ConnectRequestTO(RuntimeEnvironment.getApplication(), device, 5, false)).test()
        // Waits up to about 5 s for the client to open its gatt; single() below fails if none was
        // opened.
        repeat(500) { if (shadowOf(device).bluetoothGatts.isEmpty()) Thread.sleep(10) }
        val gatt: BluetoothGatt = shadowOf(device).bluetoothGatts.single()
        // A primary service with one writable characteristic, offered before the connection is
        // reported so that discovery finds it.
        shadowOf(gatt).addDiscoverableService(
            BluetoothGattService(UUID.fromString("0000fee9-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                addCharacteristic(
                    BluetoothGattCharacteristic(
                        UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb"),
                        BluetoothGattCharacteristic.PROPERTY_WRITE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE
                    )
                )
            }
        )
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        assertEquals(ConnectRetTO.Status.SUCCESS, connect.awaitOnMain().values().single().status)

        val frame = byteArrayOf(0x01, 0x10, 0x22, 0x33)
        val write = client.write(WriteTO(listOf(frame), 5)).test()
        assertEquals(WriteRetTO.Status.SUCCESS, write.awaitOnMain().values().single().status)
        // The shadow records the last bytes written, and they must equal the single frame sent.
        assertArrayEquals(frame, shadowOf(gatt).latestWrittenBytes)
    }

    @Test
    fun connectToALockThatNeverAnswersEndsWithTimeout() {
        val client = DelegatingBleClient(GattBleClient())
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:32")
        val connect = client.connect(ConnectRequestTO(RuntimeEnvironment.getApplication(), device, 1, false)).test()
        repeat(500) { if (shadowOf(device).bluetoothGatts.isEmpty()) Thread.sleep(10) }
        // The lock never reports a connection; after the one-second limit the caller is told.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(ConnectRetTO.Status.TIMEOUT, connect.awaitOnMain().values().single().status)
        // After the TIMEOUT value the stream also completes rather than staying open.
        connect.assertComplete()
    }
}
