/*
 * Gives GatewayManager a LOCATION environment whose pro endpoint is the MockWebServer and serves
 * twelve spots. It then checks fetchSpots twice. A zero latitude yields null with no request. A
 * real point yields a query and spot infos, capped at ten and mapped field by field. The request
 * body shows the action, method, radius, abType and location. UBT and ServiceFactory are
 * initialised first. The host is stored before the environment is registered, because the endpoint
 * reads it.
 */
package com.cytavel.recommend

import com.amap.api.maps.model.LatLng
import com.cytavel.gateway.GatewayManager
import com.cytavel.gateway.core.env.Endpoint
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.gateway.enviroment.location.LocationEnvironment
import com.cytavel.hiubt.UbtTestSetup
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.ServiceFactory
import com.cytavel.recommend.recommend.SpotRecommender
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Parking spots near a position come from the location gateway's smart-recommend call, capped at the
 * recommender's maximum and mapped to spot infos; a position at 0,0 asks nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SpotRecommenderTest {

    /** The location gateway of the "pro" stage, with its host on the local server. */
    private class LocalLocationEnvironment : LocationEnvironment("pro") {
        /**
         * The endpoint is built from the companion host each time it is asked for, so it uses
         * whatever the test stored.
         */
        override fun getProEndpoint(): Endpoint = Endpoint.create(host, "", -1, "")

        companion object {
            // A companion var, so the test can set the server's URL after the class exists. It
            // stays set across tests in the same process.
            var host = ""
        }
    }

    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun spotsNearAPositionAreFetchedCappedAndMapped() {
        // Spot n gets latitude "31.23" followed by n and distance n*10 plus .6. Spot 1 is
        // therefore at 31.231 and 10.6, and spot 12 at 31.2312 and 120.6.
        val spots = (1..12).joinToString(",") {
            """{"id":"s$it","name":"Spot $it","lat":31.23$it,"lon":121.47$it,"distance":${it * 10}.6,
               "cityName":"Shanghai","cityCode":"021","cityAdCode":"310000","countyName":"Huangpu",
               "longAddr":"Long $it","shortAddr":"Short $it"}"""
        }
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":{"status":1,"infoCode":10000,
            "data":{"recommendStopsResultList":[$spots],"source":"81","sorbType":1,"sorbDisThreshold":80}}}"""))
        server.start()
        val app = RuntimeEnvironment.getApplication()
        UbtTestSetup.ensureInit(app)
        ServiceFactory.init(app, NetworkConfig().apply { signEnabled = false }, "pro")
        // url("/") ends in a slash, which is trimmed so the host has no trailing separator.
        LocalLocationEnvironment.host = server.url("/").toString().trimEnd('/')
        // Replaces the LOCATION entry, so the recommender's gateway calls go to the mock server.
        GatewayManager.getInstance().environments[BizTypeEnum.LOCATION.bizType] = LocalLocationEnvironment()

        val recommender = SpotRecommender(app)
        // A zero latitude alone is enough for null. The requestCount of 1 at the end proves
        // nothing was sent for this call.
        assertNull(runBlocking { recommender.fetchSpots(LatLng(0.0, 121.4737)) })

        val result = runBlocking { recommender.fetchSpots(LatLng(31.2304, 121.4737)) }
        assertNotNull(result)
        val (query, infos) = result!!
        // The answer's source "81" becomes requestId, and sorbDisThreshold 80 becomes pageSize.
        assertEquals("81", query!!.requestId)
        assertEquals(80, query.pageSize)
        // Twelve spots are served and ten kept, the first being s1 and the tenth s10, so the first
        // ten in order survive.
        assertEquals(10, infos!!.size)
        val first = infos[0]
        assertEquals("s1", first.id)
        assertEquals("Spot 1", first.title)
        assertEquals(31.231, first.location.lat, 1e-9)
        // Spot 1's distance of 10.6 maps to 10, so the fraction is dropped rather than rounded.
        assertEquals(10, first.distance)
        assertEquals("310000", first.cityAdCode)
        assertEquals("Short 1", first.shortAddr)
        assertEquals("s10", infos[9].id)

        val body = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("hello.lbs.recommend.stops", body.getString("action"))
        assertEquals("smartRecommendStop", body.getString("method"))
        // arg0 is itself a JSON string inside the body, so it is parsed a second time.
        val arg0 = JSONObject(body.getString("arg0"))
        assertEquals(500.0, arg0.getDouble("radius"), 0.0)
        assertEquals("V14", arg0.getString("abType"))
        assertEquals(31.2304, arg0.getJSONObject("location").getDouble("lat"), 1e-9)
        assertEquals(1, server.requestCount)
    }
}
