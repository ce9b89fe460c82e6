/*
 * Draws one AMap walking path on an HLMap as a single polyline, with a marker at the first vertex
 * of each step plus start and end markers. addToMap first asks getPolylineOptions for styled
 * options, and that call also loads the step icon. The line is then filled and added inside the
 * returned callback. Line style comes from HLRouteStyleParams when set, otherwise from setView.
 * customLatLngBounds gives the camera a box built from the optional zoom list rather than from the
 * route.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.walk

import android.content.Context

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.WalkPath
import com.amap.api.services.route.WalkStep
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

/**
 * 步行导航路线覆盖物类
 * Walk navigation route overlay class.
 *
 */
open class HLWalkRouteOverlay : HLRouteOverlay {
    private val walkPath: WalkPath
    /**
     * Loaded lazily by getPolylineOptions; addWalkStationMarkers dereferences it with !!, so step
     * markers can only be added after that call.
     */
    private var walkStationDescriptor: BitmapDescriptor? = null

    private val zIndex: Float

    /**
     * 路线范围集合
     */
    private val zoomList: List<MopedMapPointBean>?

    constructor(
        mContext: Context,
        hlMap: HLMap,
        walkPath: WalkPath, start: LatLonPoint, end: LatLonPoint, zIndex: Float, zoomList: List<MopedMapPointBean>?
    ) : super(mContext, hlMap) {
        this.walkPath = walkPath
        startPoint = HLFMapServicesUtil.convertToLatLng(start)
        endPoint = HLFMapServicesUtil.convertToLatLng(end)
        this.zIndex = zIndex
        this.zoomList = zoomList
    }

    /**
     * 向地图添加步行导航路线 Add walking navigation routes to the map.
     */
    fun addToMap() {
        // All drawing runs in this callback, which only fires once any texture the style needs has
        // been obtained.
        getPolylineOptions { mPolylineOptions ->
            try {
                val walkPaths = walkPath.steps
                // The line runs from the start point through every vertex of every step in order
                // to the end point, so gaps between the search endpoints and the path are closed
                // by straight segments.
                mPolylineOptions.add(startPoint)
                val bounds = LatLngBounds.Builder()
                for (i in walkPaths.indices) {
                    val walkPath = walkPaths[i]
                    val walkPolyline = walkPath
                        .polyline
                    // This local shadows the route start and holds the step's first vertex, where
                    // its marker goes. An empty step polyline throws here. The catch then ends
                    // drawing, so no polyline is added, but earlier step markers stay.
                    val startPoint = HLFMapServicesUtil.convertToLatLng(walkPolyline[0])
                    addWalkStationMarkers(walkPath, startPoint)
                    mPolylineOptions.addAll(
                        HLFMapServicesUtil.convertArrList(walkPath
                            .polyline))
                    bounds.include(startPoint)
                }
                mPolylineOptions.add(endPoint)
                addStartAndEndMarker()
                val zIndex = zIndex
                // Start and end markers share the polyline's zIndex so all three stack at one
                // level.
                startMarker?.setZIndex(zIndex)
                endMarker?.setZIndex(zIndex)
                mPolylineOptions.zIndex(zIndex)
                addPolyLine(mPolylineOptions)
            } catch (t: Throwable) {
                // Errors are only printed, and the caller gets no failure signal.
                t.printStackTrace()
            }
        }
    }

    /**
     * Example: zoom points (30.0, 120.0) and (30.2, 120.3) give a box with corners at those two
     * points. A null or empty list returns null.
     */
    override val customLatLngBounds: LatLngBounds?
        get() {
            zoomList?.let {
                if (it.size > 0) {
                    val bounds = LatLngBounds.Builder()
                    for (protoData in it) {
                        bounds.include(
                            LatLng(
                                protoData.latitude,
                                protoData.longitude
                            )
                        )
                    }
                    return bounds.build()
                }
            }
            return null
        }

    /**
     * These values take effect only when HLRouteStyleParams is null, because the style params
     * override them in getPolylineOptions.
     */
    fun setView(color: Int, width: Float) {
        walkColor = color
        routeWidth = width
    }

    /**
     * 添加步行的站点的标记覆盖物。 Add markup overlays for walking sites.
     *
     * @param walkStep
     * 路况信息，标记的标题取自导航的主要动作 [WalkStep.getAction] 和道路信息 [WalkStep.getRoad]，
     * 标记的说明取自导航指令 [WalkStep.getInstruction]
     *
     * @param position
     * 路况覆盖物位置
     */
    private fun addWalkStationMarkers(walkStep: WalkStep, position: LatLng) {
        // The title puts the step action and road on two lines and the snippet is the instruction.
        // Visibility follows nodeIconVisible.
        val markerOption = MarkerOptions()
            .position(position)
            .title(
                "方向:" + walkStep.getAction() + "\n" + "道路:" + walkStep.getRoad()
            )
            .snippet(walkStep.getInstruction()).visible(nodeIconVisible)
            .anchor(0.5f, 0.5f).icon(
                walkStationDescriptor!!
            )
        addStationMarker(markerOption)
    }

    private fun getPolylineOptions(callback: (PolylineOptions) -> Unit) {
        if (walkStationDescriptor == null) {
            walkStationDescriptor = getWalkBitmapDescriptor()
        }
        val polylineOptions = PolylineOptions()
        // When style params are set they provide color and width. With isUseTexture, the callback
        // runs only from the icon manager's result, and the return stops it from running a second
        // time below.
        if (HLRouteStyleParams != null) {
            polylineOptions.color(requireNotNull(HLRouteStyleParams).color)
            polylineOptions.width(requireNotNull(HLRouteStyleParams).width)
            if (HLRouteStyleParams != null && HLRouteStyleParams?.isUseTexture == true) {
                HLMapIconManager.getBitmapDescriptor(
                    mContext,
                    requireNotNull(HLRouteStyleParams).texture
                ) {
                    polylineOptions.setCustomTexture(it)
                    callback(polylineOptions)
                }
                return
            }
        } else {
            polylineOptions.color(walkColor)
            polylineOptions.width(routeWidth)
        }
        val bitmapDescriptor =
            BitmapDescriptorFactory.fromResource(HLOverlayStyleManager.getInstance().getRouteResourceId())
        // Without a texture from the style params, the style manager's route resource is applied
        // only when it says to use a bitmap.
        if (HLOverlayStyleManager.getInstance().isRouteUseBitmap()) {
            polylineOptions.setCustomTexture(bitmapDescriptor)
        }
        callback(polylineOptions)
    }
}
