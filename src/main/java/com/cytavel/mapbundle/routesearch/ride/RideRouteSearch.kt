/*
 * Runs one AMap riding route search between two points and reports the outcome. execute builds the
 * query and starts the asynchronous call; handleResult then takes the first path, hands the full
 * result to the callback and that path's distance and duration to the listener. Both receivers are
 * optional and are skipped when null.
 */
package com.cytavel.mapbundle.routesearch.ride

import com.amap.api.services.core.AMapException
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.cytavel.mapbundle.routesearch.callback.RouteSearchTask
import com.cytavel.mapbundle.routesearch.entity.RouteSearchPoint
import com.cytavel.mapbundle.routesearch.entity.SearchResult
import com.cytavel.mapbundle.routesearch.util.toLatLonPoint

internal class RideRouteSearch(routeSearch: RouteSearch, startPoint: RouteSearchPoint, endPoint: RouteSearchPoint
) : RouteSearchTask<RideRouteResult>(routeSearch, startPoint, endPoint){

    /**
     * Asynchronous; the outcome arrives in onSearchComplete.
     */
    override fun execute() {
        // Both points go through toLatLonPoint to become the SDK's point type, start first.
        val fromAndTo = RouteSearch.FromAndTo(
            toLatLonPoint(startPoint),
            toLatLonPoint(endPoint))
        val query = RouteSearch.RideRouteQuery(fromAndTo)
        // "all" asks the search service for the detailed route data.
        query.extensions = "all"
        routeSearch.calculateRideRouteAsyn(query)
    }

    override fun handleResult(result: RideRouteResult?, rCode: Int) {
        // Any non-success code, null result or empty path list falls through to listener.onStart
        // instead of onResult.
        if (rCode == AMapException.CODE_AMAP_SUCCESS){
            if (result != null && result.paths != null && result.paths.isNotEmpty()) {
                // Only the first path is used, even when the service returns several.
                val ridePath = result.paths[0]
                // The callback draws the route before the listener gets distance and duration from
                // the same first path.
                callback?.onResult(result)

                // The callback is passed along with the numbers, so the listener gets both in one
                // call.
                listener?.onResult(SearchResult().apply {
                    distance = ridePath.distance
                    duration = ridePath.duration
                }, callback)
                return
            }
        }
        listener?.onStart()
    }
}
