/*
 * Carries a user-kicked event for an ultra group channel: the shared change info and the id of the
 * user who was kicked. It writes the change info as a nested Parcelable followed by the user id
 * string. The Parcel constructor and readFromParcel read them back in that same order.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UltraGroupChannelUserKickedInfo implements Parcelable {

    /**
     * 变更公共信息
     */
    private UltraGroupChannelChangeInfo changeInfo;

    /**
     * 用户 id
     */
    private String userId;

    public UltraGroupChannelChangeInfo getChangeInfo() {
        return changeInfo;
    }

    public void setChangeInfo(UltraGroupChannelChangeInfo changeInfo) {
        this.changeInfo = changeInfo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.changeInfo, flags);
        // The user id is written after the change info, and both read paths depend on this order.
        dest.writeString(this.userId);
    }

    /**
     * Overwrites both fields of an existing instance, in the order writeToParcel uses.
     */
    public void readFromParcel(Parcel source) {
        this.changeInfo = source.readParcelable(UltraGroupChannelChangeInfo.class.getClassLoader());
        this.userId = source.readString();
    }

    public UltraGroupChannelUserKickedInfo() {
    }

    protected UltraGroupChannelUserKickedInfo(Parcel in) {
        this.changeInfo = in.readParcelable(UltraGroupChannelChangeInfo.class.getClassLoader());
        this.userId = in.readString();
    }

    public static final Creator<UltraGroupChannelUserKickedInfo> CREATOR = new Creator<UltraGroupChannelUserKickedInfo>() {
        @Override
        public UltraGroupChannelUserKickedInfo createFromParcel(Parcel source) {
            return new UltraGroupChannelUserKickedInfo(source);
        }

        @Override
        public UltraGroupChannelUserKickedInfo[] newArray(int size) {
            return new UltraGroupChannelUserKickedInfo[size];
        }
    };
}
