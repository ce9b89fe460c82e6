/*
 * Draws a route line, or only calculates one, from map parameters and reports the outcome through
 * an IHBMapApiCallback. routeLine fills a MapRouteSearchStarter from routerParams (end points,
 * icons, zoom, style, travel mode) and starts it. It caches the returned router item under
 * routerParams.id and keeps the IRouteOperate handed to its success listener. clear uses both
 * pieces of that state, so it only has effect after routeLine. The companion function runs the
 * same starter in calculate-only mode and reports the same result map.
 */
package com.cytavel.fmap.amap.api.router.executer

import android.content.Context
import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.cytavel.fmap.amap.api.cache.MopedMapCache
import com.cytavel.fmap.amap.api.router.item.MopedMapRouterItem
import com.cytavel.fmap.amap.api.router.routers.base.operate.IRouteOperate
import com.cytavel.fmap.amap.api.router.routers.base.operate.MopedEmptyRouteItem
import com.cytavel.fmap.amap.api.router.routers.base.operate.entity.RouteStyleParams
import com.cytavel.fmap.amap.api.router.routers.base.search.entity.RouteSearchPoint
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLSearchResult
import com.cytavel.fmap.amap.api.router.routers.base.search.enums.RouteSearchMode
import com.cytavel.fmap.amap.api.router.routers.base.search.listener.RouteSearchListener
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterParams
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterSearchParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.mapbundle.MapManager

internal class MopedMapRouterExecuter(
    val context: Context,
    val aMap: AMap,
    var routerParams: MopedMapRouterParams,
    var cache: MopedMapCache,
    val callback: IHBMapApiCallback
) {

    /**
     * Set only in routeLine's success listener; it stays null if the search never succeeds, so
     * clear then only drops the cache entry.
     */
    private var route: IRouteOperate<*>? = null

    /**
     * 绘制路线的入口
     */
    fun routeLine() {
        val starter = MapRouteSearchStarter(context, aMap)
        // 起点
        val startConvertLat = LatLng(
                routerParams.startPoint.latitude,
                routerParams.startPoint.longitude)
        // The start icon's visibility follows isShowStartIcon.
        starter.startPoint = RouteSearchPoint(startConvertLat.latitude, startConvertLat.longitude).also {
            it.icon = routerParams.startIcon
            it.isShowIcon = routerParams.isShowStartIcon
        }

        // 终点
        val endConvertPoint = LatLng(
                routerParams.endPoint.latitude, routerParams.endPoint.longitude)
        // The end icon is always shown, whatever isShowStartIcon says.
        starter.endPoint = RouteSearchPoint(endConvertPoint.latitude, endConvertPoint.longitude).also {
            it.icon = routerParams.endIcon
            it.isShowIcon = true
        }
        // 其他参数
        starter.padding = routerParams.padding
        starter.isAutoZoom = routerParams.isZoom
        starter.zoomList = routerParams.zoomList
        starter.zIndex = routerParams.zIndex
        val styleParams = RouteStyleParams()
        // A null useTexture turns texture on, overriding the RouteStyleParams default of false.
        styleParams.isUseTexture = routerParams.useTexture ?: true

        // 使用纹理
        routerParams.textureIcon?.let {
            styleParams.texture = it
        }
        routerParams.lineColor?.let {
            if(it.isNotEmpty()) {
                // An empty string keeps the default grey; a non-empty string that Color.parseColor
                // cannot read throws IllegalArgumentException.
                styleParams.color = Color.parseColor(routerParams.lineColor)
            }
        }
        // 宽度
        if (routerParams.lineWight > 0) {
            styleParams.width = routerParams.lineWight
        }
        // 设置参数
        starter.routeStyleParams = styleParams
        // 交通方式
        starter.searchMode = RouteSearchMode.getSearchMode(routerParams.routeModel)

        // 回调
        starter.routeSearchListener = object : RouteSearchListener {
            // The listener stores routeOption before reporting, so a later clear can erase the
            // drawn line.
            override fun onSuccess(result: HLSearchResult, routeOption: IRouteOperate<*>) {
                route = routeOption
                val map = mapOf("distance" to result.distance, "duration" to result.duration,
                    "durationMin" to result.durationMin)
                // The result map has three keys (distance, duration, durationMin), copied straight
                // from the HLSearchResult.
                callback.onResult(map)
            }

            override fun onFail() {
                // Failure is reported as a null result rather than an empty map.
                callback.onResult(null)
            }
        }

        // 开始绘制
        val item = starter.start()

        // 缓存
        item?.let {
            // Only real router items are cached; a null result, the empty placeholder and any
            // other IRouteOperate are skipped.
            if(it !is MopedEmptyRouteItem) {
                if(it is MopedMapRouterItem<*>) {
                    cache.putCover(routerParams.id, it)
                }
            }
        }
    }

    /**
     * Erases the drawn line, forgets it, then removes the cached item stored under the same id as
     * routeLine used.
     */
    fun clear() {
        route?.clearRoute()
        this.route = null
        cache.clearItem(routerParams.id)
    }


    companion object {

        /**
         * 计算路线
         */
        fun calculateRouteSearchResult(
            context: Context,
            mapManager: MapManager,
            routeSearchParams: MopedMapRouterSearchParams,
            callback: IHBMapApiCallback
        ) {
            // The map comes from the MapManager, not from an executer, so this path keeps no route
            // or cache state.
            val aMap = mapManager.getMap()
            val searchStarter = MapRouteSearchStarter(context, aMap)

            // 起点
            searchStarter.startPoint = RouteSearchPoint(
                    routeSearchParams.startPoint.latitude,
                    routeSearchParams.startPoint.longitude)

            // 终点
            searchStarter.endPoint = RouteSearchPoint(
                    routeSearchParams.endPoint.latitude,
                    routeSearchParams.endPoint.longitude)
            // 设置是否为仅计算路线
            searchStarter.setOnlyCalculateRoute(true)
            // 交通方式
            searchStarter.searchMode = RouteSearchMode.getSearchMode(routeSearchParams.routeModel)
            // 回调
            searchStarter.routeSearchListener = object : RouteSearchListener {
                // Reports the same three-key map as routeLine, but discards routeOption.
                override fun onSuccess(result: HLSearchResult, routeOption: IRouteOperate<*>) {
                    val map = mapOf("distance" to result.distance, "duration" to result.duration,
                        "durationMin" to result.durationMin)
                    callback.onResult(map)
                }

                override fun onFail() {
                    callback.onResult(null)
                }
            }
            // The returned item is ignored and nothing is cached, since this search only
            // calculates.
            searchStarter.start()
        }
    }
}
