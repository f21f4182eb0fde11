package io.rong.imlib.common;

/**
 * This <code>class</code> , SDK 编译时靠近服务端的 SDK 的版本定义
 */
public class BuildVar {
    /**
     * Not final, so callers read it at runtime instead of inlining it when compiled.
     */
    public static String SDK_VERSION = "2.7.0";
}
