// Stand-in for Firebase Cloud Messaging (outside code): only the members that FCMPush calls.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import io.rong.push.VendorIds;

/** Tokens of the app's sender id; without a sender id the token task fails. */
public final class FirebaseMessaging {
    private final FirebaseApp app;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    /** @throws IllegalStateException before FirebaseApp.initializeApp */
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance());
    }

    public void setAutoInitEnabled(boolean enabled) {}

    /** Completes later on the main thread. */
    public Task<String> getToken() {
        String sender = app.getSenderId();
        return sender == null || sender.isEmpty()
                ? Task.failed(new IllegalStateException("no gcm_defaultSenderId"))
                : Task.succeeded(VendorIds.token(app.getApplicationContext(), "fcm", sender));
    }
}
