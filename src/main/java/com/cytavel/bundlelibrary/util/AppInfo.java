/*
 * Static helpers that read from the package manager, the APK's Walle channel and PackageUtils.
 * AppInfoUtil and AppInfoUtils extend the class without adding anything, so their callers reach
 * these same methods. Within this class, only getUserAgent builds on another helper,
 * getVersionName.
 */
package com.cytavel.bundlelibrary.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.cytavel.publicbundle.util.PackageUtils;
import com.cytavel.publicbundle.util.PageIdUtils;

/**
 * App channel, user agent, version and name helpers.
 */
public class AppInfo {

    /**
     * Reads the channel from the APK; falls back to the app's own channel value.
     */
    public static String getChannel(Context appContext){
        String channel = com.meituan.android.walle.WalleChannelReader.getChannel(appContext);
        // TextUtils.isEmpty covers both null and "", so either result from Walle falls back to
        // PackageUtils.
        if (TextUtils.isEmpty(channel)) {
            channel = PackageUtils.getChannel(appContext);
        }
        return channel;
    }

    public static String getUserAgent(Context appContext){
        String userAgent = "";

        // The string starts with its own "; " separator. For example, version "5.2.0_uat" gives ";
        // app=easybike; version=5.2.0", and a null version is appended as the text "null".
        userAgent += "; app=easybike";
        userAgent += ("; version=" + getVersionName(appContext));

        return userAgent;
    }

    public static String getVersionName(Context appContext){
        String version = PackageUtils.getVersionName(appContext);
        // replace removes each suffix wherever it appears, not only at the end; a null version
        // from PackageUtils is returned as null.
        if(version != null){
            // Strips environment suffixes, e.g. "5.2.0_uat" becomes "5.2.0".
            version = version.replace("_dev", "").replace("_uat", "").replace("_vuat", "").replace("_fat", "");
        }
        return version;
    }

    /**
     * Compares two dot-separated version strings.
     *
     * @return 1 if version1 is greater, -1 if smaller, otherwise 0
     */
    public static int compareVersion(String version1, String version2) {
        // Segments must be numeric, otherwise parseInt throws NumberFormatException. Extra
        // trailing zero segments compare as equal, e.g. "1.2" and "1.2.0" give 0, while "1.2.1"
        // beats "1.2".
        if (version1.equals(version2)) {
            // Identical strings return here without parsing, so even "abc" against "abc" gives 0;
            // a null version1 throws NullPointerException at equals.
            return 0;
        }

        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int version1Length = version1Array.length;
        int version2Length = version2Array.length;

        int minLength = Math.min(version1Length, version2Length);
        int diff = 0;
        int i = 0;
        while (i < minLength) {
            // Segments compare as numbers, so "1.10" beats "1.9": the second segment gives 10 - 9
            // = 1, and the method returns 1.
            diff = Integer.parseInt(version1Array[i]) - Integer.parseInt(version2Array[i]);
            if (diff != 0) {
                //已比较出大小
                break;
            }
            i++;
        }

        if (diff == 0) {
            // The shared prefix is equal here, so the longer version wins only if one of its extra
            // segments is above zero.
            for (int j = i; j < version1Array.length; j++) {
                if (Integer.parseInt(version1Array[j]) > 0) {
                    return 1;
                }
            }
            for (int k = i; k < version2Array.length; k++) {
                if (Integer.parseInt(version2Array[k]) > 0) {
                    return -1;
                }
            }
            return 0;
        }

        return diff > 0 ? 1 : -1;
    }

    /**
     * Returns the application label, or an empty string if the package or its label is not found.
     */
    public static String getAppName(Context appContext) {
        PackageManager packageManager = appContext.getPackageManager();
        String pageID = appContext.getPackageName();
        String name = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pageID, 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            // If labelRes names no string resource, getString throws Resources.NotFoundException,
            // and the catch returns "".
            name = appContext.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            return "";
        }
        // Returns the normalized label; the empty string from a missing package or label is
        // returned without normalizing.
        name = PageIdUtils.normalize(name);
        return name;
    }
}
