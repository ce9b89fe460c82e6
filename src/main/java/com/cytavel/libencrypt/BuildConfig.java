package com.cytavel.libencrypt;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.cytavel.libencrypt";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 10000;
    public static final String VERSION_NAME = "1.0.0";
    @Deprecated
    public static final String LEGACY_APPLICATION_ID = "com.cytavel.libencrypt";
}
