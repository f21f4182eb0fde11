/*
 * Holds fixed build values as public constants: two strings and an int.
 */
package io.rong.imlib.common;

public class BuildVar {
    /**
     * Compile-time constants are inlined into callers, so changing them requires recompiling those
     * callers.
     */
    public final static String SDK_VERSION = "2.10.5";
    public final static String SDK_PLATFORM = "Android";
    public final static int RC_IS_PRIVATE_SDK = 0;
}
