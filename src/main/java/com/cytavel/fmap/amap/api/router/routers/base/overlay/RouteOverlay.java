/*
 * Subclasses set startPoint and endPoint, then draw through addStartAndEndMarker, addPolyLine and
 * addStationMarker. The base class keeps every marker and line it adds, so removeFromMap can take
 * them all off and zoomToSpan can fit the camera to them. A subclass applies routeStyleParams when
 * it reads it; otherwise it falls back to walkColor and routeWidth. markerGeneration guards icons
 * that load late: removeFromMap increments it, so an icon arriving after removal draws no stray
 * marker.
 */
package com.cytavel.fmap.amap.api.router.routers.base.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.cytavel.fmap.amap.api.router.routers.base.operate.entity.RouteStyleParams;
import com.cytavel.fmap.amap.common.MopedMapIconManager;
import com.cytavel.fmap.hb_fmap_amap.R;
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the walk, ride and drive route overlays on the AMap map: start and end markers, step
 * markers, the route polylines, and zooming the camera to the route.
 */
public class RouteOverlay {
    protected Context mContext;
    private final AMap aMap;
    private RouteStyleParams routeStyleParams;
    /**
     * Null until drawn. It also stays null when showStartMarker is false or while a remote icon
     * has not arrived yet.
     */
    private Marker startMarker;
    private Marker endMarker;
    /**
     * Every step marker added through addStationMarker, kept so removeFromMap can take each off
     * the map.
     */
    private final List<Marker> stationMarkers = new ArrayList<>();
    /**
     * Also read by getLatLngBounds, so every line added before the camera moves widens the zoom
     * area.
     */
    private final List<Polyline> allPolyLines = new ArrayList<>();
    private LatLng startPoint;
    private LatLng endPoint;
    private MopedMapIConBean startIcon;
    private MopedMapIConBean endIcon;
    private boolean showStartMarker = true;
    /**
     * Incremented by each removeFromMap. An icon callback compares it with the value captured when
     * the load began and adds its marker only if the two still match.
     */
    private int markerGeneration;
    protected boolean nodeIconVisible = true;
    /**
     * Line width used when no route style supplies one.
     */
    protected float routeWidth = 40f;
    /**
     * Starts as the color_B resource; setWalkColor replaces it.
     */
    protected int walkColor;

    public RouteOverlay(Context context, AMap aMap) {
        this.mContext = context;
        this.aMap = aMap;
        this.walkColor = context.getResources().getColor(R.color.color_B);
    }

    public RouteStyleParams getRouteStyleParams() {
        return routeStyleParams;
    }

