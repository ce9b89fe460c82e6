/*
 * Declares route and navigation operations on an HBMap, with results returned through
 * IHBMapApiCallback. Two of the methods are declared to throw the AMap services AMapException.
 */
package com.cytavel.fmap.protocol.map.api.func

import android.content.Context

import com.amap.api.services.core.AMapException
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.beans.router.MopedMapNavigatorBean
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterParams
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterSearchParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

interface INavigatorOptApi {

    /**
     *  openInNavigator 第三方导航
     */
    fun navigator(context: Context, map: HBMap, method: String,
                  params: List<MopedMapNavigatorBean>, callback: IHBMapApiCallback,
    )

    /**
     *  路径规划
     */
    @Throws(AMapException::class)
    fun routePath(context: Context, map: HBMap, method: String,
                  params: MopedMapRouterParams?, callback: IHBMapApiCallback,
    )

    /**
     * 计算路线数据
     */
    @Throws(AMapException::class)
    fun calculateRouteSearchResult(context: Context, map: HBMap, method: String,
                                   params: MopedMapRouterSearchParams?, callback: IHBMapApiCallback,
    )

    /**
     *  清理路径规划
     */
    fun clearRoute(context: Context, map: HBMap, method: String,
                   id: String, callback: IHBMapApiCallback)

}
