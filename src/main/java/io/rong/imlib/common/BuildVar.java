/*
 * Build constants: SDK version, platform name and private-SDK flag.
 */
package io.rong.imlib.common;

public class BuildVar {

    public static final String SDK_VERSION = "5.1.1.1";

    public static final String SDK_PLATFORM = "Android";

    public static final int RC_IS_PRIVATE_SDK = 0;
}
