/*
 * Turns an asynchronous ride route search result into a drawn route and a summary. onRouteResult
 * checks the status code and that at least one path exists. handleResult then takes the first path
 * and prepends a step from the queried start point. It passes the path to the subclass's
 * drawRoute, then computes the distance and whole minutes for showSummary. Subclasses supply the
 * drawing and the summary display. Colour and width are stored for them and are 0 when the
 * two-argument constructor is used.
 */
package com.cytavel.mapbundle.overlay.callback;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RideStep;
import com.amap.api.services.route.RouteSearch;
import com.cytavel.mapbundle.overlay.BaseRouteOverlay;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRideCallback<E extends BaseRouteOverlay> extends BaseRouteCallback<RideRouteResult, E> {

    protected Context context;
    protected AMap map;
    /**
     * Zero is what the short constructor passes; each subclass decides how it treats zero.
     */
    protected int color, width;

    public AbstractRideCallback(Context context, AMap map) {
        this(context, map, 0, 0);
    }

    public AbstractRideCallback(Context context, AMap map, int color, int width) {
        this.map = map;
        this.context = context;
        this.color = color;
        this.width = width;
    }

    @Override
    public boolean onRouteResult(RideRouteResult rideRouteResult, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (rideRouteResult != null) {
                List<RidePath> paths = rideRouteResult.getPaths();
                if (paths == null || paths.isEmpty()) {
                    Log.e(tag, "ride route search error!");
                    return true;
                } else {
                    handleResult(rideRouteResult);
                    return true;
                }
            }
        }

        Log.e(tag, "ride route search error!");
        return true;
    }

    @Override
    protected void handleResult(RideRouteResult rideRouteResult) {
        List<RidePath> rideItems = rideRouteResult.getPaths();
        // Only the first path is used; onRouteResult has already made sure the list is not empty.
        RidePath path = rideItems.get(0);
        // Must come before drawRoute so the drawn line starts at the queried point.
        path = prependStartStep(path, rideRouteResult.getRideQuery());
        drawRoute(path, rideRouteResult.getStartPos(), rideRouteResult.getTargetPos());
        int distance = getDistance(path);
        long duration = getDurationMinutes(path);
        showSummary(String.valueOf(distance), String.valueOf(duration));
    }

    /**
     * 起点可能不处于骑行路线上（不一定位于骑行路径的第一个节点）, 为了更好的视觉展现，让起点先至骑行路径上再行骑行。
     * <p>
     * 本方法就是要实现这个效果。
     */
    protected RidePath prependStartStep(RidePath ridePath, RouteSearch.RideRouteQuery rideQuery) {
        List<RideStep> rideSteps = ridePath.getSteps();
        // Example: query start A lies off the route, and the first step begins at B. A step
        // holding just A and B is inserted at index 0, so the line runs from A to B and then
        // onward. If A equals B the step is still added, with zero length. Only the step list is
        // changed.
        if (rideSteps.size() > 0) {
            RideStep step = rideSteps.get(0);
            if (step.getPolyline().size() > 0) {
                //原始起点
                LatLonPoint oStart = rideQuery.getFromAndTo().getFrom();
                //骑行路径起点
                LatLonPoint now = step.getPolyline().get(0);

                RideStep startStep = new RideStep();
                List<LatLonPoint> pls = new ArrayList<>();
                pls.add(oStart);
                pls.add(now);
                startStep.setPolyline(pls);
                rideSteps.add(0, startStep); //添加一个起点，让起点自然连接至骑行路径

                //更新修改后数据
                ridePath.setSteps(rideSteps);
            }
        }
        return ridePath;
    }

    protected abstract void drawRoute(RidePath ridePath, LatLonPoint startPoint, LatLonPoint targetPoint);

    protected abstract void showSummary(String distance, String duration);

}
