/*
 * Bridges a web page to a native AMap view through the hybrid view protocol. createView merges the
 * page's JSON options over defaults, gets the map implementation from HBFMapManager and forwards
 * each map event to the page as a string event through the channel. handleMessage takes {method,
 * params} commands, rewrites marker payloads, dispatches them to HBMapApiHandler and answers
 * through the ResultCallback. With auto low-map enabled, a missing map implementation or a
 * three-second timer that only onMapLoaded cancels switches the page to low-map mode; mapView is
 * state set by createView and cleared by destroy.
 */
package com.cytavel.hb.hybrid.ui.amap

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.Lifecycle
import com.google.gson.Gson
import com.cytavel.fmap.protocol.map.FMap_Source
import com.cytavel.fmap.protocol.map.HBFMapManager
import com.cytavel.fmap.protocol.map.IHBFMapBaseView
import com.cytavel.fmap.protocol.map.api.HBMapApiHandler
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean
import com.cytavel.fmap.protocol.map.common.MopedMapTextCommonStyle
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean
import com.cytavel.fmap.protocol.map.common.bean.MopedMapLocalLayoutBean
import com.cytavel.fmap.protocol.map.common.bean.MopedMapRectangleBean
import com.cytavel.fmap.protocol.map.listener.HBFMapListener
import com.cytavel.fmap.protocol.map.listener.IHBFMapSendActionToFlutter
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.hybridui.core.HybridViewFactory
import com.cytavel.hb.web.hybridui.core.HybridViewFactory.ResultCallback
import com.cytavel.hb.web.hybridui.core.HybridWebContainer
import com.cytavel.hb.web.hybridui.core.NativeViewUpdateResult
import com.cytavel.hb.web.ubt.UbtScene
import com.cytavel.publicbundle.logger.AppLogger
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * 地图管理
 */
