/*
 * A whitespace-only string counts as blank, so isBlank("  ") is true, as is isBlank(null).
 */
package com.cytavel.sparrow_gateway.utils;

/**
 * Blank checks for the action, service and method names of a Flutter call.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
