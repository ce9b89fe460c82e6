/*
 * Null-tolerant emptiness checks for lists, arrays, maps and strings, with two fallbacks that
 * substitute a default for an empty string.
 */
package com.cytavel.allpay.utils;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public class EmptyUtils {

    /**
     * A null list counts as empty, so this never throws on null input.
     */
    public static boolean isNotEmptyList(List list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isEmptyList(List list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmptyArray(Object[] array) {
        return array != null && array.length != 0;
    }

    public static boolean isEmptyMap(Map map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmptyMap(Map map) {
        return map != null && !map.isEmpty();
    }

    /**
     * Delegates to TextUtils.isEmpty, so only null and "" count as empty; a string of spaces is
     * not.
     */
    public static boolean isEmptyString(String string) {
        return TextUtils.isEmpty(string);
    }

    public static boolean isNotEmptyString(String string) {
        return !TextUtils.isEmpty(string);
    }

    /**
     * Turns null into "" and returns any non-empty string unchanged.
     */
    public static String nullToEmpty(String string) {
        return defaultIfEmpty(string, "");
    }

    /**
     * Returns the default for null or "", for example defaultIfEmpty("", "n/a") gives "n/a", and
     * returns any other string as is.
     */
    public static String defaultIfEmpty(String string, String defaultString) {
        return TextUtils.isEmpty(string) ? defaultString : string;
    }

}
