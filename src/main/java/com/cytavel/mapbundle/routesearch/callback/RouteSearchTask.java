/*
 * Adapts the route-search service's callback interface to one result type: the constructor
 * registers the task as the RouteSearch listener, a subclass starts its query in execute(), and
 * whichever of the four callbacks fires passes its result and code to handleResult. The listener
 * and callback are set through chaining setters for subclasses to use.
 */
package com.cytavel.mapbundle.routesearch.callback;

import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.cytavel.mapbundle.routesearch.RouteSearchListener;
import com.cytavel.mapbundle.routesearch.entity.RouteSearchPoint;

public abstract class RouteSearchTask<RESULT extends RouteResult> implements RouteSearch.OnRouteSearchListener {
    protected RouteSearch routeSearch;
    protected RouteSearchListener listener;

    protected RouteSearchPoint startPoint;
    protected RouteSearchPoint endPoint;
    protected RouteCallback callback;

    public RouteSearchTask(RouteSearch routeSearch, RouteSearchPoint startPoint, RouteSearchPoint endPoint) {
        this.routeSearch = routeSearch;
        this.startPoint = startPoint;
        this.endPoint = endPoint;

        // Registration happens in the constructor, so routeSearch must be non-null, and results
        // can reach handleResult only once construction has finished.
        this.routeSearch.setRouteSearchListener(this);
    }

    public RouteSearchTask setListener(RouteSearchListener listener){
        this.listener = listener;
        return this;
    }

    public RouteSearchTask<RESULT> setCallback(RouteCallback callback){
        this.callback = callback;
        return this;
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
        // The cast is unchecked and erases to RouteResult here, so a result of the wrong route
        // type is not caught at this line; it fails as a ClassCastException inside the subclass's
        // handleResult.
        handleResult((RESULT) result, rCode);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        handleResult((RESULT) result, rCode);
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        handleResult((RESULT) result, rCode);
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int rCode) {
        handleResult((RESULT) result, rCode);
    }

    public abstract void handleResult(RESULT result, int rCode);
    public abstract void execute();
}
