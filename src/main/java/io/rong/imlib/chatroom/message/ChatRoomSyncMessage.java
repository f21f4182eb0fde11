/*
 * Holds a notice that the current user joined or left a chat room elsewhere, and converts it
 * between the JSON body, the getters and an Android Parcel. The byte constructor parses once,
 * encode writes back, and the Parcel pair copies five fields in one fixed order.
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
 * The current user joined or left a chat room on another device. Body: {"chatroomId",
 * "status" (a ChatRoomSyncEvent.ChatRoomSyncStatus code), "reason" (a
 * ChatRoomSyncEvent.ChatRoomSyncStatusReason code), "time", "extra"}.
 */
@MessageTag(value = "RC:ChrmSyncMsg", flag = MessageTag.NONE)
public class ChatRoomSyncMessage extends MessageContent {
    private static final String TAG = "ChatRoomSyncMessage";

    private String chatroomId;
    private int status;
    private int reason;
    private long time;
    private String extra;

    /**
     * An absent key yields "" for chatroomId and extra and 0 for status, reason and time, so a 0
     * code cannot be told apart from a missing one.
     */
    public ChatRoomSyncMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            chatroomId = json.optString("chatroomId");
            status = json.optInt("status");
            reason = json.optInt("reason");
            time = json.optLong("time");
            extra = json.optString("extra");
        } catch (JSONException e) {
            RLog.e(TAG, "ChatRoomSyncMessage", e);
        }
    }

    @Override
    public byte[] encode() {
        // chatroomId and extra are skipped when null, but status, reason and time are always
        // written, so an instance with nothing set still encodes those three keys with 0.
        JSONObject json = new JSONObject();
        try {
            if (chatroomId != null) {
                json.put("chatroomId", chatroomId);
            }
            json.put("status", status);
            json.put("reason", reason);
            json.put("time", time);
            if (extra != null) {
                json.put("extra", extra);
            }
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getChatroomId() {
        return chatroomId;
    }

    /**
     * The code of a ChatRoomSyncEvent.ChatRoomSyncStatus.
     */
    public int getStatus() {
        return status;
    }

    /**
     * The code of a ChatRoomSyncEvent.ChatRoomSyncStatusReason.
     */
    public int getReason() {
        return reason;
    }

    public long getTime() {
        return time;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * The read order must match writeToParcel because a Parcel has no keys. status and reason are
     * both ints, so swapping them would go unnoticed.
     */
    protected ChatRoomSyncMessage(Parcel in) {
        chatroomId = ParcelUtils.readFromParcel(in);
        status = ParcelUtils.readIntFromParcel(in);
        reason = ParcelUtils.readIntFromParcel(in);
        time = ParcelUtils.readLongFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, chatroomId);
        ParcelUtils.writeToParcel(dest, status);
        ParcelUtils.writeToParcel(dest, reason);
        ParcelUtils.writeToParcel(dest, time);
        ParcelUtils.writeToParcel(dest, extra);
    }

    @Override
    public int describeContents() {
        // No file descriptors go into the parcel, so this returns no flags.
        return 0;
    }

    /**
     * Android looks up this field by name to unmarshal the message through the protected
     * constructor.
     */
    public static final Creator<ChatRoomSyncMessage> CREATOR = new Creator<ChatRoomSyncMessage>() {
        @Override
        public ChatRoomSyncMessage createFromParcel(Parcel source) {
            return new ChatRoomSyncMessage(source);
        }

        @Override
        public ChatRoomSyncMessage[] newArray(int size) {
            return new ChatRoomSyncMessage[size];
        }
    };
}