class AMapViewClient(
    private val channel: HybridWebContainer,
    private val autoLowMapEnabled: Boolean,
    private val beforeReloadWithDisableMapAction: () -> Unit
) : HybridViewFactory {

    val logTag = "HbMapViewHybridClient"

    /**
     * Set by createView and cleared by destroy; handleMessage and bindView do no map work while it
     * is null.
     */
    private var mapView : IHBFMapBaseView? = null

    private val gsonLazy by lazy {
        Gson()
    }

    private val mainHandlerLazy by lazy {
        Handler(Looper.getMainLooper())
    }

    override fun getViewType(): String {
        return "HbAMap"
    }

    override fun createView(
        context: Context,
        lifecycle: Lifecycle,
        params: String
    ): View? {
        // Defaults that page options may override, so a "channelId" given by the page replaces the
        // 1.0 here.
        val paramMap = mutableMapOf<String, Any>(
            Pair("channelId", 1.0),
            Pair("isEnableAndroidBizyScene", true),
            Pair("isMyLocationEnabled", true),
            Pair("isMoveToCurrLocation", true)
        )
        try {
            // Keys inside "ext" are flattened to the top level rather than nested, e.g.
            // {"zoom":15,"ext":{"style":2}} yields zoom=15 and style=2; a non-object "ext" is
            // skipped. Malformed JSON is logged and leaves only the defaults.
            if (params != null) {
                val map = JSONObject(params)
                val keys = map.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    if (key == "ext") {
                        val ext = map.optJSONObject(key)
                        if (null == ext) {
                            continue
                        }
                        val extKeys = ext.keys()
                        while (extKeys.hasNext()) {
                            val extKey = extKeys.next()
                            val value = ext[extKey]
                            paramMap[extKey] = value
                        }
                        continue
                    }
                    val value = map[key]
                    paramMap[key] = value
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // Without an AMap implementation no view is made; the page is switched to low-map mode at
        // once (when enabled) and null is returned.
        val mapOpt = HBFMapManager.getMapOpt(FMap_Source.HB_F_MAP_AMAP.name) ?: run {
            applyAutoLowMap()
            return null
        }

        // 注册地图渲染耗时检测
        if(autoLowMapEnabled){
            // Watchdog: unless onMapLoaded arrives within 3 seconds and cancels it, the page falls
            // back to low-map mode.
            getMainHandler().postDelayed({
                applyAutoLowMap()
            }, TimeUnit.SECONDS.toMillis(3))
        }

        mapView = mapOpt.createView(
            context, paramMap,
            HBFMapListener(context,
                1.0,
                object : IHBFMapSendActionToFlutter {
                    override fun doAction(channelId: Double, method: String) {
                        // Clearing with null drops everything pending on this client's own
                        // handler, which in this class only ever holds the watchdog.
                        if (method ==  "onMapLoaded") {
                            getMainHandler().removeCallbacksAndMessages(null)
                        }
                        channel.sendEvent(this@AMapViewClient, method, "")
                    }

                    override fun doAction(channelId: Double, method: String, params: Any?) {
                        // Structured payloads are sent as JSON; a null payload becomes an empty
                        // string, as in the no-params overload.
                        val paramsStr = if (params != null) getGson().toJson(params) else ""
                        channel.sendEvent(this@AMapViewClient, method, paramsStr)
                    }
                })
        )
        return mapView as View?
    }

    /**
     * paramsJson goes into a new HashMap so the copy does not share that map with the parsed bean.
     */
    private fun copyLocalLayout(bean: MopedMapLocalLayoutBean): MopedMapLocalLayoutBean {
        return MopedMapLocalLayoutBean().also { local ->
            local.resId = bean.resId
            if (bean.paramsJson != null) {
                val params = HashMap<String, Any>(bean.paramsJson)
                local.paramsJson = params
            }
        }
    }

    /**
     * Gets a new list for the image bytes and a copied local layout; the other fields are assigned
     * as they are.
     */
    private fun copyIconBean(bean: MopedMapIConBean): MopedMapIConBean {
        return MopedMapIConBean().also { icon ->
            icon.type = bean.type
            icon.width = bean.width
            icon.height = bean.height
            icon.path = bean.path
            icon.resId = bean.resId
            if (bean.imageByteList != null) {
                icon.imageByteList = ArrayList(bean.imageByteList)
            }
            icon.localLayout = bean.localLayout?.let { layout -> copyLocalLayout(layout) }
        }
    }

    /**
     * Rebuilds a marker for drawing; only customInfoWindowClickArea changes, its dp edges becoming
     * pixels, e.g. startX 10 at density 3.0 becomes 30. textStyle is a new object, but its
     * colorLists and bounds values are assigned directly.
     */
    private fun copyMarkBean(bean: MopedMapMarkBean): MopedMapMarkBean {
        return MopedMapMarkBean().also { mark ->
            mark.id = bean.id
            mark.tag = bean.tag
            mark.text = bean.text
            if (bean.textStyle != null) {
                mark.textStyle = MopedMapTextCommonStyle().also { style ->
                    style.textSize = bean.textStyle.textSize
                    style.boldBounds = bean.textStyle.boldBounds
                    style.colorLists = bean.textStyle.colorLists
                    style.colorTextBounds = bean.textStyle.colorTextBounds
                }
            }
            mark.infoWindowBgIcon = bean.infoWindowBgIcon
            mark.maxTextLine = bean.maxTextLine
            mark.iconPath = bean.iconPath?.let { copyIconBean(it) }
            mark.defaultIconPath = bean.defaultIconPath?.let { copyIconBean(it) }
            mark.selectedIconPath = bean.selectedIconPath?.let { copyIconBean(it) }
            mark.customInfoWindow = bean.customInfoWindow?.let { copyIconBean(it) }
            if (bean.customInfoWindowClickArea != null) {
                mark.customInfoWindowClickArea = MopedMapRectangleBean().also { rect ->
                    rect.startX = dpToPx(bean.customInfoWindowClickArea.startX)
                    rect.startY = dpToPx(bean.customInfoWindowClickArea.startY)
                    rect.endX = dpToPx(bean.customInfoWindowClickArea.endX)
                    rect.endY = dpToPx(bean.customInfoWindowClickArea.endY)
                }
            }
            mark.lat = bean.lat
            mark.lng = bean.lng
            mark.anchorX = bean.anchorX
            mark.anchorY = bean.anchorY
            mark.zIndex = bean.zIndex
            mark.isInfoWindowEnable = bean.isInfoWindowEnable
            mark.isClickable = bean.isClickable
            mark.isShowAnim = bean.isShowAnim
            mark.animType = bean.animType
            mark.isSelected = bean.isSelected
            if (bean.dataBundle != null) {
                mark.dataBundle = HashMap(bean.dataBundle)
            }
            if (bean.obj != null) {
                mark.obj = HashMap(bean.obj)
            }
        }
    }

    /**
     * Only fk_marker_draw payloads are rewritten, to apply the click-area dp conversion; an empty
     * list, a parse failure or any other method returns the original string unchanged.
     */
    private fun convertParams(method: String, params: String): String {
        if ("fk_marker_draw" == method) {
            try {
                val list = HBMapApiHandler.getParamList<MopedMapMarkBean>(
                    params,
                    MopedMapMarkBean::class.java
                )
                if (list.isEmpty()) return params

                val copyList = mutableListOf<MopedMapMarkBean>()
                for (bean in list) {
                    copyList.add(copyMarkBean(bean))
                }
                return getGson().toJson(copyList)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return params
    }

    /**
     * Expects {"method": ..., "params": ...}; missing params becomes "". Commands are dropped when
     * no view exists or the AMap implementation is absent, and a missing method throws and is only
     * logged.
     */
    override fun handleMessage(params: String, resultCallback: ResultCallback) {
        if (params == null) return
        val mapView = mapView ?: return
        val mapOpt = HBFMapManager.getMapOpt(FMap_Source.HB_F_MAP_AMAP.name) ?: return
        val apiOpt = mapOpt.getApiOpt(mapView)
        val map = mapView.map
        val context = mapView.context
        try {
            val json = JSONObject(params)
            val method = json.getString("method")
            val paramsStr = json.optString("params", "")
            val newParams = convertParams(method, paramsStr)

            AppLogger.log(logTag, "updateView: $method")
            AppLogger.log(logTag, "updateView: $newParams")

            HBMapApiHandler.handler(
                context, map, method, newParams,
                apiOpt, object : IHBMapApiCallback {
                    // Null results produce no reply, so the page gets no answer for that command.
                    override fun onResult(res: Any?) {
                        if (resultCallback == null || res == null) return
                        sendViewUpdate(method, resultCallback, res)
                    }
                }, false
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendViewUpdate(
        method: String,
        resultCallback: ResultCallback?,
        result: Any?
    ) {
        // Zoom level is answered with just the number as a string, e.g. zoomlevel 15.5f gives
        // "15.5"; a non-map result or an absent zoomlevel sends no reply.
        if ("fk_map_get_curr_level" == method) {
            val map = result as? Map<String, Any>
            val zoomlevel = map?.get("zoomlevel") as Float? ?: return
            resultCallback?.onResult(
                NativeViewUpdateResult(true, zoomlevel.toString(), null)
            )
        } else {
            // Other results go out as Gson JSON; if serialization throws, toString() is sent
            // instead, still marked as success.
            try {
                resultCallback?.onResult(
                    NativeViewUpdateResult(true, getGson().toJson(result), null)
                )
            } catch (e: Exception) {
                e.printStackTrace()
                resultCallback?.onResult(
                    NativeViewUpdateResult(true, result.toString(), null)
                )
            }
        }
    }

    /**
     * Releases the native map; later handleMessage calls return early because mapView is null.
     */
    override fun destroy() {
        mapView?.dispose()
        mapView = null
    }

    /**
     * Re-sends onMapLoaded when a view is bound while a map exists, so the page also gets it after
     * binding, not only from the map listener.
     */
    override fun bindView(view: View?, params: String?) {
        super.bindView(view, params)
        if (view != null && mapView != null) {
            channel.sendEvent(this,"onMapLoaded", "")
        }
    }

    /**
     * Runs the callback first (the factory uses it to mark the page disabled so canHandle refuses
     * it), then calls the page's RealForceLowMap_ window function with the suffix
     * evaluateJavascript supplies, and records a UBT scene with the page info or an empty map.
     */
    private fun applyAutoLowMap() {
        if (autoLowMapEnabled) {
            beforeReloadWithDisableMapAction()
            channel.evaluateJavascript(this, {
                "javascript:" + "window['RealForceLowMap_${it}']()"
            })
            HbWebFacade.getUbtRecorder()
                ?.reportScene(
                    UbtScene.RealmHybridViewAutoLowMap,
                    channel.getWebInfo() ?: hashMapOf()
                )
        }
    }

    /**
     * Uses system display metrics, not the view's context, and truncates, e.g. 5dp at density 2.75
     * gives 13.75 and becomes 13.
     */
    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(), Resources.getSystem().displayMetrics
        ).toInt()
    }

    /**
     * One Gson instance, created on first use and reused for events and results.
     */
    private fun getGson(): Gson {
        return gsonLazy
    }

    /**
     * Main-looper handler owned by this client, so the watchdog callback runs on the UI thread.
     */
    private fun getMainHandler(): Handler {
        return mainHandlerLazy
    }

}
