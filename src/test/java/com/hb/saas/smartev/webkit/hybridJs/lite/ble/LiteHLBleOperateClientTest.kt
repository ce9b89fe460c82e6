package com.hb.saas.smartev.webkit.hybridJs.lite.ble

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The page's Bluetooth bridge on a phone whose adapter is on and whose permissions are granted. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiteHLBleOperateClientTest {

    @Test
    fun aStateQueryWithNoDeviceNearbyLeavesNoReceiverOnceDiscoveryEnds() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        LiteHLBleOperateClient().getBleState("s1", activity)
        assertTrue(shadowOf(app).hasReceiverForIntent(Intent(BluetoothDevice.ACTION_FOUND)))

        activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shadowOf(app).hasReceiverForIntent(Intent(BluetoothDevice.ACTION_FOUND)))
    }
}
