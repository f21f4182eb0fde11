/*
 * Describes which conversation's messages to clear and up to what timestamp, as a Parcelable
 * passed between processes. The public constructor sets all four fields at once, and setters can
 * change them later. The Parcel constructor rebuilds them in the order writeToParcel writes them.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * 清除会话消息相关
 */
public class ClearMessageOption implements Parcelable {
    /**
     * Private, so outside code must supply all four values through the public constructor.
     */
    private ClearMessageOption() {}
    public ClearMessageOption(Conversation.ConversationType type, String targetId, String channelId, long timestamp) {
        this.type = type;
        this.targetId = targetId;
        this.channelId = channelId;
        this.timestamp = timestamp;
    }
    /// 会话类型。
    private Conversation.ConversationType type = Conversation.ConversationType.NONE;
    /// 会话 ID。
    private String targetId;
    /// 频道 ID。
    private String channelId;
    /// 清除会话消息的时间戳。
    private long   timestamp;

    public Conversation.ConversationType getType() {
        return type;
    }

    public void setType(Conversation.ConversationType type) {
        this.type = type;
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

    protected ClearMessageOption(Parcel in) {
        // The conversation type travels as its int value through ParcelUtils and is turned back
        // into the enum by ConversationType.setValue before the other fields are read.
        setType(Conversation.ConversationType.setValue(ParcelUtils.readIntFromParcel(in)));
        targetId = in.readString();
        channelId = in.readString();
        timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as 0, so the reader finds an int first in either case. The
        // remaining fields follow as targetId, channelId, timestamp.
        ParcelUtils.writeToParcel(dest, getType() == null ? 0 : getType().getValue());
        dest.writeString(targetId);
        dest.writeString(channelId);
        dest.writeLong(timestamp);
    }

    public static final Creator<ClearMessageOption> CREATOR = new Creator<ClearMessageOption>() {
        @Override
        public ClearMessageOption createFromParcel(Parcel in) {
            return new ClearMessageOption(in);
        }

        @Override
        public ClearMessageOption[] newArray(int size) {
            return new ClearMessageOption[size];
        }
    };
}
