/*
 * Constants for this library: its package name, release build, debugging off.
 */
package com.cytavel.ui;

public final class UiConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE = "com.cytavel.ui";
  public static final String BUILD_TYPE = "release";
}
