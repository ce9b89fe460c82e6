/*
 * Connects AMap's RouteSearch to the walk and ride callbacks. initSearch creates the search and
 * registers this object as its listener, so it must run before any search. The search methods send
 * asynchronous queries. The listener methods route each result to whichever callback is set when
 * the result arrives, and bus and drive results are ignored. destroy clears both callbacks'
 * overlays and drops the search. After that, searches do nothing until initSearch runs again.
 */
package com.cytavel.mapbundle.overlay.search;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.cytavel.mapbundle.service.MapServices;
import com.cytavel.mapbundle.overlay.callback.AbstractRideCallback;
import com.cytavel.mapbundle.overlay.callback.AbstractWalkCallback;

public class AmapRouteSearcher implements RouteSearch.OnRouteSearchListener, RouteSearcher {

    private RouteSearch mRouteSearch;

    private AbstractRideCallback callback;

    private AbstractWalkCallback walkCallback;

    @Override
    public void initSearch(Context context) {
        // When this returns null, no listener is set and both search methods skip their request.
        mRouteSearch = MapServices.createRouteSearch(context);
        if (mRouteSearch != null) {
            mRouteSearch.setRouteSearchListener(this);
        }
    }

    @Override
    public void searchWalkRoute(LatLonPoint startPoint, LatLonPoint endPoint) {
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);

        // Mode 0 is passed to the query unchanged, and "all" is the extensions value sent with it.
        final RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
        query.setExtensions("all");

        if (mRouteSearch != null) {
            mRouteSearch.calculateWalkRouteAsyn(query);
        }
    }

    @Override
    public void searchRideRoute(LatLonPoint startPoint, LatLonPoint endPoint) {
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);

        final RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, 0);
        query.setExtensions("all");

        if (mRouteSearch != null) {
            mRouteSearch.calculateRideRouteAsyn(query);
        }
    }

    @Override
    public void clearWalkOverlay() {
        if (walkCallback != null) {
            walkCallback.clearOverlay();
        }
    }

    @Override
    public void clearRideOverlay() {
        if (callback != null) {
            callback.clearOverlay();
        }
    }

    @Override
    public void setRideCallback(AbstractRideCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setWalkCallback(AbstractWalkCallback callback) {
        walkCallback = callback;
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
        if (callback != null) {
            // The boolean returned by onRouteResult is not used here.
            callback.onRouteResult(rideRouteResult, i);
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
        if (walkCallback != null) {
            walkCallback.onRouteResult(walkRouteResult, rCode);
        }
    }

    @Override
    public void destroy() {
        clearWalkOverlay();
        clearRideOverlay();
        // The callbacks are kept, so a later initSearch reuses them.
        mRouteSearch = null;
    }

}
