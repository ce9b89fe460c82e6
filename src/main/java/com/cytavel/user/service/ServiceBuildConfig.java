package com.cytavel.user.service;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class ServiceBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cytavel.user.service";
  public static final String BUILD_TYPE = "release";
}
