/*
 * Sends startup info and error messages to the Android log behind one static switch, which is on
 * by default. setEnabled also switches LogManager, so both loggers stay in step.
 */
package com.cytavel.startup.util;

import android.util.Log;

import com.cytavel.startup.v2.log.LogManager;

public class StartupLog {

    private static boolean enabled = true;

    public static void info(String msg) {
        if (!enabled) {
            return;
        }
        Log.i("StartupLog,task=====", msg);
    }

    public static void error(String msg) {
        if (!enabled) {
            return;
        }
        Log.e("StartupLog,task=====", msg);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        StartupLog.enabled = enabled;
        LogManager.setEnabled(enabled);
    }
}
