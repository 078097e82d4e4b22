package com.syvivik;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.syvivik";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 188;
  public static final String VERSION_NAME = "3.81.0";
}
