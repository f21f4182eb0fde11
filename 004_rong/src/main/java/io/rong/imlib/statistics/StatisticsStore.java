package io.rong.imlib.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The events waiting for upload, oldest first, in SharedPreferences. */
class StatisticsStore {
    private static final String SP_NAME = "rc_statistics";
    private static final String CONNECTIONS = "connections";
    private static final String LAST_UPLOAD = "lastUpload";
    /** Events are URL-encoded, so they never hold this. */
    private static final String DELIMITER = "\n";
    private static final long DAY = 24 * 3600 * 1000L;

    private final SharedPreferences sp;

    StatisticsStore(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    synchronized String[] getConnections() {
        String joined = sp.getString(CONNECTIONS, "");
        return joined.isEmpty() ? new String[0] : joined.split(DELIMITER);
    }

    boolean isEmptyConnections() {
        return getConnections().length == 0;
    }

    synchronized void addConnection(String event) {
        List<String> list = new ArrayList<>(Arrays.asList(getConnections()));
        list.add(event);
        sp.edit().putString(CONNECTIONS, TextUtils.join(DELIMITER, list)).commit();
    }

    synchronized void removeConnection(String event) {
        List<String> list = new ArrayList<>(Arrays.asList(getConnections()));
        list.remove(event);
        sp.edit().putString(CONNECTIONS, TextUtils.join(DELIMITER, list)).commit();
    }

    /** True at most once a day: the init event is sent once a day. */
    synchronized boolean uploadIfNeed() {
        long now = System.currentTimeMillis();
        if (now - sp.getLong(LAST_UPLOAD, 0) < DAY) {
            return false;
        }
        sp.edit().putLong(LAST_UPLOAD, now).commit();
        return true;
    }
}
