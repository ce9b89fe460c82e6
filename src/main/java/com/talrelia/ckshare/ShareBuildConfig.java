package com.talrelia.ckshare;

/**
 * Build-time flags for a release build with debugging turned off.
 */
public final class ShareBuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.talrelia.ckshare";
  public static final String BUILD_TYPE = "release";
}
