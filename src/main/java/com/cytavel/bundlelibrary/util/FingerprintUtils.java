package com.cytavel.bundlelibrary.util;

import android.content.Context;
import android.text.TextUtils;

import com.cytavel.devicefingerprint.FingerprintProvider;
import com.cytavel.devicefingerprint.entity.Fingerprint;
import com.cytavel.publicbundle.preference.PreferenceHelper;

/**
 * Device fingerprint utilities.
 *
 * - Reads cached fingerprint hash from preferences.
 * - Computes/obtains fingerprint using {@link FingerprintProvider}.
 */
public class FingerprintUtils {
    /**
     * Held in memory once non-empty; an empty preference value is read again on every call.
     */
    private static String cachedFingerprint;

    /**
     * Gets device fingerprint hash string from preferences, cached after the first read.
     *
     * @param appContext Application context
     * @return Fingerprint hash from preferences
     */
    public static String getFingerprintHash(Context appContext) {
        if (!TextUtils.isEmpty(cachedFingerprint)) {
            return cachedFingerprint;
        }
        PreferenceHelper preferenceTools = PreferenceHelper.getInstance(appContext, "network_prefs");
        // The preference file name and key must match those used by whatever writes the hash.
        cachedFingerprint = preferenceTools.getString("com.cytavel.networking:fingerprint_hash");
        return cachedFingerprint;
    }

    /**
     * Computes/obtains device fingerprint primary value.
     *
     * @param ctx Application context
     * @return Fingerprint string
     */
    public static String getFingerprint(Context ctx) {
        // Fetched fresh on each call; nothing is cached here, unlike the hash.
        Fingerprint fingerprint =  FingerprintProvider.getFingerprint(ctx);
        return fingerprint.getFingerprint();
    }
}
