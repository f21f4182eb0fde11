/*
 * Carries one value: the send time up to which a conversation was read. It travels as the JSON key
 * lastMessageSendTime or as a single long in a Parcel. The long constructor builds a message, and
 * the byte[] constructor and encode convert to and from JSON. The Parcel constructor with CREATOR
 * reverses writeToParcel.
 */
package io.rong.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Tells the current user's other devices that a conversation was read up to a time.
 */
@MessageTag(value = "RC:SyncReadStatusMsg", flag = MessageTag.NONE)
public class SyncReadStatusMessage extends MessageContent {
    private static final String TAG = "SyncReadStatusMessage";

    private long lastMessageSendTime;

    public SyncReadStatusMessage(long lastMessageSendTime) {
        this.lastMessageSendTime = lastMessageSendTime;
    }

    /**
     * Null data, unparseable JSON (logged) and a missing key all leave the time at 0.
     */
    public SyncReadStatusMessage(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            lastMessageSendTime = json.optLong("lastMessageSendTime");
        } catch (JSONException e) {
            RLog.e(TAG, "decode", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // The time is written even when 0, so a message for time 0 still carries the key.
            json.put("lastMessageSendTime", lastMessageSendTime);
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public long getLastMessageSendTime() {
        return lastMessageSendTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel holds only this long, which the Parcel constructor reads back with
        // readLongFromParcel. Any new field must be written and read at the same position on both
        // sides.
        ParcelUtils.writeToParcel(dest, lastMessageSendTime);
    }

    protected SyncReadStatusMessage(Parcel in) {
        lastMessageSendTime = ParcelUtils.readLongFromParcel(in);
    }

    public static final Creator<SyncReadStatusMessage> CREATOR = new Creator<SyncReadStatusMessage>() {
        @Override
        public SyncReadStatusMessage createFromParcel(Parcel source) {
            return new SyncReadStatusMessage(source);
        }

        @Override
        public SyncReadStatusMessage[] newArray(int size) {
            return new SyncReadStatusMessage[size];
        }
    };
}
