/*
 * Finds a walking route with MapQueryFacade and falls back to AMap's RouteSearch when that query
 * throws. doSearch starts search on the main dispatcher, and search awaits the facade query. On
 * success it draws the first path through iRouteOperate and reports that path's distance and
 * duration to routeSearchListener. onSearchResult applies the same steps to an AMap result.
 */
package com.cytavel.fmap.amap.api.router.routers.walk

import android.content.Context
import com.amap.api.services.core.AMapException
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkPath
import com.amap.api.services.route.WalkRouteResult
import com.cytavel.fmap.amap.api.router.routers.base.search.AbsRouteSearch
import com.cytavel.fmap.amap.api.router.routers.base.search.entity.RouteSearchPoint
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLSearchResult
import com.cytavel.fmap.amap.api.router.util.toLatLonPoint
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.route.WalkRouteOptions
import com.cytavel.map.model.route.HLWalkRouteResult
import com.cytavel.map.service.MapQueryFacade
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class WalkRouteSearch(
    routeSearch: RouteSearch,
    startPoint: RouteSearchPoint,
    endPoint: RouteSearchPoint,
    val context: Context
) :
    AbsRouteSearch<WalkRouteResult>(routeSearch, startPoint, endPoint) {
    /**
     * The search runs on GlobalScope, so it is not cancelled when the caller goes away; route
     * drawing and listener callbacks from the facade query run on the main thread.
     */
    override fun doSearch() {
        GlobalScope.launch(Dispatchers.Main) {
            search()
        }
    }

    suspend fun search() {
        try {
            // An Exception from the query, drawing or reporting goes to the fallback; an empty
            // path list calls onFail without it.
            val result = searchWalkRouteFromHB()
            if (result.paths.isEmpty()) {
                if (null != routeSearchListener) {
                    routeSearchListener!!.onFail()
                }
                return
            }
            val walkPath: WalkPath = result.paths[0]
            // Wraps the facade paths in an AMap WalkRouteResult so drawRoute gets the same type as
            // in onSearchResult.
            val walkRouteResult = WalkRouteResult()
            walkRouteResult.setPaths(result.paths)
            if (null != iRouteOperate) {
                iRouteOperate!!.drawRoute(walkRouteResult)
            }
            if (null != routeSearchListener) {
                val searchResult = HLSearchResult()
                searchResult.distance = walkPath?.distance ?: 0f
                searchResult.duration = walkPath?.duration ?: 0L
                routeSearchListener!!.onSuccess(searchResult, iRouteOperate)
            }
        } catch (e: Exception) {
            // Fall back to the AMap walk route search
            val fromAndTo = RouteSearch.FromAndTo(startPoint.toLatLonPoint(), targetPoint.toLatLonPoint())
            val query = RouteSearch.WalkRouteQuery(fromAndTo)
            routeSearch.calculateWalkRouteAsyn(query)
        }
    }

    /**
     * Without a dispatcher, GlobalScope.async runs the query on Dispatchers.Default; await
     * suspends search and rethrows whatever the query throws.
     */
    private suspend fun searchWalkRouteFromHB(): HLWalkRouteResult = GlobalScope.async {
        val queryHB = WalkRouteOptions()
        queryHB.originName = "YOUR_APP_ID"
        queryHB.destinationName = "YOUR_APP_KEY"
        queryHB.queryType = "walk_route_query_type_gd"
        queryHB.startPoint = HLLatLonPoint(startPoint.latitude, startPoint.longitude)
        queryHB.endPoint = HLLatLonPoint(targetPoint.latitude, targetPoint.longitude)
        val result: HLWalkRouteResult = MapQueryFacade.queryWalkRoute(context, queryHB)
        result
    }.await()


    /**
     * Only CODE_AMAP_SUCCESS with a non-empty path list counts as success; any other case calls
     * onFail if a listener is set.
     */
    override fun onSearchResult(result: WalkRouteResult?, code: Int) {
        if (code == AMapException.CODE_AMAP_SUCCESS) {
            if (null != result && null != result.paths && !result.paths.isEmpty()) {
                val path: WalkPath = result.paths[0]
                if (null != iRouteOperate) {
                    iRouteOperate!!.drawRoute(result)
                }
                if (null != routeSearchListener) {
                    val searchResult = HLSearchResult()
                    searchResult.distance = path.distance
                    searchResult.duration = path.duration
                    routeSearchListener!!.onSuccess(searchResult, iRouteOperate)
                }
            } else {
                if (null != routeSearchListener) {
                    routeSearchListener!!.onFail()
                }
            }
        } else {
            if (null != routeSearchListener) {
                routeSearchListener!!.onFail()
            }
        }
    }
}
