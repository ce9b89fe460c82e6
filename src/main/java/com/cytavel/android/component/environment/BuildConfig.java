package com.cytavel.android.component.environment;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cytavel.android.component.environment";
  public static final String BUILD_TYPE = "release";
}
