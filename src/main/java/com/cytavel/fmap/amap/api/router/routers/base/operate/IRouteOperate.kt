package com.cytavel.fmap.amap.api.router.routers.base.operate

import com.amap.api.services.route.RouteResult

/**
 * 路径的操作类
 */
interface IRouteOperate<RESULT : RouteResult> {

    /**
     * 绘制路线
     */
    fun drawRoute(result: RESULT)

    /**
     * 清除路线
     */
    fun clearRoute()
}
