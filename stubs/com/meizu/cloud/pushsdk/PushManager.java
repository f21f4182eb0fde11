// Stand-in for the Meizu push SDK (outside code): only the members that MeizuPush calls.
package com.meizu.cloud.pushsdk;

import android.content.Context;

import io.rong.push.VendorIds;

/** Meizu registration: the id it computes is kept, and read back by getPushId on the next start. */
public class PushManager {
    private static final String SP_NAME = "mzpush";

    private PushManager() {}

    /** The id of an earlier registration, or null. */
    public static String getPushId(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("pushId", null);
    }

    public static void register(Context context, String appId, String appKey) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString("pushId", VendorIds.token(context, "meizu", appId, appKey)).commit();
    }
}
