/*
 * Holds a followed user's ID and a time value and carries them across Android Parcel boundaries;
 * the Parcel constructor reads the fields in the same order writeToParcel writes them, and CREATOR
 * rebuilds instances through that constructor.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * 用于描述用户关注人的ID和关注时间。
 *
 */
public class FollowInfo implements Parcelable {

    private String userId;
    private long time;


    public FollowInfo() {

    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Reads the user ID and then the time, mirroring writeToParcel; changing the order on one side
     * only misaligns the stream.
     */
    public FollowInfo(Parcel in) {
        setUserId(ParcelUtils.readFromParcel(in));
        setTime(ParcelUtils.readLongFromParcel(in));
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getUserId());
        ParcelUtils.writeToParcel(dest, getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<FollowInfo> CREATOR = new Creator<FollowInfo>() {
        @Override
        public FollowInfo createFromParcel(Parcel source) {
            return new FollowInfo(source);
        }

        @Override
        public FollowInfo[] newArray(int size) {
            return new FollowInfo[size];
        }
    };
}
