/*
 * Holds fixed build constants: the SDK version string and the platform name.
 */
package io.rong.imlib.common;

public class BuildVar {
    public final static String SDK_VERSION = "2.9.17";
    public static final String SDK_PLATFORM = "Android";
}
