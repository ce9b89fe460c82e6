/*
 * Requests a driving route between the start and target points and reports the outcome. doSearch
 * sends an asynchronous drive query through routeSearch. onSearchResult then draws the first path
 * through iRouteOperate and passes its distance and duration to routeSearchListener, or calls
 * onFail on an error code or an empty result.
 */
package com.cytavel.fmap.amap.api.router.routers.driving

import com.amap.api.services.core.AMapException
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RouteSearch
import com.cytavel.fmap.amap.api.router.routers.base.search.AbsRouteSearch
import com.cytavel.fmap.amap.api.router.routers.base.search.entity.RouteSearchPoint
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLSearchResult
import com.cytavel.fmap.amap.api.router.util.toLatLonPoint

internal class DrivingRouteSearch(
    routeSearch: RouteSearch,
    startPoint: RouteSearchPoint,
    endPoint: RouteSearchPoint
) :
    AbsRouteSearch<DriveRouteResult>(routeSearch, startPoint, endPoint) {
    override fun doSearch() {
        val query =
            RouteSearch.DriveRouteQuery(
                RouteSearch.FromAndTo(
                    startPoint.toLatLonPoint(),
                    targetPoint.toLatLonPoint()
                ), 10, null, null, ""
            )
        // Nothing is returned here; the outcome arrives later in a callback.
        routeSearch.calculateDriveRouteAsyn(query)
    }

    override fun onSearchResult(result: DriveRouteResult?, code: Int) {
        if (code == AMapException.CODE_AMAP_SUCCESS) {
            // This non-empty check keeps the paths[0] read in drawRoute from failing.
            if (result != null && !result.paths.isNullOrEmpty()) {
                val driverPath = result.paths.first()
                // The route is drawn before the listener is told, and the same iRouteOperate,
                // which may be null, is passed to it.
                iRouteOperate?.drawRoute(result)
                routeSearchListener?.onSuccess(
                    HLSearchResult().apply {
                        this.distance = driverPath.distance
                        this.duration = driverPath.duration
                    }, iRouteOperate
                )
            } else {
                routeSearchListener?.onFail()
            }
        } else {
            routeSearchListener?.onFail()
        }
    }
}
