/*
 * Wraps a named SharedPreferences file opened in private mode and accepts a null context. getStore
 * keeps the first application context it sees in a static field and uses it when later called with
 * a null context. If no context was ever available, the preferences handle stays null. Then each
 * write does nothing, contains returns false and each getter returns its default. Writes use
 * apply, so they are queued and their success is not reported back.
 */
package com.yanzhenjie.platform;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置
 */
public class PreferenceStore {
    private static final String DEFAULT_NAME = "AND_PERMISSION";

    /**
     * Set once, from the first non-null context, and never replaced. The application context lives
     * as long as the process, so keeping it in a static field does not hold on to the caller's
     * Activity.
     */
    private static Context appContext;

    private SharedPreferences preferences;

    /**
     * Gets the default store.
     *
     * @param context the context
     * @return the default store
     */
    public static PreferenceStore getDefaultStore(Context context) {
        return getStore(context, DEFAULT_NAME);
    }

    /**
     * Gets the store.
     *
     * @param context the context
     * @param name    the name
     * @return the store
     */
    public static PreferenceStore getStore(Context context, String name) {
        // Example: a first call with an Activity stores its application context but still opens
        // the file through the Activity; a later call with null falls back to the stored context.
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        Context newContext = context;
        if (newContext == null) {
            newContext = appContext;
        }
        // Each call builds a new wrapper, but the same name opens the same file, so separate
        // instances see each other's writes.
        return new PreferenceStore(newContext, name);
    }

    /**
     * 初始化preferences
     *
     * @param context the context
     * @param name    the name
     */
    private PreferenceStore(Context context, String name) {
        // A null context leaves preferences null, so every method takes its no-op or default
        // branch.
        if (context != null) {
            preferences = context.getSharedPreferences(name,
                    Context.MODE_PRIVATE);
        }
    }

    /**
     * @param key
     * @return boolean
     * @explain contains
     */
    public boolean contains(String key) {
        if (preferences != null) {
            return preferences.contains(key);
        }
        return false;
    }

    /**
     * Each put opens its own editor and applies it, so several puts in a row are separate updates,
     * not one atomic change.
     */
    public PreferenceStore putBoolean(String key, boolean value) {
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
        return this;
    }

    public PreferenceStore putFloat(String key, float value) {
        if (preferences != null) {
            preferences.edit().putFloat(key, value).apply();
        }
        return this;
    }

    public PreferenceStore putString(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
        return this;
    }

    public PreferenceStore putInt(String key, int value) {
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        }
        return this;
    }

    public PreferenceStore putLong(String key, long value) {
        if (preferences != null) {
            preferences.edit().putLong(key, value).apply();
        }
        return this;
    }

    /**
     * Same effect as removeValue, but returns this so calls can chain.
     */
    public PreferenceStore removeKey(String key) {
        if (preferences != null) {
            preferences.edit().remove(key).apply();
        }
        return this;
    }

    /**
     * @param key the key
     * @return boolean boolean
     * @title gets the boolean
     */
    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    /**
     * A read that throws, such as a ClassCastException when the key holds another type, is logged
     * and the default returned.
     */
    public boolean getBooleanOrDefault(String key, boolean defValue) {
        boolean result = defValue;
        try {
            if (preferences != null) {
                result = preferences.getBoolean(key, defValue);
            }
        } catch (Exception e) {
            PlatformLog.logError(e.toString());
        }
        return result;
    }

    /**
     * @param key the key
     * @return string string
     * @title gets the string
     */
    public String getString(String key) {
        // A missing key gives null, so callers must check the result or call contains first.
        return getStringOrDefault(key, null);
    }

    public String getStringOrDefault(String key, String defValue) {
        String result = defValue;
        try {
            if (preferences != null) {
                result = preferences.getString(key, defValue);
            }
        } catch (Exception e) {
            PlatformLog.logError(e.toString());
        }
        return result;
    }

    /**
     * @param key the key
     * @return int int
     * @title gets the int
     */
    public int getInt(String key) {
        return getIntOrDefault(key, 0);
    }


    /**
     * A missing key gives defValue, which is 0 through getInt.
     */
    public int getIntOrDefault(String key, int defValue) {
        int result = defValue;
        try {
            if (preferences != null) {
                result = preferences.getInt(key, defValue);
            }
        } catch (Exception e) {
            PlatformLog.logError(e.toString());
        }
        return result;
    }

    /**
     * @param key the key
     * @return float float
     * @title gets the float
     */
    public float getFloat(String key) {
        return getFloatOrDefault(key, 0f);
    }

    public float getFloatOrDefault(String key, float defValue) {
        float result = defValue;
        try {
            if (preferences != null) {
                result = preferences.getFloat(key, defValue);
            }
        } catch (Exception e) {
            PlatformLog.logError(e.toString());
        }
        return result;
    }

    public long getLong(String key) {
        return getLongOrDefault(key, 0);
    }

    /**
     * A missing key gives value, which is 0 through getLong.
     */
    public long getLongOrDefault(String key, long value) {
        long result = value;
        try {
            if (preferences != null) {
                result = preferences.getLong(key, value);
            }
        } catch (Exception e) {
            PlatformLog.logError(e.toString());
        }
        return result;
    }

    /**
     * Removes the value of the key.
     */
    public void removeValue(String key) {
        if (preferences != null) {
            preferences.edit().remove(key).apply();
        }
    }

    /**
     * Clears all values.
     */
    public void clearAll() {
        // Clears only this named file; other named stores keep their keys.
        if (preferences != null) {
            preferences.edit().clear().apply();
        }
    }

}
