/*
 * Turns the payload that a vendor puts on a notification click Intent into a
 * PushNotificationMessage, and checks whether Google Play services are installed. Every vendor
 * transform reads the same extra and parses it the same way, so a change to the payload affects
 * all channels alike.
 */
package io.rong.push.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import io.rong.push.common.RLog;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push helpers. A vendor's click Intent carries the push payload, a JSON object, in its "rc"
 * extra: {"pushId","conversationType","targetId","fromUserId","objectName","pushContent","intent"}.
 */
public class PushUtils {
    private static final String PAYLOAD_EXTRA = "rc";
    /** Google Play services are missing (the value of their SERVICE_MISSING). */
    private static final long SERVICE_MISSING = 1;

    private PushUtils() {}

    /** 0 when Google Play services are installed, else SERVICE_MISSING. */
    public static long checkPlayServices(Context context) {
        // Only the package's presence is checked, by name, not its version or state; the lookup
        // throwing NameNotFoundException is the missing case.
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    public static PushNotificationMessage transformVivo(Intent intent) {
        return transformExtra(intent);
    }

    public static PushNotificationMessage transformMeizu(Intent intent) {
        return transformExtra(intent);
    }

    public static PushNotificationMessage transformXiaomi(Intent intent) {
        return transformExtra(intent);
    }

    public static PushNotificationMessage transformHuaWei(Intent intent) {
        return transformExtra(intent);
    }

    public static PushNotificationMessage transformOppo(Intent intent) {
        return transformExtra(intent);
    }

    private static PushNotificationMessage transformExtra(Intent intent) {
        // A null Intent, or one without the extra, gives null; getStringExtra also yields null
        // when the extra holds a non-string value.
        return intent == null ? null : transformToPushMessage(intent.getStringExtra(PAYLOAD_EXTRA));
    }

    /** The message of a payload; null when it is empty or not a JSON object. */
    public static PushNotificationMessage transformToPushMessage(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A payload that is valid JSON but not an object, such as "[]", throws here and yields
            // null.
            JSONObject object = new JSONObject(json);
            PushNotificationMessage message = new PushNotificationMessage();
            // optString gives "" for an absent key, so missing fields become empty strings, never
            // null: {"pushId":"p1"} yields pushId "p1" and every other field "".
            message.setPushId(object.optString("pushId"));
            message.setConversationType(object.optString("conversationType"));
            message.setTargetId(object.optString("targetId"));
            // The payload key fromUserId fills senderId.
            message.setSenderId(object.optString("fromUserId"));
            message.setObjectName(object.optString("objectName"));
            message.setPushContent(object.optString("pushContent"));
            message.setIntent(object.optString("intent"));
            return message;
        } catch (JSONException e) {
            RLog.e("PushUtils", "transformToPushMessage", e);
            return null;
        }
    }
}
