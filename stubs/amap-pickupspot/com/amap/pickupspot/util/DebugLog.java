package com.amap.pickupspot.util;

import android.util.Log;

/**
 * Stand-in for the AMap pickup-spot SDK's debug log (the SDK is not served by any registry): logcat
 * lines under "PickupSpot" while enabled.
 */
public final class DebugLog {
    public static boolean enabled = false;

    private DebugLog() {
    }

    public static void log(String msg) {
        Log.d("PickupSpot", String.valueOf(msg));
    }
}
