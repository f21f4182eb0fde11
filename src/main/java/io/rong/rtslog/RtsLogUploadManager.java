/*
 * Buffers log records into a local file and uploads finished files from a tmp directory on a
 * repeating loop, using the settings and policy held in a shared RtsConfigEnv. writeLog appends
 * records and moves the file into the tmp directory once the per-file count is reached. Each loop
 * round also moves the current file, deletes stale tmp files and uploads the rest one by one
 * through RtsLogUploadTask. A successful upload's JSON reply can change the policy, and if it
 * turns uploading off, the next round ends the loop. init or updateRtsConfig must run first,
 * because writeLog drops records while configEnv is null.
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
import io.rong.imlib.stats.QAStatisticsHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RtsLogUploadManager {

    private static final String TAG = RtsLogUploadManager.class.getSimpleName();
    /**
     * Set by init once a non-null context is given; updateRtsConfig does nothing until then, and
     * reset clears it.
     */
    private boolean isInit;
    /**
     * Set while a loop round is moving, cleaning and uploading files; a round that finds it set
     * skips straight to rescheduling.
     */
    private boolean isLoading;
    /** True while an upload loop is scheduled, so that only one chain runs. */
    private volatile boolean loopRunning;
    /** Records written to the current log file since it was last moved for upload. */
    private int recordCount;
    /**
     * Shared by every method; null until init, and replaced by a new instance on each init call
     * with a context.
     */
    private RtsConfigEnv configEnv;

    private RtsLogUploadManager() {
        isInit = false;
        isLoading = false;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes it a single instance across threads.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final RtsLogUploadManager instance = new RtsLogUploadManager();
    }

    public static RtsLogUploadManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 初始化配置并启动上传循环
     *
     * @param context     context
     * @param version     version
     * @param deviceId    deviceId
     * @param appKey      appKey
     */
    public void init(Context context, String version, String deviceId, String appKey) {
        // A repeated call only logs; execution continues and replaces configEnv with a fresh one.
        if (isInit) {
            RLog.d(TAG, "RtsLogUploadManager init please do not re-initialize");
        }
        if (context == null) {
            RLog.d(TAG, "context is null");
            return;
        }
        isInit = true;
        // The application context is stored rather than the caller's, so the singleton does not
        // keep the caller's context.
        configEnv = new RtsConfigEnv(context.getApplicationContext(), version, deviceId, appKey);
        configEnv.loadLogConfig();
        // The loop is started on the background executor rather than on the caller's thread.
        ThreadExecutorManager.execute(
                "RTS_LOG_UPLOAD",
                () -> {
                    startUploadLoopTask();
                });
    }

    /**
     * update rts config.
     *
     * @param configJson config json
     */
    public void updateRtsConfig(final String configJson) {
        if (isInit) {
            ThreadExecutorManager.execute(
                    "RTS_LOG_UPLOAD",
                    new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the upload executor: the new JSON is cached, then applied,
                            // then the loop is started, which does nothing if a chain is already
                            // running.
                            configEnv.updateCacheConfig(configJson);
                            configEnv.loadLogConfig(configJson);
                            startUploadLoopTask();
                        }
                    });
        } else {
            RLog.d(TAG, "updateConfig - RtsLogUploadManager is null, may not init.");
        }
    }

    /** execute RtsLogUploadTask to loop */
    public synchronized void startUploadLoopTask() {
        // loopRunning is cleared only by uploadRunnable when uploading is disabled, so repeated
        // calls from init and updates never add a second chain, but a stopped chain can be
        // restarted.
        if (!loopRunning) {
            loopRunning = true;
            ThreadExecutorManager.execute("RTS_LOG_UPLOAD", uploadRunnable);
        }
    }

    /**
     * Appends one FwLog record to the log file while uploading is on and the record's level is
     * within the policy's; a file of getMaxCount() records is moved aside for the next upload.
     */
    public synchronized void writeLog(int level, String line) {
        // Records are dropped when there is no config, upload is off, the level is above the
        // configured level (level 4 with a configured level 3 is skipped) or no path is set.
        if (configEnv == null || !configEnv.isUploadEnabled() || level > configEnv.getLogLevel()
                || TextUtils.isEmpty(configEnv.getLogFilePath())) {
            return;
        }
        File logFile = new File(configEnv.getLogFilePath());
        FileUtils.checkFileDir(logFile.getParent());
        // The file is opened in append mode for each record, so each call adds one CRLF-terminated
        // line and the file is closed again before any move.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(line + "\r\n");
        } catch (IOException e) {
            RLog.e(TAG, "writeLog", e);
            // A failed write returns before counting, so recordCount counts only written lines.
            return;
        }
        // With a max count of 3, the third successful write reaches 3 and moves the file aside,
        // and the count restarts at 0 inside moveFileToOther.
        if (++recordCount >= configEnv.getMaxCount()) {
            FileUtils.checkFileDir(RtsConfigEnv.getLogTmpFilePath(configEnv.getContext()));
            moveFileToOther();
        }
    }

    /**
     * Moves the current log file into the tmp directory so that it can be uploaded
     */
    private synchronized void moveFileToOther() {
        // The counter is reset before any check, so it restarts even when there is nothing to
        // move.
        recordCount = 0;
        if (configEnv == null) {
            return;
        }

        String logPath = configEnv.getLogFilePath();
        if (TextUtils.isEmpty(logPath)) {
            return;
        }

        File logFile = new File(logPath);
        if (!logFile.exists()) {
            return;
        }

        // The target name is the current millisecond time followed directly by log_file.csv, for
        // example 123log_file.csv, so each move gets a new name unless two moves fall in the same
        // millisecond.
        File newFile =
                new File(
                        RtsConfigEnv.getLogTmpFilePath(configEnv.getContext())
                                + File.separator
                                + System.currentTimeMillis()
                                + "log_file.csv");

        FileUtils.moveFileCompat(logFile, newFile);
    }

    /**
     * upload all local trace files
     *
     * @param files files to upload
     */
    private void uploadAllFile(File[] files) {
        // isLoading is cleared on both paths so the next loop round can run.
        if (null == files || files.length == 0) {
            isLoading = false;
            return;
        }
        // Files are uploaded one after another on the loop thread; a failed upload leaves its file
        // in place for the next round.
        for (File file : files) {
            uploadFile(file);
        }
        isLoading = false;
    }

    private void uploadFile(File file) {
        RtsLogUploadTask task =
                new RtsLogUploadTask(
                        configEnv.getContext(),
                        configEnv.getVersion(),
                        configEnv.getDeviceId(),
                        configEnv.getAppKey(),
                        RtsLogUploadManager.getInstance().getRtsConfig().getUploadUrl(),
                        file.getAbsolutePath());
        int resultCode = task.execute();

        // 上传日志结果埋点
        QAStatisticsHelper.INSTANCE.reportUploadResult(resultCode);

        // Only 200 counts as success: the reply may change the policy and the file is deleted. Any
        // other code, including the task's negative codes, keeps the file for a later round.
        if (resultCode == 200) {
            // 上传成功,则增加上传延迟
            configEnv.increaseDelayTimes();

            taskResponse(task);
            if (file.exists()) {
                boolean delete = file.delete();
                RLog.d(TAG, "uploadFile: delete = " + delete);
            }
        } else {
            RLog.d(TAG,
                    "RtsLogUploadManager is upload fail path = " + file.getAbsolutePath());
        }
    }

    // loop thread
    private Runnable uploadRunnable =
            new Runnable() {
                @Override
                public void run() {
                    // A disabled upload ends the chain here without rescheduling, and clears
                    // loopRunning so that startUploadLoopTask can start it again.
                    if (!configEnv.isUploadEnabled()) {
                        loopRunning = false;
                        return;
                    }

                    // Order matters: the current file is moved first so its records go out this
                    // round, and stale files are deleted before the directory is listed again for
                    // upload, so deleted files are not sent.
                    if (!isLoading) {
                        isLoading = true;
                        FileUtils.checkFileDir(RtsConfigEnv.getLogFileDirPath(configEnv.getContext()));
                        FileUtils.checkFileDir(RtsConfigEnv.getLogTmpFilePath(configEnv.getContext()));
                        // 停止当前日志文件的写入
                        moveFileToOther();
                        // clean expired files, then upload history files
                        cleanInvalidFile(
                                FileUtils.getDirFiles(RtsConfigEnv.getLogTmpFilePath(configEnv.getContext())));
                        uploadAllFile(
                                FileUtils.getDirFiles(RtsConfigEnv.getLogTmpFilePath(configEnv.getContext())));
                    }

                    // Reschedules itself on the same executor after the configured interval,
                    // whether or not this round did any work.
                    DelayPostWorkUtil.executeDelayed(
                            ThreadExecutorManager.obtain("RTS_LOG_UPLOAD"),
                            this,
                            configEnv.getLoopInterval());
                }
            };

    /**
     * 获取当前 RtsConfig
     *
     * @return current config
     */
    public RtsConfigEnv getRtsConfig() {
        return configEnv;
    }

    /**
     * 处理服务返回的结果 子线程 task请求成功后的json字符串: "{ "nextTime": 120, "level":3, "logSwitch":1 } " nextTime:下次上传 log
     * 的间隔时间 level:log 输出等级 logSwitch:开关,1--开, 0--关
     *
     * @param task finished upload task
     */
    private void taskResponse(RtsLogUploadTask task) {
        // A null or empty response leaves the policy unchanged.
        if (!TextUtils.isEmpty(task.getUploadResponse())) {
            try {
                JSONObject responseJson = new JSONObject(task.getUploadResponse());
                // optInt yields 0 for a missing key, so a reply without logSwitch turns uploading
                // off and the next loop round stops the chain.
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
                // Applied after any parseable reply, whatever the switch value.
                configEnv.setEnableHttps(NetUtils.isHttpsEnable());
            } catch (JSONException e) {
                RLog.e(TAG, "onTaskEnd", e);
            }
        }
    }

    /**
     * 删除过期的数据，避免长时间未上传 log 导致文件夹堆积大量文件
     *
     * @param files files to check
     */
    private void cleanInvalidFile(File[] files) {
        if (null != files && files.length > 0) {
            for (File file : files) {
                // If lastModified throws, time stays at now, so the age is about zero and the file
                // is kept.
                long time = System.currentTimeMillis();
                try {
                    time = file.lastModified();
                } catch (Exception e) {
                }
                // Files older than this fixed age in milliseconds are deleted; a failed delete is
                // only logged or ignored.
                if (System.currentTimeMillis() - time > 10080000L) {
                    try {
                        boolean delete = file.delete();
                        RLog.d(TAG, "cleanInvalidFile: delete = " + delete);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * Clears only the init flag; configEnv and any scheduled loop stay as they are, so init can
     * run again without its repeat-call log.
     */
    public void reset() {
        isInit = false;
    }
}
