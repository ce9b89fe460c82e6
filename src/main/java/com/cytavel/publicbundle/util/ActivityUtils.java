/*
 * Asks ActivityManager for at most one running task and reads that task's top component. It
 * returns null at each step that yields nothing: no service, no task, or no top activity.
 */
package com.cytavel.publicbundle.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * The activity on top of the app's current task.
 */
public class ActivityUtils {

    /**
     * The class name of the top activity (its short name when shortName is set), or null when the
     * app has no task.
     */
    public static String getTopActivityName(Context context, boolean shortName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        ComponentName top = tasks.get(0).topActivity;
        // getShortClassName drops the package prefix when the class sits inside the component's
        // package, so com.x.app.Main in package com.x.app gives ".Main". Otherwise it gives the
        // full name, as getClassName always does.
        return shortName ? top.getShortClassName() : top.getClassName();
    }
}
