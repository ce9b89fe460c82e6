package com.amap.api.col._3nslscp;

import android.content.Context;

/**
 * Stand-in for AMap's obfuscated key-authentication and privacy internals (not served by any
 * registry). AMap's key server does not run here, so the key check always refuses; the privacy
 * flags are only kept.
 */
public final class ns {
    public enum c {
        SuccessCode,
        FailCode
    }

    /** A key-check result; a holds its code. */
    public static final class b {
        public final c a;

        b(c code) {
            this.a = code;
        }
    }

    private static boolean privacyShown;
    private static boolean privacyAgreed;

    private ns() {
    }

    public static b a(Context context, String key) {
        return new b(c.FailCode);
    }

    public static void a(Context context, boolean agreed, boolean shown, String key) {
        privacyShown = shown;
        privacyAgreed = agreed;
    }

    public static void a(Context context, boolean agreed, String key) {
        privacyAgreed = agreed;
    }
}
