/*
 * Writes the results of message-UID log queries as CSV-like cache files and wraps one such file
 * path as an upload task. Both writeCSVFile variants pass an anonymous FileWriter to onWriteFile.
 * onWriteFile creates the parent directory, opens the file, lets the writer fill it, and returns
 * the absolute path, or null on failure. createNoDataFile repeats that sequence inline for a
 * single no-data line. A task built with a path returns it from getLogFiles, so the inherited
 * execute uploads that one file, or returns false when the path is null.
 */
package io.rong.rtlog.upload;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.imlib.NativeObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class MsgUidUploadLogTask extends PassiveUploadLogTask {

    private static final String TAG = MsgUidUploadLogTask.class.getSimpleName();

    /**
     * Path of the single cache file to upload; it may be null, in which case getLogFiles yields an
     * empty list.
     */
    private final String logFile;

    public MsgUidUploadLogTask(String version,
                               String deviceId,
                               String appKey,
                               String uploadUrl,
                               String userId,
                               String logId,
                               String logFile,
                               boolean isCloudControl) {
        super(version,
                deviceId,
                appKey,
                uploadUrl,
                userId,
                logId);
        this.logFile = logFile;
        // Sets the inherited cloud-control flag that getUploadUrl checks before appending
        // source=cloud.
        this.isCloudControl = isCloudControl;
    }

    @Override
    protected ArrayList<String> getLogFiles() {
        ArrayList<String> results = new ArrayList<>();
        // A null path gives an empty list, and execute then returns false without uploading
        // anything.
        if (logFile != null){
            results.add(logFile);
        }
        return results;
    }

    @Override
    protected String getLogFile() {
        return logFile;
    }

    @Override
    protected void onUploadResponse(String content) {
    }

    /**
     * Resolves fileName under logCacheDir, creates missing parent directories, and lets the
     * callback write the body. Returns the absolute path only when writing and flushing succeed; a
     * failed mkdirs or any IOException yields null, and the stream is closed either way.
     */
    private static String onWriteFile(String logCacheDir, String fileName, FileWriter fileWriter) {
        File logFile = new File(logCacheDir, fileName);
        if (!logFile.getParentFile().exists()) {
            boolean mkLogDirResult = logFile.getParentFile().mkdirs();
            if (!mkLogDirResult) {
                RLog.d(TAG, "getLogFile mkdirs return false");
                return null;
            }
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(logFile);
            fileWriter.onWrite(fileOutputStream);
            fileOutputStream.flush();
            return logFile.getAbsolutePath();
        } catch (IOException e) {
            RLog.e(TAG, e.toString());
        } finally {
            if (fileOutputStream != null) {
                // A close failure is swallowed, so a path already returned from the try block is
                // still returned.
                try {
                    fileOutputStream.close();
                } catch (IOException ignore) {

                }
            }
        }
        return null;
    }

    /**
     * Writes one row per requested UID, in msgUids order, pairing each UID with the first message
     * in msgArr whose UId equals it. The file name embeds the current millisecond time, as in
     * msg_content_<millis>_log_cache. lastedTime is written only in the no-data case.
     */
    public static String writeCSVFile(final String[] msgUids, final NativeObject.Message[] msgArr, final String sessionId,
                                      String logCacheDir, long lastedTime) {
        return onWriteFile(logCacheDir, "msg_content_" + System.currentTimeMillis() + "_log_cache", new FileWriter() {
            @Override
            public void onWrite(OutputStream outputStream) throws IOException {
                // With no messages the file holds a single line and no header; for example,
                // lastedTime 1000 gives no data,-21,1000.
                if (msgArr == null || msgArr.length == 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(PassiveUploadLogTask.NO_DATA_LOG_CONTENT)
                            .append(",")
                            .append(PassiveUploadLogTask.RC_LOG_QUERY_ERROR_QUERY_CONTENT_EMPTY)
                            .append(",")
                            .append(lastedTime);
                    outputStream.write(stringBuilder.toString().getBytes());
                    return;
                }
                outputStream.write("sessionId,time,type,level,tag,content\r\n".getBytes());
                // pid and tid are captured once, so every row carries the same ptid value,
                // pid-tid.
                int pid = android.os.Process.myPid();
                long tid = Thread.currentThread().getId();
                // byte[] fields are serialized as UTF-8 text instead of Gson's default array of
                // numbers, so message bodies stay readable in the log.
                Gson gson = new GsonBuilder()
                        .registerTypeHierarchyAdapter(byte[].class, new JsonSerializer<byte[]>() {
                            @Override
                            public JsonElement serialize(byte[] bytes, Type type, JsonSerializationContext jsonSerializationContext) {
                                return new JsonPrimitive(new String(bytes, StandardCharsets.UTF_8));
                            }
                        })
                        .create();
                // Each UID is looked up by a linear scan, so the cost is msgUids.length times
                // msgArr.length comparisons.
                for (int i = 0; i < msgUids.length; i++) {
                    NativeObject.Message msg = null;
                    for (NativeObject.Message message : msgArr) {
                        // msgUids[i] is the receiver, so a message whose UId is null never matches
                        // rather than throwing.
                        if (msgUids[i].equals(message.getUId())) {
                            msg = message;
                            break;
                        }
                    }
                    StringBuilder content = new StringBuilder();
                    content.append(sessionId)
                            .append(",")
                            .append(System.currentTimeMillis())
                            .append(",")
                            .append("IM")
                            .append(",")
                            .append(-1)
                            .append(",")
                            .append(FwLog.LogTag.L_QUERY_MSG_S.getTag())
                            .append(",")
                            .append("\"{\"ptid\":\"")
                            .append(pid)
                            .append("-")
                            .append(tid)
                            .append("\",");
                    // An unmatched UID still produces a row, recording the UID with the marker
                    // content not matched.
                    if (msg == null) {
                        content.append("\"UId\":\"")
                                .append(msgUids[i])
                                .append("\",\"content\":\"not matched\"");
                    } else {
                        String json = gson.toJson(msg);
                        // The outer braces are stripped so the message fields join the ptid field
                        // inside one object; for example, {"a":1} becomes "a":1.
                        if (json.startsWith("{")) {
                            json = json.substring(1, json.length() - 1);
                        }
                        content.append(json);
                    }
                    content.append("}\"")
                            .append("\r\n");
                    outputStream.write(content.toString().getBytes());
                }
            }
        });
    }

    /**
     * Writes one row per MsgUidInfo entry, each with a serial of position and size, plus that
     * entry's UIDs and count; three entries give the serials 1-3, 2-3 and 3-3.
     * lastedMessageTimestamp appears only in the no-data line.
     */
    public static String writeCSVFile(final List<NativeObject.MsgUidInfo> infoList, final long lastedMessageTimestamp,
            final String sessionId, String logCacheDir) {
        return onWriteFile(logCacheDir, "msg_uid_" + System.currentTimeMillis() + "_log_cache", new FileWriter() {
            @Override
            public void onWrite(OutputStream outputStream) throws IOException {
                // A null or empty list makes the file hold just no data, the UID-empty code -11
                // and the timestamp, with no header line.
                if (infoList == null || infoList.isEmpty()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(PassiveUploadLogTask.NO_DATA_LOG_CONTENT)
                            .append(",")
                            .append(PassiveUploadLogTask.RC_LOG_QUERY_ERROR_QUERY_UID_EMPTY)
                            .append(",")
                            .append(lastedMessageTimestamp);
                    outputStream.write(stringBuilder.toString().getBytes());
                    return;
                }
                outputStream.write("sessionId,time,type,level,tag,content\r\n".getBytes());
                int pid = android.os.Process.myPid();
                long tid = Thread.currentThread().getId();
                int size = infoList.size();
                for (int i = 0 ; i < size ; i ++) {
                    StringBuilder content = new StringBuilder();
                    NativeObject.MsgUidInfo info = infoList.get(i);
                    content.append(sessionId)
                            .append(",")
                            .append(System.currentTimeMillis())
                            .append(",")
                            .append("IM")
                            .append(",")
                            .append(-1)
                            .append(",")
                            .append(FwLog.LogTag.L_QUERY_MSG_UID_S.getTag())
                            .append(",")
                            .append("\"{\"ptid\":\"")
                            .append(pid)
                            .append("-")
                            .append(tid)
                            .append("\",\"serial\":\"")
                            .append(i + 1)
                            .append("-")
                            .append(size)
                            .append("\",\"uids\":\"")
                            .append(info.getMsgUid())
                            .append("\",\"count\":")
                            .append(info.getCount())
                            .append("}\"")
                            .append("\r\n");
                    outputStream.write(content.toString().getBytes());
                }
            }
        });
    }
    /**
     * Writes the single line no data,reason,timestamp without a header and returns its path, or
     * null if the directory cannot be made or writing fails; for example, reason -33 with
     * timestamp 5000 gives no data,-33,5000. Unlike onWriteFile, a missing parent path throws
     * NullPointerException via requireNonNull.
     */
    public static String createNoDataFile(String logCacheDir, int reason, long timestamp) {
        String fileName = "msg_uid_" + System.currentTimeMillis() + "_log_no_data";
        File logFile = new File(logCacheDir, fileName);
        if (!Objects.requireNonNull(logFile.getParentFile()).exists()) {
            boolean mkLogDirResult = logFile.getParentFile().mkdirs();
            if (!mkLogDirResult) {
                RLog.d(TAG, "getLogFile mkdirs return false");
                return null;
            }
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(logFile);
            String stringBuilder = PassiveUploadLogTask.NO_DATA_LOG_CONTENT +
                    "," +
                    reason +
                    "," +
                    timestamp;
            fileOutputStream.write(stringBuilder.getBytes());
            fileOutputStream.flush();
            return logFile.getAbsolutePath();
        } catch (IOException e) {
            RLog.e(TAG, e.toString());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
        return null;
    }

    /**
     * Callback that writes a file body; any IOException it throws is caught and logged by
     * onWriteFile, which then returns null.
     */
    private interface FileWriter {
        void onWrite(OutputStream outputStream) throws IOException;
    }
}
