/*
 * Runs a background loop on the "RTS_LOG_UPLOAD" executor that sends local log files to a log
 * server. init builds the shared RtsConfigEnv and starts the loop. Each pass moves the live log
 * file into a temp directory under a timestamped name, deletes stale temp files and uploads the
 * rest, then reschedules itself after the interval the config computes. Server replies and
 * updateRtsConfig change that config, and a disabled config makes the next pass end the loop. init
 * must run before the other calls, because the loop and updateRtsConfig read configEnv.
 */
package io.rong.rtslog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import io.rong.common.rlog.RLog;
import io.rong.common.tools.DelayPostWorkUtil;
import io.rong.common.tools.ThreadExecutorManager;
import io.rong.common.utils.FileUtils;
import io.rong.imlib.common.NetUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RtsLogUploadManager {
    private static final String TAG = RtsLogUploadManager.class.getSimpleName();

    /**
     * Set by an init with a non-null context and cleared only by reset, which leaves configEnv and
     * the loop as they are.
     */
    private boolean isInit = false;
    /**
     * Null until init; uploadRunnable uses it without a null check.
     */
    private RtsConfigEnv configEnv;
    /**
     * Stops one pass from overlapping another; uploadAllFile clears it on both of its return
     * paths.
     */
    private boolean isLoading = false;
    /**
     * Set while the upload loop keeps rescheduling itself. Only touched on the RTS_LOG_UPLOAD
     * executor.
     */
    private boolean isLoopRunning = false;

    private RtsLogUploadManager() {
    }

    /**
     * The holder class delays building the instance until getInstance first touches it, and JVM
     * class initialization makes that construction happen once.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private final static RtsLogUploadManager instance = new RtsLogUploadManager();
    }

    public static RtsLogUploadManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * One pass of the loop. When upload is disabled it clears isLoopRunning and returns without
     * rescheduling, so only a later init or startUploadLoopTask starts the loop again.
     */
    private Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            if (!configEnv.isUploadEnabled()) {
                isLoopRunning = false;
                return;
            }
            if (!isLoading) {
                isLoading = true;
                // Both directories are created before the move, so the target folder of
                // moveFileToOther exists.
                FileUtils.checkFileDir(RtsConfigEnv.getLogFileDirPath(configEnv.getContext()));
                FileUtils.checkFileDir(RtsConfigEnv.getLogTmpFilePath(configEnv.getContext()));
                moveFileToOther();
                // Stale files are deleted first, and the directory is listed again afterwards, so
                // uploadAllFile does not get the deleted files.
                cleanInvalidFile(FileUtils.getDirFiles(RtsConfigEnv.getLogTmpFilePath(configEnv.getContext())));
                uploadAllFile(FileUtils.getDirFiles(RtsConfigEnv.getLogTmpFilePath(configEnv.getContext())));
            }
            // Runs whether or not the pass did any work. The delay comes from getLoopInterval: for
            // example, a 6 s interval at delay step 1 gives 6000 ms.
            DelayPostWorkUtil.executeDelayed(ThreadExecutorManager.obtain("RTS_LOG_UPLOAD"), uploadRunnable, configEnv.getLoopInterval());
        }
    };

    /**
     * @param version 版本
     * @param deviceId 设备 ID
     * @param appKey appKey
     */
    public void init(Context context, String version, String deviceId, String appKey) {
        // A repeated init is only logged; it still replaces configEnv but keeps a running loop.
        if (isInit) {
            RLog.d(TAG, "RtsLogUploadManager init please do not re-initialize");
        }

        // Returns before isInit is set, so a null context leaves the manager uninitialized.
        if (context == null) {
            RLog.d(TAG, "context is null");
            return;
        }
        isInit = true;
        configEnv = new RtsConfigEnv(context.getApplicationContext(), version, deviceId, appKey);
        configEnv.loadLogConfig();
        // The isLoopRunning check runs on the loop's own executor and lets a repeated init skip
        // starting the loop while one is flagged as running.
        ThreadExecutorManager.execute("RTS_LOG_UPLOAD", () -> {
            if (!isLoopRunning) {
                isLoopRunning = true;
                startUploadLoopTask();
            }
        });
    }

    /**
     * Saves the JSON first, so later calls to loadLogConfig with no argument read it back. It then
     * applies the JSON, which also resets the delay step to 1.
     */
    public void updateRtsConfig(final String configJson) {
        if (isInit) {
            ThreadExecutorManager.execute("RTS_LOG_UPLOAD", new Runnable() {
                @Override
                public void run() {
                    configEnv.updateCacheConfig(configJson);
                    configEnv.loadLogConfig(configJson);
                }
            });
        } else {
            RLog.d(TAG, "updateConfig - RtsLogUploadManager is null, may not init.");
        }
    }

    /**
     * Queues a pass right away and does not touch isLoopRunning.
     */
    public void startUploadLoopTask() {
        ThreadExecutorManager.execute("RTS_LOG_UPLOAD", uploadRunnable);
    }

    /**
     * Moves the live log file, e.g. files/<appKey>/rtslog/log_file.csv, to
     * files/logtmp/<currentTimeMillis>log_file.csv. New writes then start a fresh file, and each
     * moved file gets its own name.
     */
    private void moveFileToOther() {
        if (null == configEnv) {
            return;
        }
        String logPath = configEnv.getLogFilePath();
        if (TextUtils.isEmpty(logPath)) return;
        File logFile = new File(logPath);
        if (!logFile.exists()) return;
        File newFile = new File(RtsConfigEnv.getLogTmpFilePath(configEnv.getContext()) + File.separator + System.currentTimeMillis() + RtsLogConst.RTS_LOG_FILE_NAME);
        FileUtils.moveFileCompat(logFile, newFile);
    }

    /**
     * Uploads one file at a time on the calling thread. A failed file stays in the temp directory
     * and is tried again on later passes until cleanInvalidFile removes it as stale.
     */
    private void uploadAllFile(File[] files) {
        if (null == files || files.length == 0) {
            isLoading = false;
            return;
        }
        for (File file : files) {
            uploadFile(file);
        }
        isLoading = false;
    }

    /**
     * On success the delay step grows first, and taskResponse may then reset it if the server
     * keeps logging on. The file is deleted afterwards only if it still exists, because the task
     * itself deletes empty files.
     */
    private void uploadFile(File file) {
        RtsLogUploadTask task = new RtsLogUploadTask(configEnv.getContext(), configEnv.getVersion(),
                configEnv.getDeviceId(), configEnv.getAppKey(), getInstance().getRtsConfig().getUploadUrl(),
                file.getAbsolutePath());
        boolean result = task.execute();
        if (result) {
            configEnv.increaseDelayTimes();
            taskResponse(task);
            if (file.exists()) {
                boolean delete = file.delete();
                RLog.d(TAG, "uploadFile: delete = " + delete);
            }
        } else {
            RLog.d(TAG, "RtsLogUploadManager is upload fail path = " + file.getAbsolutePath());
        }
    }

    public RtsConfigEnv getRtsConfig() {
        return this.configEnv;
    }

    /**
     * Reads nextTime, level and logSwitch from the reply body, and optInt turns a missing key into
     * 0. logSwitch 1 keeps uploading, sets the interval in seconds to nextTime and resets the
     * step. Any other value disables upload, which ends the loop on the next pass. An empty body
     * changes nothing.
     */
    private void taskResponse(RtsLogUploadTask task) {
        if (!TextUtils.isEmpty(task.getUploadResponse())) {
            try {
                JSONObject responseJson = new JSONObject(task.getUploadResponse());
                int nextTime = responseJson.optInt("nextTime");
                int level = responseJson.optInt("level");
                int logSwitch = responseJson.optInt("logSwitch");

                if (logSwitch == 1) {
                    configEnv.setUploadEnabled(true);
                    configEnv.setIntervalUploadTime(nextTime);
                    configEnv.resetCurrentDelayTimes();
                    configEnv.setLogLevel(level);
                } else {
                    configEnv.setUploadEnabled(false);
                }
                configEnv.setEnableHttps(NetUtils.isHttpsEnable());
            } catch (JSONException e) {
                RLog.e(TAG, "onTaskEnd", e);
            }
        }
    }

    /**
     * A file's age is now minus lastModified, in milliseconds. If reading lastModified throws, the
     * time stays at now and the file is kept.
     */
    private void cleanInvalidFile(File[] files) {
        if (null == files || files.length <= 0) {
            return;
        }

        for (File file : files) {
            long time = System.currentTimeMillis();
            try {
                time = file.lastModified();
            } catch (Exception e) {
            }
            if (System.currentTimeMillis() - time > RtsLogConst.LOG_FILE_INVALID_TIME) {
                try {
                    boolean delete = file.delete();
                    RLog.d(TAG, "cleanInvalidFile: delete = " + delete);
                } catch (Exception e) {
                }
            }
        }
    }

    public boolean isInit() {
        return isInit;
    }

    public void reset() {
        isInit = false;
    }
}
