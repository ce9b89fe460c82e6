package com.cytavel.fmap.hb_fmap_amap;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cytavel.fmap.hb_fmap_amap";
  public static final String BUILD_TYPE = "release";
}
