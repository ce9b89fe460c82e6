/*
 * Runs an asynchronous driving route query between the start and target points and relays the
 * outcome. doSearch sends the query. onSearchResult then asks the route operate object to draw the
 * route and reports the first path's distance and duration, or it signals failure.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.driving

import com.amap.api.services.core.AMapException
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RouteSearch
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.AbsHLRouteSearch
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLRouteSearchPoint
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLSearchResult
import com.cytavel.fmap.amap.hlmap.api.router.util.toLatLonPoint

class HLDrivingRouteSearch(
    routeSearch: RouteSearch,
    startPoint: HLRouteSearchPoint,
    endPoint: HLRouteSearchPoint
) :
    AbsHLRouteSearch<DriveRouteResult>(routeSearch, startPoint, endPoint) {


    /**
     * Uses mode value 10, no via points, no avoid areas and an empty avoid road. The result
     * arrives later through onSearchResult.
     */
    override fun doSearch() {
        val query = RouteSearch.DriveRouteQuery(
            RouteSearch.FromAndTo(
                startPoint.toLatLonPoint(),
                targetPoint.toLatLonPoint()
            ),
            10,
            null, null, ""// 设置避让区域
        )
        routeSearch.calculateDriveRouteAsyn(query)
    }

    /**
     * Fails on any non-success code or on a result without paths. The route is drawn before the
     * listener is told of success.
     */
    override fun onSearchResult(result: DriveRouteResult?, errorCode: Int) {
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && !result.paths.isNullOrEmpty()) {
                val path = result.paths[0]
                IHLRouteOperate?.drawRoute(result)
                HLRouteSearchListener?.apply {
                    val data = HLSearchResult().apply {
                        distance = path.distance
                        duration = path.duration
                    }
                    onSuccess(data, IHLRouteOperate)
                }
            } else {
                HLRouteSearchListener?.onFail()
            }
        } else {
            HLRouteSearchListener?.onFail()
        }
    }
}
