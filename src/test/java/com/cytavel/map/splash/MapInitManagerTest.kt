/*
 * Runs MapInitManager.initialize against a MockWebServer serving as the LOCATION gateway, with a
 * last location already saved in the preferences that LocationManager reads. It checks two
 * results. The saved location reaches RecommendLocationCache during initialize itself. The
 * blacklist, fetched in the background, is polled for up to 10 s until BlackListManager matches
 * the served entry. The After hook shuts the server down and clears the blacklist.
 */
package com.cytavel.map.splash

import com.cytavel.map.LocalLocationGateway
import com.cytavel.map.model.blacklist.BlackListManager
import com.cytavel.map.model.blacklist.BlackListQueryItem
import com.cytavel.mapbundle.LocationManager
import com.cytavel.recommend.component.RecommendLocationCache
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MapInitManagerTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        BlackListManager.clear()
    }

    @Test
    fun startUpLoadsTheBlacklistAndHandsTheCachedLocationToRecommend() {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":{"status":1,"data":{"blacklist":[
            {"appkey":"biz-1","method":"reGeoCodingSearch","businessIdentifier":"","versions":[]}]}}}"""))
        server.start()
        val app = RuntimeEnvironment.getApplication()
        LocalLocationGateway.pointAt(app, server)
        // The last fix that LocationManager kept from an earlier run.
        app.getSharedPreferences("sp_last_location_city", 0).edit()
            .putString("lastLat", "30.25").putString("lastLng", "120.16").putString("lastPoiName", "West Lake")
            .putString("lastDistrict", "Hangzhou").putString("lastCityCode", "0571").commit()
        // This runs after commit, so the saved fix is on disk before LocationManager's preferences
        // are set up.
        LocationManager.getInstance().initPrefs(app)

        MapInitManager().initialize(app)

        // This is read right after initialize with no waiting. lastPoiName is expected as
        // shortAddr, and lat and lon are parsed from the saved strings.
        val poi = RecommendLocationCache.location!!
        assertEquals(30.25, poi.lat, 0.0)
        assertEquals(120.16, poi.lon, 0.0)
        assertEquals("West Lake", poi.shortAddr)
        assertEquals("0571", poi.cityCode)
        // The served entry has an empty versions list. The test expects it to match this caller by
        // app key and method, with any business identifier and version 1.0.
        val query = BlackListQueryItem("biz-1", "reGeoCodingSearch", "any", "1.0")
        val deadline = System.currentTimeMillis() + 10_000
        // Only real time passes here, because the main looper is never idled, so the blacklist
        // update has to arrive without it.
        while (!BlackListManager.hasMatch(query) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertTrue(BlackListManager.hasMatch(query))
        val body = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("getFrontBlacklist", body.getString("method"))
    }
}
