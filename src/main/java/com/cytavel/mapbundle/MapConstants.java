/*
 * Build constants that mark a release build with debug mode off.
 */
package com.cytavel.mapbundle;

final public class MapConstants {
  public static final boolean DEBUG_MODE = false;
  public static final String PACKAGE_NAME = "com.cytavel.mapbundle";
  public static final String BUILD_TYPE = "release";
}
