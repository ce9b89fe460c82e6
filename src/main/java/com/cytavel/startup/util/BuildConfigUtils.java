/*
 * Reads a public static String constant from an app's BuildConfig class by reflection. It returns
 * the given default when the class or the field cannot be loaded or read.
 */
package com.cytavel.startup.util;

import android.util.Log;

public class BuildConfigUtils {
    private static Class buildConfigClass;

    public static String getBuildConfigField(String applicationPackageName, String fieldName, String defValue) {
        try {
            // The class is loaded once and kept in the static field. Later calls reuse it and do
            // not look at applicationPackageName again.
            if (buildConfigClass == null) {
                final ClassLoader classLoader = BuildConfigUtils.class.getClassLoader();
                buildConfigClass = classLoader.loadClass(applicationPackageName + ".BuildConfig");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.w("BuildConfigUtils", "load BuildConfig fail");
        }
        if(buildConfigClass!=null){
            try {
                // The field is static, so the receiver is null. A value that is not a String fails
                // the cast and falls through to defValue.
                return (String) buildConfigClass.getField(fieldName).get(null);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                Log.w("BuildConfigUtil","get field fail: " + fieldName);
            }
        }
        return defValue;
    }
}
