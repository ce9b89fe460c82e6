package com.cytavel.library.networking;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cytavel.library.networking";
  public static final String BUILD_TYPE = "release";
}
