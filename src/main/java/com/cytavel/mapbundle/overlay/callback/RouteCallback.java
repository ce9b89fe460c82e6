/*
 * Contract for receiving a route search result together with its status code. It also converts a
 * path's distance and duration into whole numbers.
 */
package com.cytavel.mapbundle.overlay.callback;

import com.amap.api.services.route.Path;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface RouteCallback<Result> {

    int UNIT_SECOND = 0;
    int UNIT_MINUTE = 1;

    /**
     * Source-only marker for parameters that take UNIT_SECOND or UNIT_MINUTE.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Duration {}

    boolean onRouteResult(Result rideRouteResult, int rCode);

    int getDistance(Path path);

    long getDurationMinutes(Path path);

    long getDuration(Path path, @Duration int targetUnit);

}
