package com.geetest.core;

import android.content.Context;

/**
 * Stand-in for the GeeTest GeeGuard device-risk SDK (not served). Its risk service is a security service that is
 * not rebuilt here: registration is kept, and every receipt request is refused (status 0, no token), told to the
 * callback on the caller's thread.
 */
public final class GeeGuard {
    private static String appId;
    private static String serverUrl;

    private GeeGuard() {
    }

    public interface ReceiptCallback {
        void onReceipt(Integer status, GeeGuardReceipt receipt);
    }

    public static void register(Context context, String appId, String serverUrl) {
        GeeGuard.appId = appId;
        GeeGuard.serverUrl = serverUrl;
    }

    public static void submitReceipt(Context context, String data, ReceiptCallback callback) {
        String reason = appId == null ? "GeeGuard is not registered" : "GeeGuard risk service is not available";
        callback.onReceipt(0, new GeeGuardReceipt(null, reason));
    }
}
