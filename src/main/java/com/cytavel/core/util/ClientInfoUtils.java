/*
 * Gathers the fixed platform value, the OS release, the device model and the caller's package name
 * into one JSONObject and returns its string form. Nothing is cached, so every call queries the
 * package manager again.
 */
package com.cytavel.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client description that legacy requests carry: app package and version, OS version and
 * device model, as JSON text.
 */
public final class ClientInfoUtils {

    private ClientInfoUtils() {
    }

    public static String getClientInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("platform", "android");
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("model", Build.MODEL);
            info.put("packageName", context.getPackageName());
            try {
                // Flag 0 asks for no extra package details. Any failure of this lookup leaves
                // appVersion as an empty string instead of failing the whole description.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                info.put("appVersion", packageInfo.versionName);
            } catch (Exception e) {
                info.put("appVersion", "");
            }
        } catch (JSONException e) {
            // put only fails on non-finite numbers, which are not used here.
        }
        return info.toString();
    }
}
