/*
 * Searches for a riding route, first through MapQueryFacade and then through the AMap RouteSearch
 * when that query throws. doSearch starts search on the main dispatcher. search suspends while
 * searchRideRouteFromHB runs the facade query in another coroutine. The AMap answer arrives later
 * in onSearchResult. Both paths end the same way: the first path is drawn through IHLRouteOperate
 * and its distance and duration go to HLRouteSearchListener, or onFail is called when there is no
 * path.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.ride

import android.content.Context

import com.amap.api.services.core.AMapException
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.AbsHLRouteSearch
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLRouteSearchPoint
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLSearchResult
import com.cytavel.fmap.amap.hlmap.api.router.util.toLatLonPoint
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.route.RideRouteOptions
import com.cytavel.map.service.MapQueryFacade

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class HLRideRouteSearch(routeSearch: RouteSearch,
                        startPoint: HLRouteSearchPoint,
                        endPoint: HLRouteSearchPoint,
                        val context: Context
) : AbsHLRouteSearch<RideRouteResult>(routeSearch, startPoint, endPoint) {

    override fun doSearch() {
        GlobalScope.launch(Dispatchers.Main) {
            search()
        }
    }

    suspend fun search() {
        try {
            val hlResult = searchRideRouteFromHB()
            // An empty facade result fails at once. Only an exception reaches the AMap fallback
            // below.
            if (hlResult.paths.isEmpty()) {
                HLRouteSearchListener?.onFail()
            } else {
                val ridePath = hlResult.paths[0]
                // Wraps the facade paths in a RideRouteResult so drawRoute takes the same type
                // that the AMap callback delivers.
                val result = RideRouteResult()
                result.paths = hlResult.paths
                IHLRouteOperate?.drawRoute(result)
                HLRouteSearchListener?.onSuccess(HLSearchResult().apply {
                    // A null first path is reported as 0 distance and 0 duration rather than as a
                    // failure.
                    distance = ridePath?.distance ?: 0f
                    duration = ridePath?.duration ?: 0
                }, IHLRouteOperate)
            }
        } catch (e: Exception) {
            // The outcome of this asynchronous call is not handled here. It comes back through
            // onSearchResult.
            routeSearch.calculateRideRouteAsyn(RouteSearch.RideRouteQuery(RouteSearch.FromAndTo(startPoint.toLatLonPoint(), targetPoint.toLatLonPoint())))
        }
    }

    /**
     * async on GlobalScope runs on Dispatchers.Default, keeping the query off the main thread. An
     * exception thrown by the query is rethrown at await and caught in search.
     */
    private suspend fun searchRideRouteFromHB() = GlobalScope.async {
        MapQueryFacade.queryRideRoute(context, RideRouteOptions().apply {
            originName = "oho_android_poi"
            destinationName = "YOUR_API_KEY"
            queryType = "ride_route_query_type_gd"
            startPoint = HLLatLonPoint(this@HLRideRouteSearch.startPoint.latitude, this@HLRideRouteSearch.startPoint.longitude)
            endPoint = HLLatLonPoint(this@HLRideRouteSearch.targetPoint.latitude, this@HLRideRouteSearch.targetPoint.longitude)
        })
    }.await()

    /**
     * Callback for the AMap fallback. Success needs both the success code and at least one path;
     * anything else calls onFail.
     */
    override fun onSearchResult(result: RideRouteResult?, errorCode: Int) {
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result?.paths != null && result.paths.isNotEmpty()) {
                val ridePath = result.paths[0]
                IHLRouteOperate?.drawRoute(result)
                HLRouteSearchListener?.onSuccess(HLSearchResult().apply {
                    distance = ridePath.distance
                    duration = ridePath.duration
                }, IHLRouteOperate)
            } else {
                HLRouteSearchListener?.onFail()
            }
        } else {
            HLRouteSearchListener?.onFail()
        }
    }
}
