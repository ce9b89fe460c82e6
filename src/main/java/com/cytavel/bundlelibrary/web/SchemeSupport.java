package com.cytavel.bundlelibrary.web;

import android.text.TextUtils;

import com.cytavel.router.SchemeRouter;

/**
 * Scheme checks are case-insensitive, and empty or null input is never supported.
 */
public class SchemeSupport {

    // asks the router whether the lowercased scheme is a registered custom scheme
    public static boolean isSupported(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        scheme = scheme.toLowerCase();

        return SchemeRouter.INSTANCE.isCustomScheme(scheme);
    }
}
