package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * Delivery state of one group message: how many of the group's members have received it.
 */
public class GroupMessageDeliverInfo implements Parcelable {
    private String targetId;
    private String channelId;
    private String messageUId;
    private int deliverCount;
    private int memberCount;

    public GroupMessageDeliverInfo() {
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

    public String getMessageUId() {
        return messageUId;
    }

    public void setMessageUId(String messageUId) {
        this.messageUId = messageUId;
    }

    public int getDeliverCount() {
        return deliverCount;
    }

    public void setDeliverCount(int deliverCount) {
        this.deliverCount = deliverCount;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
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
        ParcelUtils.writeToParcel(dest, messageUId);
        ParcelUtils.writeToParcel(dest, deliverCount);
        ParcelUtils.writeToParcel(dest, memberCount);
    }

    protected GroupMessageDeliverInfo(Parcel in) {
        targetId = ParcelUtils.readFromParcel(in);
        channelId = ParcelUtils.readFromParcel(in);
        messageUId = ParcelUtils.readFromParcel(in);
        deliverCount = ParcelUtils.readIntFromParcel(in);
        memberCount = ParcelUtils.readIntFromParcel(in);
    }

    public static final Creator<GroupMessageDeliverInfo> CREATOR = new Creator<GroupMessageDeliverInfo>() {
        @Override
        public GroupMessageDeliverInfo createFromParcel(Parcel source) {
            return new GroupMessageDeliverInfo(source);
        }

        @Override
        public GroupMessageDeliverInfo[] newArray(int size) {
            return new GroupMessageDeliverInfo[size];
        }
    };
}
