/*
 * Fixed build constants for this library: debug off, release build type, its package name and
 * version name.
 */
package com.cytavel.abtest;

public final class AbTestBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.cytavel.abtest";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.0.0";
}
