/*
 * No-op route operation: drawing and clearing both do nothing, and the executer never caches it.
 */
package com.cytavel.fmap.amap.api.router.routers.base.operate

import com.amap.api.services.route.RouteResult

/**
 * 空路线
 */
class MopedEmptyRouteItem : IRouteOperate<RouteResult> {
    override fun drawRoute(result: RouteResult) {
    }

    override fun clearRoute() {
    }
}
