/*
 * Turns an asynchronous walk route search result into a drawn route and a summary. It uses the
 * same checks and flow as the ride callback: the first path gets a step from the queried start
 * point, goes to the subclass's drawRoute, and its distance and whole minutes go to showSummary.
 * Unlike the ride flow, a failed code or a null result also calls showSummary with nulls.
 * handleResult ignores prependStartStep's return value and relies on the change it makes in place
 * to the step list.
 */
package com.cytavel.mapbundle.overlay.callback;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.cytavel.mapbundle.overlay.BaseRouteOverlay;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWalkCallback<E extends BaseRouteOverlay> extends BaseRouteCallback<WalkRouteResult, E> {

        protected Context context;
        protected AMap map;
        /**
         * Stored for subclasses; the two-argument constructor leaves both at 0.
         */
        protected int color, width;

    public AbstractWalkCallback(Context context, AMap map) {
            this(context, map, 0, 0);
        }

        public AbstractWalkCallback(Context context, AMap map, int color, int width) {
            this.map = map;
            this.context = context;
            this.color = color;
            this.width = width;
        }

        @Override
        public boolean onRouteResult(WalkRouteResult rideRouteResult, int rCode) {
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                if (rideRouteResult != null) {
                    List<WalkPath> paths = rideRouteResult.getPaths();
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
            showSummary(null, null);
            return true;
        }

        @Override
        protected void handleResult(WalkRouteResult rideRouteResult) {
            List<WalkPath> rideItems = rideRouteResult.getPaths();
            WalkPath path = rideItems.get(0);
            // The return value is not kept; drawRoute sees the change made to the path's own step
            // list.
            prependStartStep(path, rideRouteResult.getWalkQuery());
            drawRoute(path, rideRouteResult.getStartPos(), rideRouteResult.getTargetPos());
            // Distance is truncated to a whole number and duration is rounded up to whole minutes
            // by the base class.
            int distance = getDistance(path);
            long duration = getDurationMinutes(path);
            showSummary(String.valueOf(distance), String.valueOf(duration));
        }

        /**
         * 起点可能不处于步行路线上（不一定位于步行路径的第一个节点）, 为了更好的视觉展现，让起点先至步行路径上再行步行。
         * <p>
         * 本方法就是要实现这个效果。
         */
        protected WalkPath prependStartStep(WalkPath ridePath, RouteSearch.WalkRouteQuery rideQuery) {
            List<WalkStep> rideSteps = ridePath.getSteps();
            // Skips the insertion when there are no steps or the first step has no points, which
            // leaves the path unchanged.
            if (rideSteps.size() > 0) {
                WalkStep step = rideSteps.get(0);
                if (step.getPolyline().size() > 0) {
                    //原始起点
                    LatLonPoint oStart = rideQuery.getFromAndTo().getFrom();
                    //步行路径起点
                    LatLonPoint now = step.getPolyline().get(0);

                    // The new step carries only a two-point polyline: the query start and the
                    // first point of the old first step.
                    WalkStep startStep = new WalkStep();
                    List<LatLonPoint> pls = new ArrayList<>();
                    pls.add(oStart);
                    pls.add(now);
                    startStep.setPolyline(pls);
                    rideSteps.add(0, startStep); //添加一个起点，让起点自然连接至步行路径

                    //更新修改后数据
                    ridePath.setSteps(rideSteps);
                }
            }
            return ridePath;
        }

        protected abstract void drawRoute(WalkPath ridePath, LatLonPoint startPoint, LatLonPoint targetPoint);

        protected abstract void showSummary(String distance, String duration);

}
