// Stand-in for WMRouter (com.sankuai.waimai.router): the router's log switch and log sink.
package com.sankuai.waimai.router.core;

import android.util.Log;

public final class Debugger {
    public static final String TAG = "WMRouter";

    /** Receives the router's messages when logging is on. */
    public interface Logger {
        void d(String msg, Object... args);

        void w(String msg, Object... args);

        void e(String msg, Object... args);

        void fatal(Throwable t);
    }

    private static boolean enableLog;
    private static boolean enableDebug;
    private static Logger logger;

    private Debugger() {
    }

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void setEnableDebug(boolean enable) {
        enableDebug = enable;
    }

    public static boolean isEnableLog() {
        return enableLog;
    }

    public static boolean isEnableDebug() {
        return enableDebug;
    }

    public static void setLogger(Logger l) {
        logger = l;
    }

    public static void d(String msg, Object... args) {
        if (enableLog && logger != null) {
            logger.d(msg, args);
        }
    }

    public static void w(String msg, Object... args) {
        if (enableLog && logger != null) {
            logger.w(msg, args);
        }
    }

    public static void e(String msg, Object... args) {
        if (logger != null) {
            logger.e(msg, args);
        } else {
            Log.e(TAG, args.length == 0 ? msg : String.format(msg, args));
        }
    }

    /** A programming error: thrown in debug mode, logged otherwise. */
    public static void fatal(String msg) {
        fatal(new RuntimeException(msg));
    }

    public static void fatal(Throwable t) {
        if (enableDebug) {
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        }
        if (logger != null) {
            logger.fatal(t);
        } else {
            Log.e(TAG, "fatal", t);
        }
    }
}
