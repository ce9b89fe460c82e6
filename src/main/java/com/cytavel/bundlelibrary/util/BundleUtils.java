/*
 * Only a constant holder; the final class and private constructor keep it from being extended or
 * created.
 */
package com.cytavel.bundlelibrary.util;

/**
 * Page styles that the web pages read from their arguments.
 */
public final class BundleUtils {

    /**
     * The account pages, whose entry the web page reports; the style WebRequestBuilder calls
     * STYLE_FOURTH.
     */
    public static final int STYLE_ACCOUNT = 4;

    private BundleUtils() {
    }
}
