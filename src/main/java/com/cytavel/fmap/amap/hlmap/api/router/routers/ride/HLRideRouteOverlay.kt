/*
 * Builds the cycling route graphics: one polyline that runs from the start point through every
 * step's points to the end point, a marker at the first point of each step, and start and end
 * markers. The polyline style comes from HLRouteStyleParams when it is set, and from the shared
 * HLOverlayStyleManager otherwise. A texture loaded through HLMapIconManager means the drawing
 * happens inside that manager's callback. customLatLngBounds gives the camera bounds when zoomList
 * has points.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.ride

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.RidePath
import com.amap.api.services.route.RideStep
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.overlay.HLOverlayStyleManager
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.overlay.HLRouteOverlay
import com.cytavel.fmap.amap.hlmap.api.router.util.HLFMapServicesUtil
import com.cytavel.fmap.amap.hlmap.common.HLMapIconManager
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean
import com.cytavel.map.maps.HLMap
import com.cytavel.map.maps.model.BitmapDescriptor
import com.cytavel.map.maps.model.BitmapDescriptorFactory
import com.cytavel.map.maps.model.LatLng
import com.cytavel.map.maps.model.LatLngBounds
import com.cytavel.map.maps.model.MarkerOptions
import com.cytavel.map.maps.model.PolylineOptions

open class HLRideRouteOverlay(
    context: Context,
    hlMap: HLMap,
    path: RidePath, start: LatLonPoint,
    end: LatLonPoint,
    private val zoomList: List<MopedMapPointBean>?
) : HLRouteOverlay(context, hlMap)  {
    /**
     * The path given to the constructor; addToMap reads its steps.
     */
    private var ridePath: RidePath
    private var rideStationDescriptor: BitmapDescriptor? = null

    init {
        ridePath = path
        startPoint = HLFMapServicesUtil.convertToLatLng(start)
        endPoint = HLFMapServicesUtil.convertToLatLng(end)
    }

    fun addToMap() {
        // Everything that is drawn happens inside this callback, so with a loaded texture the
        // markers and polyline appear only once the callback runs.
        getPolylineOptions {
            try {
                val paths = ridePath.steps
                // 添加路线点的polyline
                it.add(startPoint)
                var i = 0
                // The loop runs paths.size times, and i walks the steps forward from index 0, so
                // they are added in route order.
                for (size in paths.size - 1 downTo 0) {
                    val ridePath = paths[i]
                    val latLng =
                        HLFMapServicesUtil.convertToLatLng(ridePath.polyline[0])
                    addRideStationMarkers(ridePath, latLng)
                    it.addAll(
                        HLFMapServicesUtil.convertArrList(
                            ridePath.polyline
                        )
                    )
                    i++
                }
                it.add(endPoint)
                // The start and end markers are added before the polyline.
                addStartAndEndMarker()
                addPolyLine(it)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds bounds that cover every point in zoomList; it returns null when zoomList is null or
     * empty.
     */
    override val customLatLngBounds: LatLngBounds? get() {
        if (zoomList != null && zoomList!!.size > 0) {
            val builder: LatLngBounds.Builder = LatLngBounds.Builder()
            for (mapPointBean in zoomList!!) {
                builder.include(LatLng(mapPointBean.latitude, mapPointBean.longitude))
            }
            return builder.build()
        }
        return null
    }

    private fun getPolylineOptions(callback: (polylineOptions: PolylineOptions) -> Unit) {
        // The step icon is loaded once and kept; it must be set before the markers are built,
        // because addRideStationMarkers dereferences it with !!.
        if (rideStationDescriptor == null) {
            rideStationDescriptor = this.getWalkBitmapDescriptor()
        }
        var polylineOptions = PolylineOptions()
        if (HLRouteStyleParams != null) {
            polylineOptions.color(HLRouteStyleParams!!.color)
            polylineOptions.width(HLRouteStyleParams!!.width)
            if (HLRouteStyleParams?.isUseTexture == true) {
                // The texture is loaded by name from the style params, and the callback is only
                // reached from the icon manager's result handler.
                HLMapIconManager.getBitmapDescriptor(
                    mContext,
                    HLRouteStyleParams!!.texture
                ) {
                    polylineOptions.customTexture = it
                    callback(polylineOptions)
                }
            } else {
                // Without a texture in the params, the global bitmap setting can still put a
                // resource texture over the colour and width from the params.
                if (HLOverlayStyleManager.getInstance().isRouteUseBitmap) {
                    // 设置polyline的纹理图片
                    polylineOptions.customTexture = BitmapDescriptorFactory
                        .fromResource(HLOverlayStyleManager.getInstance().routeResourceId)
                }
                callback(polylineOptions)
            }
        } else {
            setDefaultParams(polylineOptions)
            callback(polylineOptions)
        }
    }

    private fun setDefaultParams(polygonOptions: PolylineOptions) {
        // The default texture is used only when the manager enables bitmaps, while the colour and
        // width from the manager are always applied.
        if (HLOverlayStyleManager.getInstance().isRouteUseBitmap()) {
            polygonOptions.customTexture =
                BitmapDescriptorFactory.fromResource(
                    HLOverlayStyleManager.getInstance().getRouteResourceId()
                )
        }
        polygonOptions.color(HLOverlayStyleManager.getInstance().getRouteColor())
        polygonOptions.width(HLOverlayStyleManager.getInstance().getRouteWidth())
    }

    /**
     * 添加骑行路径规划中每一步的标记点。
     *
     * @param rideStep 骑行的某一步的导航信息
     */
    private fun addRideStationMarkers(rideStep: RideStep, position: LatLng) {
        // The title joins the step's action and road on two lines, the snippet holds the
        // instruction, and the icon is centred on the point and shown only when nodeIconVisible is
        // set.
        addStationMarker(
            MarkerOptions()
                .position(position)
                .title(
                    "方向:" + rideStep.action
                            + "\n道路:" + rideStep.road
                )
                .snippet(rideStep.instruction).visible(nodeIconVisible).anchor(0.5f, 0.5f)
                .icon(rideStationDescriptor!!)
        )
    }
}
