/*
 * Draws the ride route with a RideOverlay and zooms the map to fit it. The overlay is stored in
 * the base class's overlay field so that clearOverlay can later remove it. Colour and width are
 * applied only when they are non-zero, so a value of 0 skips the matching setter call on the
 * overlay.
 */
package com.cytavel.mapbundle.overlay.callback;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.cytavel.mapbundle.overlay.RideOverlay;

public abstract class RideOverlayCallback extends AbstractRideCallback<RideOverlay> {

    public RideOverlayCallback(Context context, AMap map) {
        super(context, map);
    }

    public RideOverlayCallback(Context context, AMap map, int color, int width) {
        super(context, map, color, width);
    }

    @Override
    protected void drawRoute(RidePath ridePath, LatLonPoint startPoint, LatLonPoint targetPoint) {
        overlay = new RideOverlay(this.context, this.map, ridePath, startPoint, targetPoint);
        if (this.color != 0) {
            overlay.setLineColor(this.color);
        }
        if (this.width != 0) {
            overlay.setLineWidth(this.width);
        }
        overlay.drawRoute();
        overlay.zoomToFit();
    }

}
