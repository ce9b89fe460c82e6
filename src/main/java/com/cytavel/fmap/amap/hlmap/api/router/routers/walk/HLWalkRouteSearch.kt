/*
 * Finds a walking route between two search points, first through MapQueryFacade and, if that
 * throws, through AMap RouteSearch. doSearch starts search on the main thread, and
 * searchWalkRouteFromHB runs the facade query. A facade result is drawn and reported straight
 * away. The AMap fallback only starts an asynchronous query, and onSearchResult turns such a
 * result into drawRoute plus onSuccess, or onFail.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.walk

import android.content.Context

import com.amap.api.services.core.AMapException
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.AbsHLRouteSearch
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLRouteSearchPoint
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLSearchResult
import com.cytavel.fmap.amap.hlmap.api.router.util.toLatLonPoint
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.route.WalkRouteOptions
import com.cytavel.map.model.route.HLWalkRouteResult
import com.cytavel.map.service.MapQueryFacade

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 步行路径规划
 */
class HLWalkRouteSearch : AbsHLRouteSearch<WalkRouteResult> {

    val context:Context

    constructor(routeSearch: RouteSearch, startPoint: HLRouteSearchPoint, endPoint: HLRouteSearchPoint, context: Context) : super(routeSearch, startPoint, endPoint) {
        this.context = context
    }

    override fun doSearch() {
       // Runs on the main thread with no owning scope, so the search is not cancelled when the
       // caller goes away; the facade query itself runs off the main thread.
       GlobalScope.launch(Dispatchers.Main) {
           search()
       }
    }

    /**
     * An empty path list reports failure and returns without trying AMap. Only an exception
     * switches to the fallback, including one thrown by drawRoute or a listener.
     */
    suspend fun search(){
        // 优先使用合拍的路由规划，出现异常时改用高德的路由规划
        try {
            val walkRouteResult = searchWalkRouteFromHB()
            if(walkRouteResult.paths.isEmpty()){
                HLRouteSearchListener?.onFail()
            }else {
                val walkPath = walkRouteResult.paths[0]
                // The paths are wrapped in a new AMap WalkRouteResult so drawRoute receives the
                // same type as in onSearchResult.
                val result = com.amap.api.services.route.WalkRouteResult()
                result.setPaths(walkRouteResult.paths)
                IHLRouteOperate?.drawRoute(result)
                // Distance and duration come from the first path only, falling back to 0 if it is
                // null.
                HLRouteSearchListener?.onSuccess(
                    HLSearchResult(distance = walkPath?.distance ?: 0f,
                        duration = walkPath?.duration ?: 0L), IHLRouteOperate
                )
            }
            return
        }catch (e : Exception){
            // 合拍的路由规划失败，继续使用高德的路由规划
        }

        // 使用高德的路由规划
        val fromAndTo = RouteSearch.FromAndTo(
            startPoint.toLatLonPoint(),
            targetPoint.toLatLonPoint()
        )
        val query = RouteSearch.WalkRouteQuery(fromAndTo)
        // This returns at once and does not wait for the AMap answer.
        routeSearch.calculateWalkRouteAsyn(query)
    }

    // 使用合拍规划路由
    private suspend fun searchWalkRouteFromHB() : HLWalkRouteResult {
        // Without a dispatcher, GlobalScope.async runs on Dispatchers.Default, so the query runs
        // off the main thread. await suspends search and rethrows any query exception there.
        val walkRouteResult = GlobalScope.async {
            val walkRouteOptions = WalkRouteOptions()
            walkRouteOptions.originName = "oho_android_poi"
            walkRouteOptions.destinationName = "YOUR_APP_KEY"
            walkRouteOptions.queryType = "walk_route_query_type_gd"
            walkRouteOptions.startPoint = HLLatLonPoint(startPoint.latitude, startPoint.longitude)
            walkRouteOptions.endPoint = HLLatLonPoint(targetPoint.latitude, targetPoint.longitude)
            return@async MapQueryFacade.queryWalkRoute(context,walkRouteOptions)
        }
        return walkRouteResult.await()
    }

    /**
     * A success code with at least one path draws the whole result and reports the first path's
     * distance and duration. A null or empty result, or any other code, calls onFail.
     */
    override fun onSearchResult(result: WalkRouteResult?, code: Int) {
        if (code == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.paths != null && result.paths.isNotEmpty()) {
                val walkPath = result.paths[0]
                IHLRouteOperate?.drawRoute(result)
                HLRouteSearchListener?.onSuccess(HLSearchResult(distance = walkPath.distance, duration = walkPath.duration), IHLRouteOperate)
            }else {
                HLRouteSearchListener?.onFail()
            }
        } else {
            HLRouteSearchListener?.onFail()
        }
    }
}
