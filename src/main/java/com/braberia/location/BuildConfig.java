package com.braberia.location;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.braberia.location";
  public static final String BUILD_TYPE = "release";
}
