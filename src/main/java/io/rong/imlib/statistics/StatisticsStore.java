/*
 * Persists a queue of event strings in one SharedPreferences entry by joining them with a
 * delimiter. It also records, for each app key, when the device event was last allowed. Every
 * non-private method is synchronized, and each change reads the whole list, edits it and writes it
 * back with commit, so calls on one instance do not lose each other's updates.
 */
package io.rong.imlib.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The events waiting to be posted, oldest first, kept in SharedPreferences. */
class StatisticsStore {
    private static final String PREFERENCES = "RongStatistics";
    private static final String KEY_CONNECTIONS = "connections";
    private static final String KEY_LAST_UPLOAD = "lastUpload";
    /** Absent from URL-encoded event text. */
    private static final String DELIMITER = ":::";
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private final SharedPreferences preferences;

    StatisticsStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    synchronized boolean isEmptyConnections() {
        return getConnections().length == 0;
    }

    synchronized String[] getConnections() {
        String joined = preferences.getString(KEY_CONNECTIONS, "");
        // An empty stored value gives a zero-length array rather than [""]. For example, "a:::b"
        // splits into ["a","b"].
        return TextUtils.isEmpty(joined) ? new String[0] : joined.split(DELIMITER);
    }

    synchronized void addConnection(String data) {
        // Null and empty events are not stored.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        List<String> connections = new ArrayList<>(Arrays.asList(getConnections()));
        connections.add(data);
        save(connections);
    }

    synchronized void removeConnection(String data) {
        List<String> connections = new ArrayList<>(Arrays.asList(getConnections()));
        // remove takes out only the first equal entry, so of two identical events one remains.
        // Nothing is written when no entry matches.
        if (connections.remove(data)) {
            save(connections);
        }
    }

    /** True at most once a day for each app key: the device info event is sent daily. */
    synchronized boolean uploadIfNeed(String appKey) {
        long now = System.currentTimeMillis();
        // A key never stored reads as 0, so the first call passes. A stored time 23 hours ago
        // fails the check. If the clock has moved back, the difference is negative and the check
        // fails until a day has passed after the stored time.
        if (now - preferences.getLong(KEY_LAST_UPLOAD + appKey, 0) < DAY_MS) {
            return false;
        }
        // The time is stored before returning true, so a second call within the day returns false
        // whether or not the caller then sends the event.
        preferences.edit().putLong(KEY_LAST_UPLOAD + appKey, now).commit();
        return true;
    }

    private void save(List<String> connections) {
        preferences.edit().putString(KEY_CONNECTIONS, TextUtils.join(DELIMITER, connections)).commit();
    }
}
