/*
 * Thin wrappers over android.util.Log. logError, logDebug and logDebugAll use the fixed tag
 * platformPermission, and logDebugTagged takes the caller's tag. The varargs forms join their
 * arguments with a space after each.
 */
package com.yanzhenjie.platform;

import android.util.Log;

/**
 * 权限调用日志记录类
 */
public class PlatformLog {

    public static void logError(String message) {
        String TAG = "platformPermission";
        Log.e(TAG, message);
    }

    public static void logDebug(String message) {
        String TAG = "platformPermission";
        Log.d(TAG, message);
    }

    public static void logDebugAll(Object... message) {
        String TAG = "platformPermission";
        Log.d(TAG, buildMessage(message).toString());
    }

    public static void logDebugTagged(String tag, String... message) {
        Log.d(tag, buildMessage(message).toString());
    }

    /**
     * append(Object) prints null items as null, and the result keeps a trailing space.
     */
    private static StringBuilder buildMessage(Object[] message) {
        StringBuilder msgBuilder = new StringBuilder();
        for (Object s : message) {
            msgBuilder.append(s).append(" ");
        }
        return msgBuilder;
    }
}
