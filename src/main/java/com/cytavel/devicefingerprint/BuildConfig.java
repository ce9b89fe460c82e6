package com.cytavel.devicefingerprint;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.cytavel.devicefingerprint";
  public static final String BUILD_TYPE = "release";
}
