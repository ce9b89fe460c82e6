/*
 * Shared routing and marker-selection logic for route controllers. It keeps one selected marker,
 * coverItem, swapping highlight and normal icons as the selection changes, and hands walk and ride
 * searches to a RouteSearcher, AmapRouteSearcher by default. Each route request clears the
 * previous overlay of its kind and installs a fresh callback that forwards the summary and info
 * strings to the caller. init must run before any routing, because it supplies the context, the
 * map and the searcher setup; putParam is left to subclasses.
 */
package com.cytavel.mapbundle.route;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.cytavel.mapbundle.R;
import com.cytavel.mapbundle.map.MapController.TabManager;
import com.cytavel.mapbundle.map.RefreshCallback;
import com.cytavel.mapbundle.cover.CoverManager;
import com.cytavel.mapbundle.cover.marker.BaseMarkerOverlay;
import com.cytavel.mapbundle.overlay.callback.AbstractRideCallback;
import com.cytavel.mapbundle.overlay.callback.AbstractWalkCallback;
import com.cytavel.mapbundle.overlay.callback.RideOverlayCallback;
import com.cytavel.mapbundle.overlay.callback.WalkRouteCallback;
import com.cytavel.mapbundle.overlay.search.AmapRouteSearcher;
import com.cytavel.mapbundle.overlay.search.RouteSearcher;

public abstract class BaseRouteController implements MarkerClickExecutor {
    protected CoverManager cover;
    protected Context context;
    protected BaseMarkerOverlay coverItem;
    protected AMap map;
    /**
     * 路径规划，默认使用AmapRouteSearcher
     */
    protected RouteSearcher overlayManager;

    protected TabManager stateListener;

    protected RefreshCallback routeOptions;

    public BaseRouteController(CoverManager cover) {
        this.cover = cover;
        // Assigned at construction; init later calls initSearch on whatever searcher the field
        // holds at that time.
        overlayManager = new AmapRouteSearcher();
    }

    @Override
    public void setRouteOptions(RefreshCallback options) {
        routeOptions = options;
    }

    @Override
    public void init(Context context, AMap map) {
        this.context = context;
        this.map = map;
        overlayManager.initSearch(context);
    }

    @Override
    public boolean replaceCoverItem(BaseMarkerOverlay item) {
        // Returns true with no changes when the item is already selected. Otherwise it highlights
        // and raises the new item, restores the old item's normal icon and returns false. item
        // must not be null.
        if (item.equals(coverItem)) {
            return true;
        }
        item.applyHighlightIcon();
        item.bringToTop();
        if (coverItem != null) {
            coverItem.applyNormalIcon();
        }
        coverItem = item;
        return false;
    }

    @Override
    public void routeToPoint(double lat, double lon, RouteCallback callback) {
        routeBetween(null, new LatLonPoint(lat, lon), callback);
    }

    @Override
    public void routeBetween(LatLonPoint from, LatLonPoint to, RouteCallback callback) {
        if (to == null) {
            return;
        }
        // Clearing first and then replacing the callback keeps an earlier walk route off the map
        // while the new search runs.
        overlayManager.clearWalkOverlay();
        overlayManager.setWalkCallback(new WalkRouteCallback(context, map) {
            @Override
            protected void showSummary(String summary, String info) {
                if (callback != null) {
                    callback.onResult(summary, info);
                }
            }
        });
        // Without an explicit origin the route starts at the current camera target, the map
        // centre, so map must already be set by init.
        if (from == null) {
            LatLng target = map.getCameraPosition().target;
            from = new LatLonPoint(target.latitude, target.longitude);
        }
        overlayManager.searchWalkRoute(from, to);
    }

    @Override
    public void routeToPointAlt(double lat, double lon, RouteCallback callback) {
        routeBetweenAlt(null, new LatLonPoint(lat, lon), callback);
    }

    @Override
    public void routeBetweenAlt(LatLonPoint from, LatLonPoint to, RouteCallback callback) {
        if (to == null) {
            return;
        }
        overlayManager.clearRideOverlay();
        // Passes R.drawable.route_none and 0 in the argument slots that routeWithStyle fills with
        // a line color and a width.
        overlayManager.setRideCallback(new RideOverlayCallback(context, map, R.drawable.route_none, 0) {
            @Override
            protected void showSummary(String summary, String info) {
                if (callback != null) {
                    callback.onResult(summary, info);
                }
            }
        });
        if (from == null) {
            LatLng target = map.getCameraPosition().target;
            from = new LatLonPoint(target.latitude, target.longitude);
        }
        overlayManager.searchRideRoute(from, to);
    }

    @Override
    public void setCoverItem(BaseMarkerOverlay item) {
        if (item == null) return;
        item.hideInfoWindow();
        // Hides the info window before applyState(3); unlike replaceCoverItem, this does not
        // restore the previous selection's icon.
        item.applyState(3);
        item.bringToTop();
        this.coverItem = item;
    }

    @Override
    public void cancel() {
        // Undoes a route request: it restores the selected marker's icon, removes both overlays,
        // then detaches both callbacks; the casts pick the setter overloads that take the abstract
        // callback types.
        if (coverItem != null) {
            coverItem.applyNormalIcon();
            coverItem = null;
        }
        if (overlayManager != null) {
            overlayManager.clearWalkOverlay();
            overlayManager.clearRideOverlay();
            overlayManager.setRideCallback((AbstractRideCallback) null);
            overlayManager.setWalkCallback((AbstractWalkCallback) null);
        }
    }

    @Override
    public void setStateListener(TabManager tabManager) {
        stateListener = tabManager;
    }

    @Override
    public void routeWithStyle(LatLonPoint start, LatLonPoint end, int lineColor, int lineWidth, RouteCallback callback) {
        // Unlike routeBetweenAlt, a null start is not replaced by the camera target and goes
        // straight to searchRideRoute.
        if (overlayManager != null) {
            overlayManager.clearRideOverlay();
            overlayManager.setRideCallback(new RideOverlayCallback(context, map, lineColor, lineWidth) {

                @Override
                protected void showSummary(String summary, String info) {
                    if (callback != null) {
                        callback.onResult(summary, info);
                    }
                }
            });
            overlayManager.searchRideRoute(start, end);
        }
    }
}
