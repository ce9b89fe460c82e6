/*
 * Static wrappers over android.util.Log, controlled by one global switch.
 */
package com.talrelia.cknetworking.log;

import android.util.Log;

/**
 * Logcat logging of the long-connection client and its users.
 */
public class Logger {

    /**
     * Volatile, so a change made on one thread is seen by logging on any other thread. It starts
     * enabled.
     */
    private static volatile boolean enabled = true;

    /** Turns the verbose, debug and info lines off or on; warnings and errors are always logged. */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void log(String tag, String msg) {
        if (!enabled) return;
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (!enabled) return;
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (!enabled) return;
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable e) {
        Log.w(tag, msg, e);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    /**
     * logError and exception write the same error line as error(tag, msg, e).
     */
    public static void logError(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void exception(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
