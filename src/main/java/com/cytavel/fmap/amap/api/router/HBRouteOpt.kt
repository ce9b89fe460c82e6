/*
 * Handles route planning, route clearing and turn-by-turn navigation as stateless helpers.
 * Planning hands the params to a MopedMapRouterExecuter built on the MapManager's map, and
 * clearing removes an entry from MopedMapCache by id. Navigation turns each navigator bean into
 * start and end points for HelloMapNavigator. A null params object makes both planning calls
 * return without touching the callback.
 */
package com.cytavel.fmap.amap.api.router

import android.content.Context

import com.amap.api.services.core.AMapException
import com.cytavel.fmap.amap.api.cache.MopedMapCache
import com.cytavel.fmap.amap.api.router.executer.MopedMapRouterExecuter
import com.cytavel.fmap.protocol.map.beans.router.MopedMapNavigatorBean
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterParams
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterSearchParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.map.navigator.HelloMapNavigator
import com.cytavel.map.navigator.HelloNaviParams
import com.cytavel.map.navigator.HelloNaviType
import com.cytavel.map.navigator.model.HelloNaviPoi
import com.cytavel.mapbundle.MapManager
import com.cytavel.publicbundle.logger.AppLogger

object HBRouteOpt {

    /**
     * 路径规划
     */
    @Throws(AMapException::class)
    fun routePath(
            context: Context,
            mapManager: MapManager,
            cache: MopedMapCache,
            params: MopedMapRouterParams?,
            callback: IHBMapApiCallback
    ) {
        if (params == null) {
            return
        }
        // A new executer is built on every call, so no routing state is kept here between
        // requests; an AMapException from routeLine propagates to the caller.
        MopedMapRouterExecuter(context, mapManager.map, params, cache, callback).routeLine()
    }

    /**
     * 路径规划搜索结果
     */
    @Throws(AMapException::class)
    fun calculateRouteSearchResult(
            context: Context,
            mapManager: MapManager,
            params: MopedMapRouterSearchParams?,
            callback: IHBMapApiCallback
    ) {
        if (params == null) {
            return
        }
        MopedMapRouterExecuter.calculateRouteSearchResult(context, mapManager, params, callback)
    }

    /**
     * 清理路径
     */
    fun clearRoutePath(
            cache: MopedMapCache,
            id: String
    ) {
        cache.clearItem(id)
    }

    fun navigator(
            context: Context?,
            marks: List<MopedMapNavigatorBean>
    ) {
        if (marks.isEmpty()) {
            return
        }
        marks.forEach { bean ->
            if (!bean.isLegal) {
                AppLogger.e("", "经纬度参数不合法！")
                // This return leaves navigator itself, not just the current bean, so one illegal
                // bean skips all later beans while navigations already started for earlier beans
                // keep running.
                return
            }
            val startPoi = HelloNaviPoi(bean.startPoint.latitude, bean.startPoint.longitude, "起点", "")
            val endPoi = HelloNaviPoi(bean.endPoint.latitude, bean.endPoint.longitude, "终点", "")

            val params = HelloNaviParams(startPoi, endPoi)
            params.setRideEndNoticeText("导航")
            var naviType = HelloNaviType.WALK
            // Codes 1, 2 and 3 pick walk, ride and drive; any other value keeps the WALK default,
            // e.g. naviType 0 navigates on foot.
            when (bean.naviType) {
                1 -> {
                    naviType = HelloNaviType.WALK
                }
                2 -> {
                    naviType = HelloNaviType.RIDE
                }
                3 -> {
                    naviType = HelloNaviType.DRIVER
                }
            }

            // The context must be non-null or the !! throws; startNavi runs once per bean, so two
            // legal beans start two navigations in turn.
            HelloMapNavigator.startNavi(context!!, params, naviType, 1, "助力车", null)
        }
    }
}
