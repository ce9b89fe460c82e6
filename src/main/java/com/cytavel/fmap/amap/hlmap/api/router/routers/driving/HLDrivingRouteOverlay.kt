/*
 * Renders one driving path as a polyline from the start point to the end point. The line is drawn
 * either plain, with optional texture, or with one color per point built from traffic (TMC)
 * segments. The constructor converts the endpoints. addToMap rebuilds the options, collects the
 * step polylines and their TMC segments, and hands one option set to the base class's addPolyLine.
 * customLatLngBounds supplies a zoom box from zoomList, and removeFromMap also clears
 * through-point markers; the companion adds distance and interpolation helpers.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.driving

import android.content.Context
import android.graphics.Color

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.TMC
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.overlay.HLRouteOverlay
import com.cytavel.fmap.amap.hlmap.api.router.util.HLFMapServicesUtil
import com.cytavel.fmap.hb_fmap_amap.R
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean
import com.cytavel.map.maps.HLMap
import com.cytavel.map.maps.model.BitmapDescriptor
import com.cytavel.map.maps.model.BitmapDescriptorFactory
import com.cytavel.map.maps.model.LatLng
import com.cytavel.map.maps.model.LatLngBounds
import com.cytavel.map.maps.model.Marker
import com.cytavel.map.maps.model.PolylineOptions

class HLDrivingRouteOverlay(
    mContext: Context,
    hlMap: HLMap,
    private val drivePath: DrivePath,
    start: LatLonPoint?, end: LatLonPoint?,
    private val zoomList: List<MopedMapPointBean>?,
    private val throughPointList: List<LatLonPoint>?
) :
    HLRouteOverlay(mContext, hlMap) {
    /**
     * Plain-line options, recreated by every addToMap. They are drawn when the colored line is off
     * or the path has no TMC segments.
     */
    private var mPolylineOptions: PolylineOptions? = null
    /**
     * Converted step points collected by addToMap, without the start and end points.
     */
    private var mLatLngsOfPath: MutableList<LatLng>? = null

    private val throughPointMarkerList = ArrayList<Marker>()
    private val throughPointMarkerVisible = true

    /**
     * When true and the path has TMC segments, addToMap draws the colored line instead of the
     * plain one.
     */
    private var isColorfulline = true
    private var mWidth = 40f
    private var tmcs: MutableList<TMC>? =
        null
    // 自定义交通线路
    private var mPolylineOptionscolor: PolylineOptions? = null


    /**
     * Color for the whole plain line and for the first and last hops of the colored line.
     */
    private var driveColor = Color.parseColor("#08BB5C")


    private var dottedLine = false
    fun setIsColorfulline(iscolorfulline: Boolean) {
        isColorfulline = iscolorfulline
    }

    fun setUserTexture(userTexture: Boolean) {
        mUserTexture = userTexture
    }

    fun setLineTexture(lineTexture: BitmapDescriptor) {
        this.lineTexture = lineTexture
    }

    /**
     * When true, the plain line also gets lineTexture; this is read only when addToMap rebuilds
     * the options.
     */
    private var mUserTexture = true
    private var lineTexture = BitmapDescriptorFactory.fromResource(R.drawable.map_line)

    /**
     * Fills the base class's startPoint and endPoint, which addToMap places at both ends of either
     * line.
     */
    init {
        startPoint = HLFMapServicesUtil.convertToLatLng(start)
        endPoint = HLFMapServicesUtil.convertToLatLng(end)

    }

    /**
     * 在Map上添加驾车路线图层。
     */
    fun addToMap() {
        // The options are rebuilt first so that changes made through setters since the last draw
        // take effect and old points are dropped.
        initPolylineOptions(mUserTexture)
        try {
            if (mWidth == 0f || drivePath == null) {
                return
            }

            mLatLngsOfPath = ArrayList()
            tmcs = ArrayList()
            val drivePaths =
                drivePath.steps

            mPolylineOptions!!.add(startPoint)
            for (i in drivePaths.indices) {
                val step = drivePaths[i]
                val latlngs: List<LatLonPoint> = step.polyline
                // Each step's traffic segments are gathered in path order for colorWayUpdate.
                val driverSegment = step.getTMCs() as List<TMC>
                if (tmcs != null) {
                    tmcs!!.addAll(driverSegment)
                }

                for (latlon in latlngs) {
                    mPolylineOptions!!.add(convertToLatLng(latlon))
                    if (mLatLngsOfPath == null) {
                        continue
                    }
                    mLatLngsOfPath!!.add(convertToLatLng(latlon))
                }
            }


            mPolylineOptions!!.add(endPoint)

            // Any start or end marker held by the base class is removed and its reference cleared
            // here.
            if (startMarker != null) {
                startMarker?.remove()
                startMarker = null
            }
            if (endMarker != null) {
                endMarker?.remove()
                endMarker = null
            }
            // The colored line needs at least one TMC segment. Otherwise the plain options are
            // used, so a path whose steps report no TMCs draws the single-color line.
            if (isColorfulline && tmcs != null && tmcs!!.size != 0) {
                colorWayUpdate(tmcs)
                showcolorPolyline()
            } else {
                showPolyline()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * Fresh options on every call; the width comes from the base class's routeWidth, not from
     * mWidth.
     */
    private fun initPolylineOptions(mUserTexture: Boolean) {
        mPolylineOptions = null
        mPolylineOptions = PolylineOptions()
        mPolylineOptions!!.setDottedLine(dottedLine)
        mPolylineOptions!!.color(driveColor).width(routeWidth)
        if (mUserTexture) {
            mPolylineOptions!!.setCustomTexture(lineTexture)
        }
    }

    private fun showPolyline() {

        addPolyLine(mPolylineOptions)
    }

    private fun showcolorPolyline() {
        addPolyLine(mPolylineOptionscolor)
    }


    /**
     * Builds one color per hop between consecutive points. The hop from start to the first TMC
     * point gets driveColor, each later TMC point gets its segment's color, and the last hop to
     * endPoint gets driveColor. For example, TMCs of 3 and 2 points give 6 points and 5 colors.
     */
    private fun colorWayUpdate(tmcSection: List<TMC>?) {
        if (tmcSection == null || tmcSection.size == 0) {
            return
        }
        mPolylineOptionscolor = null
        mPolylineOptionscolor = PolylineOptions()
        mPolylineOptionscolor!!.width(routeWidth)
        val colorList: MutableList<Int> = ArrayList()
        mPolylineOptionscolor!!.add(startPoint)
        mPolylineOptionscolor!!.add(HLFMapServicesUtil.convertToLatLng(tmcSection[0].polyline[0]))
        colorList.add(driveColor)
        for (i in tmcSection.indices) {
            val status: String = tmcSection[i].status
            val color = getColor(status)
            val polyline: List<LatLonPoint> = tmcSection[i].polyline
            // Index 0 of every segment is skipped; only the first segment's point 0 was added
            // above.
            for (j in 1 until polyline.size) {
                val latLonPoint = polyline[j]
                mPolylineOptionscolor!!.add(HLFMapServicesUtil.convertToLatLng(latLonPoint))
                colorList.add(color)
            }
        }
        mPolylineOptionscolor!!.add(endPoint)
        colorList.add(driveColor)

        mPolylineOptionscolor!!.colorValues(colorList)
    }


    fun setDriverColor(color: Int) {
        driveColor = color
    }

    /**
     * Returns the same green for every status, so all TMC segments share one color.
     */
    private fun getColor(status: String): Int {

        return Color.parseColor("#08BB5C")
    }

    fun convertToLatLng(point: LatLonPoint): LatLng {
        return LatLng(point.latitude, point.longitude)
    }

    /**
     * Includes every zoomList point in the box; returns null when zoomList is null or empty.
     */
    override val customLatLngBounds: LatLngBounds? get() {
        if (zoomList?.size ?: 0 > 0
        ) {
            val b: LatLngBounds.Builder = LatLngBounds.Builder()
            zoomList?.forEach each@{ b.include(LatLng(it.latitude, it.longitude)) }

            return b.build()
        }
        return null
    }

    /**
     * Base removal runs first. A failure anywhere is printed and swallowed, which can leave the
     * through-point list uncleared.
     */
    override fun removeFromMap() {
        try {
            super.removeFromMap()
            if (throughPointMarkerList.size > 0) {
                for (i in throughPointMarkerList.indices) {
                    throughPointMarkerList[i].remove()
                }
                throughPointMarkerList.clear()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * The argument order is longitude before latitude.
         */
        fun calculateDistance(start: LatLng, end: LatLng): Int {
            return calculateDistance(start.longitude, start.latitude, end.longitude, end.latitude)
        }

        /**
         * Treats both points as unit vectors (x = cos lon·cos lat, y = sin lon·cos lat, z = sin
         * lat) and takes the chord between them. asin(chord/2) gives half the central angle, which
         * is scaled by the constant and truncated to Int. Identical points give 0.
         */
        fun calculateDistance(
            x1: Double,
            y1: Double,
            x2: Double,
            y2: Double
        ): Int {
            // degrees to radians
            val radX1 = 0.01745329251994329 * x1
            val radY1 = 0.01745329251994329 * y1
            val radX2 = 0.01745329251994329 * x2
            val radY2 = 0.01745329251994329 * y2
            val sinX1 = Math.sin(radX1)
            val sinY1 = Math.sin(radY1)
            val cosX1 = Math.cos(radX1)
            val cosY1 = Math.cos(radY1)
            val sinX2 = Math.sin(radX2)
            val sinY2 = Math.sin(radY2)
            val cosX2 = Math.cos(radX2)
            val cosY2 = Math.cos(radY2)
            val delta = doubleArrayOf(cosX1 * cosY1 - cosX2 * cosY2, cosY1 * sinX1 - cosY2 * sinX2, sinY1 - sinY2)
            return (Math.asin(Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1] + delta[2] * delta[2]) / 2.0) * 1.27420015798544E7).toInt()
        }

        /**
         * Linear interpolation in degrees: dis 50 over a computed distance of 200 gives a ratio of
         * 0.25, a quarter of the way. Points whose distance truncates to 0 make the ratio infinite
         * or NaN.
         */
        fun getPointForDis(sPt: LatLng, ePt: LatLng, dis: Double): LatLng {
            val ratio = dis / calculateDistance(sPt, ePt)
            return LatLng(
                sPt.latitude + (ePt.latitude - sPt.latitude) * ratio,
                sPt.longitude + (ePt.longitude - sPt.longitude) * ratio
            )
        }
    }
}
