/*
 * Drives the HbAMap hybrid view through a stub HybridWebContainer. It grants location permissions
 * and records AMap privacy consent, waits for HbWebFacade's hybrid UI, and creates the map handler
 * for page-1. It then talks to the handler only through handleMessage with JSON commands. A fix is
 * passed directly to LocationManager's listener method, then read back through the page command
 * and the saved city preferences. The After hook clears the HiUbtManager singleton.
 */
package com.cytavel.mapbundle

import android.Manifest
import android.os.Looper
import android.webkit.ValueCallback
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.cytavel.fmap.amap.MopedMapContainView
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.hybridui.core.HybridViewFactory
import com.cytavel.hb.web.hybridui.core.HybridWebContainer
import com.cytavel.hiubt.HiUbtManager
import com.hb.saas.smartev.SaaSEVAppStartTest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * In the started app, a page's "HbAMap" view (the AMap map view) starts the app-wide location; the
 * fix that AMap's location client hands to LocationManager is kept (city cache) and answers the
 * page's "my location" command.
 */
@RunWith(RobolectricTestRunner::class)
// The same configuration as ScanPluginTest, so both run in one sandbox in which SaaSEVApp starts.
@Config(shadows = [SaaSEVAppStartTest.NoInternet::class], instrumentedPackages = ["com.cytavel.scancode.ScanCodeView"])
class LocationFixTest {

    @After
    fun endProcess() {
        // This is the same static reset as the other app-start tests, so the next test builds its
        // own HiUbtManager.
        HiUbtManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun aFixFromTheLocationClientAnswersThePageAndIsCached() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        AMapLocationClient.updatePrivacyShow(app, true, true)
        AMapLocationClient.updatePrivacyAgree(app, true)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The page stub ignores every event and script; only its page id matters, and it matches
        // the id used to look up the view factory.
        val page = object : HybridWebContainer {
            override fun getPageId() = "page-1"
            override fun sendEvent(factory: HybridViewFactory, event: String, content: String) = Unit
            override fun evaluateJavascript(factory: HybridViewFactory, script: (String) -> String, callback: ValueCallback<String>?) = Unit
            override fun release() = Unit
        }
        // The web container starts its hybrid-view module on its worker pool.
        val deadline = System.currentTimeMillis() + 5_000
        // The poll lasts at most 5 s and idles the main looper each round, so work posted back to
        // it can finish.
        while (HbWebFacade.getHybridUi() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Both !! fail the test at once if no HbAMap factory is registered for page-1 or no
        // handler is created.
        val client = HbWebFacade.getHybridUi()!!.findViewClientFactory(activity, "HbAMap", "page-1")!!
            .createHandler(activity, page)
        assertTrue(client.createView(activity, activity.lifecycle, """{"ext":{"isMoveToCurrLocation":false}}""") is MopedMapContainView)
        shadowOf(Looper.getMainLooper()).idle()
        val results = mutableListOf<String?>()
        // Each command clears the earlier results and records the data of every reply, so one
        // reply per command is expected; params is always an empty string.
        fun send(method: String) {
            results.clear()
            client.handleMessage(JSONObject().put("method", method).put("params", "").toString()) { results.add(it?.data) }
        }

        send("fk_map_start_location")
        // Starting location replies with the string "true".
        assertEquals(listOf("true"), results)
        // AMap's client hands its fix to its listener, the app's LocationManager.
        val fix = AMapLocation("gps").apply {
            latitude = 31.2304
            longitude = 121.4737
            accuracy = 15f
            city = "Shanghai"
            cityCode = "021"
            adCode = "310101"
        }
        // These coordinates and city code 021 are what the checks below expect back, both from the
        // page's reply and from the saved preferences.
        LocationManager.getInstance().onLocationChanged(fix)

        send("fk_map_get_my_location")
        val answer = JSONObject(results.single()!!)
        assertEquals(31.2304, answer.getDouble("latitude"), 1e-9)
        assertEquals(121.4737, answer.getDouble("longitude"), 1e-9)
        // The city code is written to the same preferences file that MapInitManagerTest seeds,
        // under lastCityCode.
        assertEquals("021", app.getSharedPreferences("sp_last_location_city", 0).getString("lastCityCode", ""))
        client.destroy()
    }
}
