package io.rong.imlib.discussion;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "io.rong.imlib.discussion";
  public static final String BUILD_TYPE = "release";
  public static final long VERSION_CODE = 2022030915l;
  public static final String VERSION_NAME = "5.2.0.2";
}
