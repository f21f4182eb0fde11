package io.rong.common;

import android.text.TextUtils;

import io.rong.imlib.model.Conversation;

import org.json.JSONObject;

import java.util.Map;

/** Small helpers for arguments and log text. */
public class SystemUtils {

    private SystemUtils() {}

    /** The ordinals of the constants, in order; null for null. */
    public static int[] enumArrayToOrdinalArray(Enum<?>[] values) {
        if (values == null) {
            return null;
        }
        int[] ordinals = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            ordinals[i] = values[i] == null ? -1 : values[i].ordinal();
        }
        return ordinals;
    }

    /**
     * True when the conversation is named: a type and a non-empty target id. The channel id may
     * be empty (the default channel).
     */
    public static boolean isParameterValid(
            Conversation.ConversationType conversationType, String targetId, String channelId) {
        return conversationType != null && !TextUtils.isEmpty(targetId);
    }

    /** The map as JSON object text; "" for null. */
    public static String mapToString(Map<String, ?> map) {
        return map == null ? "" : new JSONObject(map).toString();
    }
}
