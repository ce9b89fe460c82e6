/*
 * Holds no members, and its private constructor stops instances from being made.
 */
package com.cytavel.platform.buildinfo;

public final class BuildUtils {

  private BuildUtils() {
  }
}
