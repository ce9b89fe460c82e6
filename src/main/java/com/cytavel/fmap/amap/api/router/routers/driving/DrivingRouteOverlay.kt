/*
 * init converts start and end to map coordinates before any draw call, because addToMap and the
 * bounds code read startPoint and endPoint. addToMap builds one PolylineOptions, requests the
 * endpoint markers, then adds the line. A failure anywhere is caught and printed, so a bad path
 * may leave nothing or only the markers drawn.
 */
package com.cytavel.fmap.amap.api.router.routers.driving

import android.content.Context
import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath
import com.cytavel.fmap.amap.api.router.routers.base.overlay.RouteOverlay
import com.cytavel.fmap.amap.api.router.util.AMapServicesUtil
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean

/**
 * Draws one driving path as a single line from the start point through every step's points to the
 * end point, in the route style when one is set and in the drive green otherwise.
 */
internal class DrivingRouteOverlay(
    context: Context,
    aMap: AMap,
    private val drivePath: DrivePath,
    start: LatLonPoint,
    end: LatLonPoint,
    private val zoomList: List<MopedMapPointBean>?,
    private val throughPointList: List<LatLonPoint>?
) : RouteOverlay(context, aMap) {

    init {
        startPoint = AMapServicesUtil.convertToLatLng(start)
        endPoint = AMapServicesUtil.convertToLatLng(end)
    }

    fun addToMap() {
        try {
            val options = PolylineOptions()
            val style = routeStyleParams
            // The style's color and width are used only when set. Otherwise the line is green
            // #08BB5C with the inherited routeWidth, 40 unless changed.
            options.color(style?.color ?: Color.parseColor("#08BB5C")).width(style?.width ?: routeWidth)
            options.add(startPoint)
            // Each step's points are appended in order, so the line runs start, then step 1's
            // points, then step 2's, and so on, then end.
            for (step in drivePath.steps) {
                options.addAll(AMapServicesUtil.convertArrList(step.polyline))
            }
            options.add(endPoint)
            // Markers are requested before the line is added, but markers with remote icons can
            // still appear after it.
            addStartAndEndMarker()
            addPolyLine(options)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * A non-empty zoomList gives the bounds; otherwise the base class uses the route's own.
     */
    override fun getCustomLatLngBounds(): LatLngBounds? {
        if (zoomList.isNullOrEmpty()) {
            return null
        }
        val builder = LatLngBounds.Builder()
        // Example: points (30,120) and (31,121) make those the bounds' corners, whatever area the
        // route itself covers.
        zoomList.forEach { builder.include(LatLng(it.latitude, it.longitude)) }
        return builder.build()
    }
}
