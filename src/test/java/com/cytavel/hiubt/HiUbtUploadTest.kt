package com.cytavel.hiubt

import android.Manifest
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Looper
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.proto.JYUbtPb
import com.cytavel.hiubt.utils.NetworkInfo
import com.cytavel.hlog.HLogManager
import com.cytavel.nettoolkit.NetToolkit
import io.reactivex.plugins.RxJavaPlugins
import okio.Buffer
import okio.GzipSource
import okio.Okio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HiUbtUploadTest {

    @Test
    fun trackedEventsAreStoredThenUploadedAsOneBatch() {
        UbtTestSetup.ensureInit(RuntimeEnvironment.getApplication())

        repeat(10) { i ->
            HiUbtManager.getInstance().trackEvent(ClickButtonEvent("platform", "home", "button_$i").apply {
                putBusinessInfo("index", i)
            })
        }

        // Ten records fill a batch, so at the latest the tenth click triggers the upload. Other tests' events
        // (app start, APM, the cashier's clicks) share the store and the server: the batches are read until
        // the one with this test's buttons.
        var clicks = emptyList<JYUbtPb.TrackModel>()
        while (clicks.isEmpty()) {
            val request = UbtTestSetup.server.takeRequest(10, TimeUnit.SECONDS)
            assertNotNull(request)
            assertEquals("application/protobuf", request!!.getHeader("Content-Type"))
            val unzipped = Okio.buffer(GzipSource(Buffer().write(request.body.readByteArray()))).readByteArray()
            clicks = JYUbtPb.DataRequest.parseFrom(unzipped).infoList
                .map { it.info.unpack(JYUbtPb.TrackModel::class.java) }
                .filter { it.eventId == "clickButton" && it.detailPropertiesMap["buttonName"].orEmpty().startsWith("button_") }
        }
        assertEquals((clicks.indices).map { "button_$it" }, clicks.map { it.detailPropertiesMap["buttonName"] })
        assertEquals("0", clicks[0].businessInfoMap["index"])
        // Once the server accepts the batch, its chunk is removed from the store.
        val deadline = System.currentTimeMillis() + 5000
        while (HLogManager.getInstance("").chunks.isNotEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertTrue(HLogManager.getInstance("").chunks.isEmpty())
    }

    @Test
    fun failedGatewayLookupDoesNotReachRxErrorHandler() {
        val app = RuntimeEnvironment.getApplication()
        // Both classes keep the preferences of the first app they saw; this test's app is read afresh.
        val prefsFields = listOf(NetworkInfo::class.java, NetToolkit::class.java)
            .map { it.getDeclaredField("prefs").apply { isAccessible = true } }
        prefsFields.forEach { it.set(null, null) }
        app.getSharedPreferences("sp_hello_bike_app", Context.MODE_PRIVATE).edit()
            .putBoolean("sp_is_user_agree_privacy", true).commit()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val wifi = ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED)
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(wifi)
        // Without ACCESS_WIFI_STATE the Wi-Fi address lookup throws.
        shadowOf(app.getSystemService(WifiManager::class.java)).setAccessWifiStatePermission(false)
        val errors = CopyOnWriteArrayList<Throwable>()
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            NetworkInfo.init(app)
            val deadline = System.currentTimeMillis() + 2000
            while (errors.isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            assertTrue(errors.isEmpty())
        } finally {
            RxJavaPlugins.setErrorHandler(null)
            prefsFields.forEach { it.set(null, null) }
        }
    }
}
