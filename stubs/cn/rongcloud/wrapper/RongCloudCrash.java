// Stand-in for the crash-report wrapper library (outside code): only the members that
// io.rong.common.fwlog.FwLogUtil calls.
package cn.rongcloud.wrapper;

import io.rong.imlib.RongCoreClient;

/** Versions reported with a crash record. */
public class RongCloudCrash {

    private static final RongCloudCrash INSTANCE = new RongCloudCrash();

    private RongCloudCrash() {}

    public static RongCloudCrash getInstance() {
        return INSTANCE;
    }

    public String getIMVersion() {
        return RongCoreClient.getVersion();
    }

    /** "" because no RTC library is present. */
    public String getRTCVersion() {
        return "";
    }
}
