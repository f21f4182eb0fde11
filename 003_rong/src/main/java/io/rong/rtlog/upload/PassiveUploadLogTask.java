/*
 * Uploads a log file that a subclass supplies, addressing it with a URL built from stored
 * identifiers. execute asks getLogFile for a path, returns false on null, and otherwise delegates
 * to the inherited upload. getUploadUrl fills a query template with each value passed through
 * encodeParams plus the device model details.
 */
package io.rong.rtlog.upload;

import io.rong.imlib.common.DeviceUtils;

/**
 * 被动上传
 */
public abstract class PassiveUploadLogTask extends UploadLogTask {

    /**
     * The placeholder order must match the argument order in getUploadUrl; only the base URL is
     * inserted without encoding.
     */
    private static final String FULL_UPLOAD_URL_FORMAT = "%s?version=%s&appkey=%s&userId=%s&logId=%s&deviceId=%s&deviceInfo=%s&platform=Android";
    /**
     * Written as the whole file body when there are no records to log.
     */
    public static final String NO_DATA_LOG_CONTENT = "no data";
    private static final String MODULE_NOT_INIT_CONTENT = "no log module ";

    private final String version;
    private final String deviceId;
    private final String appKey;
    private final String uploadUrl;
    private final String userId;
    /**
     * Protected so subclasses can read it, and also exposed publicly through getLogId.
     */
    protected final String logId;

    PassiveUploadLogTask(String version,
                         String deviceId,
                         String appKey,
                         String uploadUrl,
                         String userId,
                         String logId) {
        this.version = version;
        this.deviceId = deviceId;
        this.appKey = appKey;
        this.uploadUrl = uploadUrl;
        this.userId = userId;
        this.logId = logId;
    }

    @Override
    public boolean execute() {
        String outputLogCachePath = getLogFile();
        if (outputLogCachePath == null) {
            return false;
        }
        return upload(outputLogCachePath);
    }

    protected abstract String getLogFile();

    @Override
    protected String getUploadUrl() {
        return String.format(FULL_UPLOAD_URL_FORMAT, uploadUrl, encodeParams(version), encodeParams(appKey), encodeParams(userId), encodeParams(logId), encodeParams(deviceId), encodeParams(DeviceUtils.getDeviceBandModelVersion()));
    }

    public String getLogId() {
        return logId;
    }
}
