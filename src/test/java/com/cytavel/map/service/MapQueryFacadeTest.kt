package com.cytavel.map.service

import com.cytavel.map.LocalLocationGateway
import com.cytavel.map.cache.CacheManager
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.blacklist.BlackListItem
import com.cytavel.map.model.blacklist.BlackListManager
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.map.model.regeo.HLReGeoCodeResult
import com.cytavel.map.model.route.WalkRouteOptions
import com.cytavel.map.model.route.HLWalkRouteResult
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MapQueryFacadeTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        BlackListManager.clear()
    }

    @Test
    fun walkRouteFromTheInHouseServiceIsSignedAndMappedToOnePathOfPoints() {
        val result = queryWalkRoute("""{"code":0,"msg":"ok","data":{"status":1,"data":{"paths":[
            {"distance":120.5,"duration":90,"steps":[{"polyline":"120.1,30.2;120.3,30.4;"},{"polyline":"120.5,30.6"}]}]}}}""")

        assertEquals(0, result.error?.errorCode)
        assertEquals(1, result.paths.size)
        val path = result.paths[0]
        assertEquals(120.5f, path.distance, 0.001f)
        assertEquals(90L, path.duration)
        val points = path.steps.single().polyline
        assertEquals(listOf(30.2, 30.4, 30.6), points.map { it.latitude })
        assertEquals(listOf(120.1, 120.3, 120.5), points.map { it.longitude })

        val body = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("hello.lbs.route.walk", body.getString("action"))
        assertEquals("walkingRouteByServer", body.getString("method"))
        val sign = body.getJSONObject("arg1")
        assertEquals("app-key-1", sign.getString("appKey"))
        assertEquals(SignatureHelper.md5Signature(body.getString("arg0"), "secret-1", sign.getString("timestamp")),
            sign.getString("signature"))
    }

    @Test
    fun walkRouteWithNoPathsFromTheInHouseServiceGivesAnEmptyRoute() {
        val result = queryWalkRoute("""{"code":0,"msg":"ok","data":{"status":1,"data":{"paths":[]}}}""")

        assertEquals(0, result.error?.errorCode)
        val path = result.paths.single()
        assertEquals(0L, path.duration)
        assertEquals(0f, path.distance, 0f)
        assertEquals(0, path.steps.single().polyline.size)
    }

    @Test
    fun blacklistedCallerIsReverseGeocodedByTheInHouseService() {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":{"status":1,"infoCode":"10000","data":{
            "reGeoCodesList":[{"formattedAddress":"1 Lake Road","addressComponent":{"city":"Hangzhou","cityCode":"0571"}}]}}}"""))
        server.start()
        val app = RuntimeEnvironment.getApplication()
        LocalLocationGateway.pointAt(app, server)
        // The blacklist that start-up loads takes this caller off AMap's reverse geocoder.
        BlackListManager.replaceBlackList(listOf(BlackListItem("biz-1", "reGeoCodingSearch")))

        val query = HLReGeoCodeQuery().apply {
            appKey = "biz-1"
            secretKey = "secret-1"
            reGeoQueryType = HLReGeoCodeQuery.REGEO_QUERY_TYPE_GD
            point = HLLatLonPoint(30.25, 120.16)
        }
        val result = runBlocking { MapQueryFacade.reverseGeocode(app, query) }!!

        assertEquals(HLReGeoCodeQuery.REGEO_QUERY_TYPE_HELLO, query.reGeoQueryType)
        assertEquals("2", query.status)
        assertEquals("1 Lake Road", result.reGeoAddress?.formatAddress)
        assertEquals("0571", result.reGeoAddress?.cityCode)
        val body = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("hello.lbs.code.regeo", body.getString("action"))
        assertEquals(30.25, JSONObject(body.getString("arg0")).getJSONObject("locations").getDouble("lat"), 0.0)
    }

    @Test
    fun clearedReverseGeocodeCacheNoLongerAnswersACachedPoint() {
        val app = RuntimeEnvironment.getApplication()
        CacheManager.putRegeocodeToCache(app, 30.25, 120.16, HLReGeoCodeResult(), 8)

        CacheManager.clearCache()

        assertNull(CacheManager.getRegeocodeFromCache(app, 30.25, 120.16, 8))
    }

    /** a walk route from app-key-1/secret-1's in-house service, which answers [body] */
    private fun queryWalkRoute(body: String): HLWalkRouteResult {
        server.enqueue(MockResponse().setBody(body))
        server.start()
        val app = RuntimeEnvironment.getApplication()
        LocalLocationGateway.pointAt(app, server)
        val options = WalkRouteOptions().apply {
            queryType = WalkRouteOptions.WALK_HELLO_QUERY_TYPE
            originName = "app-key-1"
            destinationName = "secret-1"
            startPoint = HLLatLonPoint(30.2, 120.1)
            endPoint = HLLatLonPoint(30.6, 120.5)
        }
        return runBlocking { MapQueryFacade.queryWalkRoute(app, options) }
    }
}
