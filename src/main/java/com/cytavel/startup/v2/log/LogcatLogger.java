/*
 * Logger that sends each message to Android's debug log under a fixed tag.
 */
package com.cytavel.startup.v2.log;

import android.util.Log;

public class LogcatLogger implements Logger {

    private static final String TAG = "simply";

    @Override
    public void log(String message) {
        Log.d(TAG, message);
    }

}
