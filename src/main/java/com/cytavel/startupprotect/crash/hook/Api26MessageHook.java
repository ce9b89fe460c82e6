/*
 * Inherits the message and token handling unchanged; only activityManager differs, and a lookup
 * failure is swallowed by the inherited handlers.
 */
package com.cytavel.startupprotect.crash.hook;

import android.app.ActivityManager;

/**
 * Lifecycle message handler for API 26-27: as on API 24-25, but finishes through ActivityManager.getService().
 */
public class Api26MessageHook extends Api25MessageHook {

    @Override
    protected Object activityManager() throws Exception {
        return ActivityManager.class.getDeclaredMethod("getService").invoke(null);
    }
}
