/*
 * Fixed build constants for the protection module: a release build with debugging off.
 */
package com.cytavel.startupprotect;

public final class ProtectConfig {

  public static final boolean DEBUG = false;

  public static final String  BUILD_TYPE = "release";

  public static final String PACKAGE_NAME = "com.cytavel.startupprotect";

}
