// Stand-in for Firebase (outside code): only the members that FCMPush calls.
package com.google.firebase;

import android.content.Context;

import io.rong.push.VendorIds;

/** The app's Firebase ids, from its string resources google_app_id and gcm_defaultSenderId. */
public final class FirebaseOptions {
    final String applicationId;
    final String senderId;

    private FirebaseOptions(String applicationId, String senderId) {
        this.applicationId = applicationId;
        this.senderId = senderId;
    }

    /** Null when the app has no google_app_id resource. */
    public static FirebaseOptions fromResource(Context context) {
        String appId = VendorIds.resource(context, "google_app_id");
        return appId == null ? null : new FirebaseOptions(appId, VendorIds.resource(context, "gcm_defaultSenderId"));
    }
}
