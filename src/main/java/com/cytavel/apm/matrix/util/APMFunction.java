/*
 * Collects small helpers for the monitoring code. They include lenient typed reads from org.json
 * objects that return a fallback instead of throwing, app and device facts from the Android
 * framework, and reflection-based conversion of an object's fields to strings. Others format
 * timestamps and read two SharedPreferences files, one of which keeps a generated id. The class
 * also caches the current process name for isMainProcess and holds a crash-scene string that any
 * caller can set and read back.
 */
package com.cytavel.apm.matrix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.cytavel.deviceinfo.util.DeviceInfoUtils;
import com.cytavel.publicbundle.util.DeviceUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class APMFunction {

    static final String TAG = "APMFunction";

    private static final String PREFERENCE_NAME = "CytaVel";
    private static final String APM_PREFERENCES_NAME = "CytaVel.apm";

    /**
     * A process-wide value shared by setCrashScene and getCrashScene; it starts as the empty
     * string.
     */
    private static String sCrashScene = "";

    /**
     * Filled on the first non-empty lookup in getCurProcessName and reused after that.
     */
    private static String sCurProcessName;

    private APMFunction() {
    }

    /**
     * Returns false when inObj is null, the key is absent or the value is not a boolean; the
     * JSONException is logged and swallowed.
     */
    public static boolean getBooleanFromJSON(JSONObject inObj, String key) {
        boolean found = false;

        try {
            if (inObj != null && inObj.has(key)) {
                return inObj.getBoolean(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return found;
    }

    /**
     * Falls back to -1 on a null object, a missing key or a non-numeric value, so a stored -1
     * cannot be told apart from a missing one.
     */
    public static long getLongFromJSON(JSONObject inObj, String key) {
        long found = -1;

        try {
            if (inObj != null && inObj.has(key)) {
                return inObj.getLong(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return found;
    }

    /**
     * Uses the same -1 fallback as getLongFromJSON for null, missing or unconvertible values.
     */
    public static int getIntegerFromJSON(JSONObject inObj, String key) {
        int found = -1;

        try {
            if (inObj != null && inObj.has(key)) {
                return inObj.getInt(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return found;
    }

    public static double getDoubleFromJSON(JSONObject inObj, String key) {
        double found = -1;

        try {
            if (inObj != null && inObj.has(key)) {
                return inObj.getDouble(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return found;
    }

    /**
     * Falls back to the empty string, which callers cannot tell apart from a stored empty value.
     */
    public static String getStringFromJSON(JSONObject inObj, String key) {
        String found = "";

        try {
            if (inObj != null && inObj.has(key)) {
                return inObj.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return found;
    }

    public static boolean isWifi(Context aContext) {
        int type = NetworkUtil.getNetWorkType(aContext);
        // 4 is the Wi-Fi network type
        return (4 == type);
    }

    public static String getApplicationName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        // A literal-string app label leaves labelRes 0, and getString throws; "" is returned then.
        try {
            return context.getString(stringId);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    public static String getAppVersion(Context aContext) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = aContext.getPackageManager()
                    .getPackageInfo(aContext.getPackageName(), 0);
        } catch (Exception e) {
        }

        // An installed package with a null versionName yields the text "null" through the
        // concatenation; "unknown" appears only when the lookup failed.
        return packageInfo != null ? ("" + packageInfo.versionName) : "unknown";
    }

    public static String getImei(Context context) {
        return DeviceUtils.getDeviceIdCompat(context);
    }

    public static int getDeviceWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getWidth();
    }

    public static int getDeviceHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Reads only the fields declared on the runtime class itself, static ones included but
     * inherited ones not. Null values are left out and each value is stored as its toString. obj
     * must not be null, because getClass is called outside the try.
     */
    public static Map<String, String> obj2Map(Object obj) {
        Map<String, String> map = new HashMap<>();

        // 获取所有声明的字段
        Field[] declaredFields = obj.getClass().getDeclaredFields();
        for (int i = 0, len = declaredFields.length; i < len; i++) {
            String keyName = declaredFields[i].getName();

            try {
                // 设置字段可以访问
                boolean accessFlag = declaredFields[i].isAccessible();
                declaredFields[i].setAccessible(true);
                // 获取字段的值
                Object value = declaredFields[i].get(obj);
                if (value != null) { // 判断字段的值不为空
                    map.put(keyName, value.toString());
                }

                // Puts back the accessible flag that was captured before the read.
                declaredFields[i].setAccessible(accessFlag);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
        }

        return map;
    }


    public static String getDate(JSONObject json) {
        if (json != null) {
            // A missing "time" key gives -1 from getLongFromJSON, so the result is one millisecond
            // before the epoch in the device time zone, not null.
            return getDate(APMFunction.getLongFromJSON(json, "time"));
        }

        return null;
    }

    public static String getDate(Long time) {
        if (time != null) {
            // Creates a new formatter on each call, because SimpleDateFormat instances are not
            // safe to share across threads. Locale.CHINA sets only the locale; the device's
            // default time zone still applies.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
            return sdf.format(new Date(time));
        }

        return null;
    }

    public static String getSPString(Context app, String name) {
        SharedPreferences sharedPreferences = app.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            // Returns null when the key was never written to this preference file.
            return sharedPreferences.getString(name, null);
        }

        return null;
    }


    public static String getAPMSsidString(Context app, String name) {
        String result = null;
        SharedPreferences sharedPreferences = app.getSharedPreferences(APM_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            // A missing or empty value is replaced by a random UUID and committed synchronously,
            // so later calls with the same name get the same id.
            result = sharedPreferences.getString(name, null);
            if (TextUtils.isEmpty(result)) {
                result = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(name, result);
                editor.commit();
            }
        }

        return result;
    }

    public static boolean isMainProcess(Context context) {
        String curProcessName = getCurProcessName(context);
        // A name with ":" belongs to a secondary process. For example, "pkg:push" gives false and
        // "pkg" gives true, while a null or unrelated name gives false.
        if (curProcessName != null && curProcessName.contains(":")) {
            return false;
        } else if (curProcessName != null && curProcessName.equals(context.getPackageName())) {
            return true;
        }

        return false;
    }

    public static String getCurProcessName(Context context) {
        // Only a non-empty name is cached, so a null or empty lookup is retried on the next call.
        if (!TextUtils.isEmpty(sCurProcessName)) {
            return sCurProcessName;
        }

        sCurProcessName = DeviceInfoUtils.getProcessName();
        return sCurProcessName;
    }

    public static void setCrashScene(String crashScene) {
        sCrashScene = crashScene;
    }

    public static String getCrashScene() {
        return sCrashScene;
    }
}
