/*
 * Base for route searches against the AMap RouteSearch service. The constructor registers the
 * object as the service's listener, and a subclass's doSearch starts the request. Each result
 * callback (bus, drive, walk or ride) funnels into the subclass's onSearchResult. The result
 * listener and the route operate object are set through chained setters and held in protected
 * fields for the subclass to use when reporting.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.base.search;

import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.operate.IHLRouteOperate;
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.entity.HLRouteSearchPoint;
import com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.listener.HLRouteSearchListener;

/**
 * @description 处理高德的RouteResult结果，处理成IHLRouteOperate并分发给业务方
 */
public abstract class AbsHLRouteSearch<RESULT extends RouteResult> implements RouteSearch.OnRouteSearchListener {
    /**
     * 高德路线规划
     */
    protected RouteSearch routeSearch;

    /**
     * 起点
     */
    protected HLRouteSearchPoint startPoint;

    /**
     * 目的地
     */
    protected HLRouteSearchPoint targetPoint;

    /**
     * 算路结果回调
     */
    protected HLRouteSearchListener HLRouteSearchListener;

    /**
     * 算路赋能
     */
    protected IHLRouteOperate IHLRouteOperate;

    /**
     * 获取高德的路线，并等待算路回调
     */
    public abstract void doSearch();

    /**
     * 将高德算路结果组装为IHLRouteOperate并回调给业务方
     *
     * @param result
     * @param rCode
     */
    public abstract void onSearchResult(final RESULT result, int rCode);

    /**
     * The object becomes the RouteSearch's listener here, so results arrive at this object once
     * doSearch sends the request; the higoPoint argument is stored as targetPoint.
     */
    public AbsHLRouteSearch(RouteSearch routeSearch, HLRouteSearchPoint startPoint, HLRouteSearchPoint higoPoint) {
        this.routeSearch = routeSearch;
        this.startPoint = startPoint;
        this.targetPoint = higoPoint;
        routeSearch.setRouteSearchListener(this);
    }

    /**
     * Returns the raw type, unlike setRouteOperate, so chaining after this call loses the RESULT
     * type parameter.
     */
    public AbsHLRouteSearch setRouteSearchListener(HLRouteSearchListener HLRouteSearchListener) {
        this.HLRouteSearchListener = HLRouteSearchListener;
        return this;
    }

    public AbsHLRouteSearch<RESULT> setRouteOperate(IHLRouteOperate IHLRouteOperate) {
        this.IHLRouteOperate = IHLRouteOperate;
        return this;
    }

    /**
     * Each callback casts to RESULT without a check and passes the service's result code through
     * unchanged. A subclass for one route kind relies on the service calling only the matching
     * callback. Otherwise a ClassCastException is thrown when the subclass's typed override is
     * reached.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
        onSearchResult((RESULT) busRouteResult, i);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
        onSearchResult((RESULT) driveRouteResult, i);
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
        onSearchResult((RESULT) walkRouteResult, i);
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
        onSearchResult((RESULT) rideRouteResult, i);
    }
}
