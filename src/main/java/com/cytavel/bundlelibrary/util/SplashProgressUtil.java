/*
 * Sends splash-launch progress events to UbtTracker under "splash_start_progress", but only while
 * a non-empty "progressKey" is stored in the "sp_splash_launch" preferences. clearProgress wipes
 * that whole preference file, which stops later reports.
 */
package com.cytavel.bundlelibrary.util;

import android.content.Context;
import android.text.TextUtils;

import com.cytavel.bundlelibrary.events.UbtTracker;
import com.cytavel.publicbundle.preference.PreferenceHelper;

import java.util.HashMap;

public class SplashProgressUtil {

    public static final String SP_NAME = "sp_splash_launch";

    public static String getProgressKey(Context context) {
        return PreferenceHelper.getInstance(context, SP_NAME).getString("progressKey", "");
    }

    public static void clearProgress(Context context) {
        PreferenceHelper.getInstance(context, SP_NAME).clear();
    }

    public static void reportProgress(Context context, String actionName, String status) {
        // A missing or empty key turns the report into a no-op; the key is read again below for
        // the params, so it is fetched twice per report.
        if (TextUtils.isEmpty(getProgressKey(context))) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("actionName", actionName);
        params.put("progressKey", getProgressKey(context));
        params.put("status", status);
        UbtTracker.trackPlatformVariable("splash_start_progress", params);
    }
}
