/*
 * Contract for requesting walk and ride routes between two points and for managing the overlays
 * their callbacks draw. AmapRouteSearcher needs initSearch before any search and destroy when it
 * is no longer needed.
 */
package com.cytavel.mapbundle.overlay.search;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.cytavel.mapbundle.overlay.callback.AbstractRideCallback;
import com.cytavel.mapbundle.overlay.callback.AbstractWalkCallback;

public interface RouteSearcher {

    void initSearch(Context context);

    void searchWalkRoute(LatLonPoint startPoint, LatLonPoint endPoint);

    void searchRideRoute(LatLonPoint startPoint, LatLonPoint endPoint);

    void clearWalkOverlay();

    void clearRideOverlay();

    /**
     * Search results arrive through these callbacks, because the search methods return nothing.
     */
    void setRideCallback(AbstractRideCallback callback);

    void setWalkCallback(AbstractWalkCallback callback);

    void destroy();

}
