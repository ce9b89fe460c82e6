/*
 * Tests installation by asking PackageManager for the package's info: a successful lookup means
 * installed, and NameNotFoundException means not. wrapContext returns its argument unchanged.
 */
package com.cytavel.allpay.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether Alipay (or another app) is installed, and the base context of the pay pages.
 */
public class AlipayInstallChecker {

    private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks only for basic info. The returned value is unused, because only the
            // lookup's success matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAlipayInstalled(Context context) {
        return isAppInstalled(context, ALIPAY_PACKAGE_NAME);
    }

    /** The pay pages keep the context they are given. */
    public static Context wrapContext(Context context) {
        return context;
    }
}
