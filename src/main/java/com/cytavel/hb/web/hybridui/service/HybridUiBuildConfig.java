/*
 * Compile-time constants for the hybrid UI service: debug off, its package name, and release build
 * type.
 */
package com.cytavel.hb.web.hybridui.service;

public final class HybridUiBuildConfig {
  public static final boolean debug = false;
  public static final String packageName = "com.cytavel.hb.web.hybridui.service";
  public static final String buildType = "release";
}
