// Stand-in for the Xiaomi push SDK (outside code): only the member that MiPush calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import io.rong.push.VendorIds;

/**
 * Xiaomi registration. The real SDK hands the id to the app's own receiver, which is not in this
 * project; the stand-in keeps the id it computes where that receiver would read it.
 */
public class MiPushClient {
    private MiPushClient() {}

    public static void registerPush(Context context, String appId, String appKey) {
        context.getSharedPreferences("mipush", Context.MODE_PRIVATE).edit()
                .putString("regId", VendorIds.token(context, "xiaomi", appId, appKey)).commit();
    }
}
