/*
 * Sends routing requests on to the route executor and the route cache, and starts turn-by-turn
 * navigation from navigator beans. Drawing a path and calculating a route-only result both return
 * silently when their parameters are null; otherwise they hand off to HLFMapRouterExecuter.
 * Clearing removes one cached item by its id. Navigation turns each bean's start and end
 * coordinates into POIs and launches HelloMapNavigator once per bean, in list order.
 */
package com.cytavel.fmap.amap.hlmap.api.router

import android.content.Context
import com.amap.api.services.core.AMapException
import com.cytavel.fmap.amap.hlmap.api.cache.HLFMapCache
import com.cytavel.fmap.amap.hlmap.api.router.executer.HLFMapRouterExecuter
import com.cytavel.fmap.protocol.map.beans.router.MopedMapNavigatorBean
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterParams
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterSearchParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.map.maps.HLMap
import com.cytavel.map.navigator.HelloMapNavigator
import com.cytavel.map.navigator.HelloNaviParams
import com.cytavel.map.navigator.HelloNaviType
import com.cytavel.map.navigator.model.HelloNaviPoi
import com.cytavel.publicbundle.logger.AppLogger

internal object HLRouteOpt {

    @Throws(AMapException::class)
    fun routePath(context: Context, hlMap: HLMap, cache: HLFMapCache, routerParams: MopedMapRouterParams?, callback: IHBMapApiCallback) {
        // With null params nothing is drawn and the callback is never invoked.
        routerParams ?: return
        HLFMapRouterExecuter(context, hlMap, routerParams, cache, callback).routeLine()
    }


    @Throws(AMapException::class)
    fun calculateRouteSearchResult(context: Context, hlMap: HLMap, routeSearchParams: MopedMapRouterSearchParams?, callback: IHBMapApiCallback) {
        routeSearchParams ?: return
        HLFMapRouterExecuter.calculateRouteSearchResult(context, hlMap, routeSearchParams, callback)
    }

    fun clearRoutePath(cache: HLFMapCache, id: String) {
        cache.clearItem(id)
    }

    /**
     * 进入导航页面
     */
    fun navigator(context: Context?, marks: MutableList<out MopedMapNavigatorBean>) {
        if (marks.isEmpty()) {
            return
        }
        marks.forEach {
            // This return leaves navigator itself, not just this iteration. One illegal bean
            // therefore skips itself and every bean after it, while earlier beans have already
            // started navigation.
            if (!it.isLegal()) {
                AppLogger.e("", "经纬度参数不合法！")
                return
            }
            val startPoi = HelloNaviPoi(
                    it.startPoint.latitude,
                    it.startPoint.longitude,
                    "起点",
                    ""
            )
            val endPoi = HelloNaviPoi(
                    it.endPoint.latitude,
                    it.endPoint.longitude,
                    "终点",
                    ""
            )
            val params = HelloNaviParams(startPoi, endPoi).also {
                it.setRideEndNoticeText("导航")
            }
            var naviType = HelloNaviType.WALK
            // Maps the numeric type: 1 is walk, 2 is ride and 3 is drive. Any other value, such as
            // 0 or 4, falls back to walk.
            naviType = when (it.naviType) {
                1 -> {
                    HelloNaviType.WALK
                }
                2 -> {
                    HelloNaviType.RIDE
                }
                3 -> {
                    HelloNaviType.DRIVER
                }
                else -> {
                    HelloNaviType.WALK
                }
            }
            // The context is force-unwrapped here, so a null context throws only after the first
            // bean has passed validation.
            HelloMapNavigator.startNavi(
                    context!!,
                    params,
                    naviType,
                    1,
                    "助力车",
                    null
            )
        }
    }
}
