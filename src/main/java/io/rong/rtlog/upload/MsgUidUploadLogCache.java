/*
 * Saves the parameters of a message-UID upload as one comma-separated line and rebuilds them from
 * it. toCSV writes seven fields in a fixed order, and parseFromCSV splits on commas and reads them
 * back by position.
 */
package io.rong.rtlog.upload;

import android.text.TextUtils;

import io.rong.common.rlog.RLog;

class MsgUidUploadLogCache extends UploadLogCache {
    private static final String TAG = MsgUidUploadLogCache.class.getSimpleName();

    private String logFile;

    MsgUidUploadLogCache(String version,
                         String deviceId,
                         String appKey,
                         String uri,
                         String userId,
                         String logId,
                         String logFile) {
        super(version, deviceId, appKey, uri, userId, logId);
        this.logFile = logFile;
    }

    String getLogFile() {
        return logFile;
    }

    @Override
    String toCSV() {
        StringBuilder csv = new StringBuilder();
        // The field order must match the index reads in parseFromCSV, or values load into the
        // wrong fields.
        csv.append(version).append(",")
                .append(deviceId).append(",")
                .append(appKey).append(",")
                .append(uri).append(",")
                .append(userId).append(",")
                .append(logId).append(",")
                .append(logFile);
        return csv.toString();
    }

    /**
     * Returns null for null or empty input, or when fewer than seven fields come back; extra
     * fields are ignored. split drops trailing empty entries, so a line ending in a comma also
     * yields only six fields and null.
     */
    static MsgUidUploadLogCache parseFromCSV(String csv) {
        if (TextUtils.isEmpty(csv)) {
            return null;
        }

        MsgUidUploadLogCache cache = null;

        try {
            String[] csvArray = csv.split(",");
            String version = csvArray[0];
            String deviceId = csvArray[1];
            String appKey = csvArray[2];
            String uri = csvArray[3];
            String userId = csvArray[4];
            String logId = csvArray[5];
            String logFile = csvArray[6];
            cache = new MsgUidUploadLogCache(
                    version,
                    deviceId,
                    appKey,
                    uri,
                    userId,
                    logId,
                    logFile
            );
        } catch (Exception e) {
            // Index and other errors are logged rather than thrown, leaving cache null.
            RLog.e(TAG, "parseFromCSV", e);
        }

        return cache;
    }
}
