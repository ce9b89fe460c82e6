/*
 * Draws a searched driving route on the map and keeps the drawn overlay so it can be replaced or
 * cleared. drawRoute builds an HLDrivingRouteOverlay from the result's first path, the endpoints'
 * coordinates and icons, and the style params. It adds the overlay to the map and can then zoom to
 * it with padding. clearRoute removes whatever drawRoute last added.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.driving

import android.content.Context

import com.amap.api.services.route.DriveRouteResult
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate.IHLRouteOperate
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate.entity.HLRouteStyleParams
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLRouteSearchPoint
import com.cytavel.fmap.amap.hlmap.api.router.util.toLatLonPoint
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean
import com.cytavel.map.maps.HLMap
import com.cytavel.publicbundle.util.DensityUtils

class HLDrivingRouteOperate(
    val context: Context,
    val hlMap: HLMap,
    var HLRouteStyleParams: HLRouteStyleParams? = null,
    val startPoint: HLRouteSearchPoint,
    val endPoint: HLRouteSearchPoint,
    var padding: List<Int>? = null,
        /**
         * 是否缩放中心点
         */
       var  isAutoZoom:Boolean,
       var zoomList: List<MopedMapPointBean>?,

    ) : IHLRouteOperate<DriveRouteResult> {

    /**
     * Holds the overlay from the latest drawRoute so that clearRoute can remove it. It is
     * removed from the map and replaced when drawRoute runs again.
     */
    private var routeOverlay: HLDrivingRouteOverlay? = null
    override fun drawRoute(result: DriveRouteResult) {

        // Only the first path is drawn, and the result needs at least one path;
        // HLDrivingRouteSearch checks this before it calls drawRoute.
        val driveRouteResult = result.paths[0]
        val startLatLonPoint = startPoint.toLatLonPoint()
        val endLatLonPoint = endPoint.toLatLonPoint()
        // The previous overlay is removed first, so repeated searches replace the line instead of
        // stacking lines.
        routeOverlay?.removeFromMap()

        val driverRouteOverlay = HLDrivingRouteOverlay(
            context,
            hlMap,
            driveRouteResult,
            startLatLonPoint,
            endLatLonPoint,
            zoomList,
            null
        )
        // Style, marker visibility and icons are assigned before addToMap, so they are in place
        // when the overlay draws.
        driverRouteOverlay.HLRouteStyleParams = HLRouteStyleParams
        driverRouteOverlay.isShowStartMarker = startPoint.isShowIcon
        driverRouteOverlay.startIcon = startPoint.icon
        driverRouteOverlay.endIcon = endPoint.icon
        driverRouteOverlay.addToMap()
        val list = padding
        // Zooming runs only when isAutoZoom is set and padding holds exactly four dp values in
        // left, top, right, bottom order. Each value is converted to pixels; a null or three-item
        // list skips the zoom.
        if (isAutoZoom && list?.size == 4) {
            val l = list.get(0) ?: 20
            val t = list.get(1) ?: 20
            val r = list.get(2) ?: 20
            val b = list.get(3) ?: 20
            driverRouteOverlay.zoomToSpan(
                DensityUtils.dp2px(context, l),
                DensityUtils.dp2px(context,t),
                DensityUtils.dp2px(context,r),
                DensityUtils.dp2px(context,b)
            )
        }
        // Stored so that clearRoute, or the next drawRoute, can remove this overlay.
        this.routeOverlay = driverRouteOverlay
    }

    override fun clearRoute() {
        // The reference is kept after removal, so a later drawRoute calls removeFromMap on it
        // again before it draws.
        routeOverlay?.removeFromMap()
    }
}
