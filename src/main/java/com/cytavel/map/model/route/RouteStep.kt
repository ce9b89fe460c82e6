/*
 * Describes one route segment by its length, travel time and polyline, plus the RouteTmc traffic
 * slices along it.
 */
package com.cytavel.map.model.route

data class RouteStep(
        var distance: Int = 0, //路段长度,单位米
        var duration: Int = 0,//路段的行驶时间，单位秒
        var polyline: String = "", //路段对应的polyline
        var tmcs: ArrayList<RouteTmc> = arrayListOf() //交通管理实时资讯对应的polyline
) {
    override fun toString(): String {
        return "RouteStep(distance=$distance, duration=$duration, polyline=$polyline, tmcs=$tmcs)"
    }
}
