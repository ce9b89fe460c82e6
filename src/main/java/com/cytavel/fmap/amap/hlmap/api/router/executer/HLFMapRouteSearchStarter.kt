/*
 * Builds and launches one AMap route search for walking, riding or driving, set up beforehand
 * through mutable properties and chainable setters. start creates a fresh RouteSearch and picks
 * the operate object for the mode, which renders the result, or an empty item when only
 * calculating. It then gives that operate and the listener to the mode's search object and runs
 * the search. All properties must be set before start, and the chosen operate is both returned and
 * kept in routeOperate.
 */
package com.cytavel.fmap.amap.hlmap.api.router.executer

import android.content.Context
import android.util.Log
import com.amap.api.services.core.AMapException
import com.amap.api.services.route.RouteSearch
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate.HLEmptyRouteItem
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate.IHLRouteOperate
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate.entity.HLRouteStyleParams
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLRouteSearchPoint
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.enums.HLRouteSearchMode
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.listener.HLRouteSearchListener
import com.cytavel.fmap.amap.hlmap.api.router.routers.driving.HLDrivingRouteOperate
import com.cytavel.fmap.amap.hlmap.api.router.routers.driving.HLDrivingRouteSearch
import com.cytavel.fmap.amap.hlmap.api.router.routers.ride.HLRideRouteOperate
import com.cytavel.fmap.amap.hlmap.api.router.routers.ride.HLRideRouteSearch
import com.cytavel.fmap.amap.hlmap.api.router.routers.walk.HLWalkRouteOperate
import com.cytavel.fmap.amap.hlmap.api.router.routers.walk.HLWalkRouteSearch
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean
import com.cytavel.map.maps.HLMap

class HLFMapRouteSearchStarter(val context: Context, val hlMap: HLMap) {

    companion object {
        private const val TAG = "MapRouteSearchStarter"
    }

    /**
     * Assigned at the top of start, so the private search methods rely on start having run first.
     */
    private lateinit var routeSearch: RouteSearch

    /**
     * Holds the operate chosen by the most recent start, the same object that start returns.
     */
    var routeOperate: IHLRouteOperate<*>? = null

    //路线查询类型
    var searchMode = HLRouteSearchMode.WALK

    var startPoint: HLRouteSearchPoint? = null

    var endPoint: HLRouteSearchPoint? = null

    //样式设置
    var HLRouteStyleParams: HLRouteStyleParams? = null

    //地图上路线是否需要自适应缩放
    var isAutoZoom = true

    //当自适应缩放时，地面四角距离目的地的距离，左、上、右、下
    var padding: List<Int>? = null

    //需要位于屏幕中间的点位
    var zoomList: List<MopedMapPointBean>? = null

    //路线渲染z排序
    var zIndex = 0f

    //搜索结果监听
    var HLRouteSearchListener: HLRouteSearchListener? = null

    //只查询不渲染
    var isOnlyCalculateRoute: Boolean = false

    @Throws(AMapException::class)
    fun start(): IHLRouteOperate<*>? {

        routeSearch = RouteSearch(context)

        // The when covers all three search modes without an else branch, so adding a mode value
        // requires a new branch here.
        routeOperate = when (searchMode) {
            HLRouteSearchMode.WALK -> doRouteSearchWalk()
            HLRouteSearchMode.RIDE -> doRouteSearchRide(context)
            HLRouteSearchMode.DRIVE -> doRouteSearchDrive()
        }

        return routeOperate
    }

    //步行规划路径
    private fun doRouteSearchWalk(): IHLRouteOperate<*>? {

        // When only calculating, the search result goes to an empty item, so nothing is drawn on
        // hlMap and only the listener sees the route.
        routeOperate = if (isOnlyCalculateRoute) {
            HLEmptyRouteItem()
        } else {
            // The walk path passes zoomList as a mutable copy, while ride and drive pass the list
            // as it is.
            HLWalkRouteOperate(context, hlMap, HLRouteStyleParams, startPoint!!, endPoint!!, padding, isAutoZoom, zoomList?.toMutableList(), zIndex)
        }


        // The search runs only when both endpoints are set; otherwise only an error is logged and
        // the operate is still returned.
        if (startPoint != null && endPoint != null) {
            HLWalkRouteSearch(routeSearch, startPoint!!, endPoint!!, context)
                    .apply {
                        // The operate and listener are attached before doSearch so the search has
                        // a target for its result.
                        setRouteOperate(this@HLFMapRouteSearchStarter.routeOperate)
                        setRouteSearchListener(this@HLFMapRouteSearchStarter.HLRouteSearchListener)
                    }.doSearch()
        } else {
            Log.e(TAG, "请设置起点/终点")
        }

        return routeOperate
    }

    //骑行规划路径
    private fun doRouteSearchRide(context: Context): IHLRouteOperate<*>? {

        // Same flow as walking, except that the context arrives as a parameter, which start fills
        // with this class's own context.
        routeOperate = if (isOnlyCalculateRoute) {
            HLEmptyRouteItem()
        } else {
            HLRideRouteOperate(context, hlMap, HLRouteStyleParams, startPoint!!, endPoint!!, padding, isAutoZoom, zoomList)
        }
        if (startPoint != null && endPoint != null) {
            HLRideRouteSearch(routeSearch, startPoint!!, endPoint!!, context)
                    .apply {
                        setRouteOperate(this@HLFMapRouteSearchStarter.routeOperate)
                        setRouteSearchListener(this@HLFMapRouteSearchStarter.HLRouteSearchListener)
                    }.doSearch()
        } else {
            Log.e(TAG, "请设置起点/终点")
        }

        return routeOperate
    }

    //驾车规划路径
    private fun doRouteSearchDrive(): IHLRouteOperate<*>? {
        routeOperate = if (isOnlyCalculateRoute) {
            HLEmptyRouteItem()
        } else {
            HLDrivingRouteOperate(context, hlMap, HLRouteStyleParams, startPoint!!, endPoint!!, padding, isAutoZoom, zoomList)
        }
        // Unlike walk and ride, missing endpoints here skip the search without logging, and the
        // driving search is built without a context.
        if (startPoint != null && endPoint != null) {
            HLDrivingRouteSearch(routeSearch, startPoint!!, endPoint!!)
                    .apply {
                        setRouteOperate(this@HLFMapRouteSearchStarter.routeOperate)
                        setRouteSearchListener(this@HLFMapRouteSearchStarter.HLRouteSearchListener)
                    }.doSearch()
        }

        return routeOperate
    }


    /**
     * Returns this so calls can chain, for example
     * setSearchListener(listener).setOnlyCalculateRoute(true).start().
     */
    fun setSearchListener(listener: HLRouteSearchListener): HLFMapRouteSearchStarter {
        HLRouteSearchListener = listener
        return this
    }

    fun setOnlyCalculateRoute(onlyCalculateRoute: Boolean): HLFMapRouteSearchStarter {
        this.isOnlyCalculateRoute = onlyCalculateRoute
        return this
    }
}
