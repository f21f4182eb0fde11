package io.rong.imlib.discussion;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "io.rong.imlib.discussion";
  public static final String BUILD_TYPE = "release";
}
