/*
 * Carries a chat room key change: the key, its value, whether it was set or deleted, and an extra
 * string. Outgoing instances come from obtain; received ones are rebuilt either from JSON bytes or
 * from a Parcel. encode and the byte constructor mirror each other, as do writeToParcel and the
 * Parcel constructor. In both forms the type travels as its integer code and comes back through
 * NotificationType.valueOf, so an unknown code turns into a null type.
 */
package io.rong.imlib.chatroom.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the members of a chat room that one of its keys was set or deleted.
 * Body: {"key", "value", "type" (NotificationType code), "extra"}.
 */
@MessageTag(value = "RC:chrmKVNotiMsg", flag = MessageTag.ISPERSISTED)
public class ChatRoomKVNotiMessage extends MessageContent {
    private static final String TAG = "ChatRoomKVNotiMessage";

    private String key;
    private String value;
    private NotificationType type;
    private String extra;

    /**
     * Private so that new instances are built through obtain; the byte and Parcel constructors
     * rebuild received ones.
     */
    private ChatRoomKVNotiMessage() {
    }

    public static ChatRoomKVNotiMessage obtain(String key, String value, NotificationType type, String extra) {
        ChatRoomKVNotiMessage message = new ChatRoomKVNotiMessage();
        message.key = key;
        message.value = value;
        message.type = type;
        message.extra = extra;
        return message;
    }

    /**
     * On a parse failure the exception is only logged and all four fields stay null. Absent string
     * keys come back from optString as empty strings, not null. A missing "type" reads as 0, which
     * matches no constant, so the type becomes null.
     */
    public ChatRoomKVNotiMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            key = json.optString("key");
            value = json.optString("value");
            type = NotificationType.valueOf(json.optInt("type"));
            extra = json.optString("extra");
        } catch (JSONException e) {
            RLog.e(TAG, "ChatRoomKVNotiMessage", e);
        }
    }

    @Override
    public byte[] encode() {
        // Each null field is left out of the object, so a round trip turns a null key, value or
        // extra into an empty string. For example, obtain("k", null, TYPE_SET_KEY, null) encodes
        // to an object holding only key "k" and type 1.
        JSONObject json = new JSONObject();
        try {
            if (key != null) {
                json.put("key", key);
            }
            if (value != null) {
                json.put("value", value);
            }
            if (type != null) {
                json.put("type", type.getValue());
            }
            if (extra != null) {
                json.put("extra", extra);
            }
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public NotificationType getType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * What happened to the key.
     */
    public enum NotificationType {
        TYPE_SET_KEY(1),
        TYPE_DELETE_KEY(2);

        private final int value;

        NotificationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the type with this code, or null for an unknown code.
         */
        public static NotificationType valueOf(int value) {
            // Linear scan over the constants. For example, 2 returns TYPE_DELETE_KEY, while 0 or 3
            // return null.
            for (NotificationType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Reads key, value, type code and extra in exactly the order writeToParcel writes them.
     * Changing one side without the other shifts every later field.
     */
    protected ChatRoomKVNotiMessage(Parcel in) {
        key = ParcelUtils.readFromParcel(in);
        value = ParcelUtils.readFromParcel(in);
        type = NotificationType.valueOf(ParcelUtils.readIntFromParcel(in));
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, key);
        ParcelUtils.writeToParcel(dest, value);
        // A null type is written as 0, and valueOf maps that back to null when the Parcel is read.
        ParcelUtils.writeToParcel(dest, type == null ? 0 : type.getValue());
        ParcelUtils.writeToParcel(dest, extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable machinery uses this to rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Creator<ChatRoomKVNotiMessage> CREATOR = new Creator<ChatRoomKVNotiMessage>() {
        @Override
        public ChatRoomKVNotiMessage createFromParcel(Parcel source) {
            return new ChatRoomKVNotiMessage(source);
        }

        @Override
        public ChatRoomKVNotiMessage[] newArray(int size) {
            return new ChatRoomKVNotiMessage[size];
        }
    };
}
