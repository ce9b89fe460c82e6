/*
 * Keeps the ordered list of intermediate way points for a driver trip; every list access is
 * synchronized on this instance. parseWayPoints rebuilds the list from WayPointInfo entries, sends
 * the last entry to the session as the end point and groups entries by user. updatePositions then
 * fills in missing positions and link indexes from the navigation path, and updateRemaining adds
 * up step lengths and times to give each way point its remaining distance and time. Inactive way
 * points stay in the list, but getPositions, getActiveWayPoints and getNextWayPoint skip them;
 * removeWayPoint drops one that has been reached.
 */
package com.amap.sctx.driver.waypoint;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.listener.RouteListener;
import com.amap.sctx.utils.GeoUtils;
import com.amap.sctx.core.waypoint.UserWayPoints;
import com.amap.sctx.core.waypoint.WayPoint;
import com.amap.sctx.driver.session.DriverSession;
import com.amap.sctx.log.LogContext;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.Logger2;
import com.amap.sctx.log.LogEntry2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WayPointManager {

    @SuppressWarnings("unused")
    private final WayPointCallback callback = null;
    /**
     * Holds the intermediate points only; parseWayPoints keeps the final entry in the session as
     * endWayPoint instead of here.
     */
    private List<WayPoint> wayPoints = new ArrayList<>();
    /**
     * 途经点是否有自定义样式
     */
    private boolean hasStyle = false;

    public final synchronized void addPois(List<Poi> pois) {
        GeoUtils.addPoiWayPoints(pois, this.wayPoints);
    }

    public final synchronized void addPositions(List<LatLng> latlngs) {
        GeoUtils.addLatLngWayPoints(latlngs, this.wayPoints);
    }

    public final synchronized void clear() {
        wayPoints.clear();
    }

    private synchronized void addWayPoint(WayPoint wp) {
        wayPoints.add(wp);
    }

    /**
     * Returns the live list itself, so callers that iterate or change it do so outside this lock.
     */
    public final synchronized List<WayPoint> getWayPoints() {
        return wayPoints;
    }

    /**
     * linkIndex and the path's way points are matched by position against the active way points,
     * not the full list. Example: with two active points and one path point, the second keeps a
     * null position but still gets its link index. A linkIndex shorter than the active list throws
     * per item; each failure is caught and printed, and the loop goes on.
     */
    public final synchronized void updatePositions(AMapNaviPath moveCarPath, int[] linkIndex) {
        List<NaviLatLng> wp = moveCarPath.getWayPoint();
        List<WayPoint> actualWayPoint = this.getActiveWayPoints();
        if (actualWayPoint.size() == 0) {
            return;
        }
        if (linkIndex == null || linkIndex.length == 0) {
            return;
        }
        for (int i = 0; i < actualWayPoint.size(); i++) {
            try {
                int originLinkIndex = linkIndex[i];
                if (i < wp.size() && actualWayPoint.get(i).getPosition() == null) {
                    NaviLatLng l = wp.get(i);
                    if (l != null) {
                        actualWayPoint.get(i).setPosition(new LatLng(l.getLatitude(), l.getLongitude()));
                    }
                }
                actualWayPoint.get(i).setOriginLinkIndex(originLinkIndex);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public final synchronized int size() {
        if (wayPoints != null) {
            return wayPoints.size();
        }
        return 0;
    }

    /**
     * Starts from the remaining time and length passed in for the nearest step, then walks the
     * later steps and adds each step's time and length. A way point gets the running total when a
     * step ends at its effective link index. Example: the nearest step ends at link 10 with 100 m
     * left and point A sits at link 25. A step ending at 18 with 200 m gives 300 m and moves to
     * the next step; a step ending at 25 with 150 m gives A 450 m. Way points are only touched
     * inside the step loop, so nothing is updated when nearestStepIndex is the last step.
     */
    public final synchronized void updateRemaining(AMapNavi naviManager, int nearestStepIndex, int remaingdTime, int remaingdLength) {
        List<AMapNaviStep> steps = naviManager.getNaviPath().getSteps();
        int nearestStepEndIndex = steps.get(nearestStepIndex).getEndIndex();
        int startStepIndex = nearestStepIndex + 1;
        int startWaypointIndex = 0;
        for (int i = startStepIndex; i <= steps.size() - 1; i++) {
            AMapNaviStep step = steps.get(i);
            inner:
            for (int j = startWaypointIndex; j < wayPoints.size(); j++) {
                WayPoint wp = wayPoints.get(j);
                int effectiveLinkIndex = wp.getEffectiveLinkIndex();
                // A point at the end of the current step gets the passed-in values. A point behind
                // it gets zero. Neither case moves startWaypointIndex forward.
                if (nearestStepEndIndex == effectiveLinkIndex) {
                    wp.setRemainingDistance(remaingdLength);
                    wp.setRemainingTime(remaingdTime);
                    wp.setStepIndex(startStepIndex - 1);
                } else if (nearestStepEndIndex > effectiveLinkIndex) {
                    wp.setRemainingDistance(0);
                    wp.setRemainingTime(0);
                } else {
                    if (step.getEndIndex() < effectiveLinkIndex) {
                        remaingdTime += step.getTime();
                        remaingdLength += step.getLength();
                        // The same way point is tried again against the next step, carrying the
                        // larger total.
                        startWaypointIndex = j;
                        break inner;
                    } else if (step.getEndIndex() == effectiveLinkIndex) {
                        remaingdTime += step.getTime();
                        remaingdLength += step.getLength();
                        wp.setRemainingTime(remaingdTime);
                        wp.setRemainingDistance(remaingdLength);
                        wp.setStepIndex(i);
                        // Matching moves on to the next way point, so each point's total is set
                        // once per walk.
                        startWaypointIndex = j + 1;
                        break inner;
                    }
                }
            }
        }
    }

    /**
     * Only the first point that GeoUtils.isSamePosition matches is removed, even when there are
     * duplicates. Returns false for a null position or no match.
     */
    public final synchronized boolean removeWayPoint(LatLng arrivedPos) {
        if (arrivedPos == null) {
            return false;
        }
        int removeIndex = -1;
        if (this.wayPoints != null) {
            int length = this.wayPoints.size();
            for (int i = 0; i < length; i++) {
                if (GeoUtils.isSamePosition(arrivedPos, wayPoints.get(i).getPosition())) {
                    removeIndex = i;
                    break;
                }
            }
            if (removeIndex >= 0) {
                wayPoints.remove(removeIndex);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the list is empty. When every point is inactive it returns an empty list,
     * and entries may be null positions.
     */
    public final synchronized List<LatLng> getPositions() {
        if (this.wayPoints != null && this.wayPoints.size() > 0) {
            List<LatLng> positions = new ArrayList<>();
            for (WayPoint wayPoint : wayPoints) {
                if (!wayPoint.isInactive()) {
                    positions.add(wayPoint.getPosition());
                }
            }
            return positions;
        }
        return null;
    }

    public final synchronized List<WayPoint> getActiveWayPoints() {
        List<WayPoint> allactive = new ArrayList<>();
        if (this.wayPoints != null && this.wayPoints.size() > 0) {
            for (WayPoint w : wayPoints) {
                if (!w.isInactive()) {
                    allactive.add(w);
                }
            }
        }
        return allactive;
    }

    public final synchronized WayPoint getNextWayPoint() {
        if (this.wayPoints != null && this.wayPoints.size() > 0) {
            for (WayPoint w : wayPoints) {
                if (!w.isInactive()) {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * Matches by exact LatLng equality, unlike removeWayPoint. A null position never matches.
     */
    public final synchronized boolean containsWayPoint(WayPoint wayPoint) {
        if (wayPoint == null) {
            return false;
        }
        if (wayPoint.getPosition() == null) {
            return false;
        }
        if (this.wayPoints != null && this.wayPoints.size() > 0) {
            for (WayPoint w : wayPoints) {
                if (w.getPosition() != null && w.getPosition().equals(wayPoint.getPosition())) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasCustomStyle() {
        return hasStyle;
    }

    /**
     * An empty input returns early and leaves everything as it was. A null input throws inside the
     * try and is logged.
     */
    public final void parseWayPoints(List<WayPointInfo> wayPointInfos, DriverSession session, RouteListener listener) {
        try {

            if (wayPointInfos.size() == 0) {
                return;
            }

            synchronized (this) {
                if (session.userWayPoints == null) {
                    session.userWayPoints = new ArrayList<>();
                }

                this.clear();
                hasStyle = false;
                Map<String, UserWayPoints> newUsers = new HashMap<>();
                int length = wayPointInfos.size();
                for (int i = 0; i < length; i++) {
                    WayPointInfo wp = wayPointInfos.get(i);
                    if (wp == null) {
                        continue;
                    }
                    WayPointInfo.Style style = wp.getStyle();
                    if (style != null && style.isValid()) {
                        hasStyle = true;
                    }

                    UserWayPoints user = newUsers.get(wp.getUserId());
                    if (user == null) {
                        user = new UserWayPoints();
                        user.setUserId(wp.getUserId());
                        newUsers.put(wp.getUserId(), user);
                    }
                    // The input index i is stored in each WayPoint.
                    WayPoint wayPoint = new WayPoint(wp, i);
                    // Only the first entry can become the trip start. It also needs type 0 and at
                    // least two entries in the input.
                    if (i == 0 && length >= 2) {     // 只有2个点及以上才算是有效的
                        if (wayPoint.getType() == 0) {  // 乘客起点
                            // While a start is pending, the session start is replaced when none
                            // exists or when its user still has onboard state 0.
                            if (session.startPending) {
                                if (session.startWayPoint == null || WayPointManager.isUserAvailable(session.startWayPoint, session)) {
                                    session.startWayPoint = wayPoint;
                                    session.startWayPoint.markAsStart();
                                }
                            }
                            if (session.startWayPoint != null && session.startWayPoint.getUserId().equals(user.getUserId())
                                    && user.getOnboardState() == 0) {
                                wayPoint.markAsStart();
                            }
                        }
                    }

                    // The last entry is never added to the list. If that entry is null, the
                    // continue above skips it, and the session keeps its previous end way point.
                    if (i == wayPointInfos.size() - 1) {    // 最后一个点为终点
                        session.endWayPoint = wayPoint;
                        session.endWayPoint.markAsEnd();
                    } else {
                        this.addWayPoint(wayPoint);
                    }

                    // Example: a user with only a type 1 entry, or whose type 1 entry comes before
                    // any other, is marked onboarded. Any other type sets the start point, and a
                    // later one overwrites an earlier one.
                    if (wayPoint.getType() == 1) {  // 乘客终点
                        user.setEndPoint(wayPoint);
                        if (user.getStartPoint() == null) {
                            user.markOnboarded();
                        }
                    } else {
                        user.setStartPoint(wayPoint);
                    }
                }
                session.userWayPoints.clear();
                session.userWayPoints.addAll(newUsers.values());

                // Listeners hear about start and end changes only when no custom style was found;
                // shouldNotify records that choice for the session.
                if (session.startPending && session.startWayPoint != null) {
                    session.startPending = false;
                    LatLng startPos = session.startWayPoint.getPosition();
                    session.startPoi = new Poi(null, startPos, null);
                    if (listener != null && !hasStyle) {
                        listener.onStartPositionChanged(startPos);
                    }
                }

                LatLng endPos = session.endWayPoint.getPosition();
                session.endPoi = new Poi(null, endPos, null);
                if (listener != null && !hasStyle) {
                    listener.onEndPositionChanged(endPos);
                }
                session.shouldNotify = !hasStyle;
            }
        } catch (Throwable e) {
            // The log context uses the session id and routeIndex.
            Logger2.log(true, "parseUserInfoWithWayPoints 异常！", LogEntry2.create(new LogContext(session.sessionId, session.routeIndex),
                    new LogEntry(false, "WayPointManager", "parseUserInfoWithWayPoints")), e);
        }
    }
    /**
     * Returns false only when the user owning the point is found with a non-zero onboard state. It
     * returns true when there are no users or the user is not found.
     */
    private static boolean isUserAvailable(WayPoint wp, DriverSession session) {
        if (session.userWayPoints == null || session.userWayPoints.size() == 0) {
            return true;
        }
        for (UserWayPoints u : session.userWayPoints) {
            if (u.getUserId().equals(wp.getUserId())) {
                if (u.getOnboardState() != 0) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return true;
    }


    interface WayPointCallback {
    }
}
