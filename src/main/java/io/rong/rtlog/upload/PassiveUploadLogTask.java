/*
 * Base for uploading prepared log files: execute asks the subclass for file paths and uploads
 * them, and getUploadUrl builds the target URL from the identifiers stored at construction.
 * Subclasses supply the paths through getLogFiles. The error codes and the no-data marker here are
 * the values written into placeholder files when a query yields nothing.
 */
package io.rong.rtlog.upload;

import io.rong.imlib.common.DeviceUtils;

import java.util.ArrayList;

public abstract class PassiveUploadLogTask extends UploadLogTask {
    private static final String FULL_UPLOAD_URL_FORMAT = "%s?version=%s&appkey=%s&userId=%s&logId=%s&deviceId=%s&deviceInfo=%s&platform=Android";

    /* ===========================================================================================
     * 日志拉取错误码：
     * ===========================================================================================
     */

    /**
     * 没有错误（日志拉取成功）
     */
    public static final int RC_LOG_QUERY_ERROR_DEFAULT = 0;
    /**
     * 没有日志（拉取日志的消息ID列表为空）
     */
    public static final int RC_LOG_QUERY_ERROR_QUERY_UID_EMPTY = -11;
    /**
     * 当查询消息的ID列表不为空时，并且根据MessageID查询不到任何消息则产生此错误码。
     */
    public static final int RC_LOG_QUERY_ERROR_QUERY_CONTENT_EMPTY = -21;
    /**
     * gzip 压缩失败
     */
    public static final int RC_LOG_QUERY_ERROR_FILE_GZIP_FAILED = -31;
    /**
     * 写入日志缓存文件失败
     */
    public static final int RC_LOG_QUERY_ERROR_FILE_WRITE_FAILED = -33;

    /**
     * 这是一个占位字符串，表示一个空日志。
     */
    public static final String NO_DATA_LOG_CONTENT = "no data";

    /* ===========================================================================================
     * 日志拉取错误码:END
     * ===========================================================================================
     */

    private static final String MODULE_NOT_INIT_CONTENT = "no log module ";

    /**
     * These values are stored only to fill the upload URL query string.
     */
    private final String version;
    private final String deviceId;
    private final String appKey;
    private final String uploadUrl;
    private final String userId;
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

    /**
     * With no files nothing is uploaded and false is returned; otherwise the result of the
     * inherited upload is returned.
     */
    @Override
    public boolean execute() {
        ArrayList<String> outputLogCachePaths = getLogFiles();
        if (outputLogCachePaths.isEmpty()) {
            return false;
        }
        return upload(outputLogCachePaths);
    }

    protected abstract ArrayList<String> getLogFiles();

    protected abstract String getLogFile();

    /**
     * Every query value passes through encodeParams, and the device brand and model string is read
     * at call time rather than stored. With the cloud-control flag set, the URL ends with
     * platform=Android&source=cloud.
     */
    @Override
    protected String getUploadUrl() {
        String url = String.format(FULL_UPLOAD_URL_FORMAT,
                uploadUrl,
                encodeParams(version),
                encodeParams(appKey),
                encodeParams(userId),
                encodeParams(logId),
                encodeParams(deviceId),
                encodeParams(DeviceUtils.getDeviceBandModelVersion()));
        if (isCloudControl) {
            url += "&source=cloud";
        }
        return url;
    }

    public String getLogId() {
        return logId;
    }
}
