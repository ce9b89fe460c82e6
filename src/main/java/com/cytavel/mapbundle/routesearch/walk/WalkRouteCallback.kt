/*
 * Draws a walking route: onResult wraps the first path of the search result in a WalkRouteOverlay,
 * applies the optional style and any positive endpoint icon ids, then draws it and zooms the map
 * to fit; onReset clears the last overlay.
 */
package com.cytavel.mapbundle.routesearch.walk

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.services.route.WalkRouteResult
import com.cytavel.mapbundle.overlay.WalkRouteOverlay
import com.cytavel.mapbundle.routesearch.callback.RouteCallback
import com.cytavel.mapbundle.routesearch.entity.RouteSearchPoint
import com.cytavel.mapbundle.routesearch.entity.RouteStyleParams
import com.cytavel.mapbundle.routesearch.util.toLatLonPoint

class WalkRouteCallback(val context: Context,
                        val aMap: AMap, //地图
                        val startPoint: RouteSearchPoint, //起点
                        val endPoint: RouteSearchPoint, //终点
                        var styleParams: RouteStyleParams? = null //路径样式配置类
) : RouteCallback<WalkRouteResult> {

    /**
     * Only the newest overlay is kept; a second onResult overwrites this reference without
     * clearing the earlier drawing.
     */
    private var walkOverlay: WalkRouteOverlay? = null

    override fun onResult(result: WalkRouteResult) {
        walkOverlay = WalkRouteOverlay(context, aMap, result.paths[0],
            toLatLonPoint(startPoint),
            toLatLonPoint(endPoint))
        styleParams?.let { walkOverlay?.setStyleParams(it) }
        // iconRes defaults to -1, so points without an icon keep the overlay's default.
        if (startPoint.iconRes > 0) walkOverlay?.setStartIconRes(startPoint.iconRes)
        if (endPoint.iconRes > 0) walkOverlay?.setEndIconRes(endPoint.iconRes)
        walkOverlay?.drawRoute()
        walkOverlay?.zoomToFit()
    }

    override fun onReset() {
        walkOverlay?.clear()
    }
}
