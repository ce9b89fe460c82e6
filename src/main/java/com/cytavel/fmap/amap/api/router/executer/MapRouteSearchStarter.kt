/*
 * Configures and launches one walking, riding or driving route search on an AMap. Callers set the
 * public fields, or chain setSearchListener and setOnlyCalculateRoute, and then call start. start
 * chooses a route operate object: an empty item when only calculating, otherwise a mode-specific
 * one built with the style, padding, zoom and z-index settings. It hands that object and the
 * listener to the matching search class and runs the search. The operate object is stored in
 * routeOperate and returned to the caller.
 */
package com.cytavel.fmap.amap.api.router.executer

import android.content.Context
import android.util.Log

import com.amap.api.maps.AMap
import com.amap.api.services.core.AMapException
import com.amap.api.services.route.RouteSearch
import com.cytavel.fmap.amap.api.router.routers.base.operate.IRouteOperate
import com.cytavel.fmap.amap.api.router.routers.base.operate.MopedEmptyRouteItem
import com.cytavel.fmap.amap.api.router.routers.base.operate.entity.RouteStyleParams
import com.cytavel.fmap.amap.api.router.routers.base.search.entity.RouteSearchPoint
import com.cytavel.fmap.amap.api.router.routers.base.search.enums.RouteSearchMode
import com.cytavel.fmap.amap.api.router.routers.base.search.listener.RouteSearchListener
import com.cytavel.fmap.amap.api.router.routers.driving.DrivingRouteOperate
import com.cytavel.fmap.amap.api.router.routers.driving.DrivingRouteSearch
import com.cytavel.fmap.amap.api.router.routers.ride.RideRouteOperate
import com.cytavel.fmap.amap.api.router.routers.ride.RideRouteSearch
import com.cytavel.fmap.amap.api.router.routers.walk.WalkRouteOperate
import com.cytavel.fmap.amap.api.router.routers.walk.WalkRouteSearch
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean

/**
 * 路线规划启动类
 */
class MapRouteSearchStarter(
    val context: Context,
    val aMap: AMap
) {

    /**
     * Assigned only in start, so the private search methods must run after start has created it,
     * as they do when called from there.
     */
    private lateinit var routeSearch: RouteSearch

    //目标模式
    var searchMode = RouteSearchMode.WALK

    //只计算路径不绘制路线
    var isOnlyCalculateRoute = false

    var routeStyleParams: RouteStyleParams? = null

    var startPoint: RouteSearchPoint? = null
    var endPoint: RouteSearchPoint? = null
    var padding: List<Int>? = null

    //是否自动缩放
    var isAutoZoom = true

    var routeSearchListener: RouteSearchListener? = null

    /**
     * Holds the operate object from the last start call, the same instance given to the search and
     * returned.
     */
    var routeOperate: IRouteOperate<*>? = null

    var zoomList: List<MopedMapPointBean>? = null

    //路线覆盖物
    var zIndex = 0f

    @Throws(AMapException::class)
    fun start(): IRouteOperate<*>? {
        // A fresh RouteSearch is made per call, so a restart with new points or mode does not
        // reuse the previous one.
        routeSearch = RouteSearch(context)
        return when (searchMode) {
            RouteSearchMode.WALK -> {
                doRouteSearchWalk()
            }
            RouteSearchMode.RIDE -> {
                doRouteSearchRide(context)
            }
            RouteSearchMode.DRIVE -> {
                doRouteSearchDrive()
            }
        }
    }

    private fun doRouteSearchWalk(): IRouteOperate<*>? {
        // When drawing, startPoint and endPoint are dereferenced with !! before the null check
        // below, so both must be set unless isOnlyCalculateRoute is true.
        routeOperate = if (isOnlyCalculateRoute) {
            MopedEmptyRouteItem()
        } else {
            WalkRouteOperate(
                context,
                aMap,
                routeStyleParams,
                startPoint!!,
                endPoint!!,
                padding,
                isAutoZoom,
                zoomList,
                zIndex
            )
        }
        // Without both points no search runs, yet the operate object built above is still stored
        // and returned.
        if (startPoint != null && endPoint != null) {
            // This local shadows the routeSearch field and wraps it; the operate object and
            // listener are attached before doSearch is called.
            val routeSearch = WalkRouteSearch(routeSearch, startPoint!!, endPoint!!, context)
            routeSearch.setRouteOperate(routeOperate)//设置路线展示类
            routeSearch.setRouteSearchListener(routeSearchListener)
            routeSearch.doSearch()
        } else {
            Log.e(TAG, "请设置起点/终点")
        }
        return routeOperate
    }

    private fun doRouteSearchRide(context: Context): IRouteOperate<*>? {
        routeOperate = if (isOnlyCalculateRoute) {
            MopedEmptyRouteItem()
        } else {
            // Unlike the walk operate, the ride and drive operates receive no zIndex.
            RideRouteOperate(
                context,
                aMap,
                routeStyleParams,
                startPoint!!,
                endPoint!!,
                padding,
                isAutoZoom,
                zoomList
            )
        }
        if (startPoint != null && endPoint != null) {
            val routeSearch = RideRouteSearch(routeSearch, startPoint!!, endPoint!!, context)
            routeSearch.setRouteOperate(routeOperate)//设置路线展示类
            routeSearch.setRouteSearchListener(routeSearchListener)
            routeSearch.doSearch()
        } else {
            Log.e(TAG, "请设置起点/终点")
        }
        return routeOperate
    }

    private fun doRouteSearchDrive(): IRouteOperate<*>? {
        routeOperate = if (isOnlyCalculateRoute) {
            MopedEmptyRouteItem()
        } else {
            DrivingRouteOperate(
                context,
                aMap,
                routeStyleParams,
                startPoint!!,
                endPoint!!,
                padding,
                isAutoZoom,
                zoomList
            )
        }
        // When a point is missing, this path skips the search without writing the error log that
        // the walk and ride paths write.
        if (startPoint != null && endPoint != null) {
            val routeSearch = DrivingRouteSearch(routeSearch, startPoint!!, endPoint!!)
            routeSearch.setRouteOperate(routeOperate)//设置路线展示类
            routeSearch.setRouteSearchListener(routeSearchListener)
            routeSearch.doSearch()
        }
        return routeOperate
    }

    /**
     * Returns this so calls chain, e.g. MapRouteSearchStarter(ctx,
     * map).setSearchListener(l).setOnlyCalculateRoute(true).start().
     */
    fun setSearchListener(listener: RouteSearchListener): MapRouteSearchStarter {
        routeSearchListener = listener
        return this
    }

    fun setOnlyCalculateRoute(flag: Boolean): MapRouteSearchStarter {
        isOnlyCalculateRoute = flag
        return this
    }

    companion object {
        private const val TAG = "MapRouteSearchStarter"
    }
}
