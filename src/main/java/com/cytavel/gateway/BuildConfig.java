package com.cytavel.gateway;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cytavel.gateway";
  public static final String BUILD_TYPE = "release";
}
