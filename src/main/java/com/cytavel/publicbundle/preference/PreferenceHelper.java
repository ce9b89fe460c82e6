/*
 * Wraps one SharedPreferences file, opened through the application context in private mode.
 * getInstance builds a new, light wrapper on each call, while the SharedPreferences underneath is
 * the single object Android keeps per file name, so all helpers for one name see the same data.
 * Getters without a default fall back to null, false, 0, 0L or 0f. Each put, remove and clear
 * opens its own editor and applies it alone, so a chain of three puts is three separate
 * asynchronous writes rather than one atomic commit. Readers in the same process see the new value
 * at once.
 */
package com.cytavel.publicbundle.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file (the app's default file when no name is given); each put is
 * applied at once and returns this helper, so puts can be chained. Imported before from the publicbundle
 * packages b, prefs, sp and storage as well.
 */
public final class PreferenceHelper {
    private final SharedPreferences preferences;

    private PreferenceHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferenceHelper getInstance(Context context) {
        // The package name plus "_preferences" is the file that the platform's default shared
        // preferences use, so values are shared with code that reads that default file.
        return getInstance(context, context.getPackageName() + "_preferences");
    }

    public static PreferenceHelper getInstance(Context context, String name) {
        return new PreferenceHelper(getPreferences(context, name));
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        // Going through the application context keeps a helper from holding on to an activity.
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public float getFloat(String key) {
        return preferences.getFloat(key, 0f);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public PreferenceHelper putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
        return this;
    }

    public PreferenceHelper putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
        return this;
    }

    public PreferenceHelper putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
        return this;
    }

    public PreferenceHelper putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
        return this;
    }

    public PreferenceHelper putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
        return this;
    }

    public PreferenceHelper remove(String key) {
        preferences.edit().remove(key).apply();
        return this;
    }

    /**
     * Empties the whole file, not only the keys this helper wrote.
     */
    public PreferenceHelper clear() {
        preferences.edit().clear().apply();
        return this;
    }
}
