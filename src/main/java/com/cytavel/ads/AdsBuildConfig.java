/*
 * Fixed build constants for this library: debug off, release build type and package name.
 */
package com.cytavel.ads;

public final class AdsBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.cytavel.ads";
  public static final String BUILD_TYPE = "release";
}
