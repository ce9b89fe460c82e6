package com.cytavel.logger.protocol;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cytavel.logger.protocol";
  public static final String BUILD_TYPE = "release";
}
