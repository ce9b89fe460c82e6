package com.amap.pickupspot.util;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the AMap pickup-spot SDK's behaviour tracker (the SDK is not served by any registry;
 * its tracking servers do not run here): each pickup is written to the debug log.
 */
public final class BehaviorTracker {
    private BehaviorTracker() {
    }

    public static void init(Context context) {
    }

    public static void trackPickup(Context context, LatLng center, String title, LatLng spot,
                                   double distance, int distanceMode, int type) {
        DebugLog.log("pickup " + title + " at " + spot + " from " + center + " distance " + distance
                + " mode " + distanceMode + " type " + type);
    }

    public static void stopTracking(Context context, int reason) {
    }
}
