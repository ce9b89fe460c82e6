package com.cytavel.startup;

/**
 * Build constants for the release variant; DEBUG is fixed to false.
 */
public final class StartupConfig {

  /**
   * The package name of this library
   */
  public static final String PACKAGE_NAME = "com.cytavel.startup";

  /**
   * Whether this is a debug build
   */
  public static final boolean DEBUG = false;

  /**
   * Build type of this build(debug / release)
   */
  public static final String BUILD_TYPE = "release";
}
