/*
 * Describes one friend application: the other user's ID, name and portrait URI, the application
 * type and status, an operation time and extra text, with Parcel support. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them. The two enums become ints on write
 * and are turned back by FriendApplicationType.valueOf and FriendApplicationStatus.ordinalOf on
 * read, and CREATOR delegates to that constructor.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * 用于描述好友请求信息的实体类。
 */
public class FriendApplicationInfo implements Parcelable {

    private String userId;
    private String name;
    private String portraitUri;

    private FriendApplicationType applicationType;
    private FriendApplicationStatus applicationStatus;
    private long operationTime;
    private String extra;

    public FriendApplicationInfo() {

    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }


    public FriendApplicationType getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(FriendApplicationType applicationType) {
        this.applicationType = applicationType;
    }

    public FriendApplicationStatus getApplicationStatus() {
        return applicationStatus;
    }

    public void setApplicationStatus(FriendApplicationStatus applicationStatus) {
        this.applicationStatus = applicationStatus;
    }

    public long getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(long operationTime) {
        this.operationTime = operationTime;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }


    /**
     * The order must match writeToParcel: four strings, the long time, then the type and status
     * ints; adding a field on one side only shifts every later read.
     */
    public FriendApplicationInfo(Parcel in) {
        setUserId(ParcelUtils.readFromParcel(in));
        setName(ParcelUtils.readFromParcel(in));
        setPortraitUri(ParcelUtils.readFromParcel(in));
        setExtra(ParcelUtils.readFromParcel(in));
        setOperationTime(ParcelUtils.readLongFromParcel(in));
        // The type travels as its getValue code (1 or 2), not its ordinal, so it is decoded with
        // valueOf, which returns Sent for any unmatched code.
        int typeValue = ParcelUtils.readIntFromParcel(in);
        setApplicationType(FriendApplicationType.valueOf(typeValue));
        // The status travels as its ordinal, so ordinalOf decodes it; -1 comes back as null and
        // any other unknown number as UnHandled, while 2 gives Refused.
        int statusValue = ParcelUtils.readIntFromParcel(in);
        setApplicationStatus(FriendApplicationStatus.ordinalOf(statusValue));
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getUserId());
        ParcelUtils.writeToParcel(dest, getName());
        ParcelUtils.writeToParcel(dest, getPortraitUri());
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, getOperationTime());
        // A null enum is written as -1 so that its int slot keeps its place in the stream.
        ParcelUtils.writeToParcel(dest, applicationType != null ? applicationType.getValue() : -1);
        ParcelUtils.writeToParcel(dest, applicationStatus != null ? applicationStatus.ordinal() : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<FriendApplicationInfo> CREATOR = new Creator<FriendApplicationInfo>() {
        @Override
        public FriendApplicationInfo createFromParcel(Parcel source) {
            return new FriendApplicationInfo(source);
        }

        @Override
        public FriendApplicationInfo[] newArray(int size) {
            return new FriendApplicationInfo[size];
        }
    };
}
