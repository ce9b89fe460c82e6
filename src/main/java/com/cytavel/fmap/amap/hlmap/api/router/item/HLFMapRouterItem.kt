/*
 * Abstract base for route results that can be drawn and cached: it extends BaseHLFMapCoverItem,
 * passing "router", and takes on the IHLRouteOperate draw and clear contract.
 */
package com.cytavel.fmap.amap.hlmap.api.router.item

import android.content.Context

import com.amap.api.services.route.RouteResult
import com.cytavel.fmap.amap.hlmap.api.cache.base.BaseHLFMapCoverItem
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate.IHLRouteOperate
import com.cytavel.map.maps.HLMap

abstract class HLFMapRouterItem<RESULT : RouteResult>(context: Context, hlMap: HLMap):
    BaseHLFMapCoverItem<Any>(context, "router", hlMap),
    IHLRouteOperate<RESULT> {

}
