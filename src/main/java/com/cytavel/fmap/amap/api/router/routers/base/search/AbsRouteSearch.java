/*
 * Base for AMap route searches. The constructor registers the instance as the RouteSearch
 * listener, and a subclass starts its query in doSearch. The bus, drive, walk and ride callbacks
 * all pass their result to onSearchResult, cast to the subclass's RESULT type. The route search
 * listener and route operate are set afterwards with chained setters and are only stored here, for
 * subclasses to use.
 */
package com.cytavel.fmap.amap.api.router.routers.base.search;

import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.cytavel.fmap.amap.api.router.routers.base.operate.IRouteOperate;
import com.cytavel.fmap.amap.api.router.routers.base.search.entity.RouteSearchPoint;
import com.cytavel.fmap.amap.api.router.routers.base.search.listener.RouteSearchListener;

public abstract class AbsRouteSearch<RESULT extends RouteResult> implements RouteSearch.OnRouteSearchListener {
    protected RouteSearch routeSearch;
    protected IRouteOperate iRouteOperate;

    protected RouteSearchPoint startPoint;
    protected RouteSearchPoint targetPoint;

    protected RouteSearchListener routeSearchListener;

    public AbsRouteSearch(RouteSearch routeSearch, RouteSearchPoint startPoint, RouteSearchPoint targetPoint) {
        this.routeSearch = routeSearch;
        this.startPoint = startPoint;
        this.targetPoint = targetPoint;

        // RouteSearch keeps a single listener, so building another search on the same RouteSearch
        // replaces this one as the receiver of results.
        routeSearch.setRouteSearchListener(this);
    }

    public abstract void doSearch();

    public abstract void onSearchResult(RESULT result, int i);

    /**
     * Returns the raw type, so a chained setRouteOperate call after it loses the RESULT type
     * parameter.
     */
    public AbsRouteSearch setRouteSearchListener(RouteSearchListener listener) {
        this.routeSearchListener = listener;
        return this;
    }

    public AbsRouteSearch<RESULT> setRouteOperate(IRouteOperate operate) {
        this.iRouteOperate = operate;
        return this;
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int i) {
        // The cast is unchecked and erased, so a result of a different route kind than RESULT
        // passes here and fails only where the subclass uses it as RESULT.
        onSearchResult((RESULT) result, i);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int i) {
        onSearchResult((RESULT) result, i);
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int i) {
        onSearchResult((RESULT) result, i);
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int i) {
        onSearchResult((RESULT) result, i);
    }
}
