package io.rong.imlib;

import io.rong.common.rlog.RLog;

/** Holds the RTC side's state; there is no RTC engine in this library, so it keeps none. */
public class IMLibRTCClient {
    private static final IMLibRTCClient INSTANCE = new IMLibRTCClient();

    public static IMLibRTCClient getInstance() {
        return INSTANCE;
    }

    public void OnServiceDisconnected() {
        RLog.d("IMLibRTCClient", "service disconnected");
    }
}
