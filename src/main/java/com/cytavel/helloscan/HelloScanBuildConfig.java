/*
 * Compile-time constants for this package: debug switched off, the package name, and release build
 * type.
 */
package com.cytavel.helloscan;

public final class HelloScanBuildConfig {
  public static final boolean debug = false;
  public static final String packageName = "com.cytavel.helloscan";
  public static final String buildType = "release";
}
