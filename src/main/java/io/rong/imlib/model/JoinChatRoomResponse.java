/*
 * Holds the server's reply to a chat-room join: room creation time, member count, four ban flags
 * and the join time. It is built from those seven values and moved between processes as a
 * Parcelable. The Parcel constructor and writeToParcel must therefore list the values in the same
 * order with the same types.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * What the server tells a client that has joined a chat room.
 */
public class JoinChatRoomResponse implements Parcelable {
    private long createTime;
    private int memberCount;
    private boolean isAllChatRoomBanned;
    private boolean isCurrentUserBanned;
    private boolean isCurrentChatRoomBanned;
    private boolean isCurrentChatRoomInBannedWhitelist;
    private long joinTime;

    /**
     * Stores the seven values as given, with no checks.
     */
    public JoinChatRoomResponse(long createTime, int memberCount, boolean isAllChatRoomBanned, boolean isCurrentUserBanned,
                                boolean isCurrentChatRoomBanned, boolean isCurrentChatRoomInBannedWhitelist, long joinTime) {
        this.createTime = createTime;
        this.memberCount = memberCount;
        this.isAllChatRoomBanned = isAllChatRoomBanned;
        this.isCurrentUserBanned = isCurrentUserBanned;
        this.isCurrentChatRoomBanned = isCurrentChatRoomBanned;
        this.isCurrentChatRoomInBannedWhitelist = isCurrentChatRoomInBannedWhitelist;
        this.joinTime = joinTime;
    }

    /**
     * Reads a long, an int, four int-coded flags and a long, mirroring writeToParcel; mixing up a
     * long read and an int read would shift every later field.
     */
    protected JoinChatRoomResponse(Parcel in) {
        createTime = ParcelUtils.readLongFromParcel(in);
        memberCount = ParcelUtils.readIntFromParcel(in);
        // A flag is true only when the stored int is exactly 1; writeToParcel stores 1 or 0.
        isAllChatRoomBanned = ParcelUtils.readIntFromParcel(in) == 1;
        isCurrentUserBanned = ParcelUtils.readIntFromParcel(in) == 1;
        isCurrentChatRoomBanned = ParcelUtils.readIntFromParcel(in) == 1;
        isCurrentChatRoomInBannedWhitelist = ParcelUtils.readIntFromParcel(in) == 1;
        joinTime = ParcelUtils.readLongFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, createTime);
        ParcelUtils.writeToParcel(dest, memberCount);
        // Booleans are written as ints, 1 for true and 0 for false, because the reader compares
        // with 1.
        ParcelUtils.writeToParcel(dest, isAllChatRoomBanned ? 1 : 0);
        ParcelUtils.writeToParcel(dest, isCurrentUserBanned ? 1 : 0);
        ParcelUtils.writeToParcel(dest, isCurrentChatRoomBanned ? 1 : 0);
        ParcelUtils.writeToParcel(dest, isCurrentChatRoomInBannedWhitelist ? 1 : 0);
        ParcelUtils.writeToParcel(dest, joinTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JoinChatRoomResponse> CREATOR = new Creator<JoinChatRoomResponse>() {
        @Override
        public JoinChatRoomResponse createFromParcel(Parcel source) {
            return new JoinChatRoomResponse(source);
        }

        @Override
        public JoinChatRoomResponse[] newArray(int size) {
            return new JoinChatRoomResponse[size];
        }
    };
}
