package com.cytavel.library.networking.bos;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cytavel.library.networking.bos";
  public static final String BUILD_TYPE = "release";
}
