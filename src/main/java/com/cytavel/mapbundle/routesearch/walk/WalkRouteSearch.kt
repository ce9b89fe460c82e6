/*
 * Runs one AMap walking route search between two points and reports the outcome. execute builds
 * the query and starts the asynchronous call; handleResult takes the first path, passes the full
 * result to the callback, then passes that path's distance and duration to the listener. Either
 * receiver may be null and is then skipped.
 */
package com.cytavel.mapbundle.routesearch.walk

import com.amap.api.services.core.AMapException
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.cytavel.mapbundle.routesearch.callback.RouteSearchTask
import com.cytavel.mapbundle.routesearch.entity.RouteSearchPoint
import com.cytavel.mapbundle.routesearch.entity.SearchResult
import com.cytavel.mapbundle.routesearch.util.toLatLonPoint

internal class WalkRouteSearch(routeSearch: RouteSearch, startPoint: RouteSearchPoint, endPoint: RouteSearchPoint
) : RouteSearchTask<WalkRouteResult>(routeSearch, startPoint, endPoint){

    /**
     * Asynchronous; the outcome arrives in onSearchComplete.
     */
    override fun execute() {
        // Start and end are converted with toLatLonPoint, in that order.
        val fromAndTo = RouteSearch.FromAndTo(
            toLatLonPoint(startPoint),
            toLatLonPoint(endPoint))
        val query = RouteSearch.WalkRouteQuery(fromAndTo)
        // "all" asks the search service for the detailed route data.
        query.extensions = "all"
        routeSearch.calculateWalkRouteAsyn(query)
    }

    override fun handleResult(result: WalkRouteResult?, rCode: Int) {
        // Any non-success code, null result or empty path list falls through to listener.onStart
        // instead of onResult.
        if (rCode == AMapException.CODE_AMAP_SUCCESS){
            if (result != null && result.paths != null && result.paths.isNotEmpty()) {
                // Further paths in the result are ignored.
                val walkPath = result.paths[0]
                // The callback draws the route before the listener gets distance and duration from
                // the same first path.
                callback?.onResult(result)

                // The listener receives the callback too, alongside the distance and duration.
                listener?.onResult(SearchResult().apply {
                    distance = walkPath.distance
                    duration = walkPath.duration
                }, callback)
                return
            }
        }
        listener?.onStart()
    }
}
