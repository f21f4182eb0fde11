/*
 * Carries a group read receipt as a message UId plus read and total member counts. In JSON these
 * use the keys messageUId, readCount and totalCount; in a Parcel they are three entries in a fixed
 * order. The first constructor builds a receipt to send, and the byte[] constructor rebuilds one
 * from received JSON, with encode as its inverse. The Parcel constructor and CREATOR rebuild what
 * writeToParcel wrote.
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
 * Tells the sender of a group message how many of the group's members have read it.
 */
@MessageTag(value = "RC:GrpReadReceiptV2Msg", flag = MessageTag.NONE)
public class GroupReadReceiptV2Message extends MessageContent {
    private static final String TAG = "GroupReadReceiptV2Message";

    private String messageUId;
    private int readCount;
    private int totalCount;

    public GroupReadReceiptV2Message(String messageUId, int readCount, int totalCount) {
        this.messageUId = messageUId;
        this.readCount = readCount;
        this.totalCount = totalCount;
    }

    /**
     * With null data, or JSON that fails to parse (logged), messageUId stays null and both counts
     * stay 0. A missing key gives an empty messageUId rather than null, and 0 for a count. So a
     * receipt encoded with a null UId comes back with an empty one.
     */
    public GroupReadReceiptV2Message(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            messageUId = json.optString("messageUId");
            readCount = json.optInt("readCount");
            totalCount = json.optInt("totalCount");
        } catch (JSONException e) {
            RLog.e(TAG, "decode", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // The UId key appears only when the UId is set, while both counts are written even
            // when 0. For example, 3 of 10 members read gives readCount 3 and totalCount 10.
            if (messageUId != null) {
                json.put("messageUId", messageUId);
            }
            json.put("readCount", readCount);
            json.put("totalCount", totalCount);
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getMessageUId() {
        return messageUId;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, messageUId);
        ParcelUtils.writeToParcel(dest, readCount);
        ParcelUtils.writeToParcel(dest, totalCount);
    }

    protected GroupReadReceiptV2Message(Parcel in) {
        messageUId = ParcelUtils.readFromParcel(in);
        readCount = ParcelUtils.readIntFromParcel(in);
        totalCount = ParcelUtils.readIntFromParcel(in);
    }

    public static final Creator<GroupReadReceiptV2Message> CREATOR = new Creator<GroupReadReceiptV2Message>() {
        @Override
        public GroupReadReceiptV2Message createFromParcel(Parcel source) {
            return new GroupReadReceiptV2Message(source);
        }

        @Override
        public GroupReadReceiptV2Message[] newArray(int size) {
            return new GroupReadReceiptV2Message[size];
        }
    };
}
