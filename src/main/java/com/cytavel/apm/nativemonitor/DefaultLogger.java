/*
 * Implements ILogger by passing each tag and message unchanged to Android's Log.v.
 */
package com.cytavel.apm.nativemonitor;

import android.util.Log;

/**
 * The monitor's logger: verbose messages to logcat.
 */
class DefaultLogger implements ILogger {
    @Override
    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
