/*
 * Writes message or message-UID query results as CSV log files in a cache directory, and wraps a
 * file path as a passive upload task. Both static writeCSVFile overloads pass a FileWriter
 * callback to onWriteFile. onWriteFile creates the directory, opens the file, runs the callback,
 * then flushes and closes the stream, returning the absolute path or null on failure. The
 * constructor stores a path, and getLogFile hands it to the inherited execute for upload.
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
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

public class MsgUidUploadLogTask extends PassiveUploadLogTask {

    private static final String TAG = MsgUidUploadLogTask.class.getSimpleName();
    /**
     * Path of the prepared CSV; if it is null, the inherited execute returns false and does not
     * upload.
     */
    private final String logFile;

    public MsgUidUploadLogTask(String version,
                               String deviceId,
                               String appKey,
                               String uploadUrl,
                               String userId,
                               String logId,
                               String logFile) {
        super(version, deviceId, appKey, uploadUrl, userId, logId);
        this.logFile = logFile;
    }

    @Override
    protected String getLogFile() {
        return logFile;
    }

    /**
     * The server reply is not parsed, so nothing here reacts to its content.
     */
    @Override
    protected void onUploadResponse(String response) {
        // do nothing
    }

    /**
     * Writes one row per requested UID, in msgUids order rather than msgs order, and returns the
     * file path or null. The file name embeds the current time in milliseconds.
     */
    public static String writeCSVFile(final String[] msgUids, final NativeObject.Message[] msgs, final String sessionId, String logCacheDir) {
        String logFile = onWriteFile(
                logCacheDir,
                "msg_content_" + System.currentTimeMillis() + "_log_cache",
                new FileWriter() {
                    @Override
                    public void onWrite(OutputStream outputStream) throws IOException {
                        // With no messages the file holds only the "no data" marker and no header,
                        // and msgUids is never read.
                        if (msgs == null || msgs.length == 0) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(NO_DATA_LOG_CONTENT);
                            outputStream.write(sb.toString().getBytes());
                        } else {
                            // Every data row below fills these six columns; the last one is a
                            // double-quoted JSON-like object.
                            outputStream.write("sessionId,time,type,level,tag,content\r\n".getBytes());
                            int pid = android.os.Process.myPid();
                            long tid = Thread.currentThread().getId();
                            // Serializes byte arrays (the hierarchy adapter also covers subtypes)
                            // as UTF-8 text instead of Gson's default numeric arrays, so message
                            // content stays readable.
                            Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(byte[].class, new JsonSerializer<byte[]>() {
                                @Override
                                public JsonElement serialize(byte[] b, Type type, JsonSerializationContext jsonSerializationContext) {
                                    try {
                                        return new JsonPrimitive(new String(b, "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        // UTF-8 is a charset every Java platform must support, so
                                        // this placeholder is a guard that normally never runs.
                                        return new JsonPrimitive("Unknown Message Content");
                                    }
                                }
                            }).create();

                            // Each UID is matched by a linear scan of msgs, so the cost is UIDs
                            // times messages. If several messages share a UID, the first one wins.
                            for (int i = 0; i < msgUids.length; i++) {
                                NativeObject.Message curMsg = null;
                                for (NativeObject.Message msg : msgs) {
                                    if (msgUids[i].equals(msg.getUId())) {
                                        curMsg = msg;
                                        break;
                                    }
                                }
                                StringBuilder content = new StringBuilder();
                                // Each row records its own timestamp, the fixed type "IM", level
                                // -1 and the query tag. It then opens the quoted object with
                                // "ptid" as process-thread, e.g. pid 1234 and thread 5 give
                                // "ptid":"1234-5".
                                content.append(sessionId).append(",")
                                        .append(System.currentTimeMillis()).append(",")
                                        .append("IM").append(",")
                                        .append(-1).append(",")
                                        .append(FwLog.LogTag.L_QUERY_MSG_S.getTag()).append(",")
                                        .append("\"")
                                        .append("{\"ptid\":\"").append(pid).append("-").append(tid).append("\",");
                                // An unknown UID still produces a row, carrying the UID and "not
                                // matched" instead of message fields.
                                if (curMsg == null) {
                                    content.append("\"UId\":\"").append(msgUids[i]).append("\",");
                                    content.append("\"content\":\"not matched\"");
                                } else {
                                    String dataJson = gson.toJson(curMsg);
                                    // Strips the outer braces so the message fields join the
                                    // object already opened with ptid, e.g. {"a":1} becomes "a":1.
                                    if (dataJson.startsWith("{")) {
                                        dataJson = dataJson.substring(1, dataJson.length() - 1);
                                    }
                                    content.append(dataJson);
                                }
                                // Closes both the object and the quoted CSV field, then ends the
                                // row with CRLF as the header does.
                                content.append("}\"")
                                        .append("\r\n");
                                // getBytes() with no argument encodes with the platform default
                                // charset.
                                outputStream.write(content.toString().getBytes());
                            }
                        }

                    }
                }
        );
        return logFile;
    }

    /**
     * Writes one row per MsgUidInfo entry, numbering each row against the list size and recording
     * its UIDs and count.
     */
    public static String writeCSVFile(final List<NativeObject.MsgUidInfo> msgUids, final String sessionId, String logCacheDir) {
        String logFile = onWriteFile(
                logCacheDir,
                "msg_uid_" + System.currentTimeMillis() + "_log_cache",
                new FileWriter() {
                    @Override
                    public void onWrite(OutputStream outputStream) throws IOException {
                        // As in the other overload, empty input writes only the "no data" marker.
                        if (msgUids == null || msgUids.isEmpty()) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(NO_DATA_LOG_CONTENT);
                            outputStream.write(sb.toString().getBytes());
                        } else {
                            outputStream.write("sessionId,time,type,level,tag,content\r\n".getBytes());
                            int pid = android.os.Process.myPid();
                            long tid = Thread.currentThread().getId();
                            int size = msgUids.size();
                            for (int i = 0; i < size; i++) {
                                StringBuilder content = new StringBuilder();
                                NativeObject.MsgUidInfo msgUid = msgUids.get(i);
                                content.append(sessionId).append(",")
                                        .append(System.currentTimeMillis()).append(",")
                                        .append("IM").append(",")
                                        .append(-1).append(",")
                                        .append(FwLog.LogTag.L_QUERY_MSG_UID_S.getTag()).append(",")
                                        .append("\"")
                                        .append("{\"ptid\":\"").append(pid).append("-").append(tid).append("\",");
                                // The serial is position-of-total, e.g. the second of three
                                // entries gives "serial":"2-3".
                                content.append("\"serial\":\"").append(i + 1).append("-").append(size).append("\",");
                                content.append("\"uids\":\"").append(msgUid.getMsgUid()).append("\",");
                                // The count is written unquoted as a JSON number, and this line
                                // also closes the object and the quoted field.
                                content.append("\"count\":").append(msgUid.getCount()).append("}\"").append("\r\n");
                                outputStream.write(content.toString().getBytes());
                            }
                        }
                    }
                }
        );
        return logFile;
    }

    /**
     * FileOutputStream truncates any existing file of the same name. The method returns null if
     * the directory cannot be created or the write throws.
     */
    private static String onWriteFile(String logCacheDir, String logFileName, FileWriter fileWriter) {
        File logFile = new File(logCacheDir, logFileName);
        // mkdirs runs only when the directory is absent; a false result means nothing was created,
        // so no file is attempted.
        if (!logFile.getParentFile().exists()) {
            boolean mkLogDirResult = logFile.getParentFile().mkdirs();
            if (!mkLogDirResult) {
                RLog.d(TAG, "getLogFile mkdirs return false");
                return null;
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(logFile);
            fileWriter.onWrite(fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    // Close failures are ignored, so the path is still returned after a failed
                    // close.
                    fos.close();
                } catch (IOException ignore) {

                }
            }
        }
        return logFile.getAbsolutePath();
    }

    /**
     * The callback supplies only the content; onWriteFile owns opening, flushing and closing the
     * stream.
     */
    private interface FileWriter {
        void onWrite(OutputStream outputStream) throws IOException;
    }
}
