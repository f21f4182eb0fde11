// Stand-in for Firebase (outside code): only the members that FCMPush and FirebaseMessaging call.
package com.google.firebase;

import android.content.Context;

/** The initialized Firebase app of this process. */
public final class FirebaseApp {
    private static FirebaseApp instance;
    final Context context;
    final FirebaseOptions options;

    private FirebaseApp(Context context, FirebaseOptions options) {
        this.context = context;
        this.options = options;
    }

    /** Null, as in the real library, when the app has no Firebase resources. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        FirebaseOptions options = FirebaseOptions.fromResource(context);
        if (instance == null && options != null) {
            instance = new FirebaseApp(context.getApplicationContext(), options);
        }
        return instance;
    }

    /** @throws IllegalStateException before initializeApp */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    public String getSenderId() {
        return options.senderId;
    }
}
