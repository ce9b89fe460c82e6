/*
 * Both readers query PackageManager for this app's own package. A lookup failure becomes a
 * fallback value: an empty channel, or a null version name.
 */
package com.cytavel.publicbundle.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads the app's own package facts: the channel from the manifest's CHANNEL meta-data and the
 * version name.
 */
public class PackageUtils {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // get returns whatever type the manifest value was parsed to, and String.valueOf
                // turns it into text. A numeric value such as 100 therefore comes back as "100".
                Object channel = info.metaData.get("CHANNEL");
                return channel == null ? "" : String.valueOf(channel);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached both when the lookup fails and when the app has no meta-data at all.
        return "";
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
