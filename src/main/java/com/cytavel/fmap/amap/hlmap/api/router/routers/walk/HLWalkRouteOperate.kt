/*
 * Draws a walking route on an HLMap from a WalkRouteResult, keeping at most one
 * HLWalkRouteOverlay, which each drawRoute call replaces. The style, the start marker flag and the
 * start and end icons are copied onto the overlay before addToMap. When isAutoZoom is set, the
 * camera is then fitted to the route with padding converted from dp to pixels. clearRoute and
 * removeFromMap both remove the overlay, while setPosition and updateCover do nothing.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.walk

import android.content.Context

import com.amap.api.services.route.WalkRouteResult
import com.cytavel.fmap.amap.hlmap.api.router.item.HLFMapRouterItem
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate.entity.HLRouteStyleParams
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLRouteSearchPoint
import com.cytavel.fmap.amap.hlmap.api.router.util.toLatLonPoint
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.map.maps.HLMap
import com.cytavel.mapbundle.cover.data.PositionData
import com.cytavel.publicbundle.util.DensityUtils

class HLWalkRouteOperate(context: Context,
                         hlMap: HLMap,
                         var HLRouteStyleParams: HLRouteStyleParams?,
                         val startPoint: HLRouteSearchPoint,
                         val endPoint: HLRouteSearchPoint, var padding: List<Int>? = null, var isAutoZoom : Boolean,
                         var zoomList : MutableList<MopedMapPointBean>?, var zIndex: Float) : HLFMapRouterItem<WalkRouteResult>(context, hlMap) {
    private var routeOverlay: HLWalkRouteOverlay? = null

    //绘制路线
    override fun drawRoute(result: WalkRouteResult) {
        // Removes the previous overlay first so repeated draws do not stack routes on the map.
        routeOverlay?.removeFromMap()
        // Only the first path is drawn, so result.paths must not be empty.
        routeOverlay = HLWalkRouteOverlay(context, hlMap, result.paths[0], startPoint.toLatLonPoint(), endPoint.toLatLonPoint(), zIndex, zoomList).apply {
            HLRouteStyleParams = this@HLWalkRouteOperate.HLRouteStyleParams
            isShowStartMarker = startPoint.isShowIcon
            startIcon = startPoint.icon
            endIcon = endPoint.icon
            addToMap()
            if(isAutoZoom) {
                var l = 20
                var r = 20
                var t = 20
                var b = 20
                // Padding is read as left, right, top, bottom. A list without exactly four items
                // leaves 20 dp on every side, so listOf(10, 10) changes nothing.
                if (padding != null && padding?.size == 4) {
                    l = padding?.get(0) ?: 20
                    r = padding?.get(1) ?: 20
                    t = padding?.get(2) ?: 20
                    b = padding?.get(3) ?: 20
                }
                // Converts the dp values to pixels for zoomToSpan.
                zoomToSpan(DensityUtils.dp2px(context, l), DensityUtils.dp2px(context, r), DensityUtils.dp2px(context, t), DensityUtils.dp2px(context, b))
            }
        }
    }

    override fun clearRoute() {
        routeOverlay?.removeFromMap()
    }

    /**
     * Returns true even when no overlay was ever drawn.
     */
    override fun removeFromMap(): Boolean {
        routeOverlay?.removeFromMap()
        return true
    }

    override fun setPosition(positionData: Array<PositionData?>) {}

    override fun updateCover(callback: IHBMapApiCallback) {}

    override fun isVisible() = true
}
