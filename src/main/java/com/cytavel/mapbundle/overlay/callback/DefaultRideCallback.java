/*
 * Ride callback that only reports a summary. handleResult reads the distance and minutes from the
 * first path and skips both prependStartStep and drawing. drawRoute is therefore never reached
 * from handleResult, and it is left empty. Subclasses still supply showSummary.
 */
package com.cytavel.mapbundle.overlay.callback;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.cytavel.mapbundle.overlay.RideOverlay;

import java.util.List;

public abstract class DefaultRideCallback extends AbstractRideCallback<RideOverlay> {

    public DefaultRideCallback(Context context, AMap map) {
        super(context, map);
    }

    @Override
    protected void handleResult(RideRouteResult rideRouteResult) {
        List<RidePath> rideItems = rideRouteResult.getPaths();
        RidePath path = rideItems.get(0);
        int distance = getDistance(path);
        long duration = getDurationMinutes(path);
        showSummary(String.valueOf(distance), String.valueOf(duration));
    }

    @Override
    protected void drawRoute(RidePath ridePath, LatLonPoint startPoint, LatLonPoint targetPoint) {
        //no impl
    }

}
