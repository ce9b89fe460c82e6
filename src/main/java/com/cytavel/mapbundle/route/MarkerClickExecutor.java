/*
 * Contract for a controller that owns the selected map marker and runs walk or ride route
 * searches, reporting each result through RouteCallback. init has to supply the context and map
 * first; the route methods take either target coordinates or explicit endpoints, and cancel undoes
 * both the selection and the routes.
 */
package com.cytavel.mapbundle.route;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.cytavel.mapbundle.map.MapController.TabManager;
import com.cytavel.mapbundle.map.RefreshCallback;
import com.cytavel.mapbundle.cover.marker.BaseMarkerOverlay;

public interface MarkerClickExecutor {


    void init(Context context, AMap map);

    boolean replaceCoverItem(BaseMarkerOverlay item);

    void routeToPoint(double lat, double lon, RouteCallback callback);

    void routeBetween(LatLonPoint from, LatLonPoint to, RouteCallback callback);

    void routeToPointAlt(double lat, double lon, RouteCallback callback);

    void routeBetweenAlt(LatLonPoint from, LatLonPoint to, RouteCallback callback);

    void routeWithStyle(LatLonPoint start, LatLonPoint end, int lineColor, int lineWidth, RouteCallback callback);

    void cancel();

    void setRouteOptions(RefreshCallback options);

    void setCoverItem(BaseMarkerOverlay item);

    void setStateListener(TabManager tabManager);

    void putParam(String key, Object value);

    /**
     * Receives the summary and info strings produced by a finished route search.
     */
    interface RouteCallback {
        void onResult(String summary, String info);
    }

}
