/*
 * Helpers for map screens: two methods describe the current Activity as strings with fallbacks,
 * toJson wraps GsonUtils, and convertDrivePath copies an AMap DrivePath into TransitRoute.
 * DrivePath steps become RouteSegmentGroup entries, and each step's TMC traffic pieces become
 * RouteSegment entries, with parseTrafficStatus mapping their labels. Failures are caught, so
 * callers get a placeholder, an empty string or null.
 */
package com.cytavel.map.util

import android.app.Activity
import android.content.Context
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.DriveStep
import com.amap.api.services.route.TMC
import com.blankj.utilcode.util.GsonUtils
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.route.RouteSegment
import com.cytavel.map.model.route.RouteSegmentGroup
import com.cytavel.map.model.route.TransitRoute
import com.cytavel.map.model.route.traffic.TrafficStatus

/**
 * description : 地图帮助类
 *
 */

object MapHelper {

    /**
     * 得到上一个页面referrer
     */
    fun getReferrer(context: Context?): String {
        // The fallbacks differ: a null context gives "unknown", a non-Activity context gives "No
        // Activity", and a null field or one of the caught reflection errors keeps "No referrer".
        if (context == null) return "unknown"
        var referrer = "No referrer"
        try {
            if (context is Activity) {
                val activity = context as Activity?
                val activityClass: Class<*> = Class.forName("android.app.Activity")
                // mReferrer is private in android.app.Activity, so it is read by reflection after
                // setAccessible(true).
                val mReferrer = activityClass.getDeclaredField("mReferrer")
                mReferrer.isAccessible = true
                referrer = mReferrer[activity] as String? ?: referrer
            } else {
                referrer = "No Activity"
            }
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }
        return referrer
    }

    /**
     * 得到当前页面协议
     */
    fun getIntentData(context: Context?): String{
        // Only an Activity yields its intent's data as a string; any other context, or any
        // exception while reading it, returns "unknown".
        if (context == null) return "unknown"
        var intentData = "unknown"
        try {
            if (context is Activity) {
                val activity = context as Activity?
                intentData = activity!!.intent.data.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return intentData
    }

    /**
     * Returns an empty string instead of throwing when Gson serialization fails.
     */
    fun toJson(obj: Any):String {
        val json: String
        try {
            json = GsonUtils.toJson(obj)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        return json
    }

    /**
     * 转换路线为自定义的数据类型
     */
    fun convertDrivePath(drivePath: DrivePath?): TransitRoute? {
        // A null path, or any exception while copying it, yields null rather than a partial route.
        if (drivePath == null) {
            return null
        }
        try {
            val route = TransitRoute().apply {
                id = drivePath.restriction
                description = drivePath.strategy
                tolls = drivePath.tolls
                //单位米
                tollDistance = drivePath.tollDistance
                distance = drivePath.distance
                duration = drivePath.duration.toFloat()
                segments = ArrayList<RouteSegmentGroup>().apply {
                    for (driveStep: DriveStep in drivePath.steps) {
                        RouteSegmentGroup().also {
                            it.name = ""
                            // Each DriveStep becomes one RouteSegmentGroup; its points list is
                            // attached before the loop fills it, so the group sees every added
                            // point.
                            val groupPoints = ArrayList<HLLatLonPoint>()
                            it.points = groupPoints
                            driveStep.polyline.forEachIndexed { index, latLng->
                                groupPoints.add(HLLatLonPoint(latLng.latitude, latLng.longitude))
                                //拼接历史坐标
                                it.name += "${latLng.longitude},${latLng.latitude}"
                                // A semicolon follows every point but the last, with longitude
                                // first: points (lat 30.1, lon 120.2) and (30.3, 120.4) give
                                // "120.2,30.1;120.4,30.3", and an empty polyline leaves the name
                                // "".
                                it.name = if (index != driveStep.polyline.size - 1) "${it.name};" else it.name
                            }
                            it.segments = ArrayList<RouteSegment>().apply {
                                // Each TMC piece becomes one RouteSegment, in order.
                                for (tmc: TMC in driveStep.tmCs) {
                                    RouteSegment().also {tmcCopy->
                                        tmcCopy.action = parseTrafficStatus(tmc.status).status.toString()
                                        tmcCopy.roadName = ""
                                        //设置坐标集合
                                        val tmcPoints = ArrayList<HLLatLonPoint>()
                                        tmcCopy.points = tmcPoints
                                        tmc.polyline.forEachIndexed { tmcIndex, latLngCopy ->
                                            tmcPoints.add(HLLatLonPoint(latLngCopy.latitude, latLngCopy.longitude))
                                            //拼接历史坐标
                                            tmcCopy.roadName += "${latLngCopy.longitude},${latLngCopy.latitude}"
                                            // roadName gets the same "lon,lat;lon,lat" coordinate
                                            // string as the group name, built from the TMC
                                            // polyline.
                                            tmcCopy.roadName = if (tmcIndex != tmc.polyline.size - 1) "${tmcCopy.roadName};" else tmcCopy.roadName
                                        }
                                        add(tmcCopy)
                                    }
                                }
                            }
                            add(it)
                        }
                    }
                }
            }
            return route
        } catch (e:Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * 解析路况信息
     */
    private fun parseTrafficStatus(status: String?): TrafficStatus {
        // A null status, an unrecognised label or a caught exception all give TrafficStatus.NONE;
        // the four known labels map to SMOOTH, SLOW, JAM and VERY_JAM.
        var response = TrafficStatus.NONE
        try {
            if (status != null) {
                response = when (status) {
                    "畅通" -> TrafficStatus.SMOOTH
                    "缓行" -> TrafficStatus.SLOW
                    "拥堵" -> TrafficStatus.JAM
                    "严重拥堵" -> TrafficStatus.VERY_JAM
                    else -> TrafficStatus.NONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }
}
