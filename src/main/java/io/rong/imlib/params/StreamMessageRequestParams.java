/*
 * Carries the message UID for a stream message request, created by obtain or the setters and
 * passed as a Parcelable holding that one string.
 */
package io.rong.imlib.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 流消息请求参数
 */
public class StreamMessageRequestParams implements Parcelable {

    private String messageUid;

    public StreamMessageRequestParams() {}

    /**
     * Shorthand for the no-argument constructor plus setMessageUid; a null UID is stored as is.
     */
    public static StreamMessageRequestParams obtain(String messageUid){
        StreamMessageRequestParams params = new StreamMessageRequestParams();
        params.setMessageUid(messageUid);
        return params;
    }

    protected StreamMessageRequestParams(Parcel in) {
        messageUid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single string is the whole parcel, so the parcel constructor reads just this; null
        // survives the round trip.
        dest.writeString(messageUid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StreamMessageRequestParams> CREATOR = new Creator<StreamMessageRequestParams>() {
        @Override
        public StreamMessageRequestParams createFromParcel(Parcel in) {
            return new StreamMessageRequestParams(in);
        }

        @Override
        public StreamMessageRequestParams[] newArray(int size) {
            return new StreamMessageRequestParams[size];
        }
    };

    public String getMessageUid() {
        return messageUid;
    }

    public void setMessageUid(String messageUid) {
        this.messageUid = messageUid;
    }
}
