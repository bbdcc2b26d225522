package com.zallavo.protect;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zallavo.protect";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 10110;
  public static final String VERSION_NAME = "1.0.1";
  public static final boolean IS_FREE = false;
  public static final boolean IS_PRO = true;
}
