/*
 * Build constants for the download module: release build with debug switched off.
 */
package com.cytavel.okdownload;

public final class DownloadBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.cytavel.okdownload";
  public static final String BUILD_TYPE = "release";
}
