/*
 * Fixed build constants for this library: debug off, release build type and its package name.
 */
package com.cytavel.actionqueue;

public final class ActionQueueBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.cytavel.actionqueue";
  public static final String BUILD_TYPE = "release";
}
