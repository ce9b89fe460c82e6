/*
 * Draws a driving route result on an AMap and removes it again. drawRoute first removes any
 * overlay it drew earlier, then builds a DrivingRouteOverlay from the first path and the stored
 * endpoints, copies style and icons onto it, adds it to the map and may zoom to fit it. The new
 * overlay is kept in routeOverlay so that the next drawRoute or clearRoute can remove it.
 */
package com.cytavel.fmap.amap.api.router.routers.driving

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.services.route.DriveRouteResult
import com.cytavel.fmap.amap.api.router.routers.base.operate.IRouteOperate
import com.cytavel.fmap.amap.api.router.routers.base.operate.entity.RouteStyleParams
import com.cytavel.fmap.amap.api.router.routers.base.search.entity.RouteSearchPoint
import com.cytavel.fmap.amap.api.router.util.toLatLonPoint
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean
import com.cytavel.publicbundle.util.DensityUtils

internal class DrivingRouteOperate(
    val context: Context,
    val aMap: AMap,
    var routeStyleParams: RouteStyleParams? = null,
    val startPoint: RouteSearchPoint,
    val endPoint: RouteSearchPoint,
    var padding: List<Int>? = null,
    var isAutoZoom: Boolean,
    var zoomList: List<MopedMapPointBean>?
) :
    IRouteOperate<DriveRouteResult> {

    private var routeOverlay: DrivingRouteOverlay? = null

    override fun drawRoute(result: DriveRouteResult) {
        routeOverlay?.removeFromMap()
        // Only the first path is drawn, and paths[0] throws on an empty list, so callers must pass
        // a result with at least one path.
        val overlay: DrivingRouteOverlay = DrivingRouteOverlay(
            context,
            aMap,
            result.paths[0],
            startPoint.toLatLonPoint(),
            endPoint.toLatLonPoint(), zoomList, null
        )
        // The style is set only when params exist; otherwise the overlay keeps its own default.
        routeStyleParams?.let { overlay.routeStyleParams = it }
        overlay.isShowStartMarker = startPoint.isShowIcon
        overlay.startIcon = startPoint.icon
        overlay.endIcon = endPoint.icon
        overlay.addToMap()
        padding?.apply {
            // Zooming needs isAutoZoom and exactly four padding values, read as left, top, right
            // and bottom in dp and converted to pixels; for example, four 20s leave a 20 dp margin
            // on each side.
            if (isAutoZoom && size == 4) {
                val left = get(0) ?: 20
                val top = get(1) ?: 20
                val right = get(2) ?: 20
                val bottom = get(3) ?: 20
                overlay.zoomToSpan(
                    DensityUtils.dp2px(context, left),
                    DensityUtils.dp2px(context, top),
                    DensityUtils.dp2px(context, right),
                    DensityUtils.dp2px(context, bottom)
                )
            }
        }
        routeOverlay = overlay
    }


    override fun clearRoute() {
        routeOverlay?.removeFromMap()
    }


}
