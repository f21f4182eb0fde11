/*
 * Placeholder content for messages whose type is not recognized; it keeps no data.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

/**
 * 未知消息类型
 */
@MessageTag(value = "RC:UnknownMsg", flag = 0)
public class UnknownMessage extends MessageContent {


    /**
     * The raw payload is ignored, so no content from the unrecognized message survives.
     */
    public UnknownMessage(byte[] data) {
    }

    public UnknownMessage() {
    }

    @Override
    public byte[] encode() {
        // Encodes to an empty byte array, since there is nothing to serialize.
        return new byte[0];
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a single int 0 so the parcel holds one value, which the Parcel constructor reads
        // and discards.
        ParcelUtils.writeToParcel(dest,0);
    }

    private UnknownMessage(Parcel in) {
        ParcelUtils.readIntFromParcel(in);
    }

    public static final Creator<UnknownMessage> CREATOR = new Creator<UnknownMessage>() {
        @Override
        public UnknownMessage createFromParcel(Parcel source) {
            return new UnknownMessage(source);
        }

        @Override
        public UnknownMessage[] newArray(int size) {
            return new UnknownMessage[size];
        }
    };

}
