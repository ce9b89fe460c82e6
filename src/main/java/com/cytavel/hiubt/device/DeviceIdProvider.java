/*
 * Reads ANDROID_ID from secure settings; isSupported is false when that value is null or empty.
 */
package com.cytavel.hiubt.device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The device id that events carry (the secure ANDROID_ID).
 */
public class DeviceIdProvider {

    public static String getDeviceId(Context context) {
        // Nothing is cached, so every call queries the content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Whether this device gives an id at all.
     */
    public static boolean isSupported(Context context) {
        return !TextUtils.isEmpty(getDeviceId(context));
    }
}
