/*
 * Provides logging entry points taking zero to three arguments, all with empty bodies, plus a
 * helper that shortens long tags.
 */
package com.bumptech.glideMock.util.pool;

public final class DebugLog {

  private static final int MAX_TAG_LENGTH = 127;
  private static final boolean DEBUG = false;

  private DebugLog() {
  }

  /**
   * A 200-character tag comes back as its first 126 characters, because the end index is
   * MAX_TAG_LENGTH - 1; tags of 127 characters or fewer come back unchanged.
   */
  private static String truncateTag(String tag) {
    return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH - 1) : tag;
  }

  public static void log() {

  }

  public static void log(String message) {

  }

  public static void log(String message, Object obj1) {

  }

  public static void log(String message, Object obj1, Object obj2) {

  }

  public static void log(String message, Object obj1, Object obj2, Object obj3) {
  }
}
