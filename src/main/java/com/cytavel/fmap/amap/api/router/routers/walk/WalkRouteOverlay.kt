/*
 * Draws a walking route from a WalkPath onto an AMap map as one polyline, with a marker at each
 * step plus start and end markers. The constructor turns the services start and end points into
 * map LatLng values held by the base overlay. addToMap gets styled options from getPolylineOptions
 * and builds and adds the line inside that callback. setView only stores colour and width, so it
 * must run before addToMap to matter when routeStyleParams is null.
 */
package com.cytavel.fmap.amap.api.router.routers.walk

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.WalkPath
import com.amap.api.services.route.WalkStep
import com.cytavel.fmap.amap.api.router.routers.base.overlay.OverlayStyleManager
import com.cytavel.fmap.amap.api.router.routers.base.overlay.RouteOverlay
import com.cytavel.fmap.amap.api.router.util.AMapServicesUtil
import com.cytavel.fmap.amap.common.MopedMapIconManager
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean

class WalkRouteOverlay(
    mContext: Context,
    aMap: AMap,
    private val walkPath: WalkPath,
    start: LatLonPoint,
    end: LatLonPoint,
    private val zIndex: Float,
    private val zoomList: List<MopedMapPointBean>?
) : RouteOverlay(mContext, aMap) {
    /**
     * Icon for the step markers, set from walkBitmapDescriptor the first time getPolylineOptions
     * runs, which is before any step marker is built.
     */
    private var walkStationDescriptor: BitmapDescriptor? = null

    init {
        setStartPoint(AMapServicesUtil.convertToLatLng(start))
        setEndPoint(AMapServicesUtil.convertToLatLng(end))
    }

    fun addToMap() {
        // All drawing happens inside this callback; on the texture path it runs only once
        // MopedMapIconManager delivers the texture.
        getPolylineOptions { mPolylineOptions ->
            try {
                val stepsArrList: List<WalkStep> = walkPath.getSteps()
                // Point order is the start point, then each step's polyline in turn, then the end
                // point, so the line reaches the requested endpoints even where the steps begin or
                // end elsewhere.
                mPolylineOptions.add(startPoint)
                val builder = LatLngBounds.Builder()
                for (walkStep in stepsArrList) {
                    // A step with an empty polyline makes get(0) throw; the catch below swallows
                    // it, and no polyline is added.
                    val walkLatLng: LatLng =
                        AMapServicesUtil.convertToLatLng(walkStep.getPolyline().get(0))
                    addWalkStationMarkers(walkStep, walkLatLng)
                    mPolylineOptions.addAll(AMapServicesUtil.convertArrList(walkStep.getPolyline()))
                    builder.include(walkLatLng)
                }
                mPolylineOptions.add(endPoint)
                addStartAndEndMarker()
                // Set after addStartAndEndMarker so the markers it creates share the route's
                // z-index; ?. skips a null marker.
                startMarker?.setZIndex(zIndex)
                endMarker?.setZIndex(zIndex)
                mPolylineOptions.zIndex(zIndex)
                addPolyLine(mPolylineOptions)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    override fun getCustomLatLngBounds(): LatLngBounds? {
        // The bounds cover every zoomList point, e.g. (30.0,120.0) and (30.1,120.2) give latitudes
        // 30.0–30.1 and longitudes 120.0–120.2; a null or empty list returns null.
        if (zoomList != null && zoomList.size > 0) {
            val builder = LatLngBounds.Builder()
            for (latLng in zoomList) {
                builder.include(LatLng(latLng.latitude, latLng.longitude))
            }
            return builder.build()
        }
        return null
    }

    fun setView(mWalkColor: Int, mWidth: Float) {
        setWalkColor(mWalkColor)
        setRouteWidth(mWidth)
    }

    /**
     * 添加每段步行路段的节点标记.
     */
    private fun addWalkStationMarkers(walkStep: WalkStep, position: LatLng) {
        addStationMarker(
            MarkerOptions()
                .position(position)
                .title(
                    "方向:" + walkStep.getAction()
                            + "\n道路:" + walkStep.getRoad()
                )
                .snippet(walkStep.getInstruction())
                .visible(nodeIconVisible)
                .anchor(0.5f, 0.5f)
                .icon(walkStationDescriptor)
        )
    }

    /**
     * With a textured routeStyleParams, the callback runs from MopedMapIconManager's callback.
     * Otherwise the colour and width come from routeStyleParams or from walkColor and routeWidth,
     * the OverlayStyleManager resource becomes the texture only when isRouteUseBitmap is true, and
     * the callback runs before this method returns.
     */
    private fun getPolylineOptions(callback: (PolylineOptions) -> Unit) {
        if (walkStationDescriptor == null) {
            walkStationDescriptor = walkBitmapDescriptor
        }
        val options = PolylineOptions()
        if (routeStyleParams != null) {
            options.color(routeStyleParams!!.color)
            options.width(routeStyleParams!!.width)
            if (routeStyleParams?.isUseTexture == true) {
                MopedMapIconManager.getBitmapDescriptor(
                    mContext,
                    routeStyleParams!!.texture
                ) { descriptor ->
                    options.setCustomTexture(descriptor)
                    callback.invoke(options)
                }
            } else {
                val descriptor: BitmapDescriptor =
                    BitmapDescriptorFactory.fromResource(OverlayStyleManager.getInstance().routeResourceId)
                if (OverlayStyleManager.getInstance().isRouteUseBitmap) {
                    options.setCustomTexture(descriptor)
                }
                callback.invoke(options)
            }
        } else {
            options.color(walkColor)
            options.width(routeWidth)
            val descriptor: BitmapDescriptor =
                BitmapDescriptorFactory.fromResource(OverlayStyleManager.getInstance().routeResourceId)
            if (OverlayStyleManager.getInstance().isRouteUseBitmap) {
                options.setCustomTexture(descriptor)
            }
            callback.invoke(options)
        }
    }
}
