/*
 * Finishes an activity from its launch message by pulling the activity token out of msg.obj and
 * passing it, through reflection, to the system activity manager's finishActivity.
 * handleLaunchActivity tries three token lookups in order and stops at the first that runs without
 * throwing. Pause, stop and destroy messages are ignored.
 */
package com.cytavel.startupprotect.crash.hook;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.cytavel.startupprotect.crash.CrashRecovery;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Finishes the activity through ActivityManager.getService().finishActivity(IBinder, int, Intent, int).
 * Only the launch message is handled; the token is looked up in several ways in turn.
 */
public class ServiceActivityFinisher implements LaunchMessageHandler {

    @Override
    public void handleLaunchActivity(Message msg) {
        // Each attempt prints and swallows its error so the next one can run; if all three throw,
        // the launch message is left alone.
        try {
            getTokenFromRecord(msg);
            return;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            getTokenFromMethod(msg);
            return;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            getTokenFromField(msg);
            return;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void getTokenFromRecord(Message msg) throws Throwable {
        final Object record = msg.obj;
        // getMethod finds public methods, including inherited ones, while getTokenFromMethod's
        // getDeclaredMethod sees only the record's own class, so the two lookups can succeed on
        // different classes.
        final IBinder token = (IBinder) record.getClass().getMethod("getActivityToken").invoke(record);
        finishActivity(token);
    }

    private void getTokenFromField(Message msg) throws Throwable {
        Object launchActivityItem = msg.obj;
        Field mToken = launchActivityItem.getClass().getDeclaredField("mActivityToken");
        final IBinder token = (IBinder) mToken.get(launchActivityItem);
        finishActivity(token);
    }

    private void getTokenFromMethod(Message msg) throws Throwable {
        final Object launchActivityItem = msg.obj;
        Method getToken = launchActivityItem.getClass().getDeclaredMethod("getActivityToken");
        final IBinder token = (IBinder) getToken.invoke(launchActivityItem);
        finishActivity(token);
    }

    @Override
    public void handlePauseActivity(Message msg) {

    }

    @Override
    public void handleStopActivity(Message msg) {

    }

    @Override
    public void handleDestroyActivity(Message msg) {

    }

    private void finishActivity(final IBinder token) throws Exception {
        // A token for which CrashRecovery.matchesActivity returns true is never finished.
        if (CrashRecovery.matchesActivity(token)) {
            return;
        }
        Class ActivityManagerClz = ActivityManager.class;
        Method getService = ActivityManagerClz.getDeclaredMethod("getService");
        final Object iActivityManagerObject = getService.invoke(null);
        Method finishActivity = iActivityManagerObject.getClass().getDeclaredMethod(
                "finishActivity",
                IBinder.class, int.class, Intent.class, int.class);
        finishActivity.setAccessible(true);
        // The arguments are the token, result code 0, no result Intent, and 0 for the final int.
        finishActivity.invoke(iActivityManagerObject,
                token, 0,
                null, 0);
    }
}
