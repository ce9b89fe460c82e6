/*
 * Finishes activities by token, using the same flow as TokenActivityFinisher but looking up the
 * finishActivity variant that ends with a boolean parameter. The launch message's obj is a record
 * whose token field is read reflectively, while pause, stop and destroy messages carry the IBinder
 * directly as obj. Every handler prints and swallows any exception, and lookups are redone on
 * every call.
 */
package com.cytavel.startupprotect.crash.hook;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.cytavel.startupprotect.crash.CrashRecovery;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Finishes the activity through ActivityManagerNative.finishActivity(IBinder, int, Intent, boolean).
 */
public class TokenBooleanActivityFinisher implements LaunchMessageHandler {

    @Override
    public void handleLaunchActivity(Message msg) {
        try {
            Object launchActivityItem = msg.obj;
            Field mToken = launchActivityItem.getClass().getDeclaredField("token");
            // setAccessible lets the reflected field be read even if it is not public.
            mToken.setAccessible(true);
            final IBinder token = (IBinder) mToken.get(launchActivityItem);
            finishActivity(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handlePauseActivity(Message msg) {
        try {
            // If obj is not an IBinder, the ClassCastException is caught below like any other
            // failure.
            final IBinder token = (IBinder) msg.obj;
            finishActivity(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleStopActivity(Message msg) {
        try {
            final IBinder token = (IBinder) msg.obj;
            finishActivity(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleDestroyActivity(Message msg) {
        try {
            final IBinder token = (IBinder) msg.obj;
            finishActivity(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishActivity(final IBinder token) throws Exception {
        // Tokens accepted by CrashRecovery.matchesActivity return here without any system call.
        if (CrashRecovery.matchesActivity(token)) {
            return;
        }
        Class ActivityManagerNativeClz = Class.forName("android.app.ActivityManagerNative");
        Method getDefault = ActivityManagerNativeClz.getDeclaredMethod("getDefault");
        Object gDefault = getDefault.invoke(null, new Object[0]);
        Method finishActivity = gDefault.getClass().getDeclaredMethod("finishActivity",
                IBinder.class, int.class, Intent.class, boolean.class);
        // Passes result code 0, no result Intent, and false for the boolean argument.
        finishActivity.invoke(gDefault, token, 0, null, false);
    }
}
