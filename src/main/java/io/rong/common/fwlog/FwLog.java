package io.rong.common.fwlog;

import android.util.Log;

import io.rong.common.utils.SessionUtils;
import io.rong.rtslog.RtsLogUploadManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * Structured log. Each record is one line {@code sessionId,time,IM|RTC,level,tag,"{json}"},
 * written to logcat.
 */
public class FwLog {

    private static final String TAG = "FwLog";
    private static final int TYPE_RTC = 1;
    private static final int LEVEL_INFO = 3;

    private FwLog() {}

    /**
     * Writes one record.
     *
     * @param level 0 (most severe) to 5
     * @param type 0 for IM, 1 for RTC
     * @param tag the record tag
     * @param keys names separated by "|", paired by position with {@code values}
     * @param values the values; a missing one is written as null
     */
    public static void write(int level, int type, String tag, String keys, Object... values) {
        LogInfo info = new LogInfo();
        if (keys != null && !keys.isEmpty()) {
            String[] names = keys.split("\\|");
            for (int i = 0; i < names.length; i++) {
                info.add(names[i], values != null && i < values.length ? values[i] : null);
            }
        }
        print(level, type, tag, info);
    }

    /** Writes one IM record with the pairs collected in {@code info}. */
    public static void writeLog(int level, String tag, LogInfo info) {
        print(level, 0, tag, info);
    }

    /** Writes one IM record at the info level. */
    public static void info(LogTag tag, LogInfo info) {
        writeLog(LEVEL_INFO, tag.getTag(), info);
    }

    /** Starts a set of pairs for {@link #writeLog} or {@link #info}. */
    public static LogInfo param(String key, Object value) {
        return new LogInfo().add(key, value);
    }

    /** The stack trace as text, or "" for null. */
    public static String stackToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }

    private static void print(int level, int type, String tag, LogInfo info) {
        String json = info == null ? "{}" : info.toString();
        String line =
                SessionUtils.getSessionId()
                        + ","
                        + System.currentTimeMillis()
                        + ","
                        + (type == TYPE_RTC ? "RTC" : "IM")
                        + ","
                        + level
                        + ","
                        + tag
                        + ",\""
                        + json
                        + "\"";
        Log.println(priority(level), TAG, line);
        RtsLogUploadManager.getInstance().writeLog(level, line);
    }

    private static int priority(int level) {
        if (level <= 1) {
            return Log.ERROR;
        } else if (level == 2) {
            return Log.WARN;
        } else if (level == 3) {
            return Log.INFO;
        } else if (level == 4) {
            return Log.DEBUG;
        }
        return Log.VERBOSE;
    }

    /** Key-value pairs of one record, kept in the order added. */
    public static class LogInfo {
        private final JSONObject json = new JSONObject();

        LogInfo() {}

        public LogInfo add(String key, Object value) {
            if (key == null) {
                return this;
            }
            try {
                if (value == null) {
                    json.put(key, JSONObject.NULL);
                } else if (value instanceof Number || value instanceof Boolean) {
                    json.put(key, value);
                } else if (value instanceof LogInfo) {
                    json.put(key, ((LogInfo) value).json);
                } else {
                    json.put(key, String.valueOf(value));
                }
            } catch (JSONException e) {
                // NaN or infinite numbers are not valid JSON numbers: keep them as text.
                try {
                    json.put(key, String.valueOf(value));
                } catch (JSONException ignored) {
                    // Not reached: a non-null key with a string value is always accepted.
                }
            }
            return this;
        }

        /** The pairs as JSON object text. */
        @Override
        public String toString() {
            return json.toString();
        }
    }

    /** Tags of the start (T) and result (R) records of a tracked call. */
    public static class DataBuriedTag {

        private DataBuriedTag() {}

        public static String appendT(String tag) {
            return "L-" + tag + "-T";
        }

        public static String appendR(String tag) {
            return "L-" + tag + "-R";
        }
    }

    /** Named record tags. */
    public enum LogTag {
        BIND_SERVICE_S,
        L_BIND_CHATROOM_4_RTC_ROOM_R,
        L_BIND_CHATROOM_4_RTC_ROOM_T,
        L_CLOUD_INFO_FETCH_R,
        L_CLOUD_INFO_FETCH_T,
        L_DETECT_CHATROOM_S,
        L_GET_CHATROOM_ALL_KV_R,
        L_GET_CHATROOM_ALL_KV_S,
        L_GET_CHATROOM_ALL_KV_T,
        L_GET_CHATROOM_KV_R,
        L_GET_CHATROOM_KV_T,
        L_INTERCEPT_MSG_S,
        L_JOIN_CHATROOM_R,
        L_JOIN_CHATROOM_T,
        L_MEDIA_AUTH_R,
        L_MEDIA_AUTH_T,
        L_MEDIA_S,
        L_MEDIA_STATISTICS_S,
        L_MEDIA_UPLOAD_R,
        L_MEDIA_UPLOAD_T,
        L_MEDIA_URL_R,
        L_MEDIA_URL_T,
        L_PUSH_CONFIG_GET_NAVI_R,
        L_PUSH_CONFIG_REGISTER_R,
        L_PUSH_CONFIG_REGISTER_T,
        L_PUSH_CONFIG_REPORT_TOKEN_T,
        L_PUSH_CONFIG_S,
        L_QUERY_MSG_S,
        L_QUERY_MSG_UID_S,
        L_QUIT_CHATROOM_R,
        L_QUIT_CHATROOM_T,
        L_RECV_MSG_S,
        L_REJOIN_CHATROOM_R,
        L_REJOIN_CHATROOM_T,
        L_REMOVE_CHATROOM_KV_R,
        L_REMOVE_CHATROOM_KV_T,
        L_SEND_MSG_S,
        L_SET_CHATROOM_KV_R,
        L_SET_CHATROOM_KV_T;

        /**
         * The tag text. A name {@code L_X_Y_T} gives "L-x_y-T"; a name without the "L_" prefix is
         * used as it is.
         */
        public String getTag() {
            String name = name();
            if (!name.startsWith("L_")) {
                return name;
            }
            int last = name.lastIndexOf('_');
            return "L-" + name.substring(2, last).toLowerCase(Locale.ROOT) + "-" + name.substring(last + 1);
        }
    }
}
