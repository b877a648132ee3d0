package com.fenrivan.sdk.phone;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.fenrivan.sdk.phone";
  public static final String BUILD_TYPE = "release";
}
