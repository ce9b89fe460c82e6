/*
 * Groups the seven feature sub-APIs that HBMapApiHandler dispatches to. An implementation supplies
 * one object per feature, and the handler reads the matching property each time it routes a
 * method.
 */
package com.cytavel.fmap.protocol.map.api

import com.cytavel.fmap.protocol.map.api.func.ICircleOptApi
import com.cytavel.fmap.protocol.map.api.func.ILocationOptApi
import com.cytavel.fmap.protocol.map.api.func.IMapOptApi
import com.cytavel.fmap.protocol.map.api.func.IMarkerOptApi
import com.cytavel.fmap.protocol.map.api.func.INavigatorOptApi
import com.cytavel.fmap.protocol.map.api.func.IPolygonOptApi
import com.cytavel.fmap.protocol.map.api.func.IPolylineOptApi

/**
 * Heat map operations are served through mapOptApi, since no member here is dedicated to them.
 */
interface IHBMapApiInterfaces {

    /**
     * 地图基础
     */
    val mapOptApi: IMapOptApi

    /**
     * 导航
     */
    val navigatorOptApi: INavigatorOptApi

    /**
     * 定位等功能
     */
    val locationOptApi: ILocationOptApi

    /**
     * 多边形
     */
    val polygonOptApi: IPolygonOptApi

    /**
     * 折线
     */
    val polylineOptApi: IPolylineOptApi

    /**
     * 标注
     */
    val markerOptApi: IMarkerOptApi

    /**
     * 圆形绘制
     */
    val circleOptApi: ICircleOptApi

}
