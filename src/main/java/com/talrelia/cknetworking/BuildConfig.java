package com.talrelia.cknetworking;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talrelia.cknetworking";
  public static final String BUILD_TYPE = "release";
}
