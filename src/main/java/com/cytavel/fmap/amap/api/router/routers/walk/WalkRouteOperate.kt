/*
 * Draws a walking route on an AMap map using a WalkRouteOverlay built from the configured points,
 * style, z-index and zoom points. Only one overlay is held at a time: drawRoute replaces it, and
 * clearRoute and removeFromMap remove it. When auto zoom is on, drawRoute also fits the camera to
 * the route with margins given in dp. updateCover and setPosition do nothing, and isVisible always
 * returns true.
 */
package com.cytavel.fmap.amap.api.router.routers.walk

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.services.route.WalkPath
import com.amap.api.services.route.WalkRouteResult
import com.cytavel.fmap.amap.api.router.item.MopedMapRouterItem
import com.cytavel.fmap.amap.api.router.routers.base.operate.entity.RouteStyleParams
import com.cytavel.fmap.amap.api.router.routers.base.search.entity.RouteSearchPoint
import com.cytavel.fmap.amap.api.router.util.toLatLonPoint
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.mapbundle.cover.data.PositionData
import com.cytavel.publicbundle.util.DensityUtils

internal class WalkRouteOperate(
        context: Context,
        aMap: AMap,
        var routeStyleParams: RouteStyleParams?,
        val startPoint: RouteSearchPoint,
        val endPoint: RouteSearchPoint,
        var padding: List<Int?>? = null,
        var isAutoZoom: Boolean,
        var zoomList: List<MopedMapPointBean>?,
        var zIndex: Float
) : MopedMapRouterItem<WalkRouteResult>(context, aMap) {

    /**
     * The overlay currently on the map. It stays null until the first drawRoute call.
     */
    private var routeOverlay: WalkRouteOverlay? = null

    override fun drawRoute(result: WalkRouteResult) {
        // The previous overlay is removed before the new one is kept, so clearRoute and
        // removeFromMap clear the route on the map. Casts the first path to WalkPath and throws on
        // an empty path list.
        routeOverlay?.removeFromMap()
        routeOverlay = WalkRouteOverlay(
                context,
                aMap,
                result.paths[0] as WalkPath,
                startPoint.toLatLonPoint(),
                endPoint.toLatLonPoint(),
                zIndex,
                zoomList
        ).apply {
            setRouteStyleParams(this@WalkRouteOperate.routeStyleParams)
            setShowStartMarker(this@WalkRouteOperate.startPoint.isShowIcon)
            setStartIcon(this@WalkRouteOperate.startPoint.icon)
            setEndIcon(this@WalkRouteOperate.endPoint.icon)
            addToMap()
            // Margins default to 20 dp each and are read from padding only when it has exactly
            // four entries, in the order left, top, right, bottom.
            if (this@WalkRouteOperate.isAutoZoom) {
                var marginLeft = 20
                var marginTop = 20
                var marginRight = 20
                var marginBottom = 20
                this@WalkRouteOperate.padding?.let {
                    if (it.size == 4) {
                        // A null entry falls back to 20, so padding [10, null, 30, 40] gives
                        // margins 10, 20, 30 and 40 dp, while a three-entry list leaves all four
                        // margins at 20.
                        marginLeft = it[0] ?: 20
                        marginTop = it[1] ?: 20
                        marginRight = it[2] ?: 20
                        marginBottom = it[3] ?: 20
                    }
                }
                // The dp margins are converted to pixels before zooming to the route's span.
                zoomToSpan(
                        DensityUtils.dp2px(context, marginLeft),
                        DensityUtils.dp2px(context, marginTop),
                        DensityUtils.dp2px(context, marginRight),
                        DensityUtils.dp2px(context, marginBottom))
            }
        }
    }

    override fun clearRoute() {
        routeOverlay?.removeFromMap()
    }

    override fun updateCover(callback: IHBMapApiCallback) {
    }

    override fun setPosition(positionData: Array<out PositionData>) {
    }

    override fun removeFromMap(): Boolean {
        routeOverlay?.removeFromMap()
        // Returns true whether or not an overlay existed.
        return true
    }

    override fun isVisible(): Boolean {
        return true
    }
}
