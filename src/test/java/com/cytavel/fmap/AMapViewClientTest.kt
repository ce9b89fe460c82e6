package com.cytavel.fmap

import android.content.Context
import android.os.Looper
import android.webkit.ValueCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.AMap
import com.amap.api.services.core.ServiceSettings
import com.autonavi.amap.mapcore.interfaces.IAMap
import com.cytavel.fmap.amap.api.router.executer.MapRouteSearchStarter
import com.cytavel.fmap.amap.api.router.routers.base.operate.IRouteOperate
import com.cytavel.fmap.amap.api.router.routers.base.search.entity.RouteSearchPoint
import com.cytavel.fmap.amap.api.router.routers.base.search.enums.RouteSearchMode
import com.cytavel.fmap.amap.api.router.routers.base.search.listener.RouteSearchListener
import com.cytavel.fmap.amap.hlmap.api.router.executer.HLFMapRouteSearchStarter
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate.IHLRouteOperate
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLSearchResult
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLRouteSearchPoint
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.enums.HLRouteSearchMode
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.listener.HLRouteSearchListener
import com.cytavel.fmap.amap.hlmap.HLMapContainView
import com.cytavel.fmap.amap.hlmap.api.mark.HLFMapInfoWindowAdapter
import com.cytavel.fmap.amap.united.CustomTouchPointImageView
import com.cytavel.fmap.hb_fmap_amap.R
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean
import com.cytavel.hb.hybrid.ui.amap.AMapViewClient
import com.cytavel.hb.web.hybridui.core.HybridViewFactory
import com.cytavel.hb.web.hybridui.core.HybridWebContainer
import com.cytavel.map.maps.TextureMapView
import com.cytavel.map.maps.model.Marker
import com.cytavel.map.maps.model.MarkerOptions
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * String commands from a page drive the map: the page's map client finds the AMap map source that
 * the map manager loads, which builds the HL map and hands the commands to its api (markers,
 * camera, polygons). The route search starters behind the route commands answer their listeners.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AMapViewClientTest {

    @Test
    fun pageCommandsDrawMarkersMoveTheCameraAndAnswerPolygonQueries() {
        val context: Context = RuntimeEnvironment.getApplication()
        // The app agrees to the map SDK's privacy terms before any map is shown.
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
        val events = mutableListOf<String>()
        val page = object : HybridWebContainer {
            override fun getPageId() = "page-1"
            override fun sendEvent(factory: HybridViewFactory, event: String, content: String) {
                events.add(event)
            }
            override fun evaluateJavascript(factory: HybridViewFactory, script: (String) -> String, callback: ValueCallback<String>?) {
                events.add(script("page-1"))
            }
            override fun release() = Unit
        }
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle(): Lifecycle = registry
        }
        val client = AMapViewClient(page, false) {}
        val view = client.createView(context, owner.lifecycle,
            """{"ext":{"forceHLMap":true,"isMoveToCurrLocation":false}}""") as HLMapContainView
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(events.contains("onMapLoaded"))

        val results = mutableListOf<String?>()
        fun send(method: String, params: String) {
            results.clear()
            client.handleMessage(JSONObject().put("method", method).put("params", params).toString()) {
                results.add(it?.data)
            }
        }

        val icon = """{"type":0,"resId":${R.drawable.moped_ebike_default}}"""
        send("fk_marker_draw", """[{"id":"m1","tag":"bikes","lat":31.2304,"lng":121.4737,"iconPath":$icon},
            {"id":"m2","tag":"bikes","lat":31.2310,"lng":121.4740,"iconPath":$icon}]""")
        assertEquals(2, view.hlMap.mapScreenMarkers.size)
        send("fk_marker_has_show", "\"m1\"")
        assertEquals(listOf("true"), results)

        send("fk_marker_clear_by_id", "[\"m1\"]")
        assertEquals(listOf(31.2310), view.hlMap.mapScreenMarkers.map { it.position.latitude })

        send("fk_map_update", """{"point":{"latitude":30.5,"longitude":114.3},"zoomLevel":15,"isCancelAnimation":true}""")
        send("fk_map_get_center_coordinate", "")
        val center = JSONObject(results.single()!!)
        assertEquals(30.5, center.getDouble("latitude"), 1e-9)
        assertEquals(114.3, center.getDouble("longitude"), 1e-9)
        send("fk_map_get_curr_level", "")
        assertEquals(listOf("15.0"), results)
        assertTrue(events.contains("onCameraChangeFinish"))

        send("fk_polygon_draw", """[{"id":"p1","tag":"area","strokeColor":"#FF0000FF","fillColor":"#330000FF",
            "points":[{"latitude":30.0,"longitude":114.0},{"latitude":30.0,"longitude":115.0},{"latitude":31.0,"longitude":114.5}]}]""")
        send("fk_polygon_is_include", """{"polygonId":"p1","point":{"latitude":30.3,"longitude":114.5}}""")
        assertEquals(listOf("\"true\""), results)
        send("fk_polygon_is_include", """{"polygonId":"p1","point":{"latitude":31.5,"longitude":114.5}}""")
        assertEquals(listOf("\"false\""), results)
    }

    // A driving route asked of either map's starter ends in its listener (offline here, as a failure).
    @Test
    fun drivingRouteCalculationOnEitherStarterAnswersItsListener() {
        val context: Context = agreeSearchPrivacy()
        val aMap = AMap::class.java.getDeclaredConstructor(IAMap::class.java).apply { isAccessible = true }.newInstance(null)
        var answered = 0
        MapRouteSearchStarter(context, aMap).apply {
            startPoint = RouteSearchPoint(31.2304, 121.4737)
            endPoint = RouteSearchPoint(31.2400, 121.4900)
            searchMode = RouteSearchMode.DRIVE
            routeSearchListener = object : RouteSearchListener {
                override fun onSuccess(result: HLSearchResult, operate: IRouteOperate<*>) { answered++ }
                override fun onFail() { answered++ }
            }
        }.setOnlyCalculateRoute(true).start()
        HLFMapRouteSearchStarter(context, TextureMapView(context).map).apply {
            startPoint = HLRouteSearchPoint(31.2304, 121.4737)
            endPoint = HLRouteSearchPoint(31.2400, 121.4900)
            searchMode = HLRouteSearchMode.DRIVE
            HLRouteSearchListener = object : HLRouteSearchListener {
                override fun onSuccess(data: HLSearchResult, routeOperate: IHLRouteOperate<*>) { answered++ }
                override fun onFail() { answered++ }
            }
        }.setOnlyCalculateRoute(true).start()
        idleUntil { answered == 2 }
        assertEquals(2, answered)
    }

    // A marker whose info window is an image, sent with no click area, still gets its image window.
    @Test
    fun imageInfoWindowWithoutAClickAreaIsBuilt() {
        val png = java.io.File("src/main/res/drawable/ad_splash_background.png").readBytes()
        val marker = Marker({}, MarkerOptions())
        marker.`object` = MopedMapMarkBean().apply {
            customInfoWindow = MopedMapIConBean().apply { imageByteList = png.map { it.toInt() } }
        }

        val window = HLFMapInfoWindowAdapter(RuntimeEnvironment.getApplication()) {}.getInfoWindow(marker)

        assertTrue(window is CustomTouchPointImageView)
    }

    private fun agreeSearchPrivacy(): Context {
        val context: Context = RuntimeEnvironment.getApplication()
        ServiceSettings.updatePrivacyShow(context, true, true)
        ServiceSettings.updatePrivacyAgree(context, true)
        return context
    }

    // The search answers from the SDK's own thread through the main looper.
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
