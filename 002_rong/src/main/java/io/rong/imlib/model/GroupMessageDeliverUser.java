package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * A group member who received a message, and when.
 */
public class GroupMessageDeliverUser implements Parcelable {
    private String userId;
    private long deliverTime;

    public GroupMessageDeliverUser() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getDeliverTime() {
        return deliverTime;
    }

    public void setDeliverTime(long deliverTime) {
        this.deliverTime = deliverTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, userId);
        ParcelUtils.writeToParcel(dest, deliverTime);
    }

    protected GroupMessageDeliverUser(Parcel in) {
        userId = ParcelUtils.readFromParcel(in);
        deliverTime = ParcelUtils.readLongFromParcel(in);
    }

    public static final Creator<GroupMessageDeliverUser> CREATOR = new Creator<GroupMessageDeliverUser>() {
        @Override
        public GroupMessageDeliverUser createFromParcel(Parcel source) {
            return new GroupMessageDeliverUser(source);
        }

        @Override
        public GroupMessageDeliverUser[] newArray(int size) {
            return new GroupMessageDeliverUser[size];
        }
    };
}
