/*
 * Draws a ride route result on an AMap map through a RideRouteOverlay, and keeps that overlay so
 * later calls can take it off the map. drawRoute replaces any earlier overlay and copies the style
 * and the start and end icons onto the new one before addToMap builds it. It can then fit the
 * camera using padding given in dp.
 */
package com.cytavel.fmap.amap.api.router.routers.ride

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.services.route.RideRouteResult
import com.cytavel.fmap.amap.api.router.item.MopedMapRouterItem
import com.cytavel.fmap.amap.api.router.routers.base.operate.entity.RouteStyleParams
import com.cytavel.fmap.amap.api.router.routers.base.search.entity.RouteSearchPoint
import com.cytavel.fmap.amap.api.router.util.toLatLonPoint
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.mapbundle.cover.data.PositionData
import com.cytavel.publicbundle.util.DensityUtils

internal class RideRouteOperate(
    context: Context, aMap: AMap,
    var routeStyleParams: RouteStyleParams?,
    val startPoint: RouteSearchPoint, val endPoint: RouteSearchPoint,
    var padding: List<Int?>?=null, var isAutoZoom: Boolean, var zoomList: List<MopedMapPointBean>?
) : MopedMapRouterItem<RideRouteResult>(context, aMap) {

    /**
     * Holds the overlay from the latest drawRoute call and is null until the first draw;
     * clearRoute and removeFromMap take it off the map but keep the reference.
     */
    private var routeOverlay: RideRouteOverlay? = null

    override fun drawRoute(result: RideRouteResult) {

        // Only the first path of the result is drawn.
        val path = result.paths[0]
        //添加路线
        routeOverlay?.removeFromMap()
        // The previous overlay was just removed, so a redraw does not stack lines and markers.
        routeOverlay = RideRouteOverlay(
            context, aMap, path,
            startPoint.toLatLonPoint(),
            endPoint.toLatLonPoint(),
            zoomList
        ).apply {
            // Style and icons are set before addToMap, because addToMap reads the style when it
            // builds the line and it adds the start and end markers.
            routeStyleParams = this@RideRouteOperate.routeStyleParams
            setShowStartMarker(this@RideRouteOperate.startPoint.isShowIcon)
            startIcon = this@RideRouteOperate.startPoint.icon
            endIcon = this@RideRouteOperate.endPoint.icon
            addToMap()
            if (isAutoZoom) {
                // custom padding only applies when all four sides are given
                val sides = padding?.takeIf { it.size == 4 }
                // A list of any size other than four uses 20 dp on every side, and a null entry
                // only resets its own side: [10, null, 30, 40] gives top 10, right 20, bottom 30,
                // left 40, each then converted to pixels.
                var topPadding = sides?.get(0) ?: 20
                var rightPadding = sides?.get(1) ?: 20
                var bottomPadding = sides?.get(2) ?: 20
                var leftPadding = sides?.get(3) ?: 20
                zoomToSpan(
                    DensityUtils.dpToPx(context, topPadding),
                    DensityUtils.dpToPx(context, rightPadding),
                    DensityUtils.dpToPx(context, bottomPadding),
                    DensityUtils.dpToPx(context, leftPadding)
                )
            }
            // Runs after addToMap, and the ?. skips it when no start marker exists yet.
            startMarker?.isClickable = false
        }
    }


    override fun clearRoute() {
        routeOverlay?.removeFromMap()
    }

    override fun removeFromMap(): Boolean {
        routeOverlay?.removeFromMap()
        return true
    }

    override fun updateCover(callback: IHBMapApiCallback?) {
    }

    override fun isVisible(): Boolean {
        return true
    }

    /**
     * 设置位置
     */
    override fun setPosition(positionData: Array<PositionData>) {
    }
}
