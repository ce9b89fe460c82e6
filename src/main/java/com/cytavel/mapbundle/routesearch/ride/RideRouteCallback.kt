/*
 * Draws a cycling route on the map: onResult builds an overlay from the search result, applies the
 * optional style and endpoint icons, then draws and zooms; onReset clears whatever overlay was
 * drawn last.
 */
package com.cytavel.mapbundle.routesearch.ride

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.services.route.RideRouteResult
import com.cytavel.mapbundle.overlay.RideOverlay
import com.cytavel.mapbundle.routesearch.callback.RouteCallback
import com.cytavel.mapbundle.routesearch.entity.RouteSearchPoint
import com.cytavel.mapbundle.routesearch.entity.RouteStyleParams
import com.cytavel.mapbundle.routesearch.util.toLatLonPoint

class RideRouteCallback(val context: Context,
                        val aMap: AMap, //地图
                        val startPoint: RouteSearchPoint, //起点
                        val endPoint: RouteSearchPoint, //终点
                        var styleParams: RouteStyleParams? = null //路径样式配置类
) : RouteCallback<RideRouteResult> {

    /**
     * Holds the most recently drawn overlay; onResult replaces it without clearing the old one, so
     * call onReset first to remove it.
     */
    private var rideOverlay: RideOverlay? = null

    override fun onResult(result: RideRouteResult) {
        // Only the first path is drawn; an empty paths list makes this throw.
        rideOverlay = RideOverlay(context, aMap, result.paths[0],
            toLatLonPoint(startPoint),
            toLatLonPoint(endPoint))
        styleParams?.let { rideOverlay?.setStyleParams(it) }
        if (startPoint.iconRes > 0) rideOverlay?.setStartIconRes(startPoint.iconRes)
        if (endPoint.iconRes > 0) rideOverlay?.setEndIconRes(endPoint.iconRes)
        rideOverlay?.drawRoute()
        rideOverlay?.zoomToFit()
    }

    override fun onReset() {
        rideOverlay?.clear()
    }
}
