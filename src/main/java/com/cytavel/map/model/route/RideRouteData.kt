/*
 * Data class for a ride route result, holding its origin, destination and a list of paths that
 * starts empty.
 */
package com.cytavel.map.model.route

import com.cytavel.map.model.base.HLLatLonPoint

data class RideRouteData(
        //路径规划起点
        var originLoc: HLLatLonPoint? = null,
        //路径规划终点
        var destLoc: HLLatLonPoint? = null,
        //骑行路径方案对象列表
        var paths: ArrayList<RideRoutePath> = ArrayList<RideRoutePath>()
)
