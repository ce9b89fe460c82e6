/*
 * Reads versionCode from this app's PackageInfo and returns 0 when the lookup fails, so callers
 * cannot tell a failed lookup from a version code of 0.
 */
package com.cytavel.publicbundle.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed version of this app, from the package manager.
 */
public final class VersionUtils {
    private VersionUtils() {
    }

    /** The version code, or 0 when the package cannot be read. */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Reads the int field directly; the annotation on the method silences the platform's
            // deprecation warning for it.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
