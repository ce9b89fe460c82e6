/*
 * Fetches no-parking areas for the active navigation route and draws them on the map. It receives
 * navigation callbacks: on each NaviInfo update it checks the distance left to the first via
 * point, or to the route end when there is none, and starts one background request when that
 * distance is within range. When the response holds areas, it removes the old overlays and draws
 * each area as a textured polyline, with a marker at both ends, then notifies the listener. The
 * requesting flag, retry count and way-point flag are shared between the callback thread and the
 * worker, and they are changed under lock. setSession and setEnabled(true) must be called before
 * requests can run, because the worker reads session without a null check.
 */
package com.amap.sctx.driver.forbidparkingarea.manager;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.NavigationContext;
import com.amap.sctx.utils.GeoUtils;
import com.amap.sctx.utils.TaskExecutor;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.driver.forbidparkingarea.ForbidParkingListener;
import com.amap.sctx.driver.forbidparkingarea.ForbidParkingStyle;
import com.amap.sctx.driver.forbidparkingarea.net.ForbidParkingArea;
import com.amap.sctx.driver.forbidparkingarea.net.ForbidParkingRequest;
import com.amap.sctx.driver.forbidparkingarea.net.ForbidParkingRequester;
import com.amap.sctx.driver.forbidparkingarea.net.ForbidParkingResponse;
import com.amap.sctx.driver.listener.NaviPathUtils;
import com.amap.sctx.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public final class ForbidParkingManager extends NaviListenerAdapter {
    private Context context;
    private ForbidParkingStyle style = new ForbidParkingStyle();
    /**
     * This field is volatile because the worker thread reads it in drawForbidAreas while other
     * threads may set it.
     */
    private volatile AMap map;
    private volatile NavigationContext session;
    private volatile int sessionMode;
    private AMapNavi navi;
    /**
     * One options object is reused for every polyline. Only its points change per area, so
     * restyling through setStyle affects all later drawings.
     */
    private PolylineOptions polylineOptions;
    private MarkerOptions markerOptions;
    /**
     * These lists hold every overlay added to the map, so clearOverlay can remove them. Initial
     * capacity is eight each.
     */
    private List<Polyline> polylines = new ArrayList<>(8);
    private List<Marker> markers = new ArrayList<>(8);
    private ForbidParkingListener listener = null;
    /**
     * A zero-length array used only as the monitor that guards requesting, retryCount and
     * wayPointReached.
     */
    private byte[] lock = new byte[0];
    /**
     * This is true from the moment a request is scheduled. While it is true, onNaviInfoUpdate
     * starts no new request.
     */
    private volatile boolean requesting = false;
    private volatile boolean enabled = false;
    private volatile boolean destroyed = false;
    private volatile boolean drawing = false;
    /**
     * Counts the requests started since the last reset. Once it reaches 5, no more requests start
     * until a navigation callback sets it back to 0.
     */
    private int retryCount = 0;
    /**
     * Set by onArrivedWayPoint. While set, distances of 50 m or less to the next via point do not
     * trigger a request.
     */
    private boolean wayPointReached = false;

    /**
     * The constructor builds the drawing options from the default style and registers for
     * navigation callbacks. Any exception is logged rather than thrown, so the instance may be
     * left only partly set up.
     */
    public ForbidParkingManager(Context context, AMap map, AMapNavi navi) {
        super();
        try {
            this.context = context;
            this.map = map;
            this.navi = navi;
            polylineOptions = new PolylineOptions().lineCapType(PolylineOptions.LineCapType.LineCapRound)
                    .setCustomTexture(style.getTexture()).width(GeoUtils.dpToPx(context, style.getWidth()))
                    .color(style.getColor());
            markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).icon(style.getMarker());
            if (navi != null) {
                navi.addAMapNaviListener(this);
            }
        } catch (Throwable e) {
            Logger2.log(true, "ForbidParkingAreaManager初始化出现异常", this.buildLogEntry("<init>", null), e);
        }
    }

    public final void setSession(NavigationContext session) {
        this.session = session;
    }

    public final void setSessionMode(int mode) {
        sessionMode = mode;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A null style is ignored. The new values only shape overlays drawn later; overlays already on
     * the map keep their old look until the next redraw.
     */
    public final void setStyle(ForbidParkingStyle style) {
        if (style == null) {
            return;
        }
        try {
            this.style = style;
            polylineOptions.setCustomTexture(style.getTexture()).width(GeoUtils.dpToPx(context, style.getWidth()))
                    .color(style.getColor());
            markerOptions.icon(style.getMarker());
        } catch (Throwable e) {
            Logger2.log(true, "设置禁限停Overlay参数出现异常", this.buildLogEntry("setForbidParkingAreaOptions", null), e);
        }
    }

    public final void setListener(ForbidParkingListener listener) {
        this.listener = listener;
    }

    /**
     * Removes each overlay from the map, then empties both lists. The worker calls it before each
     * redraw, and destroy calls it too.
     */
    public final void clearOverlay() {
        try {
            if (polylines != null && polylines.size() > 0) {
                for (Polyline polyline : polylines) {
                    polyline.remove();
                }
                polylines.clear();
            }
            if (markers != null && markers.size() > 0) {
                for (Marker marker : markers) {
                    marker.remove();
                }
                markers.clear();
            }
        } catch (Throwable e) {
            Logger2.log(true, "清除禁限停Overlay出现异常", this.buildLogEntry("clearForbidParkingOverlay", null), e);
        }
    }

    public final void destroy() {
        try {
            // destroyed is set first, so later updates and the worker's check before drawing both
            // see it and skip drawing.
            destroyed = true;
            if (navi != null) {
                navi.removeAMapNaviListener(this);
            }
            clearOverlay();
        } catch (Throwable e) {
            Logger2.log(true, "销毁ForbidParkingManager出现异常", this.buildLogEntry("destroy", null), e);
        }
    }

    @Override
    public final void onStartNavi(int naviType) {
        super.onStartNavi(naviType);
    }

    @Override
    public final void onNaviInfoUpdate(NaviInfo navigationInfo) {
        super.onNaviInfoUpdate(navigationInfo);
        if (navigationInfo == null) {
            return;
        }
        try {
            // Requests run only while enabled and not destroyed. The check on requesting lets only
            // one request be in flight at a time.
            if (enabled && !destroyed) {
                synchronized (lock) {
                    if (requesting) {
                        return;
                    }
                }

                // With via points, the distance to the first via point replaces the distance to
                // the route end.
                int pathRetainDistance = navigationInfo.getPathRetainDistance();
                boolean hasWayPoint = navigationInfo.getToViaInfo() != null && navigationInfo.getToViaInfo().length > 0;
                if (hasWayPoint) {
                    pathRetainDistance = navigationInfo.getToViaInfo()[0].getDistance();
                    // Example: after an arrival at a via point, a reading of 40 m returns here. A
                    // reading of 300 m falls through instead, and the flag is cleared below once a
                    // request starts.
                    if (wayPointReached && pathRetainDistance <= 50) {
                        return;
                    }
                }

                // Example: 600 m left returns here. So does any reading once five requests have
                // been started, even at 200 m.
                if (pathRetainDistance > 500 || retryCount >= 5) {
                    return;
                }
                // This copy captures the via-point result as an effectively final local for the
                // Runnable.
                boolean viaFlag = hasWayPoint;
                synchronized (lock) {
                    wayPointReached = false;
                    requesting = true;
                    retryCount++;
                }

                // The request runs on a TaskExecutor thread. requesting is cleared only when the
                // path is missing or the code is non-zero; after a successful response it stays
                // true until one of the navigation callbacks below resets it.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AMapNaviPath naviPath = navi != null ? navi.getNaviPath() : null;
                            if (naviPath == null) {
                                synchronized (lock) {
                                    requesting = false;
                                }
                                return;
                            }


                            ForbidParkingRequest request = new ForbidParkingRequest();

                            request.setSessionId(session.getSessionId());
                            request.setSessionMode(sessionMode);

                            request.setPathId(String.valueOf(navigationInfo.getPathId()));
                            String currentRouteHash = null;
                            NaviLatLng startPoint = naviPath.getStartPoint();
                            NaviLatLng endPoint = naviPath.getEndPoint();
                            if (startPoint != null) {
                                request.setStartPoint(new com.amap.api.maps.model.LatLng(startPoint.getLatitude(), startPoint.getLongitude()));
                            }
                            if (endPoint != null) {
                                request.setEndPoint(new com.amap.api.maps.model.LatLng(endPoint.getLatitude(), endPoint.getLongitude()));
                            }
                            // With via points, the route hash comes from the current step. If that
                            // hash is empty, or there are no via points, it comes from the current
                            // link instead.
                            if (viaFlag) {
                                currentRouteHash = NaviPathUtils.getRouteHashFromStep(naviPath, navigationInfo.getCurStep());
                            }
                            request.setRouteHash(TextUtils.isEmpty(currentRouteHash) ? NaviPathUtils.getRouteHashFromLink(naviPath, navigationInfo.getCurLink()) : currentRouteHash);

                            ForbidParkingRequester buquanRequester = new ForbidParkingRequester(context, request);

                            // The response is created first, so an SctxException can fill in its
                            // error code and message. The non-zero code check below then ends the
                            // run.
                            ForbidParkingResponse response = new ForbidParkingResponse();
                            try {
                                response = (ForbidParkingResponse) buquanRequester.request();
                            } catch (SctxException e) {
                                response.setCode(e.getErrorCode());
                                response.setMessage(e.getErrorMessage());
                                response.setErrorInfo(e.getErrorMessage());
                            }
                            if (response.getCode() != 0) {
                                synchronized (lock) {
                                    requesting = false;
                                }
                                return;
                            }

                            List<ForbidParkingArea> forbidAreas = response.getAreas();
                            // An empty or null area list leaves the current overlays on the map.
                            if (forbidAreas == null || forbidAreas.size() <= 0) {
                                return;
                            }
                            // The flags are checked again because enable or destroy may have
                            // changed while the request ran. The old overlays are cleared first so
                            // only the latest set is shown. The listener is called on the worker
                            // thread.
                            if (enabled && !destroyed) {
                                clearOverlay();
                                drawForbidAreas(forbidAreas);
                                if (listener != null) {
                                    listener.onForbidParkingChanged();
                                }
                            }
                        } catch (Throwable e) {
                            Logger2.log(true, "请求禁停数据出现异常!!!", buildLogEntry("onNaviInfoUpdate$run", ""), e);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            Logger2.log(true, "判断是否需请求禁停数据出现异常!!!", buildLogEntry("onNaviInfoUpdate", ""), e);
        }
    }

    /**
     * Areas with fewer than two points are skipped. Example: an area with 5 points gives one
     * polyline plus markers at points 0 and 4. If an exception stops the loop partway, the
     * overlays already added stay in the lists, so clearOverlay can still remove them.
     */
    private void drawForbidAreas(List<ForbidParkingArea> forbidAreas) {
        if (map == null) {
            return;
        }
        try {
            if (forbidAreas == null || forbidAreas.size() <= 0) {
                return;
            }
            for (ForbidParkingArea area : forbidAreas) {
                List<com.amap.api.maps.model.LatLng> points = area.getPoints();
                if (points == null || points.size() < 2) {
                    continue;
                }
                polylineOptions.setPoints(points);
                Polyline polyline = map.addPolyline(polylineOptions);
                polylines.add(polyline);
                // Markers are added only when the style has an icon. position() changes the shared
                // options, so each addMarker call gets its own point.
                if (markerOptions.getIcon() != null) {
                    Marker marker = map.addMarker(markerOptions.position(points.get(0)));
                    Marker marker1 = map.addMarker(markerOptions.position(points.get(points.size() - 1)));
                    markers.add(marker);
                    markers.add(marker1);
                }
            }
        } catch (Throwable e) {
            Logger2.log(true, "绘制禁限停Overly出现异常!!!", buildLogEntry("drawForbidArea", ""), e);
        }
    }

    @Override
    public final void onStopNavi() {
        super.onStopNavi();
        // Stopping navigation resets the request state but keeps wayPointReached.
        synchronized (lock) {
            requesting = false;
            retryCount = 0;
        }
    }

    @Override
    public final void onUpdateNaviPath() {
        super.onUpdateNaviPath();
        // A new route resets every flag, so up to five requests can run again for that route.
        synchronized (lock) {
            wayPointReached = false;
            requesting = false;
            retryCount = 0;
        }
    }

    @Override
    public final void onArrivedWayPoint(int i) {
        super.onArrivedWayPoint(i);
        // Arriving at a via point restarts the count for the next leg and turns on the 50 m skip
        // in onNaviInfoUpdate.
        synchronized (lock) {
            wayPointReached = true;
            requesting = false;
            retryCount = 0;
        }
    }

    @Override
    public final void onEndEmulatorNavi() {
        super.onEndEmulatorNavi();
        synchronized (lock) {
            wayPointReached = false;
            requesting = false;
            retryCount = 0;
        }
    }

    /**
     * The session id and mode go into the log context only when a session is set. The key is
     * attached as extra only when it is non-empty.
     */
    private com.amap.sctx.log.LogEntry2 buildLogEntry(String func, String key) {
        com.amap.sctx.log.LogContext context = null;
        if (session != null) {
            context = new com.amap.sctx.log.LogContext(session.getSessionId(), sessionMode);
        }

        com.amap.sctx.log.LogEntry logEntry = new com.amap.sctx.log.LogEntry(false, "NoParkingAreaManager", func);
        if (!TextUtils.isEmpty(key)) {
            logEntry.setExtra(key);
        }
        return com.amap.sctx.log.LogEntry2.create(context, logEntry);
    }
}
