/*
 * Compile-time constants giving a private-SDK flag, version string and platform name.
 */
package io.rong.imlib.common;

public class BuildVar {
    public static final int RC_IS_PRIVATE_SDK = 0;

    public static final String SDK_VERSION = "2.10.4.1";
    public static final String SDK_PLATFORM = "Android";
}
