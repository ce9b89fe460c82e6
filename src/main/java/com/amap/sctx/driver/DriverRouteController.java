/*
 * Drives the driver side of a ride order: it keeps a per-order DriverSession, feeds order data,
 * waypoints and options into the AMapNavi instance, and draws the route and car through a
 * RouteListener overlay on the map. Public setters run on the caller's thread and mostly post
 * numbered messages to a background action thread, where ActionHandler maps each `what` to a route
 * calculation, track upload, push or user-info query. A second task thread runs over-speed
 * sampling and log uploads, and a main-looper handler delivers over-speed summaries. Navigation
 * callbacks reach MyDriverRouteManagerListener, which updates routeInfo, the overlay and the order
 * callback and schedules further messages. Location SDK fixes reach locationListener, which
 * updates the session position, checks for a passed destination and throttles location pushes;
 * destroy tears all of this down.
 */
package com.amap.sctx.driver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.col._3nslscp.qn;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.amap.sctx.CarInfo;
import com.amap.sctx.ErrorCodes;
import com.amap.sctx.NaviConfig;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.NavigationContext;
import com.amap.sctx.SCTXNaviView;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.SctxConfig;
import com.amap.sctx.SpeedSummary;
import com.amap.sctx.UserLocation;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.callback.SCTXDriverCallback;
import com.amap.sctx.callback.SCTXErrorCallback;
import com.amap.sctx.callback.SCTXNaviCallback;
import com.amap.sctx.callback.SCTXOrderCallback;
import com.amap.sctx.callback.SCTXPointCallback;
import com.amap.sctx.callback.SCTXRouteCallback;
import com.amap.sctx.core.hailing.NaviRoute;
import com.amap.sctx.core.report.EventReporter;
import com.amap.sctx.core.routeinfo.RouteIndex;
import com.amap.sctx.core.routeinfo.RouteInfo;
import com.amap.sctx.core.routeinfo.RouteSummary;
import com.amap.sctx.core.routeinfo.TrafficStatus;
import com.amap.sctx.core.waypoint.UserWayPoints;
import com.amap.sctx.core.waypoint.WayPoint;
import com.amap.sctx.driver.forbidparkingarea.ForbidParkingListener;
import com.amap.sctx.driver.forbidparkingarea.ForbidParkingStyle;
import com.amap.sctx.driver.forbidparkingarea.manager.ForbidParkingManager;
import com.amap.sctx.driver.historyaccident.HistoryAccident;
import com.amap.sctx.driver.historyaccident.impl.HistoryAccidentManager;
import com.amap.sctx.driver.listener.NaviListener;
import com.amap.sctx.driver.listener.NaviPathUtils;
import com.amap.sctx.driver.navi.RouteManager;
import com.amap.sctx.driver.net.DriverNetManager;
import com.amap.sctx.driver.net.DriverResponseHandler;
import com.amap.sctx.driver.session.DriverSession;
import com.amap.sctx.driver.waypoint.WayPointManager;
import com.amap.sctx.location.LocationManager;
import com.amap.sctx.location.LocationState;
import com.amap.sctx.log.LocationLog;
import com.amap.sctx.log.LogCallback;
import com.amap.sctx.log.LogContext;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogEntry2;
import com.amap.sctx.log.LogPayload;
import com.amap.sctx.log.Logger2;
import com.amap.sctx.overlay.RouteListener;
import com.amap.sctx.overlay.listener.RouteOverlayListener;
import com.amap.sctx.request.RequestConstants;
import com.amap.sctx.request.orderinfo.SelectRouteParams;
import com.amap.sctx.request.push.exchange.PushMessageBuilder;
import com.amap.sctx.request.userinfo.query.UserInfoQueryResult;
import com.amap.sctx.request.userinfo.query.UserLocationItem;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.ui.SCTXInfoWindow;
import com.amap.sctx.util.ConfigInit;
import com.amap.sctx.util.ConfigStore;
import com.amap.sctx.util.GeoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class DriverRouteController {
    private RouteManager routeManager;
    /**
     * Route ids from the latest successful calculation, stored by onCalculateRouteSuccess and
     * handed unchanged to the order callback there.
     */
    private int[] routeIds;
    private MyDriverRouteManagerListener listener;
    /**
     * First waypoint reported by onArrivedWayPoint; kept until onLocationChange sees the car move
     * past the distance threshold, and cleared by requestRoute and enterFinishState.
     */
    private WayPoint arrivedWayPoint;
    private boolean enabled;
    /**
     * Limit set by onAlarmType; while it is zero or negative, checkSpeedSample never counts a
     * sample as over-speed.
     */
    private int speedLimit;
    /**
     * Fix time of the navigation location last examined by checkSpeedSample; a tick that sees the
     * same fix time is not counted as over-speed.
     */
    private long lastNaviLocationTime;
    /**
     * User switch for over-speed monitoring; volatile because it is written by callers and read on
     * the task thread.
     */
    private volatile boolean speedMonitoringEnabled;
    /**
     * True while the self-rescheduling 20001 loop on the task thread is active;
     * updateSpeedMonitoring uses it so only one loop is started.
     */
    private volatile boolean speedMonitoringRunning;
    /**
     * Latest navigation fix, written by onLocationChange and read by the speed sampling on the
     * task thread.
     */
    private AMapNaviLocation naviLocation;
    /**
     * Set when onNaviStatusChange reports status 1 or 2 and cleared by onDestroy; speed monitoring
     * runs only while this and speedMonitoringEnabled are both true.
     */
    private boolean statusReady;
    /**
     * Consecutive over-speed ticks in the first phase of checkSpeedSample; reaching 5 moves it to
     * the recovery phase.
     */
    private int overSpeedCount;
    /**
     * Consecutive normal ticks counted after five over-speed ticks; reaching 5 triggers
     * reportOverSpeed on the next tick.
     */
    private int recoverCount;
    private String currentRoadName;
    /**
     * Alternative paths from the last updateBackupPath callback; onServiceStart compares their ids
     * with the current path to set backupPathSelected.
     */
    private NaviPath[] backupPaths;
    private ForbidParkingManager forbidParkingAreaManager;
    private HandlerThread actionThread;
    private HistoryAccidentManager historyAccidentManager;
    /**
     * ConfigStore key of the form orderId + "_firstOnBoard"; requestRoute stores FALSE under it on
     * the first in-trip request and enterFinishState removes it.
     */
    private String firstOnBoardKey;
    /**
     * Handler on actionThread; all numbered action messages go through sendActionMessage to it and
     * are dispatched by ActionHandler.
     */
    private Handler actionHandler;
    private HandlerThread taskThread;
    /**
     * Handler on taskThread for speed sampling (20001, 20002) and log uploads (20003).
     */
    private Handler taskHandler;
    /**
     * Main-looper handler so onOverSpeed reaches the order callback on the UI thread.
     */
    private Handler mainHandler;
    private Context appContext;
    /**
     * Navigation instance from AMapNavi.getInstance; releaseNavi stops it, calls AMapNavi.destroy
     * and sets this to null.
     */
    private AMapNavi naviInstance;
    private SctxConfig sctxConfig;
    private SCTXOrderCallback orderCallback;
    private SCTXDriverCallback driverCallback;
    private SCTXRouteCallback routeCallback;
    private SCTXPointCallback pointCallback;
    private SCTXErrorCallback errorCallback;
    private RouteListener routeOverlay;
    private RouteInfo routeInfo;
    private LocationManager locationManager;
    private WayPointManager wayPointManager;
    private SCTXInfoWindow infoWindow;
    /**
     * Last position from the navigation SDK, set in onLocationChange and handed to a new overlay
     * in setNaviView and to error reports.
     */
    private LatLng naviPosition;
    /**
     * Network manager used for track uploads, pushes, user-info polling and the route-restore
     * results; destroy sets it to null, after which every method that uses it skips the call.
     */
    private DriverNetManager actionCallback = null;
    /**
     * Response handler whose callback is attached to actionCallback in init; updateDriverPosition
     * and smoothPosition use it to animate the car.
     */
    private DriverResponseHandler actionHelper = null;
    private DriverOptions naviOptions = null;
    private NaviConfig naviConfig = new NaviConfig();
    private DriverSession orderState = new DriverSession();
    private AMap.InfoWindowAdapter infoWindowAdapter = null;
    /**
     * Route id last focused on the overlay, set by onFocusRoute.
     */
    private String selectedRouteId = null;
    private AMapCarInfo carInfo = null;
    private SCTXNaviView naviView = null;
    /**
     * Set by onCalculateRouteSuccess and cleared by setOrderState and reCalculateRoute; the
     * passed-destination check and setPickupPointType act only while it is true, and startNavi
     * receives it.
     */
    private volatile boolean routeCalculated = false;
    /**
     * Label of the form orderId + "_" + state, set on the navigation instance by setOrderState and
     * compared with the path label in onCalculateRouteSuccess.
     */
    private volatile String labelId = null;
    /**
     * Fraction above the speed limit that is still tolerated: with 0.2 and a limit of 60, only
     * speeds above 60 × 1.2 = 72 count as over-speed.
     */
    private float speedTolerance = 0.2F;
    /**
     * Samples gathered by addSpeedSample during an over-speed episode; reportOverSpeed summarises
     * and clears them.
     */
    private ArrayList<LocationSample> speedSamples = new ArrayList<>();
    private List<String> passedWayPointUserIds = null;
    private List<String> wayPointUserIds = null;
    /**
     * Set in onServiceStart when the current path is one of the stored backup paths; while true,
     * drawRoutes leaves remainingDistance and remainingTime as they are instead of taking them
     * from the full path.
     */
    private boolean backupPathSelected = false;
    /**
     * Latch so enterPickupState and setTracking post message 101 (start user-info polling) at most
     * once.
     */
    private boolean userInfoQueryStarted = false;
    private boolean trackingEnabled = false;
    /**
     * Latch so a passed destination triggers only one recalculation; cleared by setOrderState and
     * by both calculation callbacks.
     */
    private volatile boolean passedDestinationHandled = false;
    /**
     * Time of the last logged location SDK callback, used to throttle that log.
     */
    private long lastLocationLogTime = 0L;
    /**
     * Receives location SDK fixes; it stores the raw fix, updates the session position, falls back
     * to SDK positions when navigation fixes time out, detects a passed destination and throttles
     * location pushes.
     */
    private final LocationManager.LocationListener locationListener = new LocationManager.LocationListener() {
        @Override
        public final void onLocationChanged(AMapLocation location) {
            // Runs before any filtering, so a null or failed fix still replaces the session's
            // lastLocation.
            DriverRouteController.this.updateLocation(location);
            if (location == null) {
                return;
            }
            // location SDK callbacks are logged at most every 5.2 seconds
            if (System.currentTimeMillis() - DriverRouteController.this.lastLocationLogTime > 5200L) {
                // The stamp is taken before logging, so at most one fix per 5.2 s window is logged
                // whatever its error code.
                DriverRouteController.this.lastLocationLogTime = System.currentTimeMillis();
                LocationLog locationLog = new LocationLog(location);
                LogContext logContext = null;
                if (DriverRouteController.this.orderState != null) {
                    logContext = new LogContext(DriverRouteController.this.orderState.orderId,
                            DriverRouteController.this.orderState.orderStatus);
                }
                if (location.getErrorCode() != 0) {
                    Logger2.warn(true, "定位SDK位置回调, 定位失败！！！", LogEntry2.create(logContext, locationLog));
                } else {
                    Logger2.info(true, "定位SDK位置回调", LogEntry2.create(logContext, locationLog));
                }
            }
            // Failed fixes are only logged; they never move the car or reach the push below.
            if (location.getErrorCode() != 0) {
                return;
            }
            // A latitude or longitude of exactly zero is treated as no fix.
            if (location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                DriverRouteController.this.orderState.currentLatLng = position;
                // With order status 0 only currentLatLng is stored; the car, destination check and
                // push are skipped.
                if (DriverRouteController.this.orderState.orderStatus == 0) {
                    return;
                }
                // Only fixes better than 50 m accuracy may move the car or trigger a destination
                // check; the push below does not depend on accuracy.
                if (location.getAccuracy() < 50.0F) {
                    // naviLocationTimeout is set by message 1014, which fires 30 s after the last
                    // navigation fix; then, outside statuses 1 and 3 or once arrived, the SDK fix
                    // drives the car with pointIndex -1 and onRoute false, so it is animated and
                    // not smoothed.
                    if (DriverRouteController.this.orderState.naviLocationTimeout
                            && ((DriverRouteController.this.orderState.orderStatus != 1
                            && DriverRouteController.this.orderState.orderStatus != 3)
                            || DriverRouteController.this.orderState.arrived)) {
                        DriverRouteController.this.updateDriverPosition(
                                location.getBearing(),
                                position,
                                -1,
                                false,
                                false,
                                -1.0F
                        );
                    }

                    // After arrival in pickup (1) or trip (3) with a calculated route, driving too
                    // far past the route's end means a new route is needed.
                    if (DriverRouteController.this.orderState.arrived
                            && DriverRouteController.this.routeCalculated
                            && (DriverRouteController.this.orderState.orderStatus == 1
                            || DriverRouteController.this.orderState.orderStatus == 3)
                            && DriverRouteController.this.naviInstance != null) {
                        AMapNaviPath naviPath = DriverRouteController.this.naviInstance.getNaviPath();
                        if (naviPath != null) {
                            List<NaviLatLng> coordList = naviPath.getCoordList();
                            if (!GeoUtils.isEmpty(coordList)) {
                                // The route's destination is taken as the last coordinate of the
                                // current path, not the stored end POI.
                                NaviLatLng destination = coordList.get(coordList.size() - 1);
                                if (NaviPathUtils.isPassedDestination(position, location.getLocationType(),
                                        new LatLng(destination.getLatitude(), destination.getLongitude()),
                                        DriverRouteController.this.naviOptions.getPassedDestinationDistance())
                                        && !DriverRouteController.this.passedDestinationHandled) {
                                    LogEntry2 logEntry = LogEntry2.create(
                                            new LogContext(DriverRouteController.this.orderState.orderId,
                                                    DriverRouteController.this.orderState.orderStatus),
                                            new LogEntry(false, "DriverRouteController$locationListener",
                                                    "onLocationChanged")
                                    );
                                    Logger2.info(true, "驶过终点超过"
                                            + DriverRouteController.this.naviOptions.getPassedDestinationDistance()
                                            + "米，触发重新算路！！", logEntry);
                                    // The latch is set before posting 106 so further fixes do not
                                    // keep replacing the pending message; 106 runs
                                    // requestRoute(true) after 100 ms.
                                    DriverRouteController.this.passedDestinationHandled = true;
                                    DriverRouteController.this.sendActionMessageDelayed(106, 100L);
                                }
                            }
                        }
                    }
                }

                // Location push is throttled per session: with the default 5000 ms and a last push
                // at t = 10 000, the next accepted fix is the first with t ≥ 15 000.
                if (DriverRouteController.this.naviOptions != null
                        && DriverRouteController.this.naviOptions.isLocationPushEnabled()
                        && DriverRouteController.this.actionCallback != null) {
                    long interval = DriverRouteController.this.sctxConfig != null
                            ? DriverRouteController.this.sctxConfig.getLocationPushInterval() : 5000L;
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - DriverRouteController.this.orderState.lastLocationPushTime >= interval) {
                        DriverRouteController.this.actionCallback.pushLocation(location);
                        DriverRouteController.this.orderState.lastLocationPushTime = currentTimeMillis;
                    }
                }
            }
        }
    };
    private volatile boolean naviMode = false;
    private AMap map;

    /**
     * Map-based variant; every setup step lives in init.
     */
    public DriverRouteController(Context context, AMap aMap, SctxConfig sctxConfig) {
        this.init(context, aMap, sctxConfig);
    }

    /**
     * The map is taken from the view before init so init installs the info window adapter on it;
     * naviViewMode is set after init and later overlays are created in view mode. A null view
     * leaves the map null.
     */
    public DriverRouteController(Context context, SctxConfig sctxConfig, SCTXNaviView sctxNaviView) {
        this.naviView = sctxNaviView;
        if (sctxNaviView != null) {
            this.map = sctxNaviView.getMap();
            this.naviView.setRouteOverlayOptions(sctxConfig);
        }

        this.init(context, this.map, sctxConfig);
        this.orderState.naviViewMode = true;
    }

    /**
     * Validates the order and applies it while keeping the session's existing POIs and waypoints.
     */
    public final void setOrderProperty(NavigationContext property) throws AMapException {
        this.commonCheckParams(property);
        this.initOrderProperty(property);
    }

    /**
     * An invalid start POI throws before the session is touched, so the previous order stays
     * intact; a null end POI keeps the previous end.
     */
    public final void setOrderProperty(NavigationContext property, Poi startPoi, Poi endPoi, List<Poi> wayPoints)
            throws AMapException {
        this.commonCheckParams(property);
        String orderId = property != null ? property.getOrderId() : "";
        if (!GeoUtils.isValid(startPoi)) {
            Logger2.warn(
                    true,
                    "setOrderProperty1设置包含起点、终点、途径点的订单信息(POI类型），上车点无效！",
                    LogEntry2.create(new LogContext(orderId, 0),
                            new LogEntry(true, "DriverRouteController", "setOrderProperty"))
            );
            throw new AMapException("上车点无效，请设置正确的上车点！");
        }
        // Resetting here, before the POIs are written, leaves the session's order id null, so
        // initOrderProperty does not reset again and the new POIs survive.
        this.resetSessionIfOrderChanged(orderId);
        this.orderState.startPoi = startPoi;
        if (endPoi != null) {
            this.orderState.endPoi = endPoi;
        }
        WayPointManager manager = this.wayPointManager;
        if (manager != null) {
            manager.setWayPointPois(wayPoints);
        }

        this.initOrderProperty(property);
    }

    /**
     * Same flow as the POI variant, building unnamed-id POIs from coordinates and names; a null
     * end keeps the previous end.
     */
    public final void setOrderProperty(NavigationContext property, LatLng start, LatLng end, String startName,
            String endName, List<LatLng> wayPoints) throws AMapException {
        this.commonCheckParams(property);
        String orderId = property != null ? property.getOrderId() : "";
        if (start == null) {
            Logger2.warn(
                    true,
                    "setOrderProperty2 设置包含起点、终点、途径点坐标的订单信息, 上车点为空！",
                    LogEntry2.create(
                            new LogContext(orderId, 0),
                            new LogEntry(true, "DriverRouteController", "setOrderProperty")
                    )
            );
            throw new AMapException("上车点无效，请设置正确的上车点");
        }
        this.resetSessionIfOrderChanged(orderId);
        this.orderState.startPoi = new Poi(startName, start, null);
        if (end != null) {
            this.orderState.endPoi = new Poi(endName, end, null);
        }

        WayPointManager manager = this.wayPointManager;
        if (manager != null) {
            manager.setWayPointLatLngs(wayPoints);
        }

        this.initOrderProperty(property);
    }

    /**
     * Same as the coordinate variant but clears every waypoint of the previous call.
     */
    public final void setOrderProperty(NavigationContext property, LatLng start, LatLng end, String startName,
            String endName) throws AMapException {
        this.commonCheckParams(property);
        String orderId = property != null ? property.getOrderId() : "";
        if (start == null) {
            Logger2.warn(
                    true,
                    " 设置包含起点、终点坐标的订单信息, 上车点为空！",
                    LogEntry2.create(new LogContext(orderId, 0),
                            new LogEntry(true, "DriverRouteController", "setOrderProperty3"))
            );
            throw new AMapException("上车点无效，请设置正确的上车点");
        }
        this.resetSessionIfOrderChanged(orderId);
        this.orderState.startPoi = new Poi(startName, start, null);
        if (end != null) {
            this.orderState.endPoi = new Poi(endName, end, null);
        }

        WayPointManager manager = this.wayPointManager;
        if (manager != null) {
            manager.clearWayPoints();
        }

        this.initOrderProperty(property);
    }

    /**
     * A null argument falls back to default options, so naviOptions is non-null once this has run.
     * Most other methods dereference it without a check.
     */
    public final void setNaviOptions(DriverOptions options) {
        // Applies immediately through applyNaviOptions, which copies the options into the session,
        // the config, the overlay and the navigation instance.
        this.naviOptions = options == null ? new DriverOptions() : options;
        this.applyNaviOptions();
    }

    /**
     * The config is only read later: initOrderProperty copies its scene, strategy and extra into
     * the hailing parameters, and the stage flag is checked on state changes.
     */
    public final void setNaviConfig(NaviConfig config) {
        if (config == null) {
            this.naviConfig = new NaviConfig();
            return;
        }
        this.naviConfig = config;
    }

    /**
     * Only stored and read back by isEnabled; nothing else in this class consults it.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Used as the fraction above the limit in checkSpeedSample; 0.2 allows 20 % over.
     */
    public final void setSpeedTolerance(float tolerance) {
        this.speedTolerance = tolerance;
    }

    /**
     * Starts or stops the sampling loop right away, but only when the navigation status has also
     * been reported ready.
     */
    public final void setSpeedMonitoring(boolean monitoring) {
        this.speedMonitoringEnabled = monitoring;
        this.updateSpeedMonitoring();
    }

    /**
     * Copies the options into the session; inner navigation forces a refresh count of 10 whatever
     * the options say.
     */
    private void applyNaviOptions() {
        if (this.naviOptions.isInnerNaviEnabled()) {
            this.orderState.refreshCount = 10;
        } else {
            this.orderState.refreshCount = this.naviOptions.getRefreshCount();
        }

        this.orderState.uploadInterval = this.naviOptions.getUploadInterval();
        this.orderState.passengerSelectRouteEnabled = this.naviOptions.isPassengerSelectRouteEnabled();
        this.orderState.waitingMode = this.naviOptions.getWaitingMode();
        // Only waiting mode 1 freezes the ETA, which makes drawRoutes skip remaining distance and
        // time updates in status 2.
        this.orderState.freezeEtaWhileWaiting = this.naviOptions.getWaitingMode() == 1;
        this.applySctxConfig();
        this.applyOverlayOptions();
        this.applyMultipleRouteMode();
        SCTXNaviView view = this.naviView;
        if (view != null) {
            view.setRouteOverlayOptions(this.sctxConfig);
        }
    }

    /**
     * Writes the options into sctxConfig so overlays built later, and the navi view, see the same
     * margins, markers and style.
     */
    private void applySctxConfig() {
        if (this.sctxConfig != null) {
            Margins margins = this.naviOptions.getMargins();
            this.sctxConfig.setUploadInterval(this.naviOptions.getUploadInterval());
            this.sctxConfig.setStartMarkerOption(this.naviOptions.getStartMarkerOption());
            this.sctxConfig.setEndMarkerOption(this.naviOptions.getEndMarkerOption());
            this.sctxConfig.setPassengerPositionEnabled(this.naviOptions.isPassengerPositionEnabled());
            this.sctxConfig.setRouteStyle(this.naviOptions.getRouteStyle());
            if (margins != null) {
                this.sctxConfig.setMargins(
                        margins.getLeft(),
                        margins.getTop(),
                        margins.getRight(),
                        margins.getBottom()
                );
            }
        }
    }

    /**
     * Pushes the options into the current overlay, if any; the passenger-position branch at the
     * end runs even without an overlay.
     */
    private void applyOverlayOptions() {
        Margins margins = this.naviOptions.getMargins();
        boolean passengerPositionEnabled = this.naviOptions.isPassengerPositionEnabled();
        RouteListener overlay = this.routeOverlay;
        if (overlay != null) {
            if (margins != null) {
                overlay.setMargins(
                        margins.getLeft(),
                        margins.getTop(),
                        margins.getRight(),
                        margins.getBottom()
                );
            }

            this.routeOverlay.setStartMarkerOption(this.naviOptions.getStartMarkerOption());
            this.routeOverlay.setEndMarkerOption(this.naviOptions.getEndMarkerOption());
            this.routeOverlay.setCarIcon(this.naviOptions.getCarIcon());
            // Turning passenger positions off removes those already drawn; turning them on posts
            // 101 to start user-info polling.
            if (!passengerPositionEnabled) {
                this.routeOverlay.clearPassengerPositions();
                this.routeOverlay.clearPassengerMarkers();
            }

            this.routeOverlay.setRouteStyle(this.naviOptions.getRouteStyle());
            // Re-applies the last mode chosen by change2NaviMode or change2SctxMode, so a rebuilt
            // overlay matches it.
            if (this.naviMode) {
                this.routeOverlay.switchToNaviMode();
            } else {
                this.routeOverlay.switchToSctxMode();
            }
        }

        if (passengerPositionEnabled) {
            this.sendActionMessageDelayed(101, 0L);
        }
    }

    /**
     * The mode is kept in the session and also set on the navigation instance when one exists.
     */
    private void applyMultipleRouteMode() {
        this.orderState.multipleRouteMode = this.naviOptions.isMultipleRouteNaviMode();
        AMapNavi navi = this.naviInstance;
        if (navi != null) {
            navi.setMultipleRouteNaviMode(this.naviOptions.isMultipleRouteNaviMode());
        }
    }

    /**
     * Rejects a null order or empty order id with an AMapException after logging; on success it
     * also rebuilds the car info from the order.
     */
    private void commonCheckParams(NavigationContext property) throws AMapException {
        if (property == null) {
            Logger2.error(
                    true,
                    "设置订单信息，订单信息为空！！",
                    LogEntry2.create(null, new LogEntry(false, "DriverRouteController", "checkBaseOrderProperty")), null
            );
            throw new AMapException("订单信息为空，请正确设置订单信息");
        }
        if (TextUtils.isEmpty(property.getOrderId())) {
            Logger2.error(
                    true,
                    "设置订单信息，订单ID为空！！",
                    LogEntry2.create(null, new LogEntry(false, "DriverRouteController", "checkBaseOrderProperty")), null
            );
            throw new AMapException("订单ID为空，请正确设置订单信息");
        }
        this.setNaviCarInfo(property);
    }

    private void setNaviCarInfo(NavigationContext property) {
        // Cleared first so an order without usable car info does not keep the previous order's
        // car.
        this.carInfo = null;
        if (property == null) {
            return;
        }
        CarInfo info = property.getCarInfo();
        if (info != null) {
            int vehicleType = info.getVehicleType();
            String plateNumber = info.getPlateNumber();
            // Car info is built only for a vehicle type other than 1 with a non-empty plate; power
            // type 1 maps to car type "2" and every other value to "0", so power type 2 also gives
            // "0".
            if (vehicleType != 1 && !TextUtils.isEmpty(plateNumber)) {
                this.carInfo = new AMapCarInfo();
                this.carInfo.setCarNumber(plateNumber);
                switch (info.getPowerType()) {
                    case 0:
                        this.carInfo.setCarType("0");
                        break;
                    case 1:
                        this.carInfo.setCarType("2");
                        break;
                    case 2:
                        this.carInfo.setCarType("0");
                        break;
                    default:
                        this.carInfo.setCarType("0");
                }

                // The log line is wrapped separately so a logging failure cannot stop setCarInfo.
                if (this.naviInstance != null) {
                    try {
                        LogContext logContext = new LogContext(property.getOrderId(), this.orderState.orderStatus);
                        LogEntry logEntry = new LogEntry(false, "DriverRouteController", "setNaviCarInfo");
                        Logger2.info(true, "设置车辆信息。 carType：" + this.carInfo.getCarType()
                                + ", carNum: " + this.carInfo.getCarNumber(), LogEntry2.create(logContext, logEntry));
                    } catch (Throwable ignored) {
                    }

                    this.naviInstance.setCarInfo(this.carInfo);
                }

                // Reported only when car info was built.
                EventReporter.reportCarInfo(this.appContext, property.getOrderId(), this.orderState.orderStatus,
                        this.orderState.currentLatLng, info);
            }
        }
    }

    /**
     * Applies a validated order in a fixed order: session fields, overlay, managers, location,
     * task code, reports, hailing parameters and navi flags; any exception is logged, so the
     * method never throws.
     */
    private void initOrderProperty(NavigationContext property) {
        boolean orderIdChanged = false;
        LogEntry logEntry = new LogEntry(false, "DriverRouteController", "initOrderProperty");
        LogContext logContext = new LogContext(property.getOrderId(), this.orderState.orderStatus);

        try {
            // Covers the plain setOrderProperty call, which has no earlier reset; after the
            // coordinate variants reset the session, its order id is null and this is skipped.
            if (this.orderState.orderId != null && !this.orderState.orderId.equals(property.getOrderId())) {
                Logger2.warn(true, "多个订单使用一个Manager: " + this.orderState.orderId + ", " + property.getOrderId(),
                        LogEntry2.create(logContext, logEntry));
                this.resetSession();
            }

            this.orderState.orderProperty = property;
            this.orderState.orderType = property.getOrderType();
            this.orderState.orderId = property.getOrderId();
            this.firstOnBoardKey = property.getOrderId() + "_firstOnBoard";
            Logger2.info(true, "初始化订单信息, orderID: " + property.getOrderId(),
                    LogEntry2.create(logContext, logEntry));
            // Only order type 0 gets an overlay here; for other types drawRoutes or setMap creates
            // it once a map is present.
            if (this.orderState.orderType == 0) {
                this.initRouteOverlay();
            }

            this.orderState.orderPropertySet = true;
            RouteInfo info = this.routeInfo;
            if (info != null) {
                info.setOrderType(property.getOrderType());
            }

            DriverNetManager netManager = this.actionCallback;
            if (netManager != null) {
                netManager.setOrderProperty(property);
            }

            RouteManager manager = this.routeManager;
            if (manager != null) {
                manager.setOrderProperty(property);
            }

            this.initLocation();
            // Posts message 100 with arg1 0, which reaches DriverNetManager.handleTaskCode(0) on
            // the action thread.
            this.setTaskCode(0);
            if (this.orderState.naviViewMode) {
                EventReporter.reportNaviView(this.appContext, this.orderState.orderId, this.orderState.orderStatus,
                        this.orderState.currentLatLng);
            }

            EventReporter.reportOrderPoi(this.appContext, this.orderState.orderId, this.orderState.orderStatus,
                    this.orderState.currentLatLng, this.orderState.startPoi, this.orderState.endPoi);
            if (this.naviInstance != null) {
                // After resetSession the session has no hailing parameters, so they are recreated
                // here.
                if (this.orderState.hailingParams == null) {
                    this.orderState.hailingParams = new NaviRoute();
                }

                boolean sharedChanged;
                if (property == null) {
                    this.orderState.hailingParams.setOrderId(null);
                    this.orderState.hailingParams.setShared(false);
                    this.orderState.shared = false;
                    orderIdChanged = true;
                    sharedChanged = false;
                } else {
                    sharedChanged = this.orderState.shared != property.isShared();
                    this.orderState.hailingParams.setShared(property.isShared());
                    this.orderState.shared = property.isShared();
                    // The hailing XML is resent only on a change: the first call finds an empty
                    // id, sets it and sends; a repeat with the same id and shared flag sends
                    // nothing.
                    if (TextUtils.isEmpty(this.orderState.hailingParams.getOrderId())) {
                        this.orderState.hailingParams.setOrderId(property.getOrderId());
                        orderIdChanged = true;
                    } else if (!this.orderState.hailingParams.getOrderId().equals(property.getOrderId())) {
                        this.orderState.hailingParams.setOrderId(property.getOrderId());
                        orderIdChanged = true;
                    }
                }

                // Scene, strategy and extra are refreshed on every call but reach the navigation
                // instance only together with an id or shared-flag change.
                this.orderState.hailingParams.setNaviScene(this.naviConfig.getNaviScene());
                this.orderState.hailingParams.setNaviStrategy(this.naviConfig.getNaviStrategy());
                this.orderState.hailingParams.setNaviExtra(this.naviConfig.getNaviExtra());
                if (orderIdChanged || sharedChanged) {
                    this.naviInstance.setOnlineCarHailingXML(this.orderState.hailingParams.toString());
                }
            }

            // Share scene, order id and product are set on every call, unlike the XML above.
            if (this.naviInstance != null) {
                Logger2.debug(true, "设置是否共享订单！" + this.orderState.shared,
                        LogEntry2.create(logContext, logEntry));
                this.naviInstance.setShareBizScene(this.orderState.shared);
                this.naviInstance.setCPOrderId(property.getOrderId());
                this.naviInstance.setCPProduct(RequestConstants.product);
            }

            // Shared orders ask for user info through message 108 until the session reports it
            // loaded.
            if (this.orderState.shared && !this.orderState.userInfoLoaded) {
                this.requestAosUserInfo();
            }

            ForbidParkingManager forbidManager = this.forbidParkingAreaManager;
            if (forbidManager != null) {
                forbidManager.setOrderProperty(property);
            }

            HistoryAccidentManager accidentManager = this.historyAccidentManager;
            if (accidentManager != null) {
                accidentManager.setOrderProperty(property);
            }
        } catch (Throwable t) {
            Logger2.error(true, "initOrderProperty 发生异常！", LogEntry2.create(logContext, logEntry), t);
        }
    }

    /**
     * Starts a fresh session when the order id differs from the stored one.
     */
    private void resetSessionIfOrderChanged(String orderId) {
        if (this.orderState.orderId != null && !this.orderState.orderId.equals(orderId)) {
            Logger2.warn(true, "多个订单使用一个Manager: " + this.orderState.orderId + ", " + orderId,
                    this.buildLogEntry("setOrderProperty", null));
            this.resetSession();
        }
    }

    /**
     * Replaces the session and rebinds the route manager to the new one.
     */
    private void resetSession() {
        this.orderState = new DriverSession();
        RouteManager manager = this.routeManager;
        if (manager != null) {
            manager.destroy();
            this.routeManager = new RouteManager(this.naviInstance, this.listener, this.orderState);
        }
    }

    private void requestAosUserInfo() {
        this.sendActionMessageDelayed(108, 0L);
    }

    public final void queryAosUserInfo() {
        DriverNetManager manager = this.actionCallback;
        if (manager != null) {
            manager.requestAosUserInfo();
        }
    }

    /**
     * First call with a map creates the overlay with the current start and end; later calls only
     * move the two markers. Without a map only the flag is set, which doUpdateRoute checks before
     * moving markers.
     */
    private void initRouteOverlay() {
        this.orderState.overlayInitialized = true;
        LatLng start = this.orderState.startPoi != null ? this.orderState.startPoi.getCoordinate() : null;
        LatLng end = this.orderState.endPoi != null ? this.orderState.endPoi.getCoordinate() : null;

        AMap currentMap = this.map;
        if (currentMap != null) {
            RouteListener overlay = this.routeOverlay;
            if (overlay == null) {
                this.routeOverlay = new RouteListener(
                        this.appContext,
                        currentMap,
                        this.sctxConfig,
                        start,
                        end,
                        this.listener,
                        true,
                        this.orderState.naviViewMode,
                        this.orderState.useMarkerObjects
                );
                // The constructor already received start and end, so no marker move is needed.
                this.applyOverlayOptions();
                return;
            }
            overlay.setStartPosition(start);
            this.routeOverlay.setEndPosition(end);
        }
    }

    /**
     * Builds every collaborator; everything sits in one try, so a failure leaves later fields null
     * and the rest of the class skips what is missing.
     */
    private void init(Context context, AMap aMap, SctxConfig sctxConfig) {
        try {
            qn.a(true, 0);
            this.map = aMap;
            if (sctxConfig == null) {
                this.sctxConfig = new SctxConfig();
            } else {
                this.sctxConfig = sctxConfig;
            }

            if (context != null) {
                // Must precede starting actionThread, whose onLooperPrepared initialises
                // ConfigInit and Logger2 with this context.
                this.appContext = context.getApplicationContext();
            }

            this.orderState.hailingParams = new NaviRoute();
            this.actionThread = new ActionHandlerThread("DriverControllerActionThread");
            this.actionThread.start();
            // HandlerThread.getLooper waits until the started thread has prepared its looper, so
            // the handler is bound to a live looper.
            this.actionHandler = new ActionHandler(this.actionThread.getLooper());
            this.actionCallback = new DriverNetManager(this, this.appContext);
            this.actionHelper = new DriverResponseHandler(this);
            this.actionCallback.setCallback(this.actionHelper.getCallback());
            this.taskThread = new TaskHandlerThread("DriverControllerTaskThread");
            this.taskThread.start();
            this.taskHandler = new TaskHandler(this.taskThread.getLooper());
            this.mainHandler = new MainHandler();
            this.naviInstance = AMapNavi.getInstance(this.appContext);
            // Uses the flag of the fresh session; applyMultipleRouteMode later replaces it from
            // the options.
            this.naviInstance.setMultipleRouteNaviMode(this.orderState.multipleRouteMode);
            this.listener = new MyDriverRouteManagerListener();
            this.routeManager = new RouteManager(this.naviInstance, this.listener, this.orderState);
            this.wayPointManager = new WayPointManager();
            this.routeInfo = new RouteInfo();
            // A positive upload interval in the config seeds the session; applyNaviOptions later
            // overwrites it from the options.
            if (this.sctxConfig != null && this.sctxConfig.getUploadInterval() > 0) {
                this.orderState.uploadInterval = this.sctxConfig.getUploadInterval();
            }

            if (this.map != null) {
                // A custom adapter from the config wins; otherwise the listener supplies one
                // shared SCTXInfoWindow.
                if (this.sctxConfig != null && this.sctxConfig.getInfoWindowAdapter() != null) {
                    this.infoWindowAdapter = this.sctxConfig.getInfoWindowAdapter();
                } else {
                    this.infoWindowAdapter = this.listener;
                }

                this.map.setInfoWindowAdapter(this.infoWindowAdapter);
            }

            NaviPathUtils.init(this.appContext, this.orderState.orderId, this.orderState.orderStatus);
            this.initLocation();
            // Both managers get the raw context passed in, not the application context.
            this.forbidParkingAreaManager = new ForbidParkingManager(context, aMap, this.naviInstance);
            this.historyAccidentManager = new HistoryAccidentManager(context, this.naviInstance);
        } catch (Throwable t) {
            Logger2.error(
                    true,
                    "初始化出错！",
                    LogEntry2.create(
                            new LogContext(this.orderState.orderId, this.orderState.orderStatus),
                            new LogEntry(false, "DriverRouteController", "init")
                    ),
                    t
            );
        }
    }

    /**
     * Only a different map does anything: the old overlay is destroyed and a new one is built with
     * the current POIs, options, stored route and waypoints.
     */
    public final void setMap(AMap newMap) {
        if (this.map != newMap) {
            RouteListener overlay = this.routeOverlay;
            if (overlay != null) {
                overlay.destroy();
                this.routeOverlay = null;
            }

            this.map = newMap;
            if (newMap != null) {
                if (this.sctxConfig != null && this.sctxConfig.getInfoWindowAdapter() != null) {
                    this.map.setInfoWindowAdapter(this.sctxConfig.getInfoWindowAdapter());
                } else {
                    this.map.setInfoWindowAdapter(this.listener);
                }

                LatLng start = this.orderState.startPoi != null ? this.orderState.startPoi.getCoordinate() : null;
                LatLng end = this.orderState.endPoi != null ? this.orderState.endPoi.getCoordinate() : null;

                this.routeOverlay = new RouteListener(
                        this.appContext,
                        this.map,
                        this.sctxConfig,
                        start,
                        end,
                        this.listener,
                        true,
                        this.orderState.naviViewMode,
                        this.orderState.useMarkerObjects
                );
                this.applyOverlayOptions();
                // In waiting state the stored route points are emptied first, so the new overlay
                // shows no route.
                if (this.orderState.orderStatus == 2) {
                    this.routeInfo.setRoutePoints(new ArrayList<>());
                }

                this.routeOverlay.updateRoute(this.routeInfo, true, this.orderState.waitingMode, this.orderState.arrived);
                this.updateOverlayWayPoints();
                BasePointOverlay carOverlay = this.routeOverlay.getCarOverlay();
                if (carOverlay != null) {
                    carOverlay.showInfoWindow();
                }
            }
        }
    }

    /**
     * Every call, even with an unchanged state, resets arrival and calculation flags, posts task
     * code 2, relabels the navigation instance and runs the entry routine of the new state.
     */
    public final void setOrderState(int state) {
        LogEntry2 logEntry = LogEntry2.create(
                new LogContext(this.orderState.orderId, this.orderState.orderStatus),
                new LogEntry(true, "DriverRouteController", "setOrderState")
        );

        try {
            this.orderState.orderStateSet = true;
            if (this.orderState.orderStatus != state) {
                Logger2.warn(true, "更新订单状态：" + state, logEntry);
            } else {
                Logger2.info(true, "重复设置订单状态：" + state, logEntry);
            }

            this.orderState.orderStatus = state;
            this.orderState.arrived = false;
            this.routeCalculated = false;
            this.passedDestinationHandled = false;
            this.setTaskCode(2);
            if (this.naviInstance != null) {
                // For order "A" entering state 3 the label is "A_3"; onCalculateRouteSuccess
                // compares path labels against it.
                this.labelId = this.orderState.orderId + "_" + state;
                this.naviInstance.setLabelId(this.labelId);
                DriverOptions options = this.naviOptions;
                boolean innerNavi = options == null || options.isInnerNaviEnabled();
                NaviPathUtils.applyNaviSettings(this.naviInstance, this.orderState, innerNavi);
            }

            // States 1 to 4 have entry routines; any other value only updates routeInfo's status.
            switch (state) {
                case 1:
                    this.enterPickupState();
                    break;
                case 2:
                    this.enterWaitState();
                    break;
                case 3:
                    this.enterNaviState();
                    break;
                case 4:
                    this.enterFinishState();
                    break;
                default:
                    this.routeInfo.setOrderStatus(state);
            }

            SCTXNaviView view = this.naviView;
            if (view != null) {
                // The navi view is reset to view state 0 on every state change.
                view.setViewState(0);
            }

            ForbidParkingManager forbidManager = this.forbidParkingAreaManager;
            if (forbidManager != null) {
                forbidManager.setOrderStatus(state);
            }

            HistoryAccidentManager accidentManager = this.historyAccidentManager;
            if (accidentManager != null) {
                accidentManager.setOrderStatus(state);
            }
        } catch (Throwable t) {
            Logger2.error(true, "setOrderState 异常！", logEntry, t);
        }
    }

    /**
     * Pickup entry: with driver role 1 message 109 runs pushNaviInfo, any other role gets 106 and
     * requestRoute(true); both after 100 ms, replacing a pending one.
     */
    private void enterPickupState() {
        this.orderState.naviStarted = false;
        // Stage 1 reaches the navigation instance only when stage reporting is enabled.
        if (this.naviConfig.isStageReportEnabled() && this.naviInstance != null) {
            this.orderState.hailingParams.setStage(1);
            this.naviInstance.setOnlineCarHailingXML(this.orderState.hailingParams.toString());
        }

        this.routeInfo.setOrderStatus(this.orderState.orderStatus);
        int role = this.orderState.driverRole;
        if (role != 0) {
            if (role != 1) {
                this.sendActionMessageDelayed(106, 100L);
            } else {
                this.sendActionMessageDelayed(109, 100L);
            }
        } else {
            this.sendActionMessageDelayed(106, 100L);
        }

        SctxConfig config = this.sctxConfig;
        // User-info polling starts at most once, when passenger positions or tracking are on.
        if (((config != null && config.isPassengerPositionEnabled()) || this.trackingEnabled)
                && !this.userInfoQueryStarted) {
            this.userInfoQueryStarted = true;
            this.sendActionMessageDelayed(101, 100L);
        }
    }

    /**
     * Waiting entry; order type 1 skips all of it, including the routeInfo status update.
     */
    private void enterWaitState() {
        if (this.orderState.orderType == 1) {
            return;
        }
        // Waiting mode 1 posts 102, which forwards an empty content with code 102 to the network
        // manager; mode 2 drops the route; other modes keep the route shown.
        if (this.orderState.waitingMode == 1) {
            if (this.actionCallback != null) {
                this.sendActionMessageDelayed(102, 0L);
            }
        } else if (this.orderState.waitingMode == 2) {
            // Drops a queued 106 so a pending recalculation cannot redraw the route after
            // navigation stops.
            this.removeRouteUpdateMessage();
            AMapNavi navi = this.naviInstance;
            if (navi != null) {
                navi.stopNavi();
            }

            RouteInfo info = this.routeInfo;
            if (info != null) {
                info.clearRoute();
            }

            RouteListener overlay = this.routeOverlay;
            if (overlay != null) {
                overlay.hideRoute();
            }

            SCTXNaviView view = this.naviView;
            if (view != null) {
                view.setRouteOverlayVisible(false);
            }
        }

        this.orderState.hailingParams.setStage(0);
        this.routeInfo.setOrderStatus(this.orderState.orderStatus);
        List<LatLng> routePoints = this.routeInfo.getRoutePoints();
        // The overlay is told the new status directly only when no route points remain.
        if (routePoints == null || routePoints.size() == 0) {
            RouteListener overlay = this.routeOverlay;
            if (overlay != null) {
                overlay.setOrderStatus(this.orderState.orderStatus);
            }
        }

        // Message 103 runs uploadTrackState(true, false).
        this.sendActionMessageDelayed(103, 0L);
    }

    /**
     * Trip entry; order type 1 skips it. It sets the voice and stage flags, resends the hailing
     * XML, clears the pickup route and its ETA, stops user-info polling startup and hides
     * passenger markers.
     */
    private void enterNaviState() {
        if (this.orderState.orderType == 1) {
            return;
        }
        this.orderState.naviStarted = false;
        DriverOptions options = this.naviOptions != null ? this.naviOptions : new DriverOptions();
        if (options.isInnerNaviEnabled()) {
            this.orderState.hailingParams.setInnerNaviVoice(options.isInnerNaviVoiceEnabled() ? 1 : 0);
        }

        if (this.naviConfig.isStageReportEnabled()) {
            this.orderState.hailingParams.setStage(2);
        }

        AMapNavi navi = this.naviInstance;
        if (navi != null) {
            navi.setOnlineCarHailingXML(this.orderState.hailingParams.toString());
        }

        RouteInfo info = this.routeInfo;
        if (info != null) {
            info.clearRoute();
            // Zeroing prevents the pickup route's distance and time from being reported during the
            // trip.
            this.routeInfo.setRemainingDistance(0);
            this.routeInfo.setRemainingTime(0);
        }

        Handler handler = this.actionHandler;
        if (handler != null) {
            // Removes a pending 101 so polling for passenger positions does not start after
            // pickup.
            handler.removeMessages(101);
        }

        RouteListener overlay = this.routeOverlay;
        if (overlay != null) {
            overlay.clearPassengerPositions();
            this.routeOverlay.clearPassengerMarkers();
            this.routeOverlay.hideRoute();
        }

        // Must run before setOrderStatus: saveOrderTime compares routeInfo's old status with the
        // new state to detect the first entry.
        this.saveOrderTime(this.orderState.orderStatus);
        this.routeInfo.setOrderStatus(this.orderState.orderStatus);
        if (this.actionCallback != null) {
            this.sendActionMessageDelayed(102, 0L);
        }
    }

    /**
     * Finish entry: stops location updates and navigation, uploads once more, hides the route and
     * car, clears waypoints, zooms to span, tells the network manager and removes the
     * first-on-board key.
     */
    private void enterFinishState() {
        this.stopLocationUpdates();
        this.orderState.hailingParams.setStage(0);
        this.routeInfo.setOrderStatus(this.orderState.orderStatus);
        AMapNavi navi = this.naviInstance;
        if (navi != null) {
            navi.stopNavi();
        }

        this.sendActionMessageDelayed(103, 0L);
        SCTXNaviView view = this.naviView;
        if (view != null) {
            view.setRouteOverlayVisible(false);
        }

        RouteListener overlay = this.routeOverlay;
        if (overlay != null) {
            overlay.setOrderStatus(this.orderState.orderStatus);
            this.routeOverlay.clearWayPoints();
            this.routeOverlay.setCarMarkerVisible(false);
            this.routeOverlay.zoomToSpan();
        }

        this.arrivedWayPoint = null;
        DriverNetManager manager = this.actionCallback;
        if (manager != null) {
            manager.onOrderFinished();
        }

        ConfigStore.remove(this.appContext, "amap_sctx_config", this.firstOnBoardKey);
    }

    /**
     * Records the start time only on the first entry into the state: the stored time from
     * getRecordInterval if positive, else now, persisted under the order id so a new controller
     * can read it back.
     */
    private void saveOrderTime(int state) {
        if (this.routeInfo.getOrderStatus() != state) {
            long time = this.getRecordInterval();
            if (time == 0L) {
                time = System.currentTimeMillis();
            }

            this.routeInfo.setOrderStartTime(time);
            ConfigStore.put(this.appContext, "amap_sctx_config", this.orderState.orderId, Long.valueOf(time));
        }
    }

    /**
     * A null relay order is only logged; a missing id or start position throws. A valid one is
     * stored in routeInfo, posts task code 4, flags the session and uploads through 103.
     */
    public final void setRelayOrderInfo(SCTXRelayOrderInfo relayOrderInfo) throws AMapException {
        LogContext logContext = new LogContext(this.orderState.orderId, this.orderState.orderStatus);
        LogEntry logEntry = new LogEntry(true, "DriverRouteController", "setRelayOrderInfo");
        if (relayOrderInfo == null) {
            Logger2.warn(true, "设置空的接力单信息", LogEntry2.create(logContext, logEntry));
            return;
        }
        if (TextUtils.isEmpty(relayOrderInfo.getOrderId()) || relayOrderInfo.getStartPosition() == null) {
            Logger2.warn(true, "接力单订单信息, 设置有误!!", LogEntry2.create(logContext, logEntry));
            throw new AMapException("无效的参数 - IllegalArgumentException");
        }
        Logger2.info(true, "设置接力单信息", LogEntry2.create(logContext, logEntry));
        RouteInfo info = this.routeInfo;
        if (info != null) {
            info.setRelayOrderInfo(relayOrderInfo);
            this.setTaskCode(4);
            this.orderState.hasRelayOrder = true;
            this.sendActionMessageDelayed(103, 0L);
            EventReporter.reportRelayOrder(
                    this.appContext,
                    this.orderState.orderId,
                    this.orderState.orderStatus,
                    this.orderState.currentLatLng,
                    relayOrderInfo
            );
        }
    }

    public final void setErrorCallback(SCTXErrorCallback callback) {
        this.errorCallback = callback;
    }

    /**
     * Reports 0 when a relay order was cleared, 2101 when there was none and 2100 when an
     * exception occurred; the event report uses "UNKNOWN" when nothing was set.
     */
    public final void clearRelayOrderInfo() {
        try {
            Logger2.info(
                    true,
                    "取消订单，设置接力单信息",
                    LogEntry2.create(
                            new LogContext(this.orderState.orderId, this.orderState.orderStatus),
                            new LogEntry(true, "DriverRouteController", "clearRelayOrderInfo")
                    )
            );
            String relayOrderId = "UNKNOWN";
            RouteInfo info = this.routeInfo;
            if (info != null && info.getRelayOrderInfo() != null) {
                relayOrderId = this.routeInfo.getRelayOrderInfo().getOrderId();
                this.routeInfo.setRelayOrderInfo(null);
                this.orderState.hasRelayOrder = false;
                this.notifyErrorCode(0, ErrorCodes.getMessage(0));
            } else {
                this.notifyErrorCode(2101, ErrorCodes.getMessage(2101));
            }

            EventReporter.reportRelayOrderCleared(this.appContext, this.orderState.orderId,
                    this.orderState.orderStatus, this.orderState.currentLatLng, relayOrderId);
        } catch (Throwable t) {
            t.printStackTrace();
            this.notifyErrorCode(2100, ErrorCodes.getMessage(2100));
        }
    }

    private void notifyErrorCode(int code, String message) {
        SCTXErrorCallback callback = this.errorCallback;
        if (callback != null) {
            callback.onResult(code, message);
        }
    }

    /**
     * Only order type 1 accepts waypoints, and a null or empty list is ignored. The steps run in
     * order: user ids, passed ids, manager update, task code 1, event report, recalculation in
     * statuses 1 and 3, and polling for passenger positions.
     */
    public final void setWayPoints(List<WayPointInfo> wayPointsInfoList) {
        try {
            LogEntry2 logEntry = this.buildLogEntry("setWayPoints", null);
            StringBuilder builder = new StringBuilder();
            builder.append("设置拼车单的途经点信息");
            if (this.orderState.orderType != 1) {
                Logger2.warn(true, builder.append(",订单类型[" + this.orderState.orderType
                        + "] 无法设置拼车单途经点!!").toString(), logEntry);
                return;
            }
            if (wayPointsInfoList != null && wayPointsInfoList.size() > 0) {
                this.updateWayPointIds(wayPointsInfoList);
                this.updatePassedWayPointIds(wayPointsInfoList);
                // A new list holding the caller's elements, so later changes to the caller's list
                // do not reach the manager.
                List<WayPointInfo> wayPoints = new ArrayList<>();
                wayPoints.addAll(wayPointsInfoList);
                Logger2.info(true, builder.append(":").append(GeoUtils.toLogString(wayPoints)).toString(), logEntry);
                WayPointManager manager = this.wayPointManager;
                if (manager != null) {
                    manager.updateWayPoints(wayPoints, this.orderState, this.routeOverlay);
                }

                this.setTaskCode(1);
                EventReporter.reportWayPoints(this.appContext, this.orderState.orderId, this.orderState.orderStatus,
                        this.orderState.currentLatLng, wayPoints);
                if (this.orderState.orderStatus == 1 || this.orderState.orderStatus == 3) {
                    Logger2.info(true, "途径点更新，发送算路消息", logEntry);
                    this.sendActionMessageDelayed(106, 100L);
                }

                SctxConfig config = this.sctxConfig;
                if ((config != null && config.isPassengerPositionEnabled()) || this.trackingEnabled) {
                    this.sendActionMessageDelayed(101, 0L);
                }
                return;
            }
            Logger2.warn(true, builder.append(", 途径点列表为空！不执行操作！！").toString(), logEntry);
        } catch (Throwable t) {
            Logger2.error(true, "设置途经点出现异常", this.buildLogEntry("setWayPoints", ""), t);
        }
    }

    /**
     * Collects user ids of type-0 entries, all of them in waypoint mode 1 and only the first
     * otherwise, then shares them with the overlay; an empty result also clears passenger markers.
     * Exceptions are swallowed.
     */
    private void updateWayPointIds(List<WayPointInfo> wayPointsInfo) {
        try {
            if (wayPointsInfo != null && wayPointsInfo.size() > 0) {
                this.wayPointUserIds = new ArrayList<>(wayPointsInfo.size());
                int wayPointMode = this.sctxConfig.getWayPointMode();
                for (WayPointInfo wayPointInfo : wayPointsInfo) {
                    if (wayPointInfo != null && wayPointInfo.getType() == 0) {
                        if (1 == wayPointMode) {
                            this.wayPointUserIds.add(wayPointInfo.getUserId());
                        } else {
                            // only the first pickup point is kept in this mode
                            this.wayPointUserIds.add(wayPointInfo.getUserId());
                            break;
                        }
                    }
                }
            } else {
                this.wayPointUserIds = null;
            }

            RouteListener overlay = this.routeOverlay;
            if (overlay != null) {
                overlay.setPassengerIds(this.wayPointUserIds);
            }

            if (this.routeOverlay != null && (this.wayPointUserIds == null || this.wayPointUserIds.size() == 0)) {
                this.routeOverlay.clearPassengerMarkers();
            }
        } catch (Throwable ignored) {
        }
    }

    public final List<String> getWayPointUserIds() {
        return this.wayPointUserIds;
    }

    /**
     * Unlike updateWayPointIds, this keeps every type-0 user id whatever the waypoint mode: types
     * [0, 1, 0] in mode 2 give one id there and two here.
     */
    private void updatePassedWayPointIds(List<WayPointInfo> wayPointsInfo) {
        try {
            if (wayPointsInfo != null && wayPointsInfo.size() > 0) {
                this.passedWayPointUserIds = new ArrayList<>(wayPointsInfo.size());
                for (WayPointInfo waypoint : wayPointsInfo) {
                    if (waypoint != null && waypoint.getType() == 0) {
                        this.passedWayPointUserIds.add(waypoint.getUserId());
                    }
                }
                return;
            }
            this.passedWayPointUserIds = null;
        } catch (Throwable ignored) {
        }
    }

    public final List<String> getPassedWayPointUserIds() {
        return this.passedWayPointUserIds;
    }

    /**
     * A null position is ignored; a successful removal triggers 106 after 100 ms, a failed one is
     * only logged.
     */
    public final void removeWayPoint(LatLng position) {
        if (position == null) {
            return;
        }
        LogEntry logEntry = new LogEntry(true, "DriverRouteController", "removeWayPoint");
        LogEntry2 entry = LogEntry2.create(new LogContext(this.orderState.orderId, this.orderState.orderStatus), logEntry);
        StringBuilder builder = new StringBuilder();
        builder.append("主动移除途经点: " + position);
        WayPointManager manager = this.wayPointManager;
        if (manager != null) {
            if (manager.removeWayPoint(position)) {
                Logger2.info(true, builder.append(",成功。发起算路").toString(), entry);
                this.sendActionMessageDelayed(106, 100L);
                return;
            }
            Logger2.warn(true, builder.append(", 失败！！！").toString(), entry);
            return;
        }
        Logger2.warn(true, builder.append(", mWayPointManager为null,不执行操作！！").toString(), entry);
    }

    /**
     * Returns the waypoint coordinates held by the manager, not the route geometry.
     */
    public final List<LatLng> getRouteLatLngs() {
        WayPointManager manager = this.wayPointManager;
        return manager != null ? manager.getWayPointLatLngs() : null;
    }

    /**
     * In the trip with passenger route choice on and not ignored, posts 102 to forward the
     * request; otherwise posts 106 for requestRoute(true) without delay.
     */
    public final void reCalculateRoute() {
        this.orderState.orderStateSet = true;
        StringBuilder builder = new StringBuilder();
        LogEntry2 logEntry = LogEntry2.create(
                new LogContext(this.orderState.orderId, this.orderState.orderStatus),
                new LogEntry(true, "DriverRouteController", "reCalculateRoute")
        );
        builder.append("主动发起重新算路");
        this.routeCalculated = false;
        if (this.orderState.passengerSelectRouteEnabled && this.orderState.orderStatus == 3
                && !this.orderState.specifiedRouteIgnored) {
            builder.append("，需要根据指定路线进行重算");
            Logger2.info(true, builder.toString(), logEntry);
            this.sendActionMessageDelayed(102, 0L);
        } else {
            Logger2.info(true, builder.toString(), logEntry);
            this.sendActionMessageDelayed(106, 0L);
        }
    }

    /**
     * Runs once per controller: called from init and initOrderProperty, and a set manager field
     * makes later calls no-ops, even after stopLocationUpdates.
     */
    private void initLocation() {
        if (this.locationManager == null) {
            LocationManager manager = LocationManager.getInstance(this.appContext);
            this.locationManager = manager;
            if (manager != null) {
                manager.addListener(this.locationListener);
                this.locationManager.start();
            }
        }
    }

    public final Marker getStartMarker() {
        RouteListener overlay = this.routeOverlay;
        return overlay != null ? overlay.getStartMarker() : null;
    }

    public final Marker getEndMarker() {
        RouteListener overlay = this.routeOverlay;
        return overlay != null ? overlay.getEndMarker() : null;
    }

    /**
     * Returns the car overlay of the route overlay, not the route overlay itself.
     */
    public final BasePointOverlay getRouteOverlay() {
        RouteListener overlay = this.routeOverlay;
        return overlay != null ? overlay.getCarOverlay() : null;
    }

    /**
     * False when no options have been set.
     */
    public final boolean isDestroyed() {
        DriverOptions options = this.naviOptions;
        return options != null ? options.isDestroyed() : false;
    }

    private void stopLocationUpdates() {
        LocationManager manager = this.locationManager;
        if (manager != null) {
            manager.removeListener(this.locationListener);
            this.locationManager.stop();
        }
    }

    /**
     * Clears the remembered arrived waypoint, then in the trip sets the first-on-board flag before
     * delegating to NaviPathUtils; message 106 passes recalculate true and 107 false.
     */
    private void requestRoute(boolean recalculate) {
        this.arrivedWayPoint = null;
        DriverOptions options = this.naviOptions;
        boolean innerNavi = options == null || options.isInnerNaviEnabled();
        if (this.orderState.orderStatus == 3) {
            // The stored value defaults to TRUE: the first in-trip request of an order stores
            // FALSE and sends 1, and every later one, even after a restart, sends 0 until
            // enterFinishState removes the key.
            if ((Boolean) ConfigStore.get(this.appContext, "amap_sctx_config", this.firstOnBoardKey, Boolean.TRUE)
                    == Boolean.FALSE) {
                this.orderState.hailingParams.setFirstOnBoard(0);
            } else {
                ConfigStore.put(this.appContext, "amap_sctx_config", this.firstOnBoardKey, Boolean.FALSE);
                this.orderState.hailingParams.setFirstOnBoard(1);
            }

            AMapNavi navi = this.naviInstance;
            if (navi != null) {
                navi.setOnlineCarHailingXML(this.orderState.hailingParams.toString());
            }
        }

        NaviPathUtils.calculateRoute(this.naviInstance, this.orderState, this.wayPointManager, this, recalculate,
                innerNavi);
    }

    /**
     * Runs from message 109, which pickup entry posts for driver role 1.
     */
    private void pushNaviInfo() {
        NaviPathUtils.calculateRouteByRole(this.naviInstance, this.orderState, this);
    }

    /**
     * The callback is stored even when tracking is off; turning tracking on starts user-info
     * polling at most once.
     */
    public final void setTracking(boolean tracking, SCTXPointCallback callback) {
        this.trackingEnabled = tracking;
        this.pointCallback = callback;
        if (tracking && !this.userInfoQueryStarted) {
            this.userInfoQueryStarted = true;
            this.sendActionMessageDelayed(101, 100L);
        }
    }

    public final void notifyDriverPosition(LatLng position) {
        SCTXPointCallback callback = this.pointCallback;
        if (callback != null && this.trackingEnabled) {
            callback.onDriverPositionChanged(position);
        }
    }

    /**
     * Builds the list from the main location first and then each sub-order; the callback fires
     * only when at least one entry exists and tracking is on.
     */
    public final void updateUserLocations(UserInfoQueryResult result) {
        if (this.pointCallback != null && this.trackingEnabled) {
            List<UserLocation> userLocations = new ArrayList<>();
            if (result != null && result.location != null) {
                UserLocation userLocation = new UserLocation();
                userLocation.setLocation(result.location);
                userLocation.setSubOrderId(result.subOrderId);
                userLocations.add(userLocation);
            }

            if (result != null && result.subOrders != null && result.subOrders.size() > 0) {
                for (UserLocationItem item : result.subOrders) {
                    UserLocation userLocation = new UserLocation();
                    userLocation.setLocation(item.getLocation());
                    userLocation.setSubOrderId(item.getSubOrderId());
                    userLocations.add(userLocation);
                }
            }

            if (userLocations.size() > 0) {
                this.pointCallback.onPassengerPositionsChanged(userLocations);
            }
        }
    }

    public final void setOrderCallback(SCTXOrderCallback callback) {
        this.orderCallback = callback;
    }

    public final void setDriverCallback(SCTXDriverCallback callback) {
        this.driverCallback = callback;
    }

    public final void setRouteCallback(SCTXRouteCallback callback) {
        this.routeCallback = callback;
    }

    /**
     * Rebuilds the drawn route from the navigation instance's current path: removes the old route,
     * fills routeInfo, updates waypoint data and ETA, creates the overlay if needed and redraws.
     * Exceptions are logged.
     */
    private void drawRoutes() {
        try {
            if (this.routeInfo == null) {
                this.routeInfo = new RouteInfo();
            }

            RouteListener overlay = this.routeOverlay;
            if (overlay != null) {
                overlay.removeRoute();
            }

            AMapNaviPath naviPath = this.naviInstance.getNaviPath();
            // When there is no path, the old route stays removed and nothing is redrawn.
            if (naviPath == null) {
                Logger2.warn(true, "路线为空，直接返回，不进行处理！！", this.buildLogEntry("drawRoutes", null));
                return;
            }

            this.syncHistoryPoints();
            NaviPathUtils.fillRouteInfo(naviPath, this.routeInfo);
            WayPointManager manager = this.wayPointManager;
            List<WayPoint> wayPoints;
            if (manager != null) {
                wayPoints = manager.getWayPoints();
            } else {
                wayPoints = null;
            }

            // Alternatives are dropped whenever the route has waypoints, matching
            // updateBackupPath, which also clears them for paths with waypoints.
            if (wayPoints.size() > 0) {
                Logger2.info(true, "当前路线有途经点，清除备选路线。", this.buildLogEntry("drawRoutes", null));
                this.routeInfo.setBackupRoutes(new ArrayList<>());
            }

            // Waypoint ETAs and positions are updated for type 1 orders and for any order with
            // waypoints.
            if (this.orderState.orderType == 1 || (wayPoints != null && wayPoints.size() > 0)) {
                NaviPathUtils.updateWayPointInfo(this.naviInstance, naviPath, this.routeInfo.getRoutePoints(),
                        this.orderState, this.wayPointManager, this.routeInfo);
            }

            // Example: in status 2 with waiting mode 1 the freeze flag is set and ETA stays as it
            // was; in status 2 with waiting mode 0 it is refreshed.
            if (this.orderState.orderStatus != 2 || !this.orderState.freezeEtaWhileWaiting) {
                // While a backup path is the current one, the full path length is not used; other
                // callbacks keep the values current.
                if (this.orderState.orderType == 0 && !this.backupPathSelected) {
                    this.routeInfo.setRemainingDistance(naviPath.getAllLength());
                    this.routeInfo.setRemainingTime(naviPath.getAllTime());
                }

                SCTXOrderCallback callback = this.orderCallback;
                if (callback != null) {
                    callback.onRouteInfoUpdate(
                            0.0F,
                            0L,
                            this.routeInfo.getRemainingDistance(),
                            this.routeInfo.getRemainingTime()
                    );
                }
            }

            if (this.map != null) {
                if (this.routeOverlay == null) {
                    LatLng start = this.orderState.startPoi != null ? this.orderState.startPoi.getCoordinate() : null;
                    LatLng end = this.orderState.endPoi != null ? this.orderState.endPoi.getCoordinate() : null;

                    this.routeOverlay = new RouteListener(
                            this.appContext,
                            this.map,
                            this.sctxConfig,
                            start,
                            end,
                            this.listener,
                            true,
                            this.orderState.naviViewMode,
                            this.orderState.useMarkerObjects
                    );
                    this.applyOverlayOptions();
                }

                this.routeOverlay.updateRoute(this.routeInfo, true, this.orderState.waitingMode, this.orderState.arrived);
                this.updateOverlayWayPoints();
                BasePointOverlay carOverlay = this.routeOverlay.getCarOverlay();
                if (carOverlay != null) {
                    carOverlay.showInfoWindow();
                }
            }
        } catch (Throwable t) {
            Logger2.error(
                    true,
                    "drawRoutes 异常！",
                    this.buildLogEntry("drawRoutes", t.getMessage()),
                    t
            );
        }
    }

    /**
     * Without marker objects, the end waypoint is added to the list given to the overlay; with
     * them, the start and end markers get their waypoint objects instead.
     */
    private void updateOverlayWayPoints() {
        WayPointManager manager = this.wayPointManager;
        if (manager != null && this.routeOverlay != null) {
            List<WayPoint> wayPoints = manager.getWayPoints();
            if (!this.orderState.useMarkerObjects) {
                wayPoints.add(this.orderState.endWayPoint);
            } else {
                Marker startMarker = this.routeOverlay.getStartMarker();
                if (startMarker != null && this.orderState.startWayPoint != null) {
                    startMarker.setObject(this.orderState.startWayPoint.getMarkerObject());
                }

                Marker endMarker = this.routeOverlay.getEndMarker();
                if (endMarker != null && this.orderState.endWayPoint != null) {
                    endMarker.setObject(this.orderState.endWayPoint.getMarkerObject());
                }
            }

            this.routeOverlay.setWayPoints(wayPoints, this.wayPointManager.getWayPointIcons());
        }
    }

    /**
     * Posted without replacing, so consecutive codes all reach handleTaskCode in order:
     * setOrderProperty's 0 and setOrderState's 2 are both delivered.
     */
    public final void setTaskCode(int code) {
        Message message = Message.obtain();
        message.what = 100;
        message.arg1 = code;
        this.sendActionMessage(message, 0L, false);
    }

    /**
     * Message 101: starts user-info polling in the network manager.
     */
    private void updateActionCallback() {
        DriverNetManager manager = this.actionCallback;
        if (manager != null) {
            manager.startUserInfoPolling();
        }
    }

    /**
     * Message 100: passes arg1 as the task code to the network manager.
     */
    private void dispatchActionArg(Message message) {
        DriverNetManager manager = this.actionCallback;
        if (manager == null) {
            return;
        }
        if (message == null) {
            return;
        }
        manager.handleTaskCode(message.arg1);
    }

    /**
     * Message 105: obj must hold SelectRouteParams, which is uploaded as a route choice.
     */
    private void dispatchOrderInfo(Message message) {
        if (this.actionCallback != null && message != null) {
            SelectRouteParams params = (SelectRouteParams) message.obj;
            if (params != null) {
                this.actionCallback.uploadSelectRoute(params);
            }
        }
    }

    /**
     * Two independent parts: an animated car update on the map, throttled to 3 s unless on route,
     * and a position upload through 103 throttled by the session interval.
     */
    private void updateDriverPosition(float bearing, LatLng position, int pointIndex, boolean matched,
            boolean onRoute, float speed) {
        try {
            if (position.latitude != 0.0 && position.longitude != 0.0) {
                if (this.routeInfo == null) {
                    this.routeInfo = new RouteInfo();
                }

                if (this.map != null && this.routeOverlay != null) {
                    long elapsed = System.currentTimeMillis() - this.routeInfo.getLastPositionTime();
                    // Off-route positions animate at most every 3 s; on-route positions pass every
                    // time. The animation duration is the time since routeInfo's last position.
                    if (elapsed >= 3000L || onRoute) {
                        boolean smoothed = this.smoothPosition(onRoute, position, pointIndex, matched);
                        this.routeInfo.setBearing(bearing);
                        this.routeInfo.setPosition(position);
                        this.routeInfo.setPointIndex(pointIndex);
                        this.routeInfo.setMatched(matched);
                        this.routeInfo.setSpeed(speed);
                        Bundle bundle = new Bundle();
                        bundle.putInt("animationDuration", (int) elapsed);
                        bundle.putBoolean("isDoAnimate", !onRoute);
                        // When smoothing drew a midpoint, the raw position's animation is delayed
                        // 50 ms so the midpoint frame goes first.
                        this.actionHelper.animate(bundle, smoothed ? 50L : 0L);
                    }
                }

                long currentTimeMillis = System.currentTimeMillis();
                int uploadInterval = this.orderState.uploadInterval;
                // upload faster right after a route update or after arrival
                int interval = currentTimeMillis - this.orderState.routeUpdateTime < 60000L || this.orderState.arrived
                        ? 3000 : uploadInterval;
                // Uploads run every 3000 ms for 60 s after a route update or once arrived, else at
                // the session interval: with a 10 000 ms interval and an update 20 s ago the gap
                // is 3000, at 70 s it is 10 000.
                if (currentTimeMillis - this.orderState.lastPositionUploadTime >= interval) {
                    this.routeInfo.setBearing(bearing);
                    this.routeInfo.setPosition(position);
                    // Message 103 runs uploadTrackState(true, false); the timestamp is taken after
                    // posting.
                    this.sendActionMessageDelayed(103, 0L);
                    this.orderState.lastPositionUploadTime = System.currentTimeMillis();
                }
            }
        } catch (Throwable t) {
            Logger2.error(true, "uploadPosition 异常！", this.buildLogEntry("uploadPosition", null), t);
        }
    }

    /**
     * Smooths only on-route positions on the same point index as the stored one; it stores the
     * midpoint and animates it at once, after which updateDriverPosition stores the raw position.
     */
    private boolean smoothPosition(boolean onRoute, LatLng position, int pointIndex, boolean matched) {
        if (!onRoute) {
            return false;
        }
        RouteInfo info = this.routeInfo;
        if (info != null && info.getPosition() != null) {
            if (pointIndex != this.routeInfo.getPointIndex()) {
                return false;
            }
            // move to the midpoint between the last and the new position
            double latitude = (position.latitude + this.routeInfo.getPosition().latitude) / 2.0;
            double longitude = (position.longitude + this.routeInfo.getPosition().longitude) / 2.0;
            // Example: stored latitude 39.90 and new 39.92 give 39.91.
            this.routeInfo.setPosition(new LatLng(latitude, longitude));
            this.routeInfo.setMatched(matched);
            Bundle bundle = new Bundle();
            bundle.putInt("animationDuration", 0);
            bundle.putBoolean("isDoAnimate", !onRoute);
            this.actionHelper.animate(bundle, 0L);
            return true;
        }
        return false;
    }

    /**
     * Message 1004: redraws the route unless the app is still choosing a route or the path id
     * matches the drawn one, then moves the markers, restarts the fast-upload window and replaces
     * a pending 103 with 104.
     */
    private void doUpdateRoute() {
        boolean selecting = this.orderState.selectingRoute;
        LatLng end = null;
        if (selecting) {
            Logger2.info(true, "正在选路中，不上传路线", this.buildLogEntry("doUpdateRoute", null));
            return;
        }
        if (this.routeInfo != null) {
            AMapNavi navi = this.naviInstance;
            if (navi != null) {
                AMapNaviPath naviPath = navi.getNaviPath();
                if (naviPath != null && this.routeInfo.getPathId() == naviPath.getPathid()) {
                    Logger2.info(
                            true,
                            "当前路线id和新路线id一致，不需要更新路线",
                            this.buildLogEntry("doUpdateRoute", "currentNaviPathId: " + naviPath.getPathid())
                    );
                    return;
                }
            }
        }

        this.drawRoutes();
        if (this.orderState.overlayInitialized && this.routeOverlay != null) {
            LatLng start = this.orderState.startPoi != null ? this.orderState.startPoi.getCoordinate() : null;
            if (this.orderState.endPoi != null) {
                end = this.orderState.endPoi.getCoordinate();
            }

            this.routeOverlay.setStartPosition(start);
            this.routeOverlay.setEndPosition(end);
        }

        this.orderState.routeUpdateTime = System.currentTimeMillis();
        Handler handler = this.actionHandler;
        if (handler != null) {
            handler.removeMessages(103);
            // Message 104 runs uploadTrackState(false, true).
            this.sendActionMessageDelayed(104, 0L);
        }
    }

    /**
     * Sends obj as the content, or "" when obj is null or not a String, with the message's `what`
     * as the action code.
     */
    private void forwardMessage(Message message) {
        int what = message.what;
        if (this.actionCallback != null) {
            String content = "";
            if (message != null) {
                try {
                    Object obj = message.obj;
                    if (obj != null) {
                        content = (String) obj;
                    }
                } catch (Throwable ignored) {
                }
            }

            this.actionCallback.sendAction(content, what);
        }
    }

    /**
     * Message 110: shared orders forward it as an action; others send push notice 3017 with the
     * route flag set.
     */
    private void dispatchRouteMessage(Message message) {
        if (this.orderState.shared) {
            this.forwardMessage(message);
            return;
        }
        this.sendPushMessage(message, 3017, true, false);
    }

    /**
     * Message 111: forwarded in the trip, otherwise push notice 3020 marked as chosen by the
     * passenger.
     */
    private void dispatchArrivalMessage(Message message) {
        if (this.orderState.orderStatus == 3) {
            this.forwardMessage(message);
            return;
        }
        this.sendPushMessage(message, 3020, false, true);
    }

    /**
     * Message 112: forwarded during pickup, otherwise push notice 3025.
     */
    private void dispatchPickupMessage(Message message) {
        if (this.orderState.orderStatus == 1) {
            this.forwardMessage(message);
            return;
        }
        this.sendPushMessage(message, 3025, false, false);
    }

    /**
     * The String in obj becomes the notice's message id, not its content; a non-String obj ends
     * the call without a notice. Exceptions from sending are swallowed.
     */
    private void sendPushMessage(Message message, int code, boolean pushRoute, boolean selectedByPassenger) {
        String content;
        if (message != null) {
            try {
                Object obj = message.obj;
                if (obj != null) {
                    content = (String) obj;
                } else {
                    content = "";
                }
            } catch (Throwable t) {
                return;
            }
        } else {
            content = "";
        }

        try {
            this.sendPushNotice(code, "", pushRoute, content, selectedByPassenger);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Copies the network manager's recorded points into routeInfo before drawing.
     */
    private void syncHistoryPoints() {
        DriverNetManager manager = this.actionCallback;
        if (manager != null) {
            this.routeInfo.setHistoryPoints(manager.getHistoryPoints());
        }
    }

    /**
     * Returns the order start time in milliseconds: the session value if positive, else the one
     * persisted by saveOrderTime, else routeInfo's. The String round trip accepts a stored Long or
     * String.
     */
    public final long getRecordInterval() {
        if (this.orderState.orderStartTime > 0L) {
            return this.orderState.orderStartTime;
        }
        long stored = Long.parseLong(
                String.valueOf(
                        ConfigStore.get(
                                this.appContext,
                                "amap_sctx_config",
                                this.orderState.orderId,
                                Long.valueOf(this.routeInfo.getOrderStartTime())
                        )
                )
        );
        if (stored > 0L) {
            return stored;
        }
        return this.routeInfo.getOrderStartTime();
    }

    /**
     * Overrides the start time: getRecordInterval returns any positive value set here before
     * looking at storage.
     */
    public final void setLastCheckTime(long time) {
        this.orderState.orderStartTime = time;
    }

    /**
     * Message 1007: when less than the session interval has passed since the last upload, reposts
     * itself for the remainder, e.g. interval 10 000 and elapsed 4000 give a repost in 6000 ms;
     * otherwise uploads with (true, true).
     */
    private void checkRouteUpdate() {
        long elapsed = System.currentTimeMillis() - this.orderState.lastUploadTime;
        if (elapsed < this.orderState.uploadInterval) {
            Handler handler = this.actionHandler;
            if (handler != null) {
                handler.removeMessages(103);
                this.sendActionMessageDelayed(1007, this.orderState.uploadInterval - elapsed);
                return;
            }
        }
        this.uploadTrackState(true, true);
    }

    /**
     * The adapter is also kept so setNaviView can install it on the view's map.
     */
    public final void setInfoWindowAdapter(AMap.InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
        AMap currentMap = this.map;
        if (currentMap != null) {
            currentMap.setInfoWindowAdapter(adapter);
        }
    }

    /**
     * Delegates with the current car info, route flag and label; exceptions are logged.
     */
    public final void startNavi(Context context, INaviInfoCallback callback, SCTXNaviCallback naviCallback) {
        try {
            DriverOptions options = this.naviOptions;
            boolean innerNavi = options == null || options.isInnerNaviEnabled();
            NaviPathUtils.startNavi(
                    context,
                    callback,
                    naviCallback,
                    this.naviInstance,
                    this.orderState,
                    this.wayPointManager,
                    innerNavi,
                    this.carInfo,
                    this.routeCalculated,
                    this.labelId);
        } catch (Throwable t) {
            Logger2.error(true, "", this.buildLogEntry("startNavi", null), t);
        }
    }

    /**
     * Copies the fix field by field into a LocationState held by the session; null clears it.
     */
    private void updateLocation(AMapLocation location) {
        try {
            if (location != null) {
                LocationState state = new LocationState();
                state.setAccuracy(location.getAccuracy());
                state.setAltitude(location.getAltitude());
                state.setBearing(location.getBearing());
                state.setLatitude(location.getLatitude());
                state.setLongitude(location.getLongitude());
                state.setLocationType(location.getLocationType());
                state.setSpeed(location.getSpeed());
                state.setTime(location.getTime());
                this.orderState.lastLocation = state;
                return;
            }
            this.orderState.lastLocation = null;
        } catch (Throwable ignored) {
        }
    }

    public final void zoomToSpan() {
        LogEntry2 logEntry = LogEntry2.create(
                new LogContext(this.orderState.orderId, this.orderState.orderStatus),
                new LogEntry(true, "DriverRouteController", "zoomToSpan")
        );
        StringBuilder builder = new StringBuilder();
        builder.append("调用缩放接口");
        Logger2.info(true, builder.toString(), logEntry);
        RouteListener overlay = this.routeOverlay;
        if (overlay != null) {
            overlay.zoomToSpan();
            return;
        }
        Logger2.warn(true, builder.append(", mSCTXRouteOverlay为null, 无法执行缩放操作！！！！").toString(), logEntry);
    }

    /**
     * Navigation type passed to every startNavi call in this class.
     */
    public final void setDriverStatus(int naviType) {
        this.orderState.naviType = naviType;
    }

    /**
     * Only stored in the session.
     */
    public final void setDriverPosition(LatLng position) {
        Logger2.warn(true, "调用了废弃的方法，setDriverPosition:" + position,
                LogEntry2.create(
                        new LogContext(this.orderState.orderId, this.orderState.orderStatus),
                        new LogEntry(true, "DriverRouteController", "setDriverPosition")
                ));
        this.orderState.driverPosition = position;
    }

    public final boolean selectRouteById(long routeId) {
        return this.selectRoute(String.valueOf(routeId));
    }

    /**
     * Clears the pending-choice flag so doUpdateRoute no longer skips, selects the route and
     * starts navigation outside waiting state even when selection failed.
     */
    public final boolean selectRoute(String routeId) {
        LogEntry2 logEntry = LogEntry2.create(
                new LogContext(this.orderState.orderId, this.orderState.orderStatus),
                new LogEntry(true, "DriverRouteController", "selectRoute")
        );
        StringBuilder builder = new StringBuilder();
        builder.append("选择路线");
        if (this.naviInstance != null) {
            builder.append(", routeId:" + routeId);
            boolean wasSelecting = this.orderState.selectingRoute;
            this.orderState.selectingRoute = false;
            boolean selected = NaviPathUtils.selectRoute(this.naviInstance, routeId);
            EventReporter.reportSelectRoute(this.appContext, this.orderState.orderId, this.orderState.orderStatus,
                    this.orderState.currentLatLng, routeId);
            if (this.orderState.orderStatus != 2) {
                this.naviInstance.startNavi(this.orderState.naviType);
                builder.append(",不是等客状态,直接开启导航，");
            }

            // When the choice was pending and selection failed, pending uploads are dropped and
            // 1004 redraws the current route after 200 ms.
            if (!selected && wasSelecting) {
                Handler handler = this.actionHandler;
                if (handler != null) {
                    handler.removeMessages(104);
                    this.actionHandler.removeMessages(1007);
                    this.actionHandler.removeMessages(103);
                    Logger2.warn(true, "selectRoute 选路时算路失败，请求更新路线！", logEntry);
                    this.sendActionMessageDelayed(1004, 200L);
                }
            }

            if (selected) {
                Logger2.info(true, builder.append("，成功！").toString(), logEntry);
                // Only in the trip is the driver's choice uploaded, through message 105 after 100
                // ms.
                if (this.orderState.orderStatus == 3) {
                    this.sendRouteSelected(routeId);
                }
            } else {
                AMapNaviPath naviPath = this.naviInstance.getNaviPath();
                if (naviPath != null && TextUtils.equals(String.valueOf(naviPath.getPathid()), routeId)) {
                    builder.append("选择路线当前路线相同，不需要切换！");
                } else {
                    builder.append(", 失败! ");
                }
                Logger2.warn(true, builder.toString(), logEntry);
            }
            return selected;
        }
        Logger2.warn(true, builder.append(", 导航未初始化，不执行导航的任何操作！！！").toString(), logEntry);
        return false;
    }

    /**
     * Posted without replacing, so each selection is uploaded; the params carry role 1 and no
     * passenger position.
     */
    private void sendRouteSelected(String routeId) {
        Message message = Message.obtain();
        message.what = 105;
        message.obj = buildSelectRouteParams(this.orderState, false, routeId, GeoUtils.getTimestamp(), null);
        this.sendActionMessage(message, 100L, false);
    }

    /**
     * For type 1 orders, removes the first waypoint of that user and type; in the session's user
     * list, type 1 removes the user and other types mark them picked up. 106 is posted for any
     * non-empty id, even with no match.
     */
    public final void changeUserStatus(String userId, int type) {
        try {
            if (!TextUtils.isEmpty(userId) && this.orderState.orderType == 1) {
                WayPointManager manager = this.wayPointManager;
                List<WayPoint> wayPoints;
                if (manager != null) {
                    wayPoints = manager.getWayPoints();
                } else {
                    wayPoints = null;
                }

                if (wayPoints != null && wayPoints.size() > 0) {
                    int position = -1;
                    for (int index = 0; index < wayPoints.size(); index++) {
                        WayPoint wayPoint = wayPoints.get(index);
                        if (userId.equals(wayPoint.getUserId()) && wayPoint.getType() == type) {
                            position = index;
                            break;
                        }
                    }

                    if (position >= 0) {
                        wayPoints.remove(position);
                        if (this.orderState.userWayPoints != null && this.orderState.userWayPoints.size() > 0) {
                            for (int index = 0; index < this.orderState.userWayPoints.size(); index++) {
                                UserWayPoints userWayPoints = this.orderState.userWayPoints.get(index);
                                if (userId.equals(userWayPoints.getUserId())) {
                                    if (type == 1) {
                                        this.orderState.userWayPoints.remove(userWayPoints);
                                        break;
                                    }
                                    userWayPoints.markPickedUp();
                                    break;
                                }
                            }
                        }
                    }
                }

                this.sendActionMessageDelayed(106, 100L);
            }
        } catch (Exception e) {
            Logger2.error(true, "changeUserStatus 异常！", this.buildLogEntry("changeUserStatus", null), e);
        }
    }

    /**
     * Drops a pending 106 recalculation.
     */
    private void removeRouteUpdateMessage() {
        Handler handler = this.actionHandler;
        if (handler == null) {
            return;
        }
        handler.removeMessages(106);
    }

    /**
     * Replaces any pending message with the same `what`, so bursts collapse: three 106 posts
     * within 100 ms lead to one requestRoute.
     */
    public final void sendActionMessageDelayed(int what, long delay) {
        Message message = Message.obtain();
        message.what = what;
        this.sendActionMessage(message, delay, true);
    }

    /**
     * Without an action handler, after a failed init or destroy, the message is dropped.
     */
    public final void sendActionMessage(Message message, long delay, boolean replace) {
        Handler handler = this.actionHandler;
        if (handler == null) {
            return;
        }

        if (replace) {
            handler.removeMessages(message.what);
        }

        if (delay > 0L) {
            this.actionHandler.sendMessageDelayed(message, delay);
            return;
        }
        this.actionHandler.sendMessage(message);
    }

    private void sendTaskCode(int what, long delay) {
        Message message = Message.obtain();
        message.what = what;
        this.sendTaskMessage(message, delay);
    }

    /**
     * Always replaces a pending message with the same `what`, keeping one 20001 tick queued at a
     * time.
     */
    public final void sendTaskMessage(Message message, long delay) {
        try {
            Handler handler = this.taskHandler;
            if (handler == null) {
                return;
            }

            handler.removeMessages(message.what);
            if (delay > 0L) {
                this.taskHandler.sendMessageDelayed(message, delay);
                return;
            }
            this.taskHandler.sendMessage(message);
        } catch (Throwable t) {
            Logger2.error(true, "sendTaskMessage 异常！", this.buildLogEntry("changeUserStatus", null), t);
        }
    }

    /**
     * Reads naviOptions without a check, so setNaviOptions must have run.
     */
    public final float getWayPointDistanceThreshold() {
        return this.naviOptions.getWayPointDistanceThreshold();
    }

    /**
     * The hailing XML is resent at once; while the session has no hailing parameters the value is
     * dropped.
     */
    public final void setEhStrategy(String strategy) {
        try {
            if (this.orderState.hailingParams != null) {
                this.orderState.hailingParams.setEhStrategy(strategy);
                AMapNavi navi = this.naviInstance;
                if (navi != null) {
                    navi.setOnlineCarHailingXML(this.orderState.hailingParams.toString());
                }
            }
        } catch (Throwable t) {
            Logger2.error(true, "setEhStrategy 异常！", this.buildLogEntry("setEhStrategy", null), t);
        }
    }

    /**
     * Points go into the hailing parameters and reach navigation via a resent XML.
     */
    public final void setHistoryPoints(List<SCTXTraceLocation> historyPoints) {
        try {
            Logger2.info(true, "调用设置历史点接口", this.buildLogEntry("setHistoryPoints", null));
            if (this.orderState.hailingParams != null) {
                this.orderState.hailingParams.setHistoryPoints(historyPoints);
                AMapNavi navi = this.naviInstance;
                if (navi != null) {
                    navi.setOnlineCarHailingXML(this.orderState.hailingParams.toString());
                }
            }
        } catch (Throwable t) {
            Logger2.error(true, "setHistoryPoints 异常！", this.buildLogEntry("setHistoryPoints", null), t);
        }
    }

    public final void setPickupPointType(int type) {
        try {
            if (this.orderState.hailingParams != null) {
                this.orderState.hailingParams.setPickupPointType(type);
                AMapNavi navi = this.naviInstance;
                if (navi != null) {
                    navi.setOnlineCarHailingXML(this.orderState.hailingParams.toString());
                }
            }

            // A pickup point change recalculates only during pickup once a route has been
            // calculated.
            if (this.orderState.orderStatus == 1 && this.routeCalculated) {
                this.reCalculateRoute();
            }
        } catch (Throwable t) {
            Logger2.error(true, "setPickupPointType 异常！", this.buildLogEntry("setPickupPointType", null), t);
        }
    }

    /**
     * The mode is recorded even without an overlay, so applyOverlayOptions applies it to the next
     * one.
     */
    public final void change2SctxMode() {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("controller切换到同显模式");
            this.naviMode = false;
            if (this.routeOverlay != null) {
                Logger2.info(true, builder.toString(), this.buildLogEntry("change2SctxMode", null));
                this.routeOverlay.switchToSctxMode();
                return;
            }
            Logger2.warn(true, builder.append(", mSCTXRouteOverlay为null！！").toString(),
                    this.buildLogEntry("change2SctxMode", null));
        } catch (Throwable t) {
            Logger2.error(true, "change2SctxMode 异常！", this.buildLogEntry("change2SctxMode", null), t);
        }
    }

    public final boolean hasNaviView() {
        return this.naviView != null;
    }

    public final void change2NaviMode() {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("controller切换到导航模式");
            this.naviMode = true;
            if (this.routeOverlay != null) {
                Logger2.info(true, builder.toString(), this.buildLogEntry("change2NaviMode", null));
                this.routeOverlay.switchToNaviMode();
                return;
            }
            Logger2.warn(true, builder.append(", mSCTXRouteOverlay为null！！").toString(),
                    this.buildLogEntry("change2NaviMode", null));
        } catch (Throwable t) {
            Logger2.error(true, "change2NaviMode 异常！", this.buildLogEntry("change2NaviMode", null), t);
        }
    }

    /**
     * Allowed in any status but 0 and 4, except waiting state of a type 0 order with waiting mode
     * not 0; a refusal is reported as error 5001. Example: type 0, status 2, mode 1 gives false.
     */
    public final boolean canChangeView2NaviMode() {
        int status = this.orderState.orderStatus;
        boolean allowed = false;
        boolean stateAllowed;
        if (status != 0 && this.orderState.orderStatus != 4) {
            stateAllowed = true;
        } else {
            Logger2.warn(true, "当前订单状态不允许切换到导航模式，当前订单状态：" + this.orderState.orderStatus,
                    this.buildLogEntry("canChangeView2NaviMode", null));
            stateAllowed = false;
        }

        if (this.orderState.orderType == 0 && this.orderState.orderStatus == 2 && this.orderState.waitingMode != 0) {
            Logger2.warn(true, "等客状态下非显示接客路线，不允许切换到导航模式，当前等客模式：" + this.orderState.waitingMode,
                    this.buildLogEntry("canChangeView2NaviMode", null));
        } else {
            allowed = stateAllowed;
        }

        if (!allowed) {
            EventReporter.reportError(
                    this.appContext,
                    this.orderState.orderId,
                    this.orderState.orderType,
                    this.orderState.orderStatus,
                    5001,
                    ErrorCodes.getMessage(5001),
                    this.naviPosition,
                    true
            );
        }

        return allowed;
    }

    private void uploadTrackState(boolean isRefreshTrack, boolean doCheck) {
        DriverNetManager manager = this.actionCallback;
        if (manager != null) {
            manager.uploadTrack(isRefreshTrack, doCheck);
        }
    }

    /**
     * A new view supplies the map and config and gets a fresh overlay with route, waypoints and
     * car; a null view tears the overlay down and clears the map. Both set naviViewMode.
     */
    public final void setNaviView(SCTXNaviView view) {
        if (this.naviView != view) {
            this.orderState.naviViewMode = true;
            if (view != null) {
                this.map = view.getMap();
                this.sctxConfig = view.getRouteOverlayOptions();
                if (this.sctxConfig == null) {
                    this.sctxConfig = new SctxConfig();
                }

                if (this.routeOverlay != null) {
                    this.routeOverlay.destroy();
                    this.routeOverlay = null;
                }
                this.initRouteOverlay();
                this.updateOverlayWayPoints();
                RouteListener overlay = this.routeOverlay;
                if (overlay != null) {
                    overlay.setDriverPosition(this.naviPosition);
                }

                // initRouteOverlay creates the overlay only when the view returned a map.
                this.routeOverlay.updateRoute(this.routeInfo, true, this.orderState.waitingMode, this.orderState.arrived);
                AMap currentMap = this.map;
                if (currentMap != null) {
                    currentMap.setInfoWindowAdapter(this.infoWindowAdapter);
                }
            } else {
                if (this.map != null) {
                    RouteListener overlay = this.routeOverlay;
                    if (overlay != null) {
                        overlay.destroy();
                        this.routeOverlay = null;
                    }
                }

                SCTXNaviView currentView = this.naviView;
                if (currentView != null) {
                    currentView.setViewState(0);
                    this.naviView.setRouteOverlayVisible(false);
                }

                this.map = null;
            }

            this.naviView = view;
            if (view != null) {
                view.setRouteOverlayVisible(true);
            }
        }
    }

    public final AMapNavi getNaviInstance() {
        return this.naviInstance;
    }

    public final Context getContext() {
        return this.appContext;
    }

    public final int getOrderState() {
        return this.orderState.orderStatus;
    }

    public final SctxConfig getNaviConfig() {
        return this.sctxConfig;
    }

    public final RouteInfo getRouteInfo() {
        return this.routeInfo;
    }

    /**
     * Returns the live session object, so callers see and can change the controller's state.
     */
    public final DriverSession getOrderProperty() {
        return this.orderState;
    }

    public final int getOrderType() {
        return this.orderState.orderType;
    }

    /**
     * Returns the session's per-user waypoint list that changeUserStatus edits.
     */
    public final List<UserWayPoints> getPassedWayPoints() {
        return this.orderState.userWayPoints;
    }

    public final WayPointManager getWayPointManager() {
        return this.wayPointManager;
    }

    public final Poi getStartPoi() {
        return this.orderState.startPoi;
    }

    public final Poi getEndPoi() {
        return this.orderState.endPoi;
    }

    public final AMapNaviLocation getNaviLocation() {
        return this.naviLocation;
    }

    public final String getCurrentRoadName() {
        return this.currentRoadName;
    }

    public final RouteListener getRouteOverlayView() {
        return this.routeOverlay;
    }

    public final NaviConfig getNaviConfigInfo() {
        return this.naviConfig;
    }

    public final SCTXDriverCallback getDriverCallback() {
        return this.driverCallback;
    }

    public final SCTXRouteCallback getRouteCallback() {
        return this.routeCallback;
    }

    public final void sendOrderMessage(String content) {
        DriverNetManager manager = this.actionCallback;
        if (manager != null) {
            manager.sendMessage(content);
        }
    }

    /**
     * Reports the code through onError, uses a random UUID when no message id is given and sends a
     * push payload with the passenger-choice flag in a bundle.
     */
    private void sendPushNotice(int code, String content, boolean pushRoute, String messageId,
            boolean selectedByPassenger) {
        String message = ErrorCodes.getMessage(code);
        this.onError(code, message);
        String id = TextUtils.isEmpty(messageId) ? UUID.randomUUID().toString() : messageId;
        Bundle bundle = new Bundle();
        bundle.putBoolean("selectRouteOnBoardByPassengerSelf", selectedByPassenger);
        this.sendOrderMessage(PushMessageBuilder.build(content, id, 1, code, message, null, pushRoute,
                this.orderState.orderStatus, bundle));
    }

    /**
     * Tears down overlay, network manager, response handler, action and task threads, location,
     * view, managers and navigation, then drops stored state; Logger2.release runs outside the
     * try, so it happens even after a failure.
     */
    public final void destroy() {
        LogEntry2 logEntry = this.buildLogEntry("destroy", null);
        StringBuilder builder = new StringBuilder();
        builder.append("销毁DriverRouteManager");
        try {
            Logger2.info(true, builder.toString(), logEntry);
            if (this.map != null) {
                RouteListener overlay = this.routeOverlay;
                if (overlay != null) {
                    overlay.destroy();
                    this.routeOverlay = null;
                }
            }

            DriverNetManager netManager = this.actionCallback;
            if (netManager != null) {
                netManager.destroy();
                this.actionCallback = null;
            }

            DriverResponseHandler responseHandler = this.actionHelper;
            if (responseHandler != null) {
                responseHandler.destroy();
                this.actionHelper = null;
            }

            if (this.orderState.userWayPoints != null) {
                this.orderState.userWayPoints.clear();
            }

            Handler handler = this.actionHandler;
            if (handler != null) {
                // Queued messages are removed before the thread quits so no pending route or
                // upload runs against the released navigation instance.
                handler.removeCallbacksAndMessages(null);
                this.actionHandler = null;
            }

            HandlerThread thread = this.actionThread;
            if (thread != null) {
                thread.quit();
                this.actionThread = null;
            }

            Handler task = this.taskHandler;
            if (task != null) {
                task.removeCallbacksAndMessages(null);
                this.taskHandler = null;
            }

            HandlerThread taskLoop = this.taskThread;
            if (taskLoop != null) {
                taskLoop.quit();
                this.taskThread = null;
            }

            LocationManager location = this.locationManager;
            if (location != null) {
                location.destroy();
            }

            SCTXNaviView view = this.naviView;
            if (view != null) {
                view.setRouteOverlayVisible(false);
            }

            ForbidParkingManager forbidManager = this.forbidParkingAreaManager;
            if (forbidManager != null) {
                forbidManager.destroy();
            }

            HistoryAccidentManager accidentManager = this.historyAccidentManager;
            if (accidentManager != null) {
                accidentManager.destroy();
            }

            this.releaseNavi();
            // Removes the start time persisted by saveOrderTime.
            ConfigStore.remove(this.appContext, "amap_sctx_config", this.orderState.orderId);
            this.orderCallback = null;
            this.appContext = null;
            List<String> userIds = this.wayPointUserIds;
            if (userIds != null) {
                userIds.clear();
                this.wayPointUserIds = null;
            }

            List<String> passedIds = this.passedWayPointUserIds;
            if (passedIds != null) {
                passedIds.clear();
                this.passedWayPointUserIds = null;
            }
        } catch (Throwable t) {
            Logger2.error(true, builder.append(",发生异常!!!!").toString(), logEntry, t);
        }
        Logger2.release(true);
    }

    /**
     * The route manager is destroyed before the navigation instance it wraps; the XML is cleared
     * and navigation stopped before AMapNavi.destroy. Exceptions are ignored.
     */
    private void releaseNavi() {
        try {
            RouteManager manager = this.routeManager;
            if (manager != null) {
                manager.destroy();
                this.routeManager = null;
            }

            if (this.orderState.hailingParams != null) {
                this.orderState.hailingParams.clear();
            }

            AMapNavi navi = this.naviInstance;
            if (navi != null) {
                navi.setOnlineCarHailingXML(null);
                this.naviInstance.stopNavi();
                AMapNavi.destroy();
                this.naviInstance = null;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Static so other classes can build the same payload from a session: role 0 for a passenger
     * choice with position, role 1 for the driver; timestamp is now, requestTime is the caller's.
     */
    public static SelectRouteParams buildSelectRouteParams(DriverSession session, boolean byPassenger, String routeId,
            String requestTime, LatLng passengerPosition) {
        LogEntry2 logEntry = LogEntry2.create(new LogContext(session.orderId, session.orderStatus),
                new LogEntry(false, "DriverRouteController", "buildSelectRouteActionUploadParams"));
        SelectRouteParams params = new SelectRouteParams();
        params.orderId = session.orderId;
        params.orderType = session.orderType;
        params.orderStatus = session.orderStatus;
        params.timestamp = GeoUtils.getTimestamp();
        params.position = session.currentLatLng;
        params.routeId = routeId;
        params.requestTime = requestTime;
        if (byPassenger) {
            params.role = 0;
            params.passengerPosition = passengerPosition;
            Logger2.info(true, "生成选路事件param请求参数，乘客", logEntry);
        } else {
            params.role = 1;
            Logger2.info(true, "生成选路事件param请求参数，司机", logEntry);
        }

        return params;
    }

    /**
     * A failing callback is logged, and the error event is reported either way.
     */
    public final void onError(int code, String message) {
        try {
            SCTXOrderCallback callback = this.orderCallback;
            if (callback != null) {
                callback.onError(code, message);
            }
        } catch (Throwable t) {
            Logger2.error(true, "onError 异常！", this.buildLogEntry("onError", t.getMessage()), t);
        }

        EventReporter.reportError(this.appContext, this.orderState.orderId, this.orderState.orderType,
                this.orderState.orderStatus, code, message, this.orderState.currentLatLng, true);
    }

    public final void notifyNaviError() {
        SCTXOrderCallback callback = this.orderCallback;
        if (callback != null) {
            callback.onNaviError();
        }
    }

    /**
     * Adds order id and status when a session exists; an empty detail is left out.
     */
    private LogEntry2 buildLogEntry(String method, String detail) {
        DriverSession session = this.orderState;
        LogContext logContext = session != null ? new LogContext(session.orderId, this.orderState.orderStatus) : null;
        LogEntry logEntry = new LogEntry(false, "DriverRouteController", method);
        if (!TextUtils.isEmpty(detail)) {
            logEntry.setDetail(detail);
        }

        return LogEntry2.create(logContext, logEntry);
    }

    /**
     * The forbid-parking and history-accident methods below each forward to their manager and do
     * nothing when it is missing.
     */
    public final void setForbidParkingEnabled(boolean enabled) {
        ForbidParkingManager manager = this.forbidParkingAreaManager;
        if (manager != null) {
            manager.setEnabled(enabled);
        }
    }

    public final void setForbidParkingStyle(ForbidParkingStyle style) {
        ForbidParkingManager manager = this.forbidParkingAreaManager;
        if (manager != null) {
            manager.setStyle(style);
        }
    }

    public final void setForbidParkingListener(ForbidParkingListener forbidParkingListener) {
        ForbidParkingManager manager = this.forbidParkingAreaManager;
        if (manager != null) {
            manager.setListener(forbidParkingListener);
        }
    }

    public final void clearForbidParking() {
        ForbidParkingManager manager = this.forbidParkingAreaManager;
        if (manager != null) {
            manager.clear();
        }
    }

    public final void setHistoryAccidentFilter(HistoryAccident filter) {
        HistoryAccidentManager manager = this.historyAccidentManager;
        if (manager != null) {
            manager.setFilter(filter);
        }
    }

    public final void stopHistoryAccident() {
        HistoryAccidentManager manager = this.historyAccidentManager;
        if (manager != null) {
            manager.stop();
        }
    }

    /**
     * The role is read by enterPickupState to pick 109 or 106.
     */
    public final void setDriverRole(int role) {
        try {
            DriverSession session = this.orderState;
            if (session != null) {
                session.driverRole = role;
            }

            SCTXNaviView view = this.naviView;
            if (view != null) {
                view.setDriverRole(role);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * One tick of a three-phase detector: count five consecutive over-speed ticks, then count
     * normal ticks, resetting on over-speed, until five, then report. Ticks repeat every 1000 ms
     * while monitoring is on and status ready.
     */
    private void checkSpeedSample() {
        try {
            AMapNaviLocation location = this.naviLocation;
            if (location != null) {
                if (this.overSpeedCount < 5) {
                    // Example: limit 60, tolerance 0.2, threshold 72; speeds 75, 80, 78, 74, 73
                    // bring the count to 5. A tick with an unchanged fix time counts as normal, so
                    // in this phase it resets the count.
                    if (this.speedLimit > 0 && this.lastNaviLocationTime != location.getTime().longValue()
                            && this.naviLocation.getSpeed() > this.speedLimit * (this.speedTolerance + 1.0F)) {
                        this.overSpeedCount++;
                        this.addSpeedSample();
                    } else {
                        this.overSpeedCount = 0;
                        this.speedSamples.clear();
                    }
                } else if (this.recoverCount < 5) {
                    // after five over-speed samples, wait for five normal ones before reporting
                    if (this.speedLimit > 0 && this.lastNaviLocationTime != location.getTime().longValue()
                            && this.naviLocation.getSpeed() > this.speedLimit * (this.speedTolerance + 1.0F)) {
                        // In recovery, any over-speed tick restarts the normal count, and samples
                        // are kept either way.
                        this.recoverCount = 0;
                    } else {
                        this.recoverCount++;
                    }
                    this.addSpeedSample();
                } else {
                    // Reached on the tick after the fifth normal one; the report resets both
                    // counters.
                    this.reportOverSpeed();
                }
                this.lastNaviLocationTime = this.naviLocation.getTime();
            }
        } catch (Throwable ignored) {
        }

        if (this.speedMonitoringEnabled && this.statusReady) {
            this.sendTaskCode(20001, 1000L);
        }
    }

    /**
     * Summarises samples: first and last positions, first time, average speed, and duration = last
     * − first + 1000 ms, so samples at 0 and 9000 ms give 10 000; posted to the main handler as
     * 30001.
     */
    private void reportOverSpeed() {
        try {
            this.overSpeedCount = 0;
            this.recoverCount = 0;
            SpeedSummary summary = new SpeedSummary();
            int size = this.speedSamples.size();
            LocationSample first = this.speedSamples.get(0);
            LatLng startPosition = first.getPosition();
            long startTime = first.getTime();
            LocationSample last = this.speedSamples.get(size - 1);
            LatLng endPosition = last.getPosition();
            long duration = last.getTime() - first.getTime() + 1000L;
            float totalSpeed = 0.0F;
            long count = 0L;
            for (LocationSample sample : this.speedSamples) {
                totalSpeed += sample.getSpeed();
                count += 1L;
            }

            summary.startPosition = startPosition;
            summary.endPosition = endPosition;
            summary.averageSpeed = totalSpeed / count;
            summary.duration = duration;
            summary.startTime = startTime;
            this.speedSamples.clear();
            Message message = Message.obtain();
            message.what = 30001;
            message.obj = summary;
            this.mainHandler.sendMessage(message);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Starts the loop only on an off-to-on change and stops it only on an on-to-off change, using
     * the running flag to avoid duplicate loops.
     */
    private void updateSpeedMonitoring() {
        if (this.speedMonitoringRunning) {
            if (!this.speedMonitoringEnabled || !this.statusReady) {
                this.speedMonitoringRunning = false;
                this.sendTaskCode(20002, 0L);
                return;
            }
        } else if (this.speedMonitoringEnabled && this.statusReady) {
            this.speedMonitoringRunning = true;
            this.sendTaskCode(20001, 0L);
        }
    }

    /**
     * Time is the wall clock at sampling, not the fix time.
     */
    private void addSpeedSample() {
        try {
            LocationSample sample = new LocationSample();
            sample.setSpeed(this.naviLocation.getSpeed());
            sample.setPosition(new LatLng(this.naviLocation.getCoord().getLatitude(),
                    this.naviLocation.getCoord().getLongitude()));
            sample.setTime(System.currentTimeMillis());
            this.speedSamples.add(sample);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Message 20002: removes a queued tick and clears counters and samples.
     */
    private void stopSpeedMonitoring() {
        try {
            this.speedMonitoringRunning = false;
            Handler handler = this.taskHandler;
            if (handler != null) {
                handler.removeMessages(20001);
            }

            this.overSpeedCount = 0;
            this.recoverCount = 0;
            ArrayList<LocationSample> samples = this.speedSamples;
            if (samples != null && samples.size() > 0) {
                this.speedSamples.clear();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Runs on the main looper so onOverSpeed reaches the app on the UI thread; exceptions are
     * swallowed.
     */
    private final class MainHandler extends Handler {
        MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public final void handleMessage(Message message) {
            try {
                if (message.what == 30001) {
                    SpeedSummary summary = (SpeedSummary) message.obj;
                    DriverRouteController.this.orderCallback.onOverSpeed(summary);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * run catches and prints anything thrown out of the loop, so the thread ends without
     * rethrowing.
     */
    private final class TaskHandlerThread extends HandlerThread {
        TaskHandlerThread(String name) {
            super(name);
        }

        @Override
        protected final void onLooperPrepared() {
            try {
                super.onLooperPrepared();
                Logger2.info(true, "司机端内部任务-线程初始化", LogEntry2.create(null,
                        new LogEntry(false, "DriverRouteController$TaskHandlerThread", "onLooperPrepared")));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public final void run() {
            try {
                super.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Task thread dispatch: 20001 speed tick, 20002 stop sampling, 20003 upload a log payload
     * using the network manager; other codes are ignored.
     */
    private final class TaskHandler extends Handler {
        TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            try {
                switch (message.what) {
                    case 20001:
                        DriverRouteController.this.checkSpeedSample();
                        break;
                    case 20002:
                        DriverRouteController.this.stopSpeedMonitoring();
                        return;
                    case 20003: {
                        LogPayload payload = (LogPayload) message.obj;
                        Logger2.upload(payload, true, new LogCallback(DriverRouteController.this.actionCallback, payload));
                        break;
                    }
                    default:
                        break;
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * onLooperPrepared runs on the new thread before any message is handled, so config and logging
     * are initialised before the first action message.
     */
    private final class ActionHandlerThread extends HandlerThread {
        ActionHandlerThread(String name) {
            super(name);
        }

        @Override
        protected final void onLooperPrepared() {
            try {
                super.onLooperPrepared();
                ConfigInit.init(DriverRouteController.this.appContext, true);
                Logger2.init(DriverRouteController.this.appContext, true);
                Logger2.info(true, "司机端内部线程初始化", LogEntry2.create(null,
                        new LogEntry(false, "DriverRouteController$ActionHandlerThread", "onLooperPrepared")));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public final void run() {
            try {
                super.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Action thread dispatch; each `what` maps to one controller method, and exceptions are logged
     * with the order context.
     */
    private final class ActionHandler extends Handler {
        final String name;

        ActionHandler(Looper looper) {
            super(looper);
            this.name = "DriverRouteController$ActionHandler";
        }

        @Override
        public final void handleMessage(Message message) {
            try {
                switch (message.what) {
                    case 100:
                        DriverRouteController.this.dispatchActionArg(message);
                        break;
                    case 101:
                        DriverRouteController.this.updateActionCallback();
                        break;
                    case 102:
                        DriverRouteController.this.forwardMessage(message);
                        break;
                    case 103:
                        DriverRouteController.this.uploadTrackState(true, false);
                        break;
                    case 104:
                        DriverRouteController.this.uploadTrackState(false, true);
                        break;
                    case 105:
                        DriverRouteController.this.dispatchOrderInfo(message);
                        break;
                    case 106:
                        DriverRouteController.this.requestRoute(true);
                        break;
                    case 107:
                        DriverRouteController.this.requestRoute(false);
                        break;
                    case 108:
                        DriverRouteController.this.queryAosUserInfo();
                        break;
                    case 109:
                        DriverRouteController.this.pushNaviInfo();
                        break;
                    case 110:
                        DriverRouteController.this.dispatchRouteMessage(message);
                        break;
                    case 111:
                        DriverRouteController.this.dispatchArrivalMessage(message);
                        break;
                    case 112:
                        DriverRouteController.this.dispatchPickupMessage(message);
                        break;
                    case 1004:
                        DriverRouteController.this.doUpdateRoute();
                        break;
                    case 1007:
                        DriverRouteController.this.checkRouteUpdate();
                        break;
                    case 1013:
                        // Message 1013 clears the navigation-fix timeout, which lets the SDK
                        // fallback in locationListener stop.
                        DriverRouteController.this.orderState.naviLocationTimeout = false;
                        break;
                    case 1014:
                        // no navigation location for 30 seconds
                        DriverRouteController.this.orderState.naviLocationTimeout = true;
                        break;
                    default:
                        break;
                }
            } catch (Throwable t) {
                Logger2.error(
                        true,
                        "handleMessage 异常！",
                        LogEntry2.create(
                                new LogContext(DriverRouteController.this.orderState.orderId,
                                        DriverRouteController.this.orderState.orderStatus),
                                new LogEntry(false, "DriverRouteController", "handleMessage")
                        ),
                        t
                );
            }
        }
    }

    /**
     * One object serves as the map's info window adapter, overlay listener and navigation
     * listener, and reads and writes the controller's fields directly.
     */
    private final class MyDriverRouteManagerListener implements AMap.ImageInfoWindowAdapter, RouteOverlayListener,
            NaviListener {
        final String name;

        private MyDriverRouteManagerListener() {
            this.name = "DriverRouteController$MyDriverRouteManagerListener";
        }

        @Override
        public final void onStartNavi() {
            // Only stored in the session.
            DriverRouteController.this.orderState.naviStarted = true;
        }

        /**
         * Re-reads the current path's traffic; in the trip with passenger choice, alternatives are
         * refreshed from the navigation paths before a recheck through 1007 and an overlay update.
         * An empty traffic list stops everything.
         */
        @Override
        public final void onNaviStop() {
            try {
                if (DriverRouteController.this.map != null && DriverRouteController.this.routeOverlay != null) {
                    AMapNaviPath naviPath = DriverRouteController.this.naviInstance.getNaviPath();
                    List<TrafficStatus> trafficStatuses = new ArrayList<>();
                    NaviPathUtils.parseRoute(naviPath, new ArrayList<>(), trafficStatuses, null);
                    if (trafficStatuses.size() > 0 && DriverRouteController.this.routeInfo != null) {
                        DriverRouteController.this.routeInfo.setTrafficStatuses(trafficStatuses);
                        if (DriverRouteController.this.orderState.orderStatus == 3
                                && DriverRouteController.this.orderState.passengerSelectRouteEnabled) {
                            Map naviPaths = DriverRouteController.this.naviInstance.getNaviPaths();
                            List<RouteSummary> backupRoutes = new ArrayList<>();
                            backupRoutes.addAll(DriverRouteController.this.routeInfo.getBackupRoutes());
                            // Alternatives whose id matches no navigation path are dropped from
                            // the stored list.
                            if (naviPaths != null && naviPaths.size() > 0 && backupRoutes.size() > 0) {
                                List<RouteSummary> updatedRoutes = new ArrayList<>();
                                for (RouteSummary summary : backupRoutes) {
                                    for (Map.Entry entry : (Set<Map.Entry>) naviPaths.entrySet()) {
                                        if (summary.getRouteId().equals(
                                                String.valueOf(((AMapNaviPath) entry.getValue()).getPathid()))) {
                                            ArrayList<TrafficStatus> statuses = new ArrayList<>();
                                            ArrayList<LatLng> points = new ArrayList<>();
                                            NaviPathUtils.parseRoute((AMapNaviPath) entry.getValue(), points, statuses,
                                                    null);
                                            summary.setTrafficStatuses(statuses);
                                            updatedRoutes.add(summary);
                                        }
                                    }
                                }

                                DriverRouteController.this.routeInfo.setBackupRoutes(updatedRoutes);
                            }
                        }

                        DriverRouteController.this.actionHandler.removeMessages(103);
                        DriverRouteController.this.sendActionMessageDelayed(1007, 0L);
                        if (DriverRouteController.this.routeOverlay != null) {
                            DriverRouteController.this.routeOverlay.updateTrafficStatus(trafficStatuses);
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        /**
         * Stores the fix, moves the car along the route, handles waypoint departure for type 1
         * orders and re-arms the 30 s fix watchdog; status 0 returns before all but storing the
         * fix.
         */
        @Override
        public final void onLocationChange(AMapNaviLocation location) {
            try {
                DriverRouteController.this.naviLocation = location;
                if (DriverRouteController.this.orderState.orderStatus == 0) {
                    return;
                }

                DriverRouteController.this.naviPosition = new LatLng(location.getCoord().getLatitude(),
                        location.getCoord().getLongitude());
                int segmentIndex = NaviPathUtils.getSegmentIndex(location,
                        DriverRouteController.this.naviInstance.getNaviPath());
                boolean noRoute = GeoUtils.isEmpty(DriverRouteController.this.routeInfo.getRoutePoints());
                int pointIndex;
                boolean onRoute;
                if (!noRoute) {
                    // The route point index is the segment's start index plus the point within it:
                    // segment start 140 and current point 5 give 145; without a segment it is -1.
                    pointIndex = segmentIndex != -1 && DriverRouteController.this.routeInfo.getSegmentIndexes() != null
                            ? ((RouteIndex) DriverRouteController.this.routeInfo.getSegmentIndexes().get(segmentIndex))
                            .startIndex + location.getCurPointIndex() : -1;
                    onRoute = true;
                } else {
                    pointIndex = -1;
                    onRoute = false;
                }

                float speed = location.getSpeed();
                DriverRouteController.this.updateDriverPosition(location.getBearing(),
                        DriverRouteController.this.naviPosition, pointIndex, location.isMatchNaviPath(), onRoute, speed);
                if (DriverRouteController.this.orderState.orderType == 1
                        && DriverRouteController.this.wayPointManager != null
                        && DriverRouteController.this.wayPointManager.getCount() > 0
                        && DriverRouteController.this.arrivedWayPoint != null) {
                    float distance = AMapUtils.calculateLineDistance(
                            DriverRouteController.this.arrivedWayPoint.getPosition(),
                            DriverRouteController.this.naviPosition);
                    // Once the car is past the threshold from the remembered waypoint, a pending
                    // waypoint is marked not arrived and 107 runs requestRoute(false) after 100
                    // ms; otherwise it is forgotten.
                    if (distance >= DriverRouteController.this.naviOptions.getWayPointDistanceThreshold()) {
                        LogEntry2 logEntry = DriverRouteController.this.buildLogEntry("onLocationChange", null);
                        StringBuilder builder = new StringBuilder();
                        builder.append("收到导航位置回调，当前订单为拼车单， 需要处理途经点，");
                        builder.append("当前位置点:");
                        builder.append(DriverRouteController.this.naviPosition.toString());
                        builder.append(" 与途经点:");
                        builder.append(DriverRouteController.this.arrivedWayPoint.getPosition().toString());
                        builder.append(" 距离");
                        builder.append(distance);
                        builder.append("米");
                        builder.append(",超过了设置值:"
                                + DriverRouteController.this.naviOptions.getWayPointDistanceThreshold());
                        if (DriverRouteController.this.wayPointManager.isPending(
                                DriverRouteController.this.arrivedWayPoint)) {
                            Logger2.warn(true, builder.append(", 司机没有到达或者移除途经点")
                                    .append(", 触发重新算路").toString(), logEntry);
                            DriverRouteController.this.arrivedWayPoint.setArrived(false);
                            DriverRouteController.this.sendActionMessageDelayed(107, 100L);
                        } else {
                            DriverRouteController.this.arrivedWayPoint = null;
                            Logger2.info(true, builder.append("，移除途径点。").toString(), logEntry);
                        }
                    }
                }
            } catch (Throwable ignored) {
            }

            // Each fix past the status check cancels the 30 s timeout, clears it through 1013 and
            // re-arms it; this runs even when processing threw.
            if (DriverRouteController.this.actionHandler != null) {
                DriverRouteController.this.actionHandler.removeMessages(1014);
                DriverRouteController.this.sendActionMessageDelayed(1013, 0L);
                DriverRouteController.this.actionHandler.sendEmptyMessageDelayed(1014, 30000L);
            }
        }

        /**
         * Treats the end of emulated navigation as arrival: arrived is set for any status and the
         * callback depends on pickup or trip.
         */
        @Override
        public final void onEndEmulatorNavi() {
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("模拟导航");
                DriverRouteController.this.orderState.arrived = true;
                if (DriverRouteController.this.orderState.orderStatus == 1) {
                    builder.append(", 到达乘客上车点。");
                    if (DriverRouteController.this.orderCallback != null) {
                        DriverRouteController.this.orderCallback.onArrivePickupPoint();
                    }
                } else if (DriverRouteController.this.orderState.orderStatus == 3) {
                    builder.append(" ,乘客目的地。");
                    if (DriverRouteController.this.orderCallback != null) {
                        DriverRouteController.this.orderCallback.onArriveDestination();
                    }
                }

                Logger2.info(true, builder.toString(), DriverRouteController.this.buildLogEntry("onEndEmulatorNavi", null));
            } catch (Throwable t) {
                Logger2.error(true, "收到导航模拟导航到达回调后，逻辑处理异常",
                        DriverRouteController.this.buildLogEntry("onEndEmulatorNavi", null), t);
            }
        }

        /**
         * Sets arrived in every status; only pickup and trip notify the order callback.
         */
        @Override
        public final void onArriveDestination() {
            try {
                DriverRouteController.this.orderState.arrived = true;
                if (DriverRouteController.this.orderState.orderStatus == 1) {
                    Logger2.info(true, "到达乘客上车点", DriverRouteController.this.buildLogEntry("onArriveDestination", null));
                    if (DriverRouteController.this.orderCallback != null) {
                        DriverRouteController.this.orderCallback.onArrivePickupPoint();
                        return;
                    }
                } else if (DriverRouteController.this.orderState.orderStatus == 3) {
                    Logger2.info(true, "到达乘客目的地", DriverRouteController.this.buildLogEntry("onArriveDestination", null));
                    if (DriverRouteController.this.orderCallback != null) {
                        DriverRouteController.this.orderCallback.onArriveDestination();
                    }
                }
            } catch (Throwable t) {
                Logger2.error(true, "onArriveDestination 异常！",
                        DriverRouteController.this.buildLogEntry("onArriveDestination", t.getMessage()), t);
            }
        }

        /**
         * Clears the passed-destination latch; a failed restore (type 200) reports a result
         * matching the active restore flag, clears it and recalculates through 106, while other
         * failures report error 1001 and onNaviError when a callback is set.
         */
        @Override
        public final void onCalculateRouteFailure(AMapCalcRouteResult result) {
            try {
                DriverRouteController.this.passedDestinationHandled = false;
                if (result != null) {
                    // type 200 is a route restored from a pushed path
                    if (result.getCalcRouteType() == 200) {
                        if (DriverRouteController.this.orderState.restoringServerRoute) {
                            DriverRouteController.this.actionCallback.pushRouteResult(3014,
                                    DriverRouteController.this.orderState.restoreRequestId,
                                    DriverRouteController.this.orderState.orderStatus, true, false);
                            DriverRouteController.this.orderState.restoringServerRoute = false;
                            Logger2.warn(true, "还原行中服务端推送路线失败！！！执行重新算路。",
                                    DriverRouteController.this.buildLogEntry("onCalculateRouteFailure", null));
                        } else if (DriverRouteController.this.orderState.restoringPickupRoute) {
                            DriverRouteController.this.actionCallback.pushRouteResult(3027,
                                    DriverRouteController.this.orderState.restoreRequestId,
                                    DriverRouteController.this.orderState.orderStatus, true, false);
                            DriverRouteController.this.orderState.restoringPickupRoute = false;
                            Logger2.warn(true, "还原行前通过服务算路的接驾路线失败！！！执行重新算路。",
                                    DriverRouteController.this.buildLogEntry("onCalculateRouteFailure", null));
                        } else if (DriverRouteController.this.orderState.restoringPassengerRoute) {
                            DriverRouteController.this.actionCallback.pushRouteResult(3019,
                                    DriverRouteController.this.orderState.restoreRequestId,
                                    DriverRouteController.this.orderState.orderStatus, false, true);
                            DriverRouteController.this.orderState.restoringPassengerRoute = false;
                            Logger2.warn(true, "还原行中乘客端自主选路-推送路线失败！！！执行重新算路。",
                                    DriverRouteController.this.buildLogEntry("onCalculateRouteFailure", null));
                        } else {
                            DriverRouteController.this.actionCallback.pushRouteEvent(3006,
                                    DriverRouteController.this.orderState.orderStatus);
                            Logger2.warn(true, "路线还原失败！！！执行重新算路。",
                                    DriverRouteController.this.buildLogEntry("onCalculateRouteFailure", null));
                        }

                        DriverRouteController.this.sendActionMessageDelayed(106, 0L);
                        return;
                    }
                    if (DriverRouteController.this.orderCallback != null) {
                        try {
                            DriverRouteController.this.onError(1001, ErrorCodes.getMessage(1001)
                                    + result.getErrorCode() + "], type: " + result.getCalcRouteType()
                                    + ", detail: " + result.getErrorDetail());
                            DriverRouteController.this.orderCallback.onNaviError();
                            return;
                        } catch (Throwable t) {
                            t.printStackTrace();
                            return;
                        }
                    }
                }
            } catch (Throwable t) {
                Logger2.error(true, "onCalculateRouteFailure 异常！",
                        DriverRouteController.this.buildLogEntry("onCalculateRouteFailure", null), t);
            }
        }

        /**
         * The index is only logged; the waypoint comes from the manager. Only the first arrival is
         * remembered, and only type 0 orders mark it arrived here, leaving type 1 to
         * onLocationChange.
         */
        @Override
        public final void onArrivedWayPoint(int index) {
            LogEntry2 logEntry = DriverRouteController.this.buildLogEntry("onArrivedWayPoint", null);
            StringBuilder builder = new StringBuilder();
            builder.append("收到导航到达途径点回调， i:" + index);
            if (DriverRouteController.this.wayPointManager != null) {
                WayPoint wayPoint = DriverRouteController.this.wayPointManager.getCurrentWayPoint();
                if (wayPoint != null) {
                    try {
                        builder.append(", 到达途径点:");
                        builder.append(wayPoint.getPosition().toString());
                        Logger2.info(true, builder.toString(), logEntry);
                        if (DriverRouteController.this.arrivedWayPoint == null) {
                            DriverRouteController.this.arrivedWayPoint = wayPoint;
                        }

                        if (DriverRouteController.this.orderState.orderType == 0) {
                            wayPoint.setArrived(true);
                        }

                        // Redraws waypoints so the arrived state shows at once.
                        DriverRouteController.this.updateOverlayWayPoints();
                    } catch (Throwable t) {
                        Logger2.error(true, builder.append(", 内部处理逻辑出现异常！！").toString(), logEntry, t);
                    }

                    // Notified even when the internal handling above threw.
                    if (DriverRouteController.this.orderCallback != null) {
                        DriverRouteController.this.orderCallback.onArriveWayPoint(wayPoint);
                    }
                }
            }
        }

        /**
         * Copies remaining time, distance and light count into each alternative whose id matches;
         * alternatives without a match are dropped.
         */
        @Override
        public final void onInnerNaviInfos(InnerNaviInfo[] infos) {
            try {
                if (DriverRouteController.this.routeInfo != null
                        && DriverRouteController.this.routeInfo.getBackupRoutes() != null
                        && DriverRouteController.this.routeInfo.getBackupRoutes().size() > 0
                        && infos != null
                        && infos.length > 0) {
                    List<RouteSummary> backupRoutes = new ArrayList<>();
                    backupRoutes.addAll(DriverRouteController.this.routeInfo.getBackupRoutes());
                    List<RouteSummary> updatedRoutes = new ArrayList<>();
                    for (RouteSummary summary : backupRoutes) {
                        for (InnerNaviInfo info : infos) {
                            if (summary.getRouteId().equals(String.valueOf(info.getPathId()))) {
                                summary.setEstimatedTime(info.getPathRetainTime());
                                summary.setDistance(info.getPathRetainDistance());
                                summary.setTrafficLightCount(info.getRouteRemainLightCount());
                                updatedRoutes.add(summary);
                            }
                        }
                    }

                    DriverRouteController.this.routeInfo.setBackupRoutes(updatedRoutes);
                }
            } catch (Throwable ignored) {
            }
        }

        /**
         * Updates road name and remaining distance, time and lights, mirrors them into the end
         * waypoint, refreshes waypoint ETAs and informs the callback and info window.
         */
        @Override
        public final void onNaviInfoUpdate(NaviInfo info) {
            try {
                DriverRouteController.this.currentRoadName = NaviPathUtils.getRoadName(
                        DriverRouteController.this.naviInstance.getNaviPath(), info.getCurStep(), info.getCurLink());
                DriverRouteController.this.routeInfo.setRemainingDistance(info.getPathRetainDistance());
                DriverRouteController.this.routeInfo.setRemainingTime(info.getPathRetainTime());
                DriverRouteController.this.routeInfo.setTrafficLightCount(info.getRouteRemainLightCount());
                if (DriverRouteController.this.orderState.endWayPoint != null) {
                    DriverRouteController.this.orderState.endWayPoint.setRemainingDistance(
                            DriverRouteController.this.routeInfo.getRemainingDistance());
                    DriverRouteController.this.orderState.endWayPoint.setRemainingTime(
                            DriverRouteController.this.routeInfo.getRemainingTime());
                }

                if (DriverRouteController.this.wayPointManager != null
                        && DriverRouteController.this.wayPointManager.getCount() > 0) {
                    int curStep = info.getCurStep();
                    int curStepRetainTime = info.getCurStepRetainTime();
                    int curStepRetainDistance = info.getCurStepRetainDistance();
                    NaviPathUtils.updateWayPointEta(
                            DriverRouteController.this.naviInstance,
                            curStep,
                            curStepRetainTime,
                            curStepRetainDistance,
                            DriverRouteController.this.wayPointManager,
                            DriverRouteController.this.orderState,
                            DriverRouteController.this.routeInfo
                    );
                }

                if (DriverRouteController.this.orderCallback != null) {
                    try {
                        DriverRouteController.this.orderCallback.onRouteInfoUpdate(
                                0.0F,
                                0L,
                                DriverRouteController.this.routeInfo.getRemainingDistance(),
                                DriverRouteController.this.routeInfo.getRemainingTime()
                        );
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                if (DriverRouteController.this.routeOverlay != null) {
                    if (DriverRouteController.this.infoWindow != null) {
                        // The window gets whole minutes: 750 s becomes 12.5 and the cast gives 12.
                        DriverRouteController.this.infoWindow.update(
                                DriverRouteController.this.routeInfo.getRemainingDistance(),
                                (long) (DriverRouteController.this.routeInfo.getRemainingTime() / 60.0),
                                0.0F
                        );
                    }

                    BasePointOverlay carOverlay = DriverRouteController.this.routeOverlay.getCarOverlay();
                    if (carOverlay != null) {
                        carOverlay.showInfoWindow();
                    }
                }
            } catch (Throwable t) {
                Logger2.error(
                        true,
                        "onNaviInfoUpdate 异常",
                        DriverRouteController.this.buildLogEntry("onNaviInfoUpdate", null), t
                );
            }
        }

        /**
         * Clears arrival and the passed-destination latch, marks the route calculated, offers the
         * paths to the app, starts navigation unless a choice is pending or waiting, then reports
         * reroutes and restore results.
         */
        @Override
        public final void onCalculateRouteSuccess(AMapCalcRouteResult result) {
            StringBuilder builder = new StringBuilder();
            LogEntry2 logEntry = DriverRouteController.this.buildLogEntry("onCalculateRouteSuccess", null);
            builder.append("收到导航算路成功回调");
            try {
                DriverRouteController.this.orderState.arrived = false;
                DriverRouteController.this.passedDestinationHandled = false;
                builder.append(", 算路类型：" + result.getCalcRouteType());
                if (DriverRouteController.this.orderState.orderStatus == 3) {
                    AMapNaviPath naviPath = DriverRouteController.this.naviInstance.getNaviPath();
                    if (!NaviPathUtils.isLabelIdMatched(naviPath, DriverRouteController.this.labelId)) {
                        builder.append(", labelId不匹配，丢弃算路结果。当前labelId:" + DriverRouteController.this.labelId
                                + ", 算路结果labelId:" + naviPath.getLabelId());
                        Logger2.warn(true, builder.toString(), logEntry);
                    }
                }

                DriverRouteController.this.routeCalculated = true;
                if ((DriverRouteController.this.orderState.orderStatus == 1
                        || DriverRouteController.this.orderState.orderStatus == 3)
                        && DriverRouteController.this.naviView != null) {
                    DriverRouteController.this.naviView.setRouteOverlayVisible(true);
                }

                DriverRouteController.this.routeIds = result.getRouteid();
                // Clearing the stored position outside restores makes smoothPosition skip the next
                // fix instead of averaging with a point from the old route.
                if (DriverRouteController.this.routeInfo != null && result.getCalcRouteType() != 200) {
                    DriverRouteController.this.routeInfo.setPosition(null);
                }

                List<NaviPathInfo> pathInfos = NaviPathUtils.getNaviPathInfos(DriverRouteController.this.naviInstance);
                if (DriverRouteController.this.orderCallback != null) {
                    if (pathInfos != null) {
                        // The callback's return says whether the app will choose a route; a single
                        // path leaves nothing to choose, so the flag is cleared.
                        DriverRouteController.this.orderState.selectingRoute =
                                DriverRouteController.this.orderCallback.onSelectRoute(pathInfos);
                        if (pathInfos.size() == 1) {
                            DriverRouteController.this.orderState.selectingRoute = false;
                        }
                    }

                    DriverRouteController.this.orderCallback.onCalculateRouteSuccess(DriverRouteController.this.routeIds);
                }

                if (!DriverRouteController.this.orderState.selectingRoute
                        && DriverRouteController.this.orderState.orderStatus != 2
                        && DriverRouteController.this.naviInstance != null) {
                    DriverRouteController.this.naviInstance.startNavi(DriverRouteController.this.orderState.naviType);
                    builder.append(", 不是等客状态，直接开始导航");
                }

                Logger2.info(true, builder.toString(), logEntry);
            } catch (Throwable t) {
                Logger2.error(true, "算路成功回调中出现异常！", logEntry, t);
            }

            // Type 1 results during passenger route choice are pushed as event 3009.
            if (DriverRouteController.this.orderState.passengerSelectRouteEnabled && result.getCalcRouteType() == 1) {
                Logger2.info(true, builder.append(", 开启了允许乘客端选路功能，偏航算路成功，将信息推送给乘客端").toString(),
                        logEntry);
                DriverRouteController.this.actionCallback.pushRouteEvent(3009,
                        DriverRouteController.this.orderState.orderStatus);
            }

            // Type 200 restore results: server route 3013, passenger route 3018, pickup route
            // 3026, each clearing its flag; otherwise 3005 when passenger choice is on.
            if (result.getCalcRouteType() == 200) {
                if (DriverRouteController.this.orderState.restoringServerRoute) {
                    Logger2.info(true, "还原行中服务端推送路线成功！",
                            DriverRouteController.this.buildLogEntry("onCalculateRouteSuccess", null));
                    DriverRouteController.this.actionCallback.pushRouteResult(3013,
                            DriverRouteController.this.orderState.restoreRequestId,
                            DriverRouteController.this.orderState.orderStatus, true, false);
                    DriverRouteController.this.orderState.restoringServerRoute = false;
                    return;
                }
                if (DriverRouteController.this.orderState.passengerSelectRouteEnabled
                        && DriverRouteController.this.orderState.restoringPassengerRoute) {
                    Logger2.info(true, "还原行中乘客端自主选路-推送路线成功！",
                            DriverRouteController.this.buildLogEntry("onCalculateRouteSuccess", null));
                    DriverRouteController.this.actionCallback.pushRouteResult(3018,
                            DriverRouteController.this.orderState.restoreRequestId,
                            DriverRouteController.this.orderState.orderStatus, false, true);
                    DriverRouteController.this.orderState.restoringPassengerRoute = false;
                    return;
                }
                if (DriverRouteController.this.orderState.restoringPickupRoute) {
                    Logger2.info(true, "还原行前通过服务算路的接驾路线成功！",
                            DriverRouteController.this.buildLogEntry("onCalculateRouteSuccess", null));
                    DriverRouteController.this.actionCallback.pushRouteResult(3026,
                            DriverRouteController.this.orderState.restoreRequestId,
                            DriverRouteController.this.orderState.orderStatus, true, false);
                    DriverRouteController.this.orderState.restoringPickupRoute = false;
                    return;
                }
                if (DriverRouteController.this.orderState.passengerSelectRouteEnabled) {
                    Logger2.info(true, "路线还原成功！！！",
                            DriverRouteController.this.buildLogEntry("onCalculateRouteSuccess", null));
                    DriverRouteController.this.actionCallback.pushRouteEvent(3005,
                            DriverRouteController.this.orderState.orderStatus);
                }
            }
        }

        /**
         * Always stores the paths for onServiceStart; they are turned into alternatives only in
         * the trip with passenger choice while navigation type is not -1.
         */
        @Override
        public final void updateBackupPath(NaviPath[] paths) {
            StringBuilder builder = new StringBuilder();
            builder.append("收到导航备选路线更新回调");
            DriverRouteController.this.backupPaths = paths;
            if (DriverRouteController.this.orderState.orderStatus == 3
                    && DriverRouteController.this.orderState.passengerSelectRouteEnabled) {
                if (DriverRouteController.this.naviInstance != null
                        && DriverRouteController.this.naviInstance.getNaviType() == -1) {
                    Logger2.info(
                            true,
                            builder.append(", 非导航状态， 不做处理！").toString(),
                            DriverRouteController.this.buildLogEntry("updateBackupPath", null)
                    );
                    return;
                }
                if (DriverRouteController.this.actionHandler != null && DriverRouteController.this.routeInfo != null) {
                    AMapNaviPath naviPath = DriverRouteController.this.naviInstance.getNaviPath();
                    if (naviPath == null) {
                        return;
                    }

                    List<NaviLatLng> wayPoint = naviPath.getWayPoint();
                    // Paths with waypoints get no alternatives.
                    if (wayPoint != null && wayPoint.size() > 0) {
                        DriverRouteController.this.routeInfo.setBackupRoutes(new ArrayList<>());
                        return;
                    }

                    List<RouteSummary> backupRoutes = NaviPathUtils.getBackupRoutes(naviPath, paths);
                    DriverRouteController.this.routeInfo.setBackupRoutes(backupRoutes);
                    DriverRouteController.this.actionHandler.removeMessages(103);
                    // The pending 103 is replaced by 104 after 600 ms so alternatives go out with
                    // the next track upload.
                    DriverRouteController.this.sendActionMessageDelayed(104, 600L);
                }
                return;
            }
            Logger2.info(true, builder.append(", 非行中或者不允许乘客选路，不做处理！").toString(),
                    DriverRouteController.this.buildLogEntry("updateBackupPath",
                            "允许乘客选路？" + DriverRouteController.this.orderState.passengerSelectRouteEnabled));
        }

        /**
         * Notes whether the current path is one of the stored alternatives, then drops pending
         * uploads and schedules a redraw through 1004 after 200 ms.
         */
        @Override
        public final void onServiceStart() {
            if (DriverRouteController.this.actionHandler != null) {
                DriverRouteController.this.backupPathSelected = false;
                if (DriverRouteController.this.backupPaths != null) {
                    NaviPath[] paths = DriverRouteController.this.backupPaths;
                    for (NaviPath path : paths) {
                        if (path.getPathId() == DriverRouteController.this.naviInstance.getNaviPath().getPathid()) {
                            DriverRouteController.this.backupPathSelected = true;
                            break;
                        }
                    }
                }

                DriverRouteController.this.actionHandler.removeMessages(104);
                DriverRouteController.this.actionHandler.removeMessages(1007);
                DriverRouteController.this.actionHandler.removeMessages(103);
                DriverRouteController.this.sendActionMessageDelayed(1004, 200L);
            }
        }

        /**
         * Acts only for an order with an id, in statuses below 4, on a change: weak sends code
         * 4001, recovered sends 4002.
         */
        @Override
        public final void onGpsSignalWeak(boolean weak) {
            if (!TextUtils.isEmpty(DriverRouteController.this.orderState.orderId)
                    && DriverRouteController.this.orderState.orderStatus < 4
                    && weak != DriverRouteController.this.orderState.gpsSignalWeak) {
                DriverRouteController.this.orderState.gpsSignalWeak = weak;
                boolean signalWeak = false;
                String messageId = UUID.randomUUID().toString();
                int code = 4002;
                if (weak) {
                    code = 4001;
                    signalWeak = true;
                }

                if (DriverRouteController.this.actionCallback != null) {
                    String content = PushMessageBuilder.build(messageId, code, ErrorCodes.getMessage(code));
                    DriverRouteController.this.actionCallback.sendMessage(content);
                }

                LogEntry2 logEntry = DriverRouteController.this.buildLogEntry("onGpsSignalWeak", null);
                String log = "收到导航GPS信号回调, isGpsSignalWeak:" + weak;
                if (signalWeak) {
                    Logger2.warn(true, log + ", GPS信号弱！！", logEntry);
                    return;
                }
                Logger2.info(true, log, logEntry);
            }
        }

        @Override
        public final void onAlarmType(int speedLimit) {
            // The callback's value is used as the speed limit for over-speed checks.
            DriverRouteController.this.speedLimit = speedLimit;
        }

        @Override
        public final void onNaviStatusChange(int status) {
            // Statuses 1 and 2 mark navigation ready, which can start speed monitoring.
            if (status == 1 || status == 2) {
                DriverRouteController.this.statusReady = true;
                DriverRouteController.this.updateSpeedMonitoring();
            }
        }

        @Override
        public final void onDestroy() {
            // Stops the speed loop if it was running.
            DriverRouteController.this.statusReady = false;
            DriverRouteController.this.updateSpeedMonitoring();
        }

        @Override
        public final View getInfoWindow(Marker marker) {
            // One lazily built window serves every marker; onNaviInfoUpdate refreshes its text.
            if (DriverRouteController.this.infoWindow == null) {
                DriverRouteController.this.infoWindow = new SCTXInfoWindow(DriverRouteController.this.appContext);
            }

            return DriverRouteController.this.infoWindow;
        }

        /**
         * Selects the focused route and, outside waiting, starts navigation and sets both
         * timestamps to now, so the 60 s fast-upload window begins and the next upload waits 3 s.
         */
        @Override
        public final void onFocusRoute(RouteSummary summary) {
            if (summary != null) {
                DriverRouteController.this.selectedRouteId = summary.getRouteId();
                NaviPathUtils.selectRoute(DriverRouteController.this.naviInstance,
                        DriverRouteController.this.selectedRouteId);
                if (DriverRouteController.this.orderState.orderStatus != 2
                        && DriverRouteController.this.naviInstance != null) {
                    DriverRouteController.this.naviInstance.startNavi(DriverRouteController.this.orderState.naviType);
                    DriverRouteController.this.orderState.routeUpdateTime = System.currentTimeMillis();
                    DriverRouteController.this.orderState.lastPositionUploadTime =
                            DriverRouteController.this.orderState.routeUpdateTime;
                    Logger2.info(true, "收到选中路线回调，非等客状态，直接开始导航",
                            LogEntry2.create(DriverRouteController.this.orderState != null
                                            ? new LogContext(DriverRouteController.this.orderState.orderId,
                                            DriverRouteController.this.orderState.orderStatus) : null,
                                    new LogEntry(false, "DriverRouteController$MyDriverRouteManagerListener",
                                            "onFocusRoute")));
                }
            }
        }

        @Override
        public final View getInfoContents(Marker marker) {
            // Null contents and a zero update time leave drawing to getInfoWindow.
            return null;
        }

        @Override
        public final long getInfoWindowUpdateTime() {
            return 0L;
        }
    }
}
