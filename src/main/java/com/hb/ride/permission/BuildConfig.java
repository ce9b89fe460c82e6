package com.hb.ride.permission;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.hb.ride.permission";
    public static final String BUILD_TYPE = "release";
}
