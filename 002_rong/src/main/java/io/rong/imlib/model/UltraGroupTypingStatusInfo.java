package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * A user typing in one channel of an ultra group, and when the status was sent.
 */
public class UltraGroupTypingStatusInfo implements Parcelable {
    private String targetId;
    private String channelId;
    private String userId;
    private long timestamp;

    public UltraGroupTypingStatusInfo() {
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, targetId);
        ParcelUtils.writeToParcel(dest, channelId);
        ParcelUtils.writeToParcel(dest, userId);
        ParcelUtils.writeToParcel(dest, timestamp);
    }

    protected UltraGroupTypingStatusInfo(Parcel in) {
        targetId = ParcelUtils.readFromParcel(in);
        channelId = ParcelUtils.readFromParcel(in);
        userId = ParcelUtils.readFromParcel(in);
        timestamp = ParcelUtils.readLongFromParcel(in);
    }

    public static final Creator<UltraGroupTypingStatusInfo> CREATOR = new Creator<UltraGroupTypingStatusInfo>() {
        @Override
        public UltraGroupTypingStatusInfo createFromParcel(Parcel source) {
            return new UltraGroupTypingStatusInfo(source);
        }

        @Override
        public UltraGroupTypingStatusInfo[] newArray(int size) {
            return new UltraGroupTypingStatusInfo[size];
        }
    };
}
