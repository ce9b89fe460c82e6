/*
 * Holds route request inputs: origin points, destination, path type, an extensions value and
 * optional waypoints.
 */
package com.cytavel.map.model.route

import com.cytavel.map.model.base.HLLatLonPoint

/**
 * Origin is a list, not one point; destination and waypoints stay null until set.
 */
data class RouteArg0(
    var origin: ArrayList<HLLatLonPoint> = ArrayList(),//	出发点经纬度
    var destination: HLLatLonPoint? = null,//	目的地经纬度
    var pathType: Int = 2,//	路径类型
    var extensions: Int = 1,//	扩展返回参数
    var wayPoints: List<HLLatLonPoint>? = null,//途经点经纬度
)
