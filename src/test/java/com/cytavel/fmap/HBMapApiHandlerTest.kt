package com.cytavel.fmap

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.amap.api.location.AMapLocationClient
import com.cytavel.fmap.amap.hlmap.HLMapContainView
import com.cytavel.fmap.amap.hlmap.api.circle.HLCircleOptApiImpl
import com.cytavel.fmap.amap.hlmap.api.map.HLFMapOptApiImpl
import com.cytavel.fmap.amap.hlmap.api.mark.HLMarkerOptApiImpl
import com.cytavel.fmap.amap.hlmap.api.polygon.HLPolygonOptApiImpl
import com.cytavel.fmap.amap.hlmap.api.polyline.HLPolylineOptApiImpl
import com.cytavel.fmap.hb_fmap_amap.R
import com.cytavel.fmap.protocol.map.api.HBMapApiHandler
import com.cytavel.fmap.protocol.map.api.IHBMapApiInterfaces
import com.cytavel.fmap.protocol.map.api.func.ILocationOptApi
import com.cytavel.fmap.protocol.map.api.func.INavigatorOptApi
import com.cytavel.fmap.protocol.map.listener.HBFMapListener
import com.cytavel.fmap.protocol.map.listener.IHBFMapSendActionToFlutter
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * String commands from the page drive the HL map: markers, camera, polygons. HLAMapApi (which also
 * holds the location and route groups) is not in the build yet, so the groups that are in the build
 * are handed to the handler here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HBMapApiHandlerTest {

    @Test
    fun commandsDrawMarkersMoveTheCameraAndAnswerPolygonQueries() {
        val context: Context = RuntimeEnvironment.getApplication()
        // The app agrees to the map SDK's privacy terms before any map is shown.
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
        val events = mutableListOf<String>()
        val view = HLMapContainView(context)
        view.setData(mapOf("channelId" to 7.0, "isMoveToCurrLocation" to false),
            HBFMapListener(context, 7.0, object : IHBFMapSendActionToFlutter {
                override fun doAction(channelId: Double, method: String) {
                    events.add(method)
                }

                override fun doAction(channelId: Double, method: String, args: Any?) {
                    events.add(method)
                }
            }))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(events.contains("onMapLoaded"))

        val api = object : IHBMapApiInterfaces {
            override val mapOptApi = HLFMapOptApiImpl(view)
            override val markerOptApi = HLMarkerOptApiImpl(view)
            override val polygonOptApi = HLPolygonOptApiImpl(view)
            override val polylineOptApi = HLPolylineOptApiImpl(view)
            override val circleOptApi = HLCircleOptApiImpl(view)
            override val navigatorOptApi: INavigatorOptApi get() = throw UnsupportedOperationException()
            override val locationOptApi: ILocationOptApi get() = throw UnsupportedOperationException()
        }
        val results = mutableListOf<Any?>()
        val callback = object : IHBMapApiCallback {
            override fun onResult(res: Any?) {
                results.add(res)
            }
        }
        fun send(method: String, params: String) {
            results.clear()
            HBMapApiHandler.handler(context, view.map, method, params, api, callback, false)
        }

        val icon = """{"type":0,"resId":${R.drawable.moped_ebike_default}}"""
        send("fk_marker_draw", """[{"id":"m1","tag":"bikes","lat":31.2304,"lng":121.4737,"iconPath":$icon},
            {"id":"m2","tag":"bikes","lat":31.2310,"lng":121.4740,"iconPath":$icon}]""")
        assertEquals(2, view.hlMap.mapScreenMarkers.size)
        send("fk_marker_has_show", "\"m1\"")
        assertEquals(listOf<Any?>(true), results)

        send("fk_marker_clear_by_id", "[\"m1\"]")
        assertEquals(listOf(31.2310), view.hlMap.mapScreenMarkers.map { it.position.latitude })

        send("fk_map_update", """{"point":{"latitude":30.5,"longitude":114.3},"zoomLevel":15,"isCancelAnimation":true}""")
        send("fk_map_get_center_coordinate", "")
        assertEquals(mapOf("latitude" to 30.5, "longitude" to 114.3), results.single())
        send("fk_map_get_curr_level", "")
        assertEquals(mapOf("zoomlevel" to 15f), results.single())
        assertTrue(events.contains("onCameraChangeFinish"))

        send("fk_polygon_draw", """[{"id":"p1","tag":"area","strokeColor":"#FF0000FF","fillColor":"#330000FF",
            "points":[{"latitude":30.0,"longitude":114.0},{"latitude":30.0,"longitude":115.0},{"latitude":31.0,"longitude":114.5}]}]""")
        send("fk_polygon_is_include", """{"polygonId":"p1","point":{"latitude":30.3,"longitude":114.5}}""")
        assertEquals(listOf<Any?>("true"), results)
        send("fk_polygon_is_include", """{"polygonId":"p1","point":{"latitude":31.5,"longitude":114.5}}""")
        assertEquals(listOf<Any?>("false"), results)
    }
}
