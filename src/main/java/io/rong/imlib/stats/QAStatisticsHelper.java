package io.rong.imlib.stats;

import io.rong.common.fwlog.FwLog;
import io.rong.imlib.NativeClient;

/** Records of the log upload, and the session the uploads are made for. */
public enum QAStatisticsHelper {
    INSTANCE;

    public void reportUploadResult(int code) {
        FwLog.write(3, 0, "L-rtslog_upload-S", "code", code);
    }

    public String getCachedUserId() {
        return NativeClient.getInstance().getCurrentUserId();
    }

    public String getCachedToken() {
        return NativeClient.getInstance().getToken();
    }
}
