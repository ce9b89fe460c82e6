package com.cytavel.fmap.amap.api.router.item

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.services.route.RouteResult
import com.cytavel.fmap.amap.api.cache.base.BaseMopedMapCoverItem
import com.cytavel.fmap.amap.api.router.routers.base.operate.IRouteOperate

/**
 * 路线item
 */
internal abstract class MopedMapRouterItem<RESULT : RouteResult>(
    context: Context, aMap: AMap) : BaseMopedMapCoverItem<Any>(context,"router", aMap), IRouteOperate<RESULT>
