/*
 * Holds the deep-link scheme, host and bundle key, and joins them into URI strings.
 */
package com.cytavel.bundlelibrary.scheme;

public class SchemeUri {
    public static final String SCHEME = "demoapp";
    public static final String HOST = "demoapp.example";

    public static final String SCHEME_PATH_KEY = "schemePath";

    public static String buildSchemeUri(String schemePath) {
        return SCHEME + "://" + HOST + schemePath;
    }
}
