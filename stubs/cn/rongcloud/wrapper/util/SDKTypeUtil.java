// Stand-in for the crash-report wrapper library (outside code): only the members that
// io.rong.common.fwlog.FwLogUtil calls.
package cn.rongcloud.wrapper.util;

/** Tells which library a crash belongs to, from the package names in its stack trace. */
public class SDKTypeUtil {

    /** Record type of the IM library (as in FwLog.write). */
    public static final int TYPE_IM = 0;
    /** Record type of the RTC library (as in FwLog.write). */
    public static final int TYPE_RTC = 1;

    private SDKTypeUtil() {}

    /**
     * {@link #TYPE_RTC} when the trace names a package with an "rtc" segment (such as
     * {@code x.rtc.Y}), else {@link #TYPE_IM}.
     */
    public static int getSDKTypeByJavaTrace(String stackTrace) {
        if (stackTrace != null && stackTrace.contains(".rtc.")) {
            return TYPE_RTC;
        }
        return TYPE_IM;
    }
}
