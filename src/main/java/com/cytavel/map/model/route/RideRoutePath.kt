/*
 * Holds one planned path: distance, duration, coordinate polyline, steps and an output string.
 */
package com.cytavel.map.model.route

import com.cytavel.map.model.base.HLLatLonPoint

/**
 * Every field has a default, so Kotlin also generates a no-argument constructor.
 */
data class RideRoutePath(
    var distance: Float = 0F,//	规划路径的距离
    var duration: Long = 0,//	预计行驶时间
    var polylines: ArrayList<HLLatLonPoint> = ArrayList(),//路线的经纬度坐标点串
    var steps: ArrayList<RouteStep> = ArrayList(),
    var outputSys: String? = ""
)
