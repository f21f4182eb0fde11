/*
 * Carries a private-conversation read receipt: the send time of the last message read and that
 * message's UId. In JSON these use the keys lastMessageSendTime and messageUId; in a Parcel they
 * are two entries, time first. The two-argument constructor builds a receipt, and the byte[]
 * constructor and encode convert to and from JSON. The Parcel constructor with CREATOR reverses
 * writeToParcel.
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
 * Tells the other side of a private conversation that the messages sent up to a time were read.
 */
@MessageTag(value = "RC:ReadReceiptMsg", flag = MessageTag.NONE)
public class ReadReceiptMessage extends MessageContent {
    private static final String TAG = "ReadReceiptMessage";

    private long lastMessageSendTime;
    private String messageUId;

    public ReadReceiptMessage(long lastMessageSendTime, String messageUId) {
        this.lastMessageSendTime = lastMessageSendTime;
        this.messageUId = messageUId;
    }

    /**
     * Null data or JSON that fails to parse (logged) leaves the time 0 and the UId null. A missing
     * time key also gives 0, and a missing UId key gives an empty string.
     */
    public ReadReceiptMessage(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            lastMessageSendTime = json.optLong("lastMessageSendTime");
            messageUId = json.optString("messageUId");
        } catch (JSONException e) {
            RLog.e(TAG, "decode", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // The time is written even when 0, while a null UId is left out. Decoding that output
            // therefore gives an empty UId rather than null.
            json.put("lastMessageSendTime", lastMessageSendTime);
            if (messageUId != null) {
                json.put("messageUId", messageUId);
            }
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public long getLastMessageSendTime() {
        return lastMessageSendTime;
    }

    public String getMessageUId() {
        return messageUId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, lastMessageSendTime);
        ParcelUtils.writeToParcel(dest, messageUId);
    }

    protected ReadReceiptMessage(Parcel in) {
        lastMessageSendTime = ParcelUtils.readLongFromParcel(in);
        messageUId = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<ReadReceiptMessage> CREATOR = new Creator<ReadReceiptMessage>() {
        @Override
        public ReadReceiptMessage createFromParcel(Parcel source) {
            return new ReadReceiptMessage(source);
        }

        @Override
        public ReadReceiptMessage[] newArray(int size) {
            return new ReadReceiptMessage[size];
        }
    };
}
