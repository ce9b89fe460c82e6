/*
 * Builds the polyline and markers for one ride path on an AMap map. init stores the start and end
 * as LatLng. addToMap then gets styled PolylineOptions from getPolylineOptions and fills them with
 * the start, each step's points and the end. It then adds a station marker per step, start and end
 * markers, and the line. Style comes from routeStyleParams when set and from OverlayStyleManager
 * otherwise, and zoomList can set the camera bounds.
 */
package com.cytavel.fmap.amap.api.router.routers.ride

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.RidePath
import com.amap.api.services.route.RideStep
import com.cytavel.fmap.amap.api.router.routers.base.overlay.OverlayStyleManager
import com.cytavel.fmap.amap.api.router.routers.base.overlay.RouteOverlay
import com.cytavel.fmap.amap.api.router.util.AMapServicesUtil
import com.cytavel.fmap.amap.common.MopedMapIconManager
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean

/**
 * 骑行路径规划详情
 */
open class RideRouteOverlay(
    context: Context, aMap: AMap, path: RidePath,
    start: LatLonPoint,
    end: LatLonPoint, private val zoomList: List<MopedMapPointBean>?
) :
    RouteOverlay(context, aMap) {
    /**
     * Icon for the per-step station markers, created once in getPolylineOptions before any marker
     * is added.
     */
    private var rideStationDescriptor: BitmapDescriptor? = null
    private var ridePath: RidePath = path


    /**
     * A non-empty zoomList gives bounds covering exactly its points, while a null or empty list
     * returns null.
     */
    override fun getCustomLatLngBounds(): LatLngBounds? {
        if (zoomList != null && zoomList.size > 0) {
            val b = LatLngBounds.Builder()
            zoomList.forEach {
                b.include(LatLng(it.latitude,it.longitude))
            }
            return b.build()
        } else {
            return null
        }
    }

    fun addToMap() {
        getPolylineOptions { polylineOptions ->
            try {
                val rideSteps = ridePath.steps
                //添加起点
                polylineOptions.add(startPoint)

                // Each step adds a station marker at its first polyline point and then appends all
                // its points, so the line runs start, every step in order, end.
                rideSteps.forEach {
                    val markerPosition = AMapServicesUtil.convertToLatLng(it.polyline[0])
                    addRideStationMarkers(it, markerPosition)
                    polylineOptions.addAll(AMapServicesUtil.convertArrList(it.polyline))
                }

                polylineOptions.add(endPoint)
                //添加起点终点marker
                addStartAndEndMarker()

                //添加路线
                addPolyLine(polylineOptions)
            } catch (e: Throwable) {
                // A failure partway through leaves any station markers already added on the map
                // but adds no polyline.
                e.printStackTrace()
            }
        }
    }

    init {
        // This runs after the property initializers and sets the start and end points that
        // addToMap later reads.
        setStartPoint(AMapServicesUtil.convertToLatLng(start))
        setEndPoint(AMapServicesUtil.convertToLatLng(end))
    }


    private fun getPolylineOptions(block: (options: PolylineOptions) -> Unit) {
        if (rideStationDescriptor == null) rideStationDescriptor = getWalkBitmapDescriptor()

        val polylineOptions = PolylineOptions()

        // Custom params set color and width; the texture comes from the params when isUseTexture
        // is set, otherwise from the global style if that uses a bitmap.
        routeStyleParams?.let {
            //颜色
            polylineOptions.color(it.color)
            polylineOptions.width(it.width)
            //贴图
            if (it.isUseTexture) {
                // In this branch block runs only from the icon callback, so the line is built
                // whenever the texture is delivered.
                MopedMapIconManager.getBitmapDescriptor(mContext, it.texture) { g ->
                    polylineOptions.setCustomTexture(g)
                    block.invoke(polylineOptions)
                }
            } else {
                if (OverlayStyleManager.getInstance().isRouteUseBitmap)
                    polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(OverlayStyleManager.getInstance().routeResourceId))
                block.invoke(polylineOptions)
            }
        } ?: let {
            // Without custom params, texture, color and width all come from OverlayStyleManager.
            setDefaultParams(polylineOptions)
            block.invoke(polylineOptions)
        }
    }

    private fun setDefaultParams(polygonOptions: PolylineOptions) {
        if (OverlayStyleManager.getInstance().isRouteUseBitmap)
            polygonOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(OverlayStyleManager.getInstance().routeResourceId))
        polygonOptions.color(OverlayStyleManager.getInstance().routeColor)
        polygonOptions.width(OverlayStyleManager.getInstance().routeWidth)
    }

    /**
     * 添加踩点Marker
     * @param position LatLng
     * @param rideStep RideStep
     */
    private fun addRideStationMarkers(rideStep: RideStep, position: LatLng) {
        // The title pairs the step's action and road, the snippet is its instruction, visibility
        // follows nodeIconVisible, and the icon is centered on the point.
        addStationMarker(MarkerOptions().position(position).title("方向:" + rideStep.action + "\n" + "道路:" + rideStep.road)
            .snippet(rideStep.instruction).visible(nodeIconVisible)
            .anchor(0.5f, 0.5f).icon(rideStationDescriptor))
    }

}
