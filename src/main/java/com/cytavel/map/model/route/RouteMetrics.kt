/*
 * Open base class for route metrics, holding distance, duration in seconds, an optional point list
 * and a mode string.
 */
package com.cytavel.map.model.route

import com.cytavel.map.model.base.HLLatLonPoint

open class RouteMetrics {
    //距离
    var distance: Float = 0.0f
    //时间
    var durationSeconds: Long = 0L
    //经纬度数组
    var points: List<HLLatLonPoint>? = null
    var mode: String = ""
}
