/*
 * Every method sends one message to android.util.Log at a fixed level. The many overloads differ
 * only in level and in whether the caller gives a tag or TAG is used. Message strings pass through
 * text first, so a null message is logged as the word "null".
 */
package com.cytavel.publicbundle.logger;

import android.util.Log;

/**
 * The app's log facade: every call goes to the Android log, under the given tag or under "AppLogger".
 * Imported before as com.cytavel.publicbundle.logger.AppLogger and com.cytavel.publicbundle.logger.AppLogger.
 */
public final class AppLogger {
    public static final String TAG = "AppLogger";

    private AppLogger() {
    }

    /**
     * Turns a null message into "null". Every overload that takes a message string calls this,
     * except logException(tag, t), which logs an empty message.
     */
    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void v(String tag, String msg) {
        Log.v(tag, text(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, text(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, text(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    /** A short message under the default tag. */
    public static void b(String msg) {
        // Logs at debug level, the same as debug(msg).
        Log.d(TAG, text(msg));
    }

    /**
     * Takes no tag despite its name: it logs at info level under TAG, like log(msg).
     */
    public static void iTag(String msg) {
        Log.i(TAG, text(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, text(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, text(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    /**
     * The message is the throwable's toString, or "null" through String.valueOf when t is null.
     * The throwable also goes as the third argument, so its stack trace is logged.
     */
    public static void log(String tag, Throwable t) {
        Log.i(tag, String.valueOf(t), t);
    }

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, text(msg), t);
    }

    public static void error(String msg) {
        Log.e(TAG, text(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, text(msg), t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, text(msg), t);
    }

    public static void errorWithTag(String tag, String msg, Throwable t) {
        Log.e(tag, text(msg), t);
    }

    /**
     * The empty message leaves the throwable's trace as the only content of the entry.
     */
    public static void logException(String tag, Throwable t) {
        Log.e(tag, "", t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        Log.e(tag, text(msg), t);
    }
}
