package com.amap.api.col._3nslscp;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AMap's obfuscated error reporter (not served by any registry; AMap's log servers do
 * not run here): exceptions go to logcat.
 */
public final class oz {
    private oz() {
    }

    public static void a(Context context, String key) {
    }

    public static void c(Throwable t, String className, String method) {
        Log.e("AMapSdk", className + "." + method, t);
    }
}
