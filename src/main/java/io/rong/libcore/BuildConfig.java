package io.rong.libcore;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "io.rong.libcore";
  /**
   * @deprecated For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "io.rong.libcore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20210922;
  public static final String VERSION_NAME = "5.1.3.3";
}
