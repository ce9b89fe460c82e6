package com.cytavel.dynamic.business;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cytavel.dynamic.business";
  public static final String BUILD_TYPE = "release";
}
