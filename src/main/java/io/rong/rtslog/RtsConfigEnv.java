/*
 * Holds the upload settings shared by the manager and its loop: identity values given at
 * construction, a log level, a base interval in seconds, and a delay step. The step doubles the
 * wait after each successful upload, up to a cap. Settings come from a JSON string, either passed
 * in or read from RtsLocalConfigCache under the app key, and the manager's server replies
 * overwrite them. It also builds file paths under the app's files directory and picks the upload
 * URL from the connection's log URL list.
 */
package io.rong.rtslog;

import android.content.Context;
import android.text.TextUtils;

import io.rong.common.rlog.RLog;
import io.rong.imlib.ConnectionService;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RtsConfigEnv {
    private static final String TAG = RtsConfigEnv.class.getSimpleName();

    private Context context;
    private String version;
    private String deviceId;
    private String appKey;

    /**
     * Recomputed and overwritten on every getLoopInterval call, so the starting value of 30000
     * lasts only until the first call.
     */
    private int loopInterval = 30000;
    private int maxCount = RtsLogConst.RTS_LOG_CACHE_COUNT;
    private int validDays = -569803776;
    private int logLevel = RtsLogConst.CONFIG_DEFAULT_LOG_LEVEL;
    private int intervalUploadTime = RtsLogConst.CONFIG_DEFAULT_INTERVAL_UPLOAD_TIME_SECOND;
    private int maxDelayTimes = RtsLogConst.CONFIG_DEFAULT_MAX_INTERVAL_DELAY_TIMES;
    private boolean isUploadEnabled = true;
    private int currentDelayTimes = 1;
    private volatile boolean enableHttps = true;

    private RtsLocalConfigCache cache;

    public RtsConfigEnv(Context context, String version, String deviceId, String appKey) {
        cache = new RtsLocalConfigCache();

        this.context = context;
        this.version = version;
        this.deviceId = deviceId;
        this.appKey = appKey;
    }

    public static String getLogFileDirPath(Context context) {
        String filePath = context.getFilesDir().getAbsolutePath() + RtsLogConst.RTS_LOG_FILE_DIR;
        return filePath;
    }

    /**
     * Returns null when the context or app key is missing, and moveFileToOther treats that as
     * nothing to move. The path puts the log folder under the app key, e.g.
     * files/<appKey>/rtslog/log_file.csv.
     */
    public String getLogFilePath() {
        if (context == null) {
            RLog.e(TAG, "getLogFilePath context is null");
            return null;
        }

        if (TextUtils.isEmpty(getAppKey())) {
            RLog.e(TAG, "getLogFilePath appKey is null");
            return null;
        }

        String filePath = context.getFilesDir().getPath() + File.separator + getAppKey() + RtsLogConst.RTS_LOG_FILE_DIR + File.separator + RtsLogConst.RTS_LOG_FILE_NAME;
        return filePath;
    }

    public static String getLogTmpFilePath(Context context) {
        String filePath = context.getFilesDir().getPath() + RtsLogConst.RTS_LOG_TMP_DIR;
        return filePath;
    }

    /**
     * Seconds times 1000, cast to int. With the default 6 s at step 1 this gives 6000 ms; step 3
     * gives 6 * 4 = 24 s, or 24000 ms; the default cap of 5 gives 96000 ms.
     */
    public int getLoopInterval() {
        loopInterval = (int) getDelayTime() * 1000;
        return loopInterval;
    }

    // 间隔秒数按 2 的 (currentDelayTimes - 1) 次方递增
    private long getDelayTime() {
        return (long) (getIntervalUploadTime() * Math.pow(2.0, getCurrentDelayTimes() - 1.0));
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    public int getValidDays() {
        return this.validDays;
    }

    public void loadLogConfig() {
        loadLogConfig(null);
    }

    /**
     * Always resets the delay step to 1 first. The sentinel string or an empty config disables
     * upload. Otherwise it unwraps a "policy" object if present and reads level, itv and times,
     * where a missing key reads as 0 and times is raised to at least 1. A JSON parse failure keeps
     * the earlier values and enabled state.
     */
    public void loadLogConfig(String configJson) {
        if (configJson == null) configJson = cache.readConfigCache(context, appKey);
        resetCurrentDelayTimes();
        if (RtsLogConst.CONFIG_DEFAULT_TIMING_UPLOAD_CONFIG.equals(configJson)) {
            isUploadEnabled = false;
            return;
        }
        if (TextUtils.isEmpty(configJson)) {
            isUploadEnabled = false;
            return;
        }
        try {
            JSONObject json = new JSONObject(configJson);
            json = adpaterJsonObject(json);

            this.logLevel = json.optInt("level");
            this.intervalUploadTime = json.optInt("itv");
            this.maxDelayTimes = json.optInt("times");
            if (maxDelayTimes < 1) {
                maxDelayTimes = 1;
            }
            isUploadEnabled = true;
        } catch (JSONException e) {
            RLog.e(TAG, "parseLogConfig error", e);
        }

    }

    /**
     * If "policy" exists but is not an object, getJSONObject throws and the outer object is used
     * instead.
     */
    private JSONObject adpaterJsonObject(JSONObject jsonObject) {
        if (jsonObject.has("policy")) {
            try {
                return jsonObject.getJSONObject("policy");
            } catch (JSONException e) {
                return jsonObject;
            }
        }
        return jsonObject;
    }

    public void updateCacheConfig(String configJson) {
        cache.pushSharedPreferences(context, appKey, configJson);
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setIntervalUploadTime(int intervalUploadTime) {
        this.intervalUploadTime = intervalUploadTime;
    }

    public void setUploadEnabled(boolean uploadEnabled) {
        isUploadEnabled = uploadEnabled;
    }


    public void setEnableHttps(boolean enableHttps) {
        this.enableHttps = enableHttps;
    }

    /**
     * Uses the first entry of the log URL list, or the literal placeholder when the list is null
     * or empty.
     */
    public String getUploadUrl() {
        List<String> logList = ConnectionService.getInstance().getUrlCenter().getLogUrlList();
        if (logList != null && logList.size() > 0) {
            return logList.get(0);
        }
        return "invalidLogUploadUrl";
    }

    public int getLogLevel() {
        return logLevel;
    }

    int getIntervalUploadTime() {
        return intervalUploadTime;
    }

    boolean isUploadEnabled() {
        return isUploadEnabled;
    }

    int getCurrentDelayTimes() {
        return currentDelayTimes;
    }

    /**
     * Caps the step at maxDelayTimes, so with times 5 the wait stops growing at 2^4 times the
     * interval.
     */
    void increaseDelayTimes() {
        if (currentDelayTimes < maxDelayTimes) {
            currentDelayTimes++;
        }
    }

    public void resetCurrentDelayTimes() {
        currentDelayTimes = 1;
    }

    public Context getContext() {
        return this.context;
    }

    public String getVersion() {
        return this.version;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getAppKey() {
        return this.appKey;
    }

    private String checkUploadHttpProtocol(String oriUrl) {
        if (!TextUtils.isEmpty(oriUrl)
                && !oriUrl.toLowerCase().startsWith("http")) {
            String format = enableHttps ? "https://%s/" : "http://%s/";
            return String.format(format, oriUrl);
        }
        return oriUrl;
    }
}
