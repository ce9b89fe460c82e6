/*
 * Each lifecycle handler pulls the activity token out of the message and passes it to
 * finishActivity. That method looks up the manager through activityManager and calls the manager's
 * finishActivity reflectively; subclasses replace only the lookup. Every failure is printed and
 * swallowed, so a handler never throws back into message handling.
 */
package com.cytavel.startupprotect.crash.hook;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.cytavel.startupprotect.crash.CrashRecovery;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Lifecycle message handler for API 24-25: finishes through ActivityManagerNative.getDefault(); the launch message carries an
 * ActivityClientRecord (field token), the others the token itself.
 */
public class Api25MessageHook implements LaunchMessageHandler {

    @Override
    public void handleLaunchActivity(Message msg) {
        try {
            Object record = msg.obj;
            // getDeclaredField looks only on the record's own class, so the token field must be
            // declared there.
            Field tokenField = record.getClass().getDeclaredField("token");
            tokenField.setAccessible(true);
            finishActivity((IBinder) tokenField.get(record));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void handlePauseActivity(Message msg) {
        finishMessageToken(msg);
    }

    @Override
    public void handleStopActivity(Message msg) {
        finishMessageToken(msg);
    }

    @Override
    public void handleDestroyActivity(Message msg) {
        finishMessageToken(msg);
    }

    private void finishMessageToken(Message msg) {
        try {
            finishActivity((IBinder) msg.obj);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void finishActivity(IBinder token) throws Exception {
        // A token that CrashRecovery.matchesActivity accepts is left open, and no manager call is
        // made.
        if (CrashRecovery.matchesActivity(token)) {
            return;
        }
        Object manager = activityManager();
        Method finishActivity = manager.getClass().getDeclaredMethod("finishActivity",
                IBinder.class, int.class, Intent.class, int.class);
        finishActivity.setAccessible(true);
        // Finishes with result code 0, no result intent and 0 for the last argument.
        finishActivity.invoke(manager, token, 0, null, 0);
    }

    /** The activity manager service that finishes activities on this API level. */
    protected Object activityManager() throws Exception {
        return Class.forName("android.app.ActivityManagerNative").getDeclaredMethod("getDefault").invoke(null);
    }
}
