/*
 * Null-tolerant text checks built on TextUtils.isEmpty and trim. Page ids go through normalize, so
 * a null id and an id made only of spaces both end up as the empty string.
 */
package com.cytavel.publicbundle.util;

import android.text.TextUtils;

import java.util.Collection;

/**
 * String helpers for page ids and other text the page reports: null-safe emptiness checks and
 * trimming.
 */
public class PageIdUtils {

    /** Null becomes the empty string; other text is trimmed. */
    public static String normalize(String value) {
        // trim removes leading and trailing characters up to U+0020, so "  a1 \n" gives "a1".
        return value == null ? "" : value.trim();
    }

    public static boolean isEmpty(CharSequence value) {
        return TextUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !TextUtils.isEmpty(value);
    }

    public static boolean isEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> values) {
        return !isEmpty(values);
    }

    /**
     * Only null and "" count as empty here; "  " is returned unchanged, unlike in isValidPageId.
     */
    public static String defaultIfEmpty(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /** The trimmed page id, or the empty string when there is none. */
    public static String formatPageId(String pageId) {
        return normalize(pageId);
    }

    /** The page code of a page id, the same trimmed text. */
    public static String getCode(String pageId) {
        // Returns exactly what formatPageId returns; no part of the id is cut out.
        return normalize(pageId);
    }

    /** A page id (or url used as one) is valid when it holds visible text. */
    public static boolean isValidPageId(String pageId) {
        // Trimming first makes "   " invalid, while isNotEmpty("   ") is true.
        return !TextUtils.isEmpty(normalize(pageId));
    }
}
