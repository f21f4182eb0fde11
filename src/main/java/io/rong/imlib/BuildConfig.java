package io.rong.imlib;

/**
 * 应用程序Buildconfig
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "5.36.4";
    public static final String LIBRARY_PACKAGE_NAME = "io.rong.imlib";
    public static final String BUILD_TYPE = "release";
}
