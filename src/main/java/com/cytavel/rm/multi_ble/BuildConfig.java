package com.cytavel.rm.multi_ble;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cytavel.rm.multi_ble";
  public static final String BUILD_TYPE = "release";
}
