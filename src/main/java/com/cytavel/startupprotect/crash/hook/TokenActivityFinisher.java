/*
 * Finishes activities by token, looking up the system activity manager's default instance and its
 * finishActivity method by reflection on every call. The launch message's obj is a record whose
 * field named token holds the IBinder, while pause, stop and destroy messages carry the token
 * itself as obj. Every handler prints and swallows any exception.
 */
package com.cytavel.startupprotect.crash.hook;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.cytavel.startupprotect.crash.CrashRecovery;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Finishes the activity through ActivityManagerNative.finishActivity(IBinder, int, Intent).
 */
public class TokenActivityFinisher implements LaunchMessageHandler {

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
                IBinder.class, int.class, Intent.class);
        // Passes result code 0 and a null result Intent.
        finishActivity.invoke(gDefault, token, 0, null);
    }
}
