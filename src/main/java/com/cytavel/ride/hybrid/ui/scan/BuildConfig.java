package com.cytavel.ride.hybrid.ui.scan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cytavel.ride.hybrid.ui.scan";
  public static final String BUILD_TYPE = "release";
}
