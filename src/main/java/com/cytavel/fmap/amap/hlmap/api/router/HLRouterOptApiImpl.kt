/*
 * Implements the navigator API by forwarding each call to HLRouteOpt, supplying the HLMap and
 * route cache held by the wrapped container view. The HBMap and method arguments are not used by
 * any method here, and navigator and clearRoute never pass anything to the callback.
 */
package com.cytavel.fmap.amap.hlmap.api.router

import android.content.Context
import com.amap.api.services.core.AMapException
import com.cytavel.fmap.amap.hlmap.HLMapContainView
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.api.func.INavigatorOptApi
import com.cytavel.fmap.protocol.map.beans.router.MopedMapNavigatorBean
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterParams
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterSearchParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

class HLRouterOptApiImpl(val view: HLMapContainView) : INavigatorOptApi {



    override fun navigator(context: Context, map: HBMap, method: String, params: List<MopedMapNavigatorBean>, callback: IHBMapApiCallback) {
        // The list is copied because HLRouteOpt.navigator takes a MutableList.
        HLRouteOpt.navigator(context, params.toMutableList())
    }

    @Throws(AMapException::class)
    override fun routePath(context: Context, map: HBMap, method: String, params: MopedMapRouterParams?, callback: IHBMapApiCallback) {
        // Routes drawn through this call go into view.cache, where clearRoute later removes them
        // by id.
        HLRouteOpt.routePath(context, view.hlMap, view.cache, params, callback)
    }

    @Throws(AMapException::class)
    override fun calculateRouteSearchResult(context: Context, map: HBMap, method: String, params: MopedMapRouterSearchParams?, callback: IHBMapApiCallback) {
        HLRouteOpt.calculateRouteSearchResult(context, view.hlMap, params, callback)
    }

    override fun clearRoute(context: Context, map: HBMap, method: String, id: String, callback: IHBMapApiCallback) {
        HLRouteOpt.clearRoutePath(view.cache, id)
    }
}
