/*
 * Appends init-phase log records as comma-separated lines to a file named init_crash_log in the
 * app's cache directory, and lets callers look up, test and delete that file. init picks the path
 * and writes it into a shared_data file under the files directory. When the in-memory path is
 * still empty, the getters read it back from that file, deriving the shared_data location from
 * NativeClient's application context if init never set it. writeToInitLog has no such fallback and
 * writes to whatever path init set. Every public method synchronizes on the single instance
 * returned by getInstance.
 */
package io.rong.rtlog.upload;

import android.content.Context;
import android.util.Log;

import io.rong.common.FileUtils;
import io.rong.common.rlog.RLog;
import io.rong.common.utils.SessionUtils;
import io.rong.imlib.NativeClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class InitLogManager {
    private static final String TAG = InitLogManager.class.getSimpleName();

    private final String COMMA = ",";
    private final String INIT_CRASH_LOG_SUFFIX = "init_crash_log";
    /**
     * Holds the log path across processes, so the getters can recover it when init has not run in
     * this instance. It lies in the app's own files directory, set by init or, where init has not
     * run, taken from the process's application context.
     */
    private static String SHARED_FILE = "";
    /**
     * Empty until init runs or a getter loads it from the shared file.
     */
    private String mInitLogFileName = "";


    InitLogManager() {
    }

    public static InitLogManager getInstance() {
        return InitLogManager.SingletonHolder.instance;
    }

    /**
     * The instance is created when this holder class is first loaded, which is on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final InitLogManager instance = new InitLogManager();
    }

    public synchronized void init(Context context) {
        // SHARED_FILE must be set before setFilePath below, which writes to it.
        SHARED_FILE = context.getFilesDir().getAbsolutePath() + "/shared_data";
        mInitLogFileName = getUploadFileCacheDir(context) + "/" + INIT_CRASH_LOG_SUFFIX;
        setFilePath(mInitLogFileName);
    }

    /**
     * 将初始化阶段的日志追加写入 init crash log 文件。
     *
     * @param level： 日志级别
     * @param type：  im 和 rtc
     * @param tag： 类名
     * @param metaJson： 类的相关信息 json 字符串
     * @param stampTime：写入文件的时间戳
     */
    public synchronized void writeToInitLog(int level, int type, String tag, String metaJson, long stampTime) {
        // 1. 通过type 转换得到 IM or RTC
        String typeStr = "";
        // Any type other than 0 or 1 writes nothing and returns.
        switch (type) {
            case 0:
                typeStr = "IM";
                break;
            case 1:
                typeStr = "RTC";
                break;
            default:
                Log.d(TAG, "writeToInitLog fail. Error type.");
                return;
        }
        // 2. String 字符串处理
        metaJson = escape(metaJson); //字符串处理
        // 3. level 减 1 后限制在 -2 到 4 之间
        level--;
        // Example: level 1 becomes 0, level 7 becomes 6 and then 4, and level -5 becomes -6 and
        // then -2.
        if (level > 4) {
            level = 4;
        } else if (level < -2) {
            level = -2;
        }
        // 4. 拼接成最终写入到文件的字符串
        String log = new StringBuilder()
                .append(SessionUtils.getSessionId()).append(COMMA)
                .append(stampTime).append(COMMA)
                .append(typeStr).append(COMMA)
                .append(level).append(COMMA)
                .append(tag).append(COMMA)
                .append(metaJson)
                .toString().trim() + "\r\n";

        // 5. 写入文件
        File logFile = new File(mInitLogFileName);
        FileOutputStream logFileInput = null;
        try {
            // Append mode adds each record after the previous ones. A record looks like
            // sessionId,123,IM,0,Tag,"{...}" followed by CRLF, with leading and trailing spaces
            // trimmed before the CRLF is added.
            logFileInput = new FileOutputStream(logFile, true); // 可追加模式
            logFileInput.write(log.getBytes());
            logFileInput.flush();
        } catch (SecurityException | IOException e) {
            // Write failures are only logged, so the caller never learns that a record was lost.
            RLog.d(TAG, "Write init Crash log error");
        } finally {
            try {
                if (logFileInput != null) {
                    logFileInput.close();
                }
            } catch (IOException e) {
                RLog.i(TAG, "Write init Crash log ignored");
            }

        }
    }

    private String escape(final String param) {
        // A null value is returned unchanged and, once appended to the record, appears as the text
        // null.
        if (param == null) return null;
        // convert (") to (")("), e.g: A"B to A""B
        final StringBuilder result = new StringBuilder(param.replace("\"", "\"\""));

        // wrap by ", e.g: A""B to "A""B"
        result.insert(0, '\"');
        result.append('\"');

        return result.toString();
    }

    /**
     * 给定文件路径是否是 init crash log 路径
     */
    public synchronized boolean isInitLogFile(String logPath) {
        if (mInitLogFileName.isEmpty())
            mInitLogFileName = getFilePath();
        // This is an exact string comparison, so an equivalent path written differently does not
        // match.
        return mInitLogFileName.equals(logPath);
    }

    /**
     * 获取 init crash log 文件路径
     */
    public synchronized String getInitLogFileName() {
        if (mInitLogFileName.isEmpty())
            mInitLogFileName = getFilePath();
        File file = new File(mInitLogFileName);
        if (!file.exists()) {
            RLog.d(TAG, "Init crash log file not exist. ");
            // An empty string signals that no log file exists yet.
            return "";
        }
        return mInitLogFileName;
    }

    /**
     * 删除 init crash log 文件
     */
    public synchronized boolean deleteInitLog() {
        if (mInitLogFileName.isEmpty())
            mInitLogFileName = getFilePath();
        File file = new File(mInitLogFileName);
        if (!file.exists()) {
            RLog.d(TAG, "Init crash log file not exist. ");
            return false;
        }
        // Returns false both when the file is missing and when the delete fails.
        boolean isDelete = file.delete();
        if (!isDelete) {
            RLog.d(TAG, "Error occur while delete init crash log file. ");
        }
        return isDelete;
    }

    private String getUploadFileCacheDir(Context context) {
        // Prefers the external cache directory, then the internal one, and returns null when
        // neither is available or the context is null.
        if (context != null) {
            File cacheDir = FileUtils.getExternalCacheDir(context);
            if (cacheDir != null) {
                return cacheDir.getAbsolutePath();
            }
            cacheDir = context.getCacheDir();
            if (cacheDir != null) {
                return cacheDir.getAbsolutePath();
            }
            return null;
        }
        RLog.d(TAG, "getUploadFileCacheDir - context is null, may not init.");
        return null;
    }

    private void setFilePath(String filePath) {
        // FileWriter truncates the file, so it only ever holds the latest path.
        try (FileWriter fileWriter = new FileWriter(SHARED_FILE)) {
            fileWriter.write(filePath);
        } catch (IOException e) {
            Log.d(TAG, "write to file fail.");
        }
    }

    private String getFilePath() {
        Context context = NativeClient.getApplicationContext();
        if (SHARED_FILE.isEmpty() && context != null) {
            SHARED_FILE = context.getFilesDir().getAbsolutePath() + "/shared_data";
        }
        // Returns the first line, or an empty string when the file cannot be read, for example
        // when SHARED_FILE is still empty because no context was available.
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(SHARED_FILE))) {
            return bufferedReader.readLine();
        } catch (IOException e) {
            return "";
        }
    }
}
