package com.cytavel.mapbundle.routesearch.callback

import com.amap.api.services.route.RouteResult

/**
 * 类描述：路径规划回调
 */
interface RouteCallback<RESULT: RouteResult> {
    /**
     * 处理结果
     */
    fun onResult(result: RESULT)

    /**
     * 重置
     */
    fun onReset()
}
