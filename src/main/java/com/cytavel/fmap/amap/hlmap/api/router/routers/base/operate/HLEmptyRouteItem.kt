/*
 * No-op route whose draw and clear do nothing; the executer checks for it so that it never caches
 * an empty result.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate

import com.amap.api.services.route.RouteResult

/**
 * 空的路线;
 */
internal class HLEmptyRouteItem: IHLRouteOperate<RouteResult>{
    /**
     * 清除线路
     */
    override fun clearRoute(){}

    override fun drawRoute(result: RouteResult) {

    }

}
