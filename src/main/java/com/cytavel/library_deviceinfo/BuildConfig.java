package com.cytavel.library_deviceinfo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cytavel.library_deviceinfo";
  public static final String BUILD_TYPE = "release";
}
