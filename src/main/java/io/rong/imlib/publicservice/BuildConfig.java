package io.rong.imlib.publicservice;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "io.rong.imlib.publicservice";
    public static final String BUILD_TYPE = "release";
}
