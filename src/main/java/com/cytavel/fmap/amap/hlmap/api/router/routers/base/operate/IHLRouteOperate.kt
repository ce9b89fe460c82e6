/*
 * Contract for a route that can draw a search result of type RESULT and later clear it.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate

import com.amap.api.services.route.RouteResult

/**
 * 路线基础功能;
 */
interface IHLRouteOperate<RESULT : RouteResult> {

    fun drawRoute(result: RESULT)
    /**
     * 清除线路
     */
    fun clearRoute()

}
