/*
 * Draws a cycling route result on the map and can zoom the camera to fit it. drawRoute replaces
 * any earlier HLRideRouteOverlay with a new one built from the first path of the result, copies
 * the style and start and end icon settings onto it, and then adds it to the map. When isAutoZoom
 * is set, the padding is turned into pixels before zoomToSpan is called. clearRoute and
 * removeFromMap both work only through the overlay held in routeOverlay.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.ride

import android.content.Context
import com.amap.api.services.route.RideRouteResult
import com.cytavel.fmap.amap.hlmap.api.router.item.HLFMapRouterItem
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate.entity.HLRouteStyleParams
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLRouteSearchPoint
import com.cytavel.fmap.amap.hlmap.api.router.util.toLatLonPoint
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.map.maps.HLMap
import com.cytavel.mapbundle.cover.data.PositionData
import com.cytavel.publicbundle.util.DensityUtils

class HLRideRouteOperate(context: Context,
                         hlMap: HLMap,
                         params: HLRouteStyleParams?,
                         val startPoint: HLRouteSearchPoint,
                         val endPoint: HLRouteSearchPoint,
                         var padding: List<Int>? = null,
                         var isAutoZoom: Boolean,
                         var zoomList: List<MopedMapPointBean>?
): HLFMapRouterItem<RideRouteResult>(context, hlMap) {

    /**
     * Holds the overlay from the last drawRoute call, so that a later draw or clear can remove it;
     * it stays null until the first draw.
     */
    private var routeOverlay : HLRideRouteOverlay? = null
    var hLRouteStyleParams : HLRouteStyleParams? = null;

    init {
        hLRouteStyleParams = params
    }

    override fun setPosition(positionData: Array<out PositionData>) {

    }

    override fun updateCover(callback: IHBMapApiCallback?) {

    }

    override fun drawRoute(result: RideRouteResult) {
        // The old overlay is removed before the field is replaced; without this step its polyline
        // and markers would stay on the map with no way to reach them.
        routeOverlay?.removeFromMap()
        // Only paths[0] is drawn, so the result must hold at least one path.
        routeOverlay = HLRideRouteOverlay(context, hlMap, result.paths[0], startPoint.toLatLonPoint(), endPoint.toLatLonPoint(), zoomList)
        routeOverlay?.HLRouteStyleParams = hLRouteStyleParams
        routeOverlay?.isShowStartMarker = startPoint.isShowIcon
        routeOverlay?.startIcon = startPoint.icon
        routeOverlay?.endIcon = endPoint.icon
        routeOverlay?.addToMap()
        if (isAutoZoom) {
            // Custom padding is only used when all four sides are given
            val validPadding = if (padding?.size == 4) padding else null
            var newPadding = ArrayList<Int>()
            // Any padding list that does not have four items falls back to 20 on every side; for
            // example, [10, 30] gives [20, 20, 20, 20], and [5, 6, 7, 8] is used as it is.
            newPadding.add(validPadding?.get(0) ?: 20)
            newPadding.add(validPadding?.get(1) ?: 20)
            newPadding.add(validPadding?.get(2) ?: 20)
            newPadding.add(validPadding?.get(3) ?: 20)
            // The padding values are in dp and are turned into pixels for the current screen
            // density before the camera is fitted.
            routeOverlay?.zoomToSpan(
                DensityUtils.dp2px(
                    context,
                    newPadding[0]
                ),
                DensityUtils.dp2px(
                    context,
                    newPadding[1]
                ),
                DensityUtils.dp2px(
                    context,
                    newPadding[2]
                ),
                DensityUtils.dp2px(
                    context,
                    newPadding[3]
                )
            )
        }

        // This runs after addToMap, because the start marker is only created while the overlay is
        // being added.
        routeOverlay?.startMarker?.isClickable = false
    }

    override fun clearRoute() {
        routeOverlay?.removeFromMap()
    }

    override fun removeFromMap(): Boolean {
        routeOverlay?.removeFromMap()
        // Returns true whether or not an overlay was ever drawn.
        return true
    }

    override fun isVisible(): Boolean {
        return true
    }
}
