/*
 * Carries one group member's read record, a user id and a read time, between processes as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the two fields in the same
 * order: the string first, then the long.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * A group member who read a message, and when.
 */
public class GroupMessageReader implements Parcelable {
    private String userId;
    private long readTime;

    public GroupMessageReader(String userId, long readTime) {
        this.userId = userId;
        this.readTime = readTime;
    }

    public String getUserId() {
        return userId;
    }

    public long getReadTime() {
        return readTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, userId);
        ParcelUtils.writeToParcel(dest, readTime);
    }

    /**
     * Reads in exactly the order writeToParcel writes, the user id string and then the read time
     * as a long; swapping either side would misread the parcel.
     */
    protected GroupMessageReader(Parcel in) {
        userId = ParcelUtils.readFromParcel(in);
        readTime = ParcelUtils.readLongFromParcel(in);
    }

    public static final Creator<GroupMessageReader> CREATOR = new Creator<GroupMessageReader>() {
        @Override
        public GroupMessageReader createFromParcel(Parcel source) {
            return new GroupMessageReader(source);
        }

        @Override
        public GroupMessageReader[] newArray(int size) {
            return new GroupMessageReader[size];
        }
    };
}
