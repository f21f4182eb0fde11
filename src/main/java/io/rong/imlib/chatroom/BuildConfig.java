package io.rong.imlib.chatroom;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "io.rong.imlib.chatroom";
    public static final String BUILD_TYPE = "release";
}
