/*
 * Holds a chat room member's user id and join time, and carries them across an Android Parcel.
 * writeToParcel writes the user id and then the join time, and the protected constructor that
 * CREATOR calls reads them back in that order.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * One chat room member and the time they joined.
 */
public class ChatRoomMemberInfo implements Parcelable {
    private String userId;
    private long joinTime;

    public ChatRoomMemberInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    protected ChatRoomMemberInfo(Parcel in) {
        userId = ParcelUtils.readFromParcel(in);
        // The long reader matches the long that writeToParcel stores for joinTime; each field's
        // reader must match its writer's type.
        joinTime = ParcelUtils.readLongFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, userId);
        ParcelUtils.writeToParcel(dest, joinTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls CREATOR to rebuild a member from a Parcel, including when ChatRoomInfo reads
     * its member list.
     */
    public static final Creator<ChatRoomMemberInfo> CREATOR = new Creator<ChatRoomMemberInfo>() {
        @Override
        public ChatRoomMemberInfo createFromParcel(Parcel source) {
            return new ChatRoomMemberInfo(source);
        }

        @Override
        public ChatRoomMemberInfo[] newArray(int size) {
            return new ChatRoomMemberInfo[size];
        }
    };
}
