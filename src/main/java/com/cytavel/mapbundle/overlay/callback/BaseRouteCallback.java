/*
 * Shared base for route callbacks. It holds the overlay a subclass draws so that clearOverlay can
 * remove it. It also keeps a log tag taken from the runtime class name and converts an AMap Path's
 * distance and duration to whole numbers.
 */
package com.cytavel.mapbundle.overlay.callback;

import com.amap.api.services.route.Path;
import com.cytavel.mapbundle.overlay.BaseRouteOverlay;

public abstract class BaseRouteCallback<Result, E extends BaseRouteOverlay> implements RouteCallback<Result> {

    protected final String tag = getClass().getSimpleName();
    protected E overlay;

    protected abstract void handleResult(Result rideRouteResult);

    @Override
    public int getDistance(Path path) {
        // The cast drops any fraction; for example, 1234.9 becomes 1234.
        return (int) path.getDistance();
    }

    @Override
    public long getDurationMinutes(Path path) {
        return getDuration(path, UNIT_MINUTE);
    }

    @Override
    public long getDuration(Path path, int targetUnit) {
        long duration = path.getDuration();

        if (targetUnit == UNIT_MINUTE) {
            // Example: 125 seconds gives 125/60f ≈ 2.08, which rounds up to 3 minutes; 0 stays 0.
            // Any other unit returns the raw value.
            duration = (long) Math.ceil(duration / 60f);
        }

        return duration;
    }

    public void clearOverlay() {
        if (overlay != null) {
            // Setting the field to null makes a repeated call do nothing.
            overlay.clear();
            overlay = null;
        }
    }

}
