/*
 * Checks that DeviceInfoManager.init hands out an OAID already saved in DeviceInfoPrefs. Metrics
 * are set up, the OAID is stored and the manager is enabled before init. The main looper is then
 * idled so the callback has run. The test checks the result, fromCache, and oaidState: code 0 with
 * the same OAID.
 */
package com.cytavel.deviceinfo

import android.app.Application
import android.os.Looper
import com.cytavel.deviceinfo.callback.ResultCallback
import com.cytavel.deviceinfo.util.DeviceInfoPrefs
import com.cytavel.hiubt.UbtTestSetup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceInfoManagerTest {

    @Test
    fun storedOaidIsHandedOutWithoutAskingTheSdk() {
        val app = RuntimeEnvironment.getApplication()
        UbtTestSetup.ensureInit(app)
        DeviceInfoPrefs.saveOaid(app, "oaid-123")
        DeviceInfoManager.enabled = true
        // Written by the callback, it stays null if the callback never runs, which fails the first
        // assertion.
        var received: String? = null

        DeviceInfoManager.init(app, object : ResultCallback {
            override fun onResult(result: String?) {
                received = result
            }
        })
        // Runs any callback posted to the main thread before the result is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("oaid-123", received)
        assertTrue(DeviceInfoManager.fromCache)
        assertEquals(0, DeviceInfoManager.oaidState.code)
        assertEquals("oaid-123", DeviceInfoManager.oaidState.oaid)
    }
}