    public void setRouteStyleParams(RouteStyleParams routeStyleParams) {
        this.routeStyleParams = routeStyleParams;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(LatLng endPoint) {
        this.endPoint = endPoint;
    }

    public Marker getStartMarker() {
        return startMarker;
    }

    public Marker getEndMarker() {
        return endMarker;
    }

    public MopedMapIConBean getStartIcon() {
        return startIcon;
    }

    public void setStartIcon(MopedMapIConBean startIcon) {
        this.startIcon = startIcon;
    }

    public MopedMapIConBean getEndIcon() {
        return endIcon;
    }

    public void setEndIcon(MopedMapIConBean endIcon) {
        this.endIcon = endIcon;
    }

    public boolean isShowStartMarker() {
        return showStartMarker;
    }

    public void setShowStartMarker(boolean showStartMarker) {
        this.showStartMarker = showStartMarker;
    }

    public void setWalkColor(int walkColor) {
        this.walkColor = walkColor;
    }

    public void setRouteWidth(float routeWidth) {
        this.routeWidth = routeWidth;
    }

    /**
     * Removes the markers and lines this overlay added.
     */
    public void removeFromMap() {
        // Incremented first, so any icon load still pending sees a changed generation and skips
        // its marker.
        markerGeneration++;
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        for (Polyline line : allPolyLines) {
            line.remove();
        }
    }

    protected BitmapDescriptor getWalkBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.route_none);
    }

    /**
     * A given icon is loaded by the icon manager, so its marker appears once the icon arrives; a
     * missing icon takes the bundled target (start) or end drawable.
     */
    protected void addStartAndEndMarker() {
        // Captured before any load starts. Example: 3 is captured, removeFromMap raises
        // markerGeneration to 4, the icon then arrives, and since 3 != 4 no marker is added.
        final int generation = markerGeneration;
        if (showStartMarker) {
            if (startIcon != null) {
                // A null icon falls back to the bundled target drawable, so a failed load still
                // shows a start marker. The callback's null return is only the value the function
                // type requires.
                MopedMapIconManager.INSTANCE.getBitmapDescriptor(mContext, startIcon, icon -> {
                    if (generation == markerGeneration) {
                        startMarker = addEndpointMarker(startPoint, icon != null ? icon : BitmapDescriptorFactory.fromResource(R.drawable.moped_map_target));
                    }
                    return null;
                });
            } else {
                startMarker = addEndpointMarker(startPoint, BitmapDescriptorFactory.fromResource(R.drawable.moped_map_target));
            }
        }
        // The end marker is drawn whatever showStartMarker says.
        if (endIcon != null) {
            MopedMapIconManager.INSTANCE.getBitmapDescriptor(mContext, endIcon, icon -> {
                if (generation == markerGeneration) {
                    endMarker = addEndpointMarker(endPoint, icon != null ? icon : BitmapDescriptorFactory.fromResource(R.drawable.moped_route_none));
                }
                return null;
            });
        } else {
            endMarker = addEndpointMarker(endPoint, BitmapDescriptorFactory.fromResource(R.drawable.moped_route_none));
        }
    }

    private Marker addEndpointMarker(LatLng position, BitmapDescriptor icon) {
        // addMarker may return null, which is returned as is; clicking is turned off only on a
        // real marker.
        Marker marker = aMap.addMarker(new MarkerOptions().position(position).icon(icon));
        if (marker != null) {
            marker.setClickable(false);
        }
        return marker;
    }

    /**
     * Moves the camera after 100 ms so that the lines added meanwhile are inside the bounds.
     */
    public void zoomToSpan(int padLeft, int padRight, int padTop, int padBottom) {
        // Posted to the main looper, so the camera moves on the UI thread whatever thread calls
        // this. Each call posts its own move.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // A missing start point skips the move. Any other failure while building the bounds or
            // moving the camera is caught and printed.
            if (startPoint == null) {
                return;
            }
            try {
                aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(getLatLngBounds(), padLeft, padRight, padTop, padBottom));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }, 100);
    }

    /**
     * A subclass returns its own bounds here; null keeps the start, the lines and the end.
     */
    protected LatLngBounds getCustomLatLngBounds() {
        return null;
    }

    /**
     * The subclass's custom bounds win when present. Example: start (30,120), one line through
     * (30.1,120.1) and (30.2,120.3), and end (30.2,120.4) give bounds from (30,120) to
     * (30.2,120.4).
     */
    private LatLngBounds getLatLngBounds() {
        LatLngBounds custom = getCustomLatLngBounds();
        if (custom != null) {
            return custom;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(startPoint);
        for (Polyline line : allPolyLines) {
            for (LatLng point : line.getPoints()) {
                builder.include(point);
            }
        }
        builder.include(endPoint);
        return builder.build();
    }

    protected void addStationMarker(MarkerOptions options) {
        if (options == null) {
            return;
        }
        // Null options are ignored; the added marker is stored so removeFromMap can remove it.
        stationMarkers.add(aMap.addMarker(options));
    }

    protected void addPolyLine(PolylineOptions options) {
        if (options == null) {
            return;
        }
        // Lines stored here are removed by removeFromMap and included in the default camera
        // bounds.
        allPolyLines.add(aMap.addPolyline(options));
    }
}
