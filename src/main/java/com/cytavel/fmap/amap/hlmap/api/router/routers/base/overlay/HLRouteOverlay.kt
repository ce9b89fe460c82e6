/*
 * Draws a route on an HLMap and keeps track of every map object it adds: start and end markers,
 * station markers, polylines and an optional circle. Callers set startPoint and endPoint, add
 * lines and stations through the protected helpers, then call addStartAndEndMarker. removeFromMap
 * takes all of it down again. The markerGeneration counter ties the two together: icon loads still
 * pending when the overlay is removed are dropped instead of adding markers afterwards. zoomToSpan
 * fits the camera to a bounds that subclasses may override, falling back to the start point, the
 * end point and every polyline point.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.base.overlay

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper

import com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate.entity.HLRouteStyleParams
import com.cytavel.fmap.amap.hlmap.common.HLMapIconManager
import com.cytavel.fmap.hb_fmap_amap.R
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean
import com.cytavel.map.maps.CameraUpdateFactory
import com.cytavel.map.maps.HLMap
import com.cytavel.map.maps.model.BitmapDescriptor
import com.cytavel.map.maps.model.BitmapDescriptorFactory
import com.cytavel.map.maps.model.Circle
import com.cytavel.map.maps.model.CircleOptions
import com.cytavel.map.maps.model.LatLng
import com.cytavel.map.maps.model.LatLngBounds
import com.cytavel.map.maps.model.Marker
import com.cytavel.map.maps.model.MarkerOptions
import com.cytavel.map.maps.model.Polyline
import com.cytavel.map.maps.model.PolylineOptions

import java.util.ArrayList

/**
 * 所有线路的基类
 */
open class HLRouteOverlay(protected var mContext: Context, private val hlMap: HLMap, private val mShowShadow: Boolean = false) {
    var HLRouteStyleParams :HLRouteStyleParams? = null
    private var circleOptions: CircleOptions? = null
    var startMarker: Marker? = null
    var endMarker: Marker? = null
    private var circle: Circle? = null
    /**
     * Incremented by removeFromMap. Icon callbacks compare it with the value captured in
     * addStartAndEndMarker, so a callback from before a removal adds nothing.
     */
    private var markerGeneration = 0
    /**
     * Every marker and line added through addStationMarker and addPolyLine is kept here. This lets
     * removeFromMap and setNodeIconVisibility reach them, and allPolyLines also feeds
     * defaultLatLngBounds.
     */
    private val stationMarkers: MutableList<Marker>
    private val allPolyLines: MutableList<Polyline>
    protected var startPoint: LatLng? = null
    protected var endPoint: LatLng? = null
    /**
     * 起点的icon
     */
    var startIcon: MopedMapIConBean? = null
    /**
     * 终点的icon
     */
    var endIcon: MopedMapIConBean? = null

    private var startBit: Bitmap? = null
    private var endBit: Bitmap? = null
    private var busBit: Bitmap? = null
    private var walkBit: Bitmap? = null
    private var driveBit: Bitmap? = null
    protected var nodeIconVisible = true
    protected var routeWidth = 40f
    protected  var walkColor: Int

    var isShowStartMarker = true

    init {
        // Resolved once from resources when the overlay is constructed.
        walkColor = mContext.resources.getColor(R.color.color_B)
        stationMarkers = ArrayList<Marker>()
        allPolyLines = ArrayList<Polyline>()
    }

    open fun removeFromMap() {
        // Bumped first, so icon callbacks still in flight see a changed generation and skip adding
        // their marker.
        markerGeneration++
        if (null != circle) {
            circle!!.remove()
        }
        if (startMarker != null) {
            startMarker!!.remove()
        }
        if (endMarker != null) {
            endMarker!!.remove()
        }
        for (mark in stationMarkers) {
            mark.remove()
        }
        for (line in allPolyLines) {
            line.remove()
        }
        if (startBit != null) {
            startBit!!.recycle()
        }
        startBit = null
        if (endBit != null) {
            endBit!!.recycle()
        }
        endBit = null

        if (busBit != null) {
            busBit!!.recycle()
        }
        busBit = null

        if (walkBit != null) {
            walkBit!!.recycle()
        }
        walkBit = null
        if (driveBit != null) {
            driveBit!!.recycle()
        }
        driveBit = null
    }

    /**
     * Resource ids are positive, so zero or a negative value falls back to map_target_10; for
     * example, passing 0 yields map_target_10.
     */
    private fun getDefaultBitmapDescriptor(icon: Int): BitmapDescriptor {
        return if (icon > 0) {
            BitmapDescriptorFactory.fromResource(icon)
        } else BitmapDescriptorFactory.fromResource(R.drawable.map_target_10)
    }

    protected fun getWalkBitmapDescriptor(): BitmapDescriptor {
        return BitmapDescriptorFactory.fromResource(R.drawable.route_none)
    }

