/*
 * Both tests build the manager through managerAskingFor. That helper starts the server and accepts
 * the AMap privacy terms. It points the location gateway at the server and opens the
 * self-recommend grey. It then builds a map and a manager, records every published POI in heard,
 * and asks for spots at a point. awaitPoi then polls poiLiveData while idling the main looper.
 * tearDown resets the grey pair and the blacklist, because both are static state that would leak
 * into the next test.
 */
package com.cytavel.recommend

import android.os.Looper
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.LatLng
import com.cytavel.map.LocalLocationGateway
import com.cytavel.map.model.blacklist.BlackListItem
import com.cytavel.map.model.blacklist.BlackListManager
import com.cytavel.mapbundle.LocationManager
import com.cytavel.recommend.component.RecommendSpotManager.Companion.APP_KEY
import com.cytavel.recommend.component.HLRecommendSpotOptions
import com.cytavel.recommend.model.RecommendPoi
import com.cytavel.recommend.recommend.HLIVehicleGeocode.RecommendSpotStatus
import com.cytavel.recommend.recommend.RecommendSpotListener
import com.cytavel.recommend.recommend.RecommendSpotManager
import com.cytavel.recommend.spotstatus.RecommendAbTestConfig
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * With the self-recommend grey open, the spot manager runs the app's own spot layer on the map:
 * spots near a point come from the location gateway; the attach job publishes the spot the map
 * attached to, and the attach-failed job the nearest POI of the point's address.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RecommendSpotManagerTest {

    private val server = MockWebServer()
    private val heard = mutableListOf<RecommendPoi?>()

    @After
    fun tearDown() {
        server.shutdown()
        // Static settings are reset here so one test's grey or blacklist never reaches another.
        RecommendAbTestConfig.selfRecGreyPair = null
        BlackListManager.clear()
    }

    /**
     * Builds a gateway answer holding one spot, "s1". Each test picks the source and the spot's
     * latitude, while its longitude stays 121.4738.
     */
    private fun spots(source: String, lat: Double) = MockResponse().setBody("""{"code":0,"msg":"ok","data":{"status":1,
        "infoCode":10000,"data":{"recommendStopsResultList":[{"id":"s1","name":"Gate A","lat":$lat,"lon":121.4738,
        "distance":12.0,"cityName":"Shanghai","cityCode":"021","cityAdCode":"310000","countyName":"Huangpu",
        "longAddr":"1 Nanjing Road","shortAddr":"Nanjing Road"}],"source":"$source","sorbType":1,"sorbDisThreshold":80}}}""")

    private fun managerAskingFor(point: LatLng): RecommendSpotManager {
        server.start()
        val app = RuntimeEnvironment.getApplication()
        // Privacy consent is given before any AMap location or map object below is created.
        AMapLocationClient.updatePrivacyShow(app, true, true)
        AMapLocationClient.updatePrivacyAgree(app, true)
        // The gateway is pointed at the server started just above, so this has to come after
        // server.start().
        LocalLocationGateway.pointAt(app, server)
        // The app's start creates the location singleton on the main thread.
        LocationManager.getInstance()
        // The first element opens the self-recommend grey, and the manager built below depends on
        // it.
        RecommendAbTestConfig.selfRecGreyPair = Pair(true, 3)
        val map = TextureMapView(app).apply { onCreate(null) }.map
        val manager = RecommendSpotManager(app, map, HLRecommendSpotOptions())
        manager.recommendSpotListener = RecommendSpotListener { heard.add(it) }
        // From here on the work is asynchronous, so callers wait for the result with awaitPoi.
        manager.spotLayer!!.requestSpots(point)
        return manager
    }

    private fun awaitPoi(manager: RecommendSpotManager): RecommendPoi {
        // Polls for up to 10 s. Each round runs the main looper's posted work, then sleeps 20 ms
        // so background threads can progress. If the value is still null at the deadline, the cast
        // below fails the test.
        val deadline = System.currentTimeMillis() + 10_000
        while (manager.poiLiveData.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return manager.poiLiveData.value as RecommendPoi
    }

    @Test
    fun theSpotTheMapAttachesToIsPublishedAsThePickupPoint() {
        // Source "81" and a spot only 0.0001° from the asked point in both latitude and longitude.
        server.enqueue(spots("81", 31.2305))
        val manager = managerAskingFor(LatLng(31.2304, 121.4737))

        val poi = awaitPoi(manager)
        assertEquals(RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS, manager.getStatus().value)
        assertEquals("s1", poi.poiId)
        assertEquals("Gate A", poi.shortAddr)
        assertEquals("1 Nanjing Road", poi.longAddr)
        assertEquals("310000", poi.adCode)
        assertEquals(31.2305, poi.lat, 1e-9)
        assertTrue(poi.recommend)
        // heard holds exactly this POI, so the listener was called once.
        assertEquals(listOf<RecommendPoi?>(poi), heard)
        // Only the spots request was sent; the success path makes no reverse geocode call.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun aFailedAttachPublishesTheNearestPoiOfTheAddressThenTimesOut() {
        // The start-up blacklist sends the spot layer's reverse geocode to the app's own service.
        BlackListManager.replaceBlackList(listOf(BlackListItem(APP_KEY, "reGeoCodingSearch")))
        // This spot lies 0.0196° of latitude, roughly 2 km, north of the asked point.
        server.enqueue(spots("21", 31.25))
        // Of the two POIs, p2 at 5.0 is nearer than p1 at 30.0, so "Near Gate" is expected. city
        // is empty, and the assertions expect cityName to be the district, "Huangpu".
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":{"status":1,"infoCode":"10000","data":{
            "reGeoCodesList":[{"formattedAddress":"8 Fuzhou Road","addressComponent":{"city":"","district":"Huangpu",
            "cityCode":"021","adCode":"310101"},"pois":[{"id":"p1","name":"Far Hall","distance":"30.0","type":"hall"},
            {"id":"p2","name":"Near Gate","distance":"5.0","type":"gate"}]}]}}}"""))
        val manager = managerAskingFor(LatLng(31.2304, 121.4737))

        val poi = awaitPoi(manager)
        assertEquals(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL, manager.getStatus().value)
        assertEquals("Near Gate", poi.shortAddr)
        assertEquals("8 Fuzhou Road", poi.longAddr)
        assertEquals("Huangpu", poi.cityName)
        assertFalse(poi.recommend)
        // The second recorded request is the reverse geocode. Its arg0 is a JSON string whose
        // locations.lat is the asked point's 31.2304, not the spot's 31.25.
        assertEquals(31.2304, JSONObject(JSONObject(server.run { takeRequest(); takeRequest() }.body.readUtf8())
            .getString("arg0")).getJSONObject("locations").getDouble("lat"), 1e-9)
        // Without location permission the wait for a better answer restarts, and ends in a timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_TIMEOUT, manager.getStatus().value)
        // The timeout leaves the published POI in place.
        assertEquals(poi, manager.poiLiveData.value)
    }
}
