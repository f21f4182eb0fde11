/*
 * Carries one channel change record (target and channel IDs, a timestamp, an int change type, a
 * user ID and an int channel type) and moves it across a Parcel. Fields are filled by setters
 * after the no-argument constructor, by the Parcel constructor that CREATOR uses, or by
 * readFromParcel on an existing instance. writeToParcel, readFromParcel and the Parcel constructor
 * share one six-field order: targetId, channelId, timestamp, changedType, userId, channelType.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChangedChannelInfo implements Parcelable {
    private String targetId;

    private String channelId;

    /**
     * Kept as a raw long; nothing here checks or converts its unit.
     */
    private long timestamp;

    /**
     * A plain int with no check against a fixed set of values; it stays 0 after the no-argument
     * constructor until set.
     */
    private int changedType;

    private String userId;

    private int channelType;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel values are read back by position, so this order must match both readers below. For
     * example, writing userId before channelId here alone would put the user ID into channelId on
     * read, with no error, since both are strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.targetId);
        dest.writeString(this.channelId);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.changedType);
        dest.writeString(this.userId);
        dest.writeInt(this.channelType);
    }

    /**
     * Overwrites all six fields of this existing instance in place, whereas CREATOR builds a new
     * object through the protected constructor.
     */
    public void readFromParcel(Parcel source) {
        this.targetId = source.readString();
        this.channelId = source.readString();
        this.timestamp = source.readLong();
        this.changedType = source.readInt();
        this.userId = source.readString();
        this.channelType = source.readInt();
    }

    /**
     * Leaves the three strings null and the long and ints 0 until setters or readFromParcel fill
     * them.
     */
    public ChangedChannelInfo() {
    }

    protected ChangedChannelInfo(Parcel in) {
        this.targetId = in.readString();
        this.channelId = in.readString();
        this.timestamp = in.readLong();
        this.changedType = in.readInt();
        this.userId = in.readString();
        this.channelType = in.readInt();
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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getChangedType() {
        return changedType;
    }

    public void setChangedType(int changedType) {
        this.changedType = changedType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public static final Parcelable.Creator<ChangedChannelInfo> CREATOR = new Parcelable.Creator<ChangedChannelInfo>() {
        @Override
        public ChangedChannelInfo createFromParcel(Parcel source) {
            return new ChangedChannelInfo(source);
        }

        @Override
        public ChangedChannelInfo[] newArray(int size) {
            return new ChangedChannelInfo[size];
        }
    };

    @Override
    public String toString() {
        return "ChangedChannelInfo{" +
                "targetId='" + targetId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", timestamp=" + timestamp +
                ", changedType=" + changedType +
                ", userId='" + userId + '\'' +
                ", channelType=" + channelType +
                '}';
    }
}
