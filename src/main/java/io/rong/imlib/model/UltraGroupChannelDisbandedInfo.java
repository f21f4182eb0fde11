/*
 * Carries the disbanding of an ultra group channel, made up of the shared change info and the type
 * of the disbanded channel, across a Parcel. The change info is written as a nested Parcelable and
 * the channel type as its int value, with -1 encoding null. Both the Parcel constructor and
 * readFromParcel decode the values in that order.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.IRongCoreEnum;

public class UltraGroupChannelDisbandedInfo implements Parcelable {

    /**
     * 变更公共信息
     */
    private UltraGroupChannelChangeInfo changeInfo;

    /**
     * 群解散的频道类型
     */
    private IRongCoreEnum.UltraGroupChannelType channelType;

    public UltraGroupChannelChangeInfo getChangeInfo() {
        return changeInfo;
    }

    public void setChangeInfo(UltraGroupChannelChangeInfo changeInfo) {
        this.changeInfo = changeInfo;
    }

    public IRongCoreEnum.UltraGroupChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(IRongCoreEnum.UltraGroupChannelType channelType) {
        this.channelType = channelType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.changeInfo, flags);
        // A null channel type is written as -1, which the read paths turn back into null rather
        // than passing to valueOf.
        dest.writeInt(this.channelType == null ? -1 : this.channelType.getValue());
    }

    /**
     * Repopulates this instance with the same read order and -1 handling as the Parcel
     * constructor.
     */
    public void readFromParcel(Parcel source) {
        // The class loader of UltraGroupChannelChangeInfo is passed so the Parcel can recreate the
        // nested change info.
        this.changeInfo = source.readParcelable(UltraGroupChannelChangeInfo.class.getClassLoader());
        int tmpChannelType = source.readInt();
        this.channelType = tmpChannelType == -1 ? null : IRongCoreEnum.UltraGroupChannelType.valueOf(tmpChannelType);
    }

    public UltraGroupChannelDisbandedInfo() {
    }

    protected UltraGroupChannelDisbandedInfo(Parcel in) {
        this.changeInfo = in.readParcelable(UltraGroupChannelChangeInfo.class.getClassLoader());
        int tmpChannelType = in.readInt();
        this.channelType = tmpChannelType == -1 ? null : IRongCoreEnum.UltraGroupChannelType.valueOf(tmpChannelType);
    }

    public static final Creator<UltraGroupChannelDisbandedInfo> CREATOR = new Creator<UltraGroupChannelDisbandedInfo>() {
        @Override
        public UltraGroupChannelDisbandedInfo createFromParcel(Parcel source) {
            return new UltraGroupChannelDisbandedInfo(source);
        }

        @Override
        public UltraGroupChannelDisbandedInfo[] newArray(int size) {
            return new UltraGroupChannelDisbandedInfo[size];
        }
    };
}
