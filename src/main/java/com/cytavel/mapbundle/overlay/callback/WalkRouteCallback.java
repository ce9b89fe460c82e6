/*
 * Concrete walk callback that draws the route with a WalkRouteOverlay and zooms the map to fit it.
 * The overlay is kept in the base class's overlay field so clearOverlay can remove it. showSummary
 * is left empty for callers to override.
 */
package com.cytavel.mapbundle.overlay.callback;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.cytavel.mapbundle.overlay.OverlayConfig;
import com.cytavel.mapbundle.overlay.WalkRouteOverlay;

public class WalkRouteCallback extends AbstractWalkCallback<WalkRouteOverlay> {

    public WalkRouteCallback(Context context, AMap map) {
        super(context, map);
    }

    public WalkRouteCallback(Context context, AMap map, int color, int width) {

        super(context, map, color, width);
    }

    @Override
    protected void drawRoute(WalkPath ridePath, LatLonPoint startPoint, LatLonPoint targetPoint) {
        overlay = new WalkRouteOverlay(this.context, this.map, ridePath, startPoint, targetPoint);
        // The style comes from OverlayConfig on every draw; the colour and width passed to the
        // constructor are not read here.
        overlay.setStyle(OverlayConfig.getInstance().getRouteColor(), OverlayConfig.getInstance().getRouteWidth());
        overlay.drawRoute();
        overlay.zoomToFit();
    }

    @Override
    protected void showSummary(String distance, String duration) {
        //显示汇总，需要自行实现
    }

}
