/*
 * Stores one log policy string per app key, each in its own SharedPreferences file named by a
 * shared prefix plus the key.
 */
package io.rong.rtslog;

import android.content.Context;

/** The last log policy of each app key, kept in SharedPreferences. */
class RtsLocalConfigCache {

    String readConfigCache(Context context, String appKey) {
        // Null when nothing was saved for this key.
        return context.getSharedPreferences(RtsLogConst.SP_RTS_LOG_FILE_NAME_PREFIX + appKey, Context.MODE_PRIVATE)
                .getString(RtsLogConst.SP_KEY_RTSLOG_UPLOAD_CONFIG, null);
    }

    void pushSharedPreferences(Context context, String appKey, String json) {
        // apply writes to disk in the background, but a read in the same process sees the new
        // value at once.
        context.getSharedPreferences(RtsLogConst.SP_RTS_LOG_FILE_NAME_PREFIX + appKey, Context.MODE_PRIVATE)
                .edit().putString(RtsLogConst.SP_KEY_RTSLOG_UPLOAD_CONFIG, json).apply();
    }
}
