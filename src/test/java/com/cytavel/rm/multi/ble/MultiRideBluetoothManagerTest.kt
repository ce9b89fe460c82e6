package com.cytavel.rm.multi.ble

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.cytavel.rm.multi.ble.event.MultiRideBluetoothGlobalEvent
import com.cytavel.rm.multi.ble.packet.CheckedData
import com.cytavel.rm.multi.ble.packet.Packet
import com.cytavel.rm.multi.ble.packet.PacketSplitter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.UUID

/** The multi-vehicle BLE manager: connect, framed read and packet write; Robolectric's GATT shadows are the vehicle. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiRideBluetoothManagerTest {

    private val serviceId = "0000fee7-0000-1000-8000-00805f9b34fb"
    private val characteristicId = "000036f5-0000-1000-8000-00805f9b34fb"
    private val events = mutableListOf<Pair<MultiRideBluetoothGlobalEvent, Intent?>>()
    private lateinit var manager: MultiRideBluetoothManager

    @Before
    fun setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        manager = MultiRideBluetoothManager(Robolectric.buildActivity(Activity::class.java).setup().get())
        manager.setListener(object : MultiRideBluetoothManager.Companion.EventListener2 {
            override fun onEvent(event: MultiRideBluetoothGlobalEvent, intent: Intent?) {
                events.add(event to intent)
            }
        })
    }

    @After
    fun tearDown() {
        manager.destroy()
    }

    private fun awaitEvent(event: MultiRideBluetoothGlobalEvent): Intent? {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            events.firstOrNull { it.first == event }?.let { return it.second }
            Thread.sleep(10)
        }
        throw AssertionError("no $event in ${events.map { it.first }}")
    }

    private fun connectedVehicle(): Pair<BluetoothDevice, BluetoothGattCharacteristic> {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:21")
        val characteristic = BluetoothGattCharacteristic(
            UUID.fromString(characteristicId),
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        manager.connect(device)
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (shadowOf(device).bluetoothGatts.isEmpty()) Thread.sleep(10)
        }
        val gatt: BluetoothGatt = shadowOf(device).bluetoothGatts.single()
        shadowOf(gatt).addDiscoverableService(
            BluetoothGattService(UUID.fromString(serviceId), BluetoothGattService.SERVICE_TYPE_PRIMARY)
                .apply { addCharacteristic(characteristic) }
        )
        val bluetoothManager = RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        shadowOf(bluetoothManager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device)
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        awaitEvent(MultiRideBluetoothGlobalEvent.CONNECT_SUCCESS)
        assertTrue(manager.isConnected())
        return device to characteristic
    }

    @Test
    fun readsAFramedValueAndWritesACommandInPackets() {
        val (device, characteristic) = connectedVehicle()

        characteristic.value = Packet().pack(0, true, Packet.Payload().setPayload(byteArrayOf(0x01, 0x02, 0x0A))).toBytes()
        manager.getCore()!!.readData(device.address, serviceId, characteristicId)
        val read = awaitEvent(MultiRideBluetoothGlobalEvent.READ_SUCCESS)
        assertEquals("01020A", read!!.getStringExtra(RideBluetoothManager.EXTRA_EVENT_READ_DATA))

        val command = "A1B2C3D4E5F60718293A4B5C6D7E8F90"
        var written: Boolean? = null
        runBlocking { manager.getCore()!!.readDataSuspend(serviceId, characteristicId, command) { written = it } }
        assertEquals(true, written)
        val gatt = shadowOf(device).bluetoothGatts.single()
        assertEquals(
            PacketSplitter.split(CheckedData(command)).last().toBytes().toList(),
            shadowOf(gatt).latestWrittenBytes.toList()
        )
    }

    @Test
    fun unsubscribingTurnsTheNotificationsOff() {
        val (device, characteristic) = connectedVehicle()
        characteristic.addDescriptor(
            BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE)
        )
        val gatt = shadowOf(device).bluetoothGatts.single()
        shadowOf(gatt).allowCharacteristicNotification(characteristic)

        manager.getCore()!!.unsubscribeCharacteristic("n1", device.address, serviceId, characteristicId)
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, shadowOf(gatt).latestWrittenBytes)
    }
}
