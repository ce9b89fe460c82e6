/*
 * Finds a ride route between the start and target points and hands the result to the drawing
 * operator and the search listener. doSearch starts a main-thread coroutine; search first queries
 * a map service through MapQueryFacade off the main thread and awaits the answer. If that query
 * throws, an AMap asynchronous ride calculation is started instead, and its outcome is handled by
 * onSearchResult. Both paths report failure on an empty path list. Otherwise they draw the route
 * and report the first path's distance and duration.
 */
package com.cytavel.fmap.amap.api.router.routers.ride

import android.content.Context
import com.amap.api.services.core.AMapException
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.cytavel.fmap.amap.api.router.routers.base.search.AbsRouteSearch
import com.cytavel.fmap.amap.api.router.routers.base.search.entity.RouteSearchPoint
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLSearchResult
import com.cytavel.fmap.amap.api.router.util.toLatLonPoint
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.route.RideRouteOptions
import com.cytavel.map.model.route.HLRideRouteResult
import com.cytavel.map.service.MapQueryFacade
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class RideRouteSearch(
        routeSearch: RouteSearch, startPoint: RouteSearchPoint, endPoint: RouteSearchPoint, val context: Context
) : AbsRouteSearch<RideRouteResult>(routeSearch, startPoint, endPoint) {

    override fun doSearch() {
        // Runs on the main dispatcher so that drawing and listener calls in search happen on the
        // main thread; the coroutine lives in GlobalScope, so it is not cancelled with any screen.
        GlobalScope.launch(Dispatchers.Main) {
            search()
        }
    }

    suspend fun search() {
        try {
            val result = searchRideRouteFromHB()
            if (result.paths.isEmpty()) {
                routeSearchListener?.onFail()
            } else {
                val path = result.paths[0]
                // Wraps the service paths in a new AMap RideRouteResult so the same drawRoute
                // handles this result and the AMap one handled in onSearchResult.
                iRouteOperate?.drawRoute(RideRouteResult().apply { paths = result.paths })
                routeSearchListener?.onSuccess(HLSearchResult().apply {
                    // A null first path is reported as distance 0 and duration 0.
                    distance = path?.distance ?: 0f
                    duration = path?.duration ?: 0L
                }, iRouteOperate)
            }
        } catch (e: Exception) {
            // Falls back to the AMap ride search when the service query fails
            val fromAndTo = RouteSearch.FromAndTo(startPoint.toLatLonPoint(), targetPoint.toLatLonPoint())
            val query = RouteSearch.RideRouteQuery(fromAndTo)
            // Only starts the calculation; no listener is called on this path until the
            // asynchronous AMap answer arrives.
            routeSearch.calculateRideRouteAsyn(query)
        }
    }

    private suspend fun searchRideRouteFromHB(): HLRideRouteResult {
        // async with no dispatcher runs on Dispatchers.Default; await suspends the caller and
        // rethrows any query exception into search's catch block.
        return GlobalScope.async {
            val options = RideRouteOptions().apply {
                originName = "oho_android_poi"
                destinationName = "YOUR_MAP_SERVICE_KEY"
                queryType = "ride_route_query_type_gd"
                // this@RideRouteSearch is required here because inside apply a bare startPoint
                // would refer to the options' own property.
                startPoint = HLLatLonPoint(this@RideRouteSearch.startPoint.latitude, this@RideRouteSearch.startPoint.longitude)
                endPoint = HLLatLonPoint(this@RideRouteSearch.targetPoint.latitude, this@RideRouteSearch.targetPoint.longitude)
            }
            MapQueryFacade.queryRideRoute(context, options)
        }.await()
    }

    override fun onSearchResult(result: RideRouteResult?, code: Int) {
        // Any code other than the AMap success code reports failure without drawing anything.
        if (code == AMapException.CODE_AMAP_SUCCESS) {
            if (result?.paths.isNullOrEmpty()) {
                routeSearchListener?.onFail()
            } else {
                // The null-or-empty check above rules out a null result, so the !! cannot throw
                // here.
                val path = result!!.paths[0]
                iRouteOperate?.drawRoute(result)
                routeSearchListener?.onSuccess(HLSearchResult().apply {
                    distance = path.distance
                    duration = path.duration
                }, iRouteOperate)
            }
        } else {
            routeSearchListener?.onFail()
        }
    }
}
