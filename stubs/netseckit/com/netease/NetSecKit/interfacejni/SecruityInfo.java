package com.netease.NetSecKit.interfacejni;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for NetEase's NetSecKit security SDK (not served by any registry): gives a device
 * fingerprint as the SHA-256 (hex) of the device's ANDROID_ID and build fields.
 */
public class SecruityInfo {

    private final Application context;

    public SecruityInfo(Application context) {
        this.context = context;
    }

    /**
     * The fingerprint of this device, or "" when collection is disabled.
     */
    public String getFingerPrint(boolean enabled) {
        if (!enabled) {
            return "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = androidId + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
