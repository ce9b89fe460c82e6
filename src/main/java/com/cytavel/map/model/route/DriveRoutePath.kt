/*
 * Describes one candidate driving path, with totals for distance, time and tolls, the points for
 * drawing it, and its steps.
 */
package com.cytavel.map.model.route

import com.cytavel.map.model.base.HLLatLonPoint

data class DriveRoutePath(
    var distance: Float = 0f ,            // 里程值
    var duration: Long  = 0,               // 预计行驶时间
    var strategy: String = "",             // 行驶策略
    var tolls: Float = 0f,                // 预估过路费
    var polylines: ArrayList<HLLatLonPoint> = arrayListOf(),      // 行驶路段所经过的地理坐标 HLLatLonPoint 集合
    var steps: ArrayList<RouteStep> = arrayListOf()
)
