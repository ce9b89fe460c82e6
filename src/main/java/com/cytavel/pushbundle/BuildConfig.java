package com.cytavel.pushbundle;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.cytavel.pushbundle";
    public static final String BUILD_TYPE = "release";
}
