/*
 * Holds the fields shared by route planning requests; every property is open so subclasses can
 * override their defaults.
 */
package com.cytavel.map.model.route

import com.cytavel.map.model.base.HLLatLonPoint

open class BaseRouteQuery {

    open var originName = ""

    open var destinationName = ""

    /**
     * 路径规划查询的方式，由实现类进行定义，例如是高德地图类还是其他
     */
    open var queryType: String = ""

    /**
     * Start and end points stay null until a caller sets them.
     */
    open var startPoint: HLLatLonPoint? = null

    open var endPoint: HLLatLonPoint? = null

    open var policy: String = ""
}
