/*
 * Drives LiteRideBluetoothManager against Robolectric's Bluetooth shadows. setUp enables the
 * adapter, grants fine location, builds the manager on a started activity and records every event
 * and intent the listener gets, while tearDown destroys the manager. awaitEvent idles the main
 * looper and polls the record, and connectAndDiscover plays the device's side of a connection. The
 * tests cover scan filtering by name pattern, connect success after service discovery, an empty
 * list for a null context, and MTU success when less than asked is granted.
 */
package com.cytavel.rm.lite.ble

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.cytavel.rm.lite.ble.event.LiteRideBluetoothGlobalEvent
import com.cytavel.rm.lite.ble.util.BluetoothSupportChecker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The lite BLE manager as the lite_ble bridge drives it; Robolectric's Bluetooth shadows are the vehicle. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiteRideBluetoothManagerTest {

    private val events = mutableListOf<Pair<LiteRideBluetoothGlobalEvent, Intent?>>()
    private lateinit var manager: LiteRideBluetoothManager
    private lateinit var adapter: BluetoothAdapter

    @Before
    fun setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        // Granted before any scan or connect is started by the tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        manager = LiteRideBluetoothManager(activity)
        // Events are kept in arrival order, so counts and first matches can be checked.
        manager.setListener { event, intent -> events.add(event to intent) }
    }

    @After
    fun tearDown() {
        manager.destroy()
    }

    private fun awaitEvent(event: LiteRideBluetoothGlobalEvent): Intent? {
        // Up to 300 rounds of 10 ms, about 3 s. It returns the intent of the first matching event.
        // On failure the message lists every event seen.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            events.firstOrNull { it.first == event }?.let { return it.second }
            Thread.sleep(10)
        }
        throw AssertionError("no $event in ${events.map { it.first }}")
    }

    private fun device(address: String, name: String): BluetoothDevice =
        adapter.getRemoteDevice(address).also { shadowOf(it).setName(name) }

    @Test
    fun scanReportsOnlyDevicesWhoseNameMatchesThePattern() {
        // Scans for 10 s. "HB-1234" matches the pattern ^HB-\d+$, and "OTHER" does not.
        manager.startScan(10_000L, "^HB-\\d+$")
        // single requires that startScan registered exactly one scan callback.
        val callback = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
        // Arguments are the device, no scan record, an RSSI of -70 and a timestamp of 0.
        callback.onScanResult(1, ScanResult(device("11:22:33:44:55:66", "OTHER"), null, -70, 0L))
        callback.onScanResult(1, ScanResult(device("AA:BB:CC:DD:EE:01", "HB-1234"), null, -60, 0L))

        val found = awaitEvent(LiteRideBluetoothGlobalEvent.SCAN_FIND)
        // The name extra holds a string that toDeviceData parses back into the device's id and
        // RSSI.
        val data = BluetoothSupportChecker.toDeviceData(found!!.getStringExtra("extra_ride_bluetooth_event_name")!!)
        assertEquals("AA:BB:CC:DD:EE:01", data.deviceId)
        assertEquals(-60, data.RSSI)
        // A count of one shows the "OTHER" device produced no SCAN_FIND.
        assertEquals(1, events.count { it.first == LiteRideBluetoothGlobalEvent.SCAN_FIND })
    }

    @Test
    fun connectSucceedsOnceTheServicesAreDiscovered() {
        connectAndDiscover(device("AA:BB:CC:DD:EE:02", "HB-5678"))

        val connected = awaitEvent(LiteRideBluetoothGlobalEvent.CONNECT_SUCCESS)
        assertEquals("AA:BB:CC:DD:EE:02", connected!!.getStringExtra("extra_ride_bluetooth_event_address"))
        assertNotNull(manager.getGatt())
    }

    @Test
    fun connectedDevicesWithoutAContextAreAnEmptyList() {
        // A null context yields an empty list rather than an exception.
        assertTrue(manager.getConnectedDevices(null).isEmpty())
    }

    @Test
    fun anMtuGrantedBelowTheRequestIsReportedAsSuccess() {
        val device = device("AA:BB:CC:DD:EE:03", "HB-9012")
        val gatt = connectAndDiscover(device) {
            val bluetoothManager = RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            // Runs between the gatt opening and the link coming up. It lists the device among the
            // BluetoothManager's connected GATT devices, which this test needs and the plain
            // connect test does not.
            shadowOf(bluetoothManager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device)
        }
        awaitEvent(LiteRideBluetoothGlobalEvent.CONNECT_SUCCESS)
        // The vehicle grants 185 bytes when 247 are asked for.
        val connection = shadowOf(gatt).gattCallback
        // Only onMtuChanged is overridden. It reports 185 to the manager whatever value the shadow
        // passes, and nothing else is forwarded.
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
            override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) =
                connection.onMtuChanged(gatt, 185, status)
        })

        manager.requestMtu("AA:BB:CC:DD:EE:03", 247)

        val answer = awaitEvent(LiteRideBluetoothGlobalEvent.REQUEST_MTU)
        // The extra is true even though 185 is below the 247 asked for.
        assertTrue(answer!!.getBooleanExtra("extra_ride_bluetooth_event_mtu", false))
    }

    /** connects [device] as a vehicle answers: the gatt opens, [whenOpened] runs, the link comes up and its services are found */
    private fun connectAndDiscover(device: BluetoothDevice, whenOpened: () -> Unit = {}): BluetoothGatt {
        manager.connect(device)
        // connect may open the gatt off the test thread, so this waits up to about 3 s for it to
        // appear.
        repeat(300) { if (shadowOf(device).bluetoothGatts.isEmpty()) Thread.sleep(10) }
        // single fails unless exactly one gatt was opened for the device.
        val gatt: BluetoothGatt = shadowOf(device).bluetoothGatts.single()
        whenOpened()
        // The link comes up first and services are discovered second. Per the test name, connect
        // success is reported only after discovery.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        shadowOf(gatt).gattCallback.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS)
        return gatt
    }
}
