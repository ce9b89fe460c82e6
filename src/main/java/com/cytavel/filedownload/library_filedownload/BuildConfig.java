package com.cytavel.filedownload.library_filedownload;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cytavel.filedownload.library_filedownload";
  public static final String BUILD_TYPE = "release";
}
