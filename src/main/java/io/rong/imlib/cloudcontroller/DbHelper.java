package io.rong.imlib.cloudcontroller;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.rong.common.rlog.RLog;
import io.rong.imlib.NativeObject;
import io.rong.message.QueryContentMessage;
import io.rong.message.QueryUidMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads message rows from one local database for the cloud controller. A single instance holds at
 * most one open database at a time.
 */
final class DbHelper {

    private static final String TAG = "CloudDbHelper";

    @Nullable
    private SQLiteDatabase mDb;

    DbHelper() {

    }

    /**
     * On a null path or a failed open, mDb stays null. Every later query then returns without
     * calling the listener.
     */
    void open(@Nullable String dbPath) {

        if (dbPath == null) {
            RLog.d(TAG, "open error: dbPath is null");
            return;
        }

        try {
            // Opened read-only, so nothing here can change the stored messages.
            mDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            e.printStackTrace();
            RLog.d(TAG, "open error: " + e.getMessage());
        } finally {
            if (mDb == null) {
                RLog.d(TAG, "open error: mDb is null" + ", dbPath is " + dbPath);
            }
        }
    }

    /**
     * Does nothing when open failed or destroy already ran, so it can follow open unconditionally.
     */
    void destroy() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
    }

    /**
     * A null database or null request is only logged, and the listener is not called.
     */
    void queryMessage(@Nullable QueryContentMessage queryContentMessage, DbQueryListener listener) {

        if (mDb == null) {
            RLog.d(TAG, "queryMessage error: mDb is null");
            return;
        }

        if (queryContentMessage == null) {
            RLog.d(TAG, "queryMessage error: queryContentMessage is null");
            return;
        }

        doQueryMessageList(queryContentMessage, listener);
    }

    void queryMessageUidList(QueryUidMessage queryUidMessage, DbQueryListener listener) {
        doQueryMessageUidList(queryUidMessage, listener);
    }

    /**
     * The listener is not called when no uid could be parsed or the cursor is null. If reading
     * fails partway, the rows collected so far are still reported.
     */
    private void doQueryMessageList(@NonNull QueryContentMessage queryContentMessage, DbQueryListener listener) {
        if (mDb == null) {
            return;
        }

        String[] uidArray = getUidArray(queryContentMessage);
        if (uidArray == null) {
            return;
        }

        String sql = getQueryMessageSql(uidArray);
        RLog.d(TAG, "doQueryMessage sql: " + sql);


        List<NativeObject.Message> messageList = new ArrayList<>();
        try (Cursor cursor = mDb.rawQuery(sql, null)) {
            if (cursor == null) {
                RLog.d(TAG, "doQueryMessage error: cursor is null");
                return;
            }

            while (cursor.moveToNext()) {
                NativeObject.Message message = getNativeMessageByCursor(cursor);
                if (message != null) {
                    messageList.add(message);
                }

                RLog.d(TAG, "doQueryMessage message: " + message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            RLog.d(TAG, "doQueryMessage error: " + e.getMessage());
        }

        if (listener != null) {
            listener.onQueryMessageContent(queryContentMessage, uidArray, messageList.toArray(new NativeObject.Message[0]));
        }
    }

    /**
     * Full-width semicolons count as separators, so "a；b;c" gives ["a", "b", "c"]. String.split
     * drops trailing empty items ("a;b;" gives ["a", "b"]) but keeps leading ones (";a" gives ["",
     * "a"]). Surrounding spaces are kept.
     */
    @Nullable
    private String[] getUidArray(@NonNull QueryContentMessage queryContentMessage) {
        if (queryContentMessage == null) {
            return null;
        }
        String uidString = queryContentMessage.getMsgUids();
        if (TextUtils.isEmpty(uidString)) {
            return null;
        }

        uidString = uidString.replace("；", ";");
        String[] uidArray = uidString.split(";");

        return uidArray;
    }

    /**
     * Doubles single quotes so the value can be embedded in a quoted SQL literal.
     */
    @Nullable
    private static String escapeSql(@Nullable String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The column order here fixes the cursor indices read in getNativeMessageByCursor. Reordering
     * or inserting columns means updating those indices too.
     */
    @NonNull
    private String getQueryMessageSql(@NonNull String[] uidArray) {


        String sql = "SELECT id,content,message_direction,read_status,receive_time,send_time,clazz_name," +
                "send_status,sender_id,extra_content,extra_column5,extra_column4,delete_time," +
                "mute,ext_support,ext_msg,has_more,target_id,category_id,channel_id,has_changed" +
                " FROM RCT_MESSAGE WHERE extra_column5 IN ";


        // Only the separators between values carry quotes. The outer quotes are added below, so
        // uids a and b become ('a','b').
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < uidArray.length; i++) {
            String uid = uidArray[i];

            builder.append(escapeSql(uid));
            if (i != uidArray.length - 1) {
                builder.append("','");
            }
        }


        sql = sql + "(" + "'" + builder + "'" + ")";

        return sql;
    }

    /**
     * The message is created before any column is read. If a column fails (for example a null
     * content string), the partly filled message is returned, not null.
     */
    @Nullable
    private NativeObject.Message getNativeMessageByCursor(@NonNull Cursor cursor) {

        NativeObject.Message message = null;
        try {
            message = new NativeObject.Message();

            message.setMessageId(cursor.getLong(0));

            // The content column is stored as text and handed on as its UTF-8 bytes.
            message.setContent(cursor.getString(1).getBytes(StandardCharsets.UTF_8));

            // The flag columns are true only for the value 1; any other value maps to false.
            message.setMessageDirection(cursor.getInt(2) == 1);

            message.setReadStatus(cursor.getInt(3));

            message.setReceivedTime(cursor.getLong(4));

            message.setSentTime(cursor.getLong(5));

            message.setObjectName(cursor.getString(6));

            message.setSentStatus(cursor.getInt(7));

            message.setSenderUserId(cursor.getString(8));

            message.setExtra(cursor.getString(9));

            // Column 10 is extra_column5, the same column the IN filter matches against.
            message.setUId(cursor.getString(10));

            message.setReadReceiptInfo(cursor.getString(11));


            message.setDisableNotification(cursor.getInt(13) == 1);
            message.setExtSupport(cursor.getInt(14) == 1);
            message.setExtMsg(cursor.getString(15));
            message.setHasMoreMsg(cursor.getInt(16) == 1);


            message.setTargetId(cursor.getString(17));
            // Column 18 is category_id, the same column getQueryUidSql filters by conversation
            // type.
            message.setConversationType(cursor.getInt(18));
            message.setChannelId(cursor.getString(19));


            message.setHasChanged(cursor.getInt(20) == 1);

        } catch (Exception e) {
            e.printStackTrace();
            RLog.d(TAG, "getNativeMessageByCursor error: " + e.getMessage());
        }

        return message;
    }

    /**
     * When the database is open and a cursor is returned, the listener always receives a list with
     * exactly one entry, even if no rows matched.
     */
    private void doQueryMessageUidList(@NonNull QueryUidMessage queryUidMessage, DbQueryListener listener) {
        if (mDb == null) {
            return;
        }

        String sql = getQueryUidSql(queryUidMessage);
        RLog.d(TAG, "doQueryMessageUidList sql: " + sql);

        List<String> uidList = new ArrayList<>();
        // Stays -1 when no row is read. Rows come in ascending send_time, so otherwise it ends as
        // the send_time of the last row, which is the latest of at most 40.
        long timestamp = -1;
        try (Cursor cursor = mDb.rawQuery(sql, null)) {
            if (cursor == null) {
                RLog.d(TAG, "doQueryMessageUidList error: cursor is null");
                return;
            }

            while (cursor.moveToNext()) {
                timestamp = cursor.getLong(0);

                String uid = cursor.getString(1);
                // Rows with an empty uid still move the timestamp forward, but they are left out
                // of the list and the count.
                if (!TextUtils.isEmpty(uid)) {
                    uidList.add(uid);
                }

                RLog.d(TAG, "doQueryMessageUidList uid: " + uid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            RLog.d(TAG, "doQueryMessageUidList error: " + e.getMessage());
        }


        NativeObject.MsgUidInfo msgUidInfo = getNativeMsgUidInfo(uidList, timestamp);
        RLog.d(TAG, "doQueryMessageUidList MsgUidInfo " + msgUidInfo);

        List<NativeObject.MsgUidInfo> msgUidList = new ArrayList<>();
        msgUidList.add(msgUidInfo);

        if (listener != null) {
            listener.onQueryMessageUid(queryUidMessage, msgUidList);
        }
    }

    /**
     * The window is half-open: start 100 and end 200 match send_time 101 through 200.
     * Locale.ENGLISH keeps the %d output in ASCII digits.
     */
    @NonNull
    private String getQueryUidSql(@NonNull QueryUidMessage queryUidMessage) {
        String sql = String.format(Locale.ENGLISH,
                "SELECT send_time,extra_column5 FROM RCT_MESSAGE WHERE target_id='%s' AND category_id=%d AND channel_id='%s' AND send_time>%d AND send_time<=%d ORDER BY send_time LIMIT %d",
                escapeSql(queryUidMessage.getTargetId()), queryUidMessage.getConversationType(), escapeSql(queryUidMessage.getChannelId()), queryUidMessage.getStartTime(), queryUidMessage.getEndTime(), 40);

        RLog.d(TAG, "getQueryUidSql sql: " + sql);
        return sql;
    }

    /**
     * Every uid is followed by a comma, so ["a", "b"] becomes "a,b," and an empty list gives "".
     * The count is the list size.
     */
    @NonNull
    private NativeObject.MsgUidInfo getNativeMsgUidInfo(@NonNull List<String> uidList, long timestamp) {
        NativeObject.MsgUidInfo msgUidInfo = new NativeObject.MsgUidInfo();
        msgUidInfo.setCount(uidList.size());
        msgUidInfo.setTimestamp(timestamp);

        StringBuilder builder = new StringBuilder();
        for (String uid : uidList) {
            builder.append(uid).append(",");
        }
        msgUidInfo.setMsgUid(builder.toString());

        return msgUidInfo;
    }

    @NonNull
    private String testGetQueryUidSql() {

        long timestamp = System.currentTimeMillis();
        String targetId = "test_target";
        int conversationType = 1;
        String channelId = "";
        long startTime = 0;
        long endTime = timestamp;
        int count = 40;
        String sql = String.format(Locale.ENGLISH,
                "SELECT send_time,extra_column5 FROM RCT_MESSAGE WHERE target_id='%s' AND category_id=%d AND channel_id='%s' AND send_time>%d AND send_time<=%d ORDER BY send_time LIMIT %d",
                targetId, conversationType, channelId, startTime, endTime, count);

        RLog.d(TAG, "testGetQueryUidSql sql: " + sql);
        return sql;
    }

    @NonNull
    private String[] testGetUidArray() {
        List<String> uidList = new ArrayList<>();
        uidList.add("CALH-1FF4-8246-97V3");
        uidList.add("CALH-1J7S-O2E6-97V3");
        uidList.add("CALH-1OAM-G2K6-97V3");
        RLog.d(TAG, "testGetUidArray : " + uidList);
        return uidList.toArray(new String[0]);
    }
}
