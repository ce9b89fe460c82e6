package com.cytavel.map.splash;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class SplashBuildConfig {
  /**
   * Fixed at release; debug-only branches keyed on this flag never run.
   */
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.cytavel.map.splash";
  public static final String BUILD_TYPE = "release";
}