    protected fun addStartAndEndMarker() {
        // Captured here and checked inside each icon callback, because those callbacks may run
        // after a later removeFromMap.
        val generation = markerGeneration
        if (isShowStartMarker){
            //起点相关
            if (startIcon != null) {
                // The start marker is only created when the icon arrives, so startMarker stays
                // null until then.
                HLMapIconManager.getBitmapDescriptor(mContext, startIcon!!) { icon ->
                    if (generation != markerGeneration) return@getBitmapDescriptor
                    // A null icon from the manager falls back to the bundled start drawable.
                    val iconSource = icon ?: getDefaultBitmapDescriptor(R.drawable.moped_map_target)
                    // startPoint must already be set; the !! throws otherwise.
                    startMarker = hlMap.addMarker(MarkerOptions().position(startPoint!!).icon(iconSource).title("起点"))
                    if (startMarker != null){
                        startMarker!!.isClickable = false
                    }
                }
            }else{
                //默认ICON
                val defaultIcon = getDefaultBitmapDescriptor(R.drawable.moped_map_target)
                startMarker = hlMap.addMarker(MarkerOptions().position(startPoint!!).icon(defaultIcon).title("起点"))
                if (startMarker != null){
                    startMarker!!.isClickable = false
                }
            }
        }
        //终点相关
        if (endIcon != null) {
            // Same asynchronous path as the start marker, guarded by the same generation check;
            // endPoint must be set before the callback runs.
            HLMapIconManager.getBitmapDescriptor(mContext, endIcon!!) { icon ->
                if (generation != markerGeneration) return@getBitmapDescriptor
                val iconSource = icon ?: getDefaultBitmapDescriptor(R.drawable.moped_route_none)
                endMarker = hlMap.addMarker(MarkerOptions().position(endPoint!!).icon(iconSource).title("起点"))
            }

        }else{
            val endIcon = getDefaultBitmapDescriptor( R.drawable.moped_route_none )
            endMarker = hlMap.addMarker(MarkerOptions().position(endPoint!!).icon(endIcon).title("起点"))
        }

        // circleOptions must be non-null whenever mShowShadow is true, or the !! throws.
        if (mShowShadow) {
            circle = hlMap.addCircle(circleOptions!!)
        }
    }

    fun zoomToSpan() {
        // Runs 100 ms later on the main looper. It does nothing if startPoint is null, and any
        // exception from building the bounds, such as a null endPoint, is caught and printed.
        Handler(Looper.getMainLooper()).postDelayed({
            if (startPoint != null) {
                try {
                    val bounds = this@HLRouteOverlay.latLngBounds
                    // 100 is the padding passed to newLatLngBounds around the fitted bounds.
                    hlMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }, 100)
    }

    fun zoomToSpan(padLeft: Int, padRight: Int, padTop: Int, padBottom: Int) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (startPoint != null) {
                try {
                    val bounds = this@HLRouteOverlay.latLngBounds
                    // Same delayed, guarded move as zoomToSpan(), but with a separate padding for
                    // each side.
                    hlMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, padLeft, padRight, padTop, padBottom))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }, 100)
    }

    /**
     * Subclasses override this to supply their own bounds; returning null selects
     * defaultLatLngBounds.
     */
    protected open val customLatLngBounds: LatLngBounds?
        protected get() = null

    private val defaultLatLngBounds: LatLngBounds
        private get() {
            // Includes the start point, every point of every tracked polyline, then the end point.
            // Both end points must be non-null.
            val b = LatLngBounds.builder()
            b.include(LatLng(startPoint!!.latitude, startPoint!!.longitude))
            for (line in allPolyLines) {
                for (latLng in line.options.points) {
                    b.include(latLng)
                }
            }
            b.include(LatLng(endPoint!!.latitude, endPoint!!.longitude))
            return b.build()
        }

    private val latLngBounds: LatLngBounds
        private get() {
            val customBounds = customLatLngBounds
            // A non-null custom bounds always wins over the default.
            return customBounds ?: defaultLatLngBounds
        }

    fun setNodeIconVisibility(visible: Boolean) {
        try {
            // The flag is stored in nodeIconVisible, and only markers already in stationMarkers
            // are changed.
            nodeIconVisible = visible
            for (marker in stationMarkers) {
                marker.isVisible = visible
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    protected fun addStationMarker(options: MarkerOptions?) {
        // A null options value is ignored, so nothing is added to the map or tracked.
        if (options == null) {
            return
        }
        val shapeStation = hlMap.addMarker(options)
        stationMarkers.add(shapeStation)
    }

    protected fun addPolyLine(options: PolylineOptions?) {
        if (options == null) {
            return
        }
        val shape = hlMap.addPolyline(options)
        allPolyLines.add(shape)
    }

    fun showStartMarkerInfoWindow(isShow:Boolean){
        if (isShow){
            // Throws if startMarker is still null, for example before its icon callback has run.
            startMarker!!.showInfoWindow()
        }else{
            startMarker!!.hideInfoWindow()
        }
    }

    fun showEndMarkerInfoWindow(isShow:Boolean){
        // Throws if endMarker is still null, for example before its icon callback has run.
        if (isShow){
            endMarker!!.showInfoWindow()
        }else{
            endMarker!!.hideInfoWindow()
        }
    }
}
