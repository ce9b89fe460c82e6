/*
 * Process-wide static web settings, an enabled flag and a URL; both setters ignore writes while
 * the private locked flag is true.
 */
package com.cytavel.bundlelibrary.web;

public class WebGlobalConfig {
    public static boolean enabled;
    public static String url;
    private static boolean locked;

    public static void setEnabled(boolean enabled) {
        if (locked) {
            return;
        }
        WebGlobalConfig.enabled = enabled;
    }

    public static void setUrl(String url) {
        if (locked) {
            return;
        }
        WebGlobalConfig.url = url;
    }

    private boolean isLocked() {
        return locked;
    }
}
