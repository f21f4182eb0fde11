/*
 * Uploads one log file to the log server, with query parameters that describe the app, user and
 * device. execute refuses to run without a file path or a cached user id. It deletes an empty file
 * and reports it as sent. Otherwise it hands the file to UplodFileTask, and the callback stores
 * the reply body for getUploadResponse.
 */
package io.rong.rtslog;

import android.content.Context;

import io.rong.common.rlog.RLog;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.navigation.NavigationCacheHelper;

import java.io.File;

public class RtsLogUploadTask {
    private static final String TAG = RtsLogUploadTask.class.getSimpleName();

    private static final String TIMING_UPLOAD_URL_FORMAT = "%s?version=%s&appkey=%s&userId=%s&deviceId=%s&deviceInfo=%s&platform=Android";

    private final Context context;
    private final String version;
    private final String deviceId;
    private final String appKey;

    private final String uploadUrl;

    private String logFilePath;
    private String uploadResponse;

    public RtsLogUploadTask(Context context,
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

    /**
     * An existing empty file returns true with no network call and leaves uploadResponse null, so
     * the manager skips parsing the reply. A file that does not exist is still passed on to the
     * upload.
     */
    public boolean execute() {
        if (logFilePath == null) {
            return false;
        }
        if (getLocalUserId() == null) {
            return false;
        }
        File uploadLog = new File(logFilePath);
        if (uploadLog.exists() && uploadLog.length() == 0) {
            boolean delete = uploadLog.delete();
            if (delete) RLog.d(TAG, "upload file is empty,so do not upload and delete it.");
            return true;
        }
        UplodFileTask task = new UplodFileTask();

        boolean upload = task.upload(logFilePath, getUploadUrl(),
                new UplodFileTask.UploadFileResponse() {
                    @Override
                    public void onUploadResponse(String response) {
                        uploadResponse = response;
                    }
                });

        return upload;
    }

    /**
     * Builds a URL such as
     * base?version=v&appkey=k&userId=u&deviceId=d&deviceInfo=m&platform=Android, with each value
     * passed through encodeParams. The user id is read from the navigation cache again here.
     */
    protected String getUploadUrl() {
        String userId = getLocalUserId();

        return String.format(TIMING_UPLOAD_URL_FORMAT,
                uploadUrl,
                UplodFileTask.encodeParams(version),
                UplodFileTask.encodeParams(appKey),
                UplodFileTask.encodeParams(userId),
                UplodFileTask.encodeParams(deviceId),
                UplodFileTask.encodeParams(DeviceUtils.getDeviceBandModelVersion()));
    }

    private String getLocalUserId() {
        return NavigationCacheHelper.getUserId(context);
    }

    public String getUploadResponse() {
        return uploadResponse;
    }

}
