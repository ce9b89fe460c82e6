package com.cytavel.hb.web.service;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String packageName = "com.cytavel.hb.web.service";
  public static final String buildType = "release";
}
