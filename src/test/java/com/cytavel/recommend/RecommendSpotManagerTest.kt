package com.cytavel.recommend

import android.os.Looper
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.LatLng
import com.cytavel.map.LocalLocationGateway
import com.cytavel.recommend.component.RecommendSpotOptions2
import com.cytavel.recommend.model.RecommendPoi
import com.cytavel.recommend.recommend.HLIVehicleGeocode.RecommendSpotStatus
import com.cytavel.recommend.recommend.RecommendSpotManager
import com.cytavel.recommend.spotstatus.RecommendAbTestConfig
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * With the self-recommend grey open, the spot manager runs the app's own spot layer on the map:
 * spots near a point come from the location gateway, the map attaches to the first one, and the
 * attach job publishes that spot as the point to pick up from.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RecommendSpotManagerTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        RecommendAbTestConfig.selfRecGreyPair = null
    }

    @Test
    fun spotsAroundAPointAreAttachedAndPublishedAsThePickupPoint() {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":{"status":1,"infoCode":10000,"data":{
            "recommendStopsResultList":[{"id":"s1","name":"Gate A","lat":31.2305,"lon":121.4738,"distance":12.0,
            "cityName":"Shanghai","cityCode":"021","cityAdCode":"310000","countyName":"Huangpu",
            "longAddr":"1 Nanjing Road","shortAddr":"Nanjing Road"}],"source":"81","sorbType":1,"sorbDisThreshold":80}}}"""))
        server.start()
        val app = RuntimeEnvironment.getApplication()
        AMapLocationClient.updatePrivacyShow(app, true, true)
        AMapLocationClient.updatePrivacyAgree(app, true)
        LocalLocationGateway.pointAt(app, server)
        // The app's start creates the location singleton on the main thread.
        com.cytavel.mapbundle.LocationManager.getInstance()
        RecommendAbTestConfig.selfRecGreyPair = Pair(true, 3)
        val map = TextureMapView(app).apply { onCreate(null) }.map

        val manager = RecommendSpotManager(app, map, RecommendSpotOptions2())
        val heard = mutableListOf<RecommendPoi?>()
        manager.recommendSpotListener = com.cytavel.recommend.recommend.RecommendSpotListener { heard.add(it) }
        manager.spotLayer!!.requestSpots(LatLng(31.2304, 121.4737))
        val deadline = System.currentTimeMillis() + 10_000
        while (manager.getStatus().value != RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS &&
            System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS, manager.getStatus().value)
        val poi = manager.poiLiveData.value as RecommendPoi
        assertEquals("s1", poi.poiId)
        assertEquals("Gate A", poi.shortAddr)
        assertEquals("1 Nanjing Road", poi.longAddr)
        assertEquals("310000", poi.adCode)
        assertEquals(31.2305, poi.lat, 1e-9)
        assertTrue(poi.recommend)
        assertEquals(listOf<RecommendPoi?>(poi), heard)
        assertEquals("s1", manager.getRecommendKey())
        assertEquals(1, server.requestCount)
    }
}
