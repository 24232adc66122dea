package com.intuit.uxfabric.logging;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean CHECK_ENABLED = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.intuit.uxfabric.logging";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final String VERSION_NAME = "9.0.2";
}
