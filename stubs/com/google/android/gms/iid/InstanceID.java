// Stand-in for Google Play services instance ids (outside code): only the members that GCMPush calls.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;

import io.rong.push.VendorIds;

/** GCM tokens of a sender id; a blocking call, refused on the main thread. */
public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String senderId, String scope, Bundle extras) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        return VendorIds.token(context, "gcm", senderId, scope);
    }
}
