package io.rong.imlib.navigation;

import android.content.Context;

/**
 * The navigation client, in the minimal form the chat room module needs until the navigation
 * reply is fetched and cached: the flags of that reply read as enabled.
 */
public class NavigationClient {
    private static final NavigationClient INSTANCE = new NavigationClient();

    public static NavigationClient getInstance() {
        return INSTANCE;
    }

    public boolean isChatroomHistoryEnabled(Context context) {
        return true;
    }
}
