/*
 * Carries one ultra group channel change, made up of the shared change info and the kind of
 * change, across a Parcel. The nested change info is written as a Parcelable and the change type
 * as its int value, with -1 standing for a null type. The Parcel constructor and readFromParcel
 * read both values in that same order.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.IRongCoreEnum;

public class UltraGroupChannelChangeTypeInfo implements Parcelable {

    /**
     * 变更公共信息
     */
    private UltraGroupChannelChangeInfo changeInfo;
    /**
     * 变更类型
     */
    private IRongCoreEnum.UltraGroupChannelChangeType changeType;

    public UltraGroupChannelChangeInfo getChangeInfo() {
        return changeInfo;
    }

    public void setChangeInfo(UltraGroupChannelChangeInfo changeInfo) {
        this.changeInfo = changeInfo;
    }

    public IRongCoreEnum.UltraGroupChannelChangeType getChangeType() {
        return changeType;
    }

    public void setChangeType(IRongCoreEnum.UltraGroupChannelChangeType changeType) {
        this.changeType = changeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.changeInfo, flags);
        // -1 is the null marker for the change type; both read paths map -1 back to null instead
        // of calling valueOf.
        dest.writeInt(this.changeType == null ? -1 : this.changeType.getValue());
    }

    /**
     * Refills an existing instance from a Parcel with the same order and null handling as the
     * Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        // The class loader of UltraGroupChannelChangeInfo is passed so the Parcel can instantiate
        // that nested type.
        this.changeInfo = source.readParcelable(UltraGroupChannelChangeInfo.class.getClassLoader());
        int tmpChangeType = source.readInt();
        this.changeType = tmpChangeType == -1 ? null : IRongCoreEnum.UltraGroupChannelChangeType.valueOf(tmpChangeType);
    }

    public UltraGroupChannelChangeTypeInfo() {
    }

    protected UltraGroupChannelChangeTypeInfo(Parcel in) {
        this.changeInfo = in.readParcelable(UltraGroupChannelChangeInfo.class.getClassLoader());
        int tmpChangeType = in.readInt();
        this.changeType = tmpChangeType == -1 ? null : IRongCoreEnum.UltraGroupChannelChangeType.valueOf(tmpChangeType);
    }

    public static final Creator<UltraGroupChannelChangeTypeInfo> CREATOR = new Creator<UltraGroupChannelChangeTypeInfo>() {
        @Override
        public UltraGroupChannelChangeTypeInfo createFromParcel(Parcel source) {
            return new UltraGroupChannelChangeTypeInfo(source);
        }

        @Override
        public UltraGroupChannelChangeTypeInfo[] newArray(int size) {
            return new UltraGroupChannelChangeTypeInfo[size];
        }
    };
}
