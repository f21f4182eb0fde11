package io.rong.imlib.navigation;

import android.content.Context;

/**
 * The cached navigation reply, in the minimal form the chat room module needs until the reply is
 * fetched and cached: its chat room flags read as enabled.
 */
public class NavigationCacheHelper {
    private NavigationCacheHelper() {}

    public static boolean isJoinMChatroomEnabled(Context context) {
        return true;
    }

    public static boolean isKvStorageEnabled(Context context) {
        return true;
    }
}
