// Stand-in for the crash-report wrapper library (outside code): only the members that
// io.rong.common.fwlog.FwLogUtil calls.
package cn.rongcloud.wrapper.util;

import android.os.Build;

/** The CPU ABI the process runs on. */
public class ABIUtil {

    private ABIUtil() {}

    /** The first supported ABI, or "" when none is known. */
    public static String getCurrentAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 && abis[0] != null ? abis[0] : "";
    }
}
