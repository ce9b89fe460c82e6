/*
 * Runs route searches through HLFMapRouteSearchStarter and reports distance, duration and
 * durationMin to an IHBMapApiCallback as a map, or null on failure. The companion function only
 * calculates a route. routeLine also sets icons, padding, zoom and line style, and hands the
 * starter's returned route to the HLFMapCache under routerParams.id. The search listener stores a
 * successful route in the private route field, and clear later uses that field to erase the drawn
 * line before dropping the cache entry. So clear only erases a line whose search has reported
 * success; otherwise it just clears the cache entry.
 */
package com.cytavel.fmap.amap.hlmap.api.router.executer

import android.content.Context
import android.graphics.Color

import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.cytavel.fmap.amap.hlmap.api.cache.HLFMapCache
import com.cytavel.fmap.amap.hlmap.api.router.item.HLFMapRouterItem
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate.HLEmptyRouteItem
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate.IHLRouteOperate
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate.entity.HLRouteStyleParams
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLRouteSearchPoint
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLSearchResult
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.enums.HLRouteSearchMode
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.listener.HLRouteSearchListener
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterParams
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterSearchParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.map.maps.HLMap

internal class HLFMapRouterExecuter(
    val context: Context,
    val hlMap: HLMap,
    var routerParams: MopedMapRouterParams,
    var cache: HLFMapCache,
    val callback: IHBMapApiCallback
) {

    /**
     * Assigned only by the routeLine listener's onSuccess and reset by clear; null means no drawn
     * route is held.
     */
    private var route: IHLRouteOperate<*>? = null

    companion object {

        /**
         * The starter is flagged to only calculate, and its return value is ignored, so nothing is
         * cached here; the callback gets the same three keys as routeLine, or null.
         */
        @Throws(AMapException::class)
        fun calculateRouteSearchResult(
            context: Context,
            hlMap: HLMap,
            routeSearchParams: MopedMapRouterSearchParams,
            callback: IHBMapApiCallback
        ) {
            val starter = HLFMapRouteSearchStarter(context, hlMap)
            starter.startPoint = HLRouteSearchPoint(routeSearchParams.startPoint.latitude,
                routeSearchParams.startPoint.longitude)
            starter.endPoint = HLRouteSearchPoint(routeSearchParams.endPoint.latitude,
                routeSearchParams.endPoint.longitude)
            starter.isOnlyCalculateRoute = true
            starter.searchMode = HLRouteSearchMode.Companion.getSearchMode(routeSearchParams.routeModel)
            starter.setSearchListener(object: HLRouteSearchListener {

                override fun onSuccess(
                    result: HLSearchResult,
                    routeOption: IHLRouteOperate<*>
                ) {
                    callback.onResult(mapOf<String, Any>("distance" to result.distance,
                        "duration" to result.duration,
                        "durationMin" to result.durationMin))
                }

                override fun onFail() {
                    callback.onResult(null)
                }
            })

            starter.start()
        }
    }

    @Throws(AMapException::class)
    fun routeLine() {
        val starter = HLFMapRouteSearchStarter(context, hlMap)
        starter.startPoint = routerParams.startPoint.let {
            val latLng = LatLng(it.latitude, it.longitude)
            HLRouteSearchPoint(latLng.latitude, latLng.longitude).apply {
                icon = routerParams.startIcon
                isShowIcon = routerParams.isShowStartIcon
            }
        }

        starter.endPoint = routerParams.endPoint.let {
            val latLng = LatLng(it.latitude, it.longitude)
            HLRouteSearchPoint(latLng.latitude, latLng.longitude).apply {
                icon = routerParams.endIcon
                // Unlike the start point, the end icon is shown no matter what routerParams says.
                isShowIcon = true
            }
        }

        starter.padding = routerParams.padding
        starter.isAutoZoom = routerParams.isZoom
        starter.zoomList = routerParams.zoomList
        starter.zIndex = routerParams.zIndex

        HLRouteStyleParams().apply {
            // A null useTexture counts as textured; a texture icon replaces the default only when
            // one is given.
            this.isUseTexture = this@HLFMapRouterExecuter.routerParams.useTexture?: true
            if (this@HLFMapRouterExecuter.routerParams.textureIcon != null) {
                this@HLFMapRouterExecuter.routerParams.textureIcon?.let {
                    this.texture = it
                }
            }
            // A null or empty lineColor keeps the default grey; Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            if (!this@HLFMapRouterExecuter.routerParams.lineColor.isNullOrEmpty()) {
                this.color = Color.parseColor(this@HLFMapRouterExecuter.routerParams.lineColor)
            }
            // Zero or negative widths are ignored, so for example lineWight 0 leaves the default
            // 20f.
            if (this@HLFMapRouterExecuter.routerParams.lineWight > 0) {
                this@HLFMapRouterExecuter.routerParams.lineWight.let {
                    this.width = it
                }
            }
            starter.HLRouteStyleParams = this
        }

        starter.searchMode = HLRouteSearchMode.Companion.getSearchMode(routerParams.routeModel)
        starter.setSearchListener(object: HLRouteSearchListener {

            override fun onSuccess(
                result: HLSearchResult,
                routeOption: IHLRouteOperate<*>
            ) {
                // Kept so that clear can remove this line later.
                this@HLFMapRouterExecuter.route = routeOption
                callback.onResult(mapOf<String, Any>("distance" to result.distance,
                    "duration" to result.duration,
                    "durationMin" to result.durationMin))
            }

            override fun onFail() {
                callback.onResult(null)
            }
        })

        // The returned route is passed to putCover under routerParams.id only when it is an
        // HLFMapRouterItem; an HLEmptyRouteItem or any other IHLRouteOperate is not cached.
        val route = starter.start()

        if (route !is HLEmptyRouteItem && route is HLFMapRouterItem<*>) {
            cache.putCover(routerParams.id, route)
        }

    }

    /**
     * Erases the stored line if there is one, forgets it, then removes the cache entry for
     * routerParams.id; a second call finds route null and only repeats the cache removal.
     */
    fun clear() {
        route?.let {
            it.clearRoute()
        }
        route = null
        cache.clearItem(routerParams.id)
    }
}
