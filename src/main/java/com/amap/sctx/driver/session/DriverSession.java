/*
 * Mutable holder for one driver trip: ids, navigation context, start and end POIs and way points,
 * per-user way points, the current route, timers, counters and many status flags. It has no
 * methods; other classes read and write its public fields directly. In the shown code,
 * WayPointManager.parseWayPoints fills the way-point, POI and user fields and clears startPending.
 * Only the fields marked volatile have any visibility guarantee across threads.
 */
package com.amap.sctx.driver.session;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.sctx.NavigationContext;
import com.amap.sctx.core.route.NaviRoute;
import com.amap.sctx.core.waypoint.UserWayPoints;
import com.amap.sctx.core.waypoint.WayPoint;
import com.amap.sctx.location.LocationState;

import java.util.ArrayList;
import java.util.List;

public final class DriverSession {
    public String sessionId;
    public NavigationContext navigation;
    public Poi startPoi;
    public Poi endPoi;
    public WayPoint startWayPoint;
    /**
     * parseWayPoints sets this to the last way-point entry it parses and marks it as the end.
     */
    public WayPoint endWayPoint;

    public int routeIndex = 0;
    public LatLng lastPosition;

    public int wayPointIndex = 0;

    public long startTime;
    public long endTime;

    public LatLng lastLocation = null;
    public LocationState locationState = null;
    public boolean started = false;
    public boolean suspended = false;
    public long lastRequestTime = 0;
    public boolean finished = false;
    public boolean requesting = false;
    public int maxDistance = 10000;
    public long retryTime = 0;
    public long lastPushTime = 0;

    public long lastCheckTime = 0;
    public long elapsedTime = 0;
    public int errorCount = 0;
    public volatile boolean cancelled = false;

    public boolean enabled = false;
    public boolean autoReroute = true;

    public int retryLimit = 10;
    public int mode = 1;

    public boolean voiceEnabled = true;
    public int state = 0;
    /**
     * While this is true, parseWayPoints may replace startWayPoint. It is cleared as soon as a
     * start way point exists after parsing.
     */
    public boolean startPending = false;
    public boolean arrived = false;
    public boolean rerouting = false;
    public boolean offRoute = false;
    public boolean hasRoute = false;
    public boolean visible = true;
    public boolean updating = false;
    
    /**
     * One entry per user id, rebuilt in full on each parseWayPoints call; the order follows a
     * HashMap, not the input.
     */
    public List<UserWayPoints> userWayPoints = new ArrayList<>();
    public NaviRoute route = null;

    /**
     * parseWayPoints sets this to false when any parsed way point has a valid custom style, and to
     * true otherwise.
     */
    public boolean shouldNotify = true;
    public volatile boolean navigating = false;
    public volatile boolean closed = false;
    public volatile boolean stopping = false;

    public volatile boolean paused = false;
    public volatile boolean ready = false;
    public volatile String errorMessage = null;

    public volatile int progress = 0;

    public volatile boolean cached = false;
    public volatile int version = 0;



}
