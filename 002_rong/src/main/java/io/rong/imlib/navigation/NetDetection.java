package io.rong.imlib.navigation;

import android.content.Context;

/**
 * Navigation detection, in the minimal form the chat room module needs until the navigation
 * client is built: with no navigation address known, every detection ends in onError.
 */
public class NetDetection {
    public abstract static class DetectionCallback {
        public abstract void onSuccess(String url, String ip, String networkType);

        public abstract void onError();
    }

    public static void detectNavi(Context context, boolean checkConnStatus, DetectionCallback callback) {
        if (callback != null) {
            callback.onError();
        }
    }
}
