/*
 * Uploads one log file for RtsLogUploadManager and keeps the server's reply for the manager to
 * read. execute checks the path, a user id and a non-empty file, and returns a negative code when
 * a check fails. Otherwise it hands the file and a query URL from getUploadUrl to UplodFileTask,
 * whose callback stores the reply in uploadResponse. The user id is looked up again each time it
 * is needed.
 */
package io.rong.rtslog;

import android.content.Context;
import android.text.TextUtils;

import io.rong.common.rlog.RLog;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.navigation.NavigationCacheHelper;
import io.rong.imlib.stats.QAStatisticsHelper;

import java.io.File;

public class RtsLogUploadTask {

    private static final String TAG = RtsLogUploadTask.class.getSimpleName();

    /**
     * Placeholders in order: base URL, then the encoded version, app key, user id, device id and
     * device info; the platform is fixed.
     */
    private static final String TIMING_UPLOAD_URL_FORMAT =
            "%s?version=%s&appkey=%s&userId=%s&deviceId=%s&deviceInfo=%s&platform=Android";

    private final Context context;
    private final String version;
    private final String deviceId;
    private final String appKey;
    private final String uploadUrl;
    /**
     * Set only by the upload callback; it stays null otherwise, which the manager treats as no
     * policy change.
     */
    private String uploadResponse;
    private String logFilePath;

    /**
     * These negative codes cannot be mistaken for an HTTP status such as 200, so the caller can
     * tell failed local checks from server replies.
     */
    private static final int TRACE_FILE_PATH_NULL = -2;
    private static final int TRACE_USER_ID_EMPTY = -3;
    private static final int TRACE_FILE_NOT_EXIST = -4;

    public RtsLogUploadTask(
            Context context,
            String version,
            String deviceId,
            String appKey,
            String uploadUrl,
            String logFilePath) {
        this.context = context;
        this.version = version;
        this.deviceId = deviceId;
        this.appKey = appKey;
        this.uploadUrl = uploadUrl;
        this.logFilePath = logFilePath;
    }

    public int execute() {

        if (logFilePath == null) {
            return TRACE_FILE_PATH_NULL;
        }

        // Without any identifier from getLocalUserId, -3 is returned and the file is left
        // untouched, so the manager keeps it for a later round.
        if (TextUtils.isEmpty(getLocalUserId())) {
            return TRACE_USER_ID_EMPTY;
        }

        File uploadLog = new File(logFilePath);

        // An empty file is deleted and reported as TRACE_FILE_NOT_EXIST. A file that does not
        // exist at all is reported as TRACE_FILE_NOT_EXIST too.
        if (!uploadLog.exists() || uploadLog.length() == 0) {
            boolean delete = uploadLog.delete();
            if(delete){
                RLog.d(TAG,"upload file is empty,so do not upload and delete it.");
            }
            return TRACE_FILE_NOT_EXIST;
        }
        UplodFileTask task = new UplodFileTask();
        // The upload's own return value becomes the result code, which the manager compares with
        // 200.
        return task.upload(
                logFilePath,
                getUploadUrl(),
                new UplodFileTask.UploadFileResponse() {
                    @Override
                    public void onUploadResponse(String response) {
                        uploadResponse = response;
                    }
                });
    }

    protected String getUploadUrl() {
        String userId = getLocalUserId();
        return String.format(
                RtsLogUploadTask.TIMING_UPLOAD_URL_FORMAT,
                uploadUrl,
                UplodFileTask.encodeParams(version),
                UplodFileTask.encodeParams(appKey),
                UplodFileTask.encodeParams(userId),
                UplodFileTask.encodeParams(deviceId),
                UplodFileTask.encodeParams(DeviceUtils.getDeviceBandModelVersion()));
    }

    /**
     * Falls back in order to the navigation cache's user id, then the statistics helper's cached
     * user id, then its cached token; the result may still be empty or null.
     */
    private String getLocalUserId() {
        String userId = NavigationCacheHelper.getUserId(context);
        if (TextUtils.isEmpty(userId)) {
            userId = QAStatisticsHelper.INSTANCE.getCachedUserId();
        }
        if (TextUtils.isEmpty(userId)) {
            userId = QAStatisticsHelper.INSTANCE.getCachedToken();
        }

        return userId;
    }

    public String getUploadResponse() {
        return uploadResponse;
    }
}
