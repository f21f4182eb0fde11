/*
 * Holds a chat room's id, its total member count and a list of member records, and carries them
 * across an Android Parcel. writeToParcel writes the id, then the count, then the member list. The
 * protected Parcel constructor, which CREATOR calls, reads them back in that same order, so the
 * writer and the reader must change together.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

import java.util.List;

/**
 * A chat room's total member count and the members returned with it.
 */
public class ChatRoomInfo implements Parcelable {
    private String chatRoomId;
    /**
     * Member total as set by the caller or read from the Parcel; nothing here ties it to the size
     * of memberInfo.
     */
    private int totalMemberCount;
    private List<ChatRoomMemberInfo> memberInfo;

    public ChatRoomInfo() {
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public int getTotalMemberCount() {
        return totalMemberCount;
    }

    public void setTotalMemberCount(int totalMemberCount) {
        this.totalMemberCount = totalMemberCount;
    }

    public List<ChatRoomMemberInfo> getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(List<ChatRoomMemberInfo> memberInfo) {
        this.memberInfo = memberInfo;
    }

    protected ChatRoomInfo(Parcel in) {
        chatRoomId = ParcelUtils.readFromParcel(in);
        totalMemberCount = ParcelUtils.readIntFromParcel(in);
        // Each list element is rebuilt as a ChatRoomMemberInfo, so that class's own Parcel layout
        // decides how each member's fields are read back.
        memberInfo = ParcelUtils.readListFromParcel(in, ChatRoomMemberInfo.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, chatRoomId);
        ParcelUtils.writeToParcel(dest, totalMemberCount);
        ParcelUtils.writeListToParcel(dest, memberInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls CREATOR to rebuild an instance from a Parcel; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Creator<ChatRoomInfo> CREATOR = new Creator<ChatRoomInfo>() {
        @Override
        public ChatRoomInfo createFromParcel(Parcel source) {
            return new ChatRoomInfo(source);
        }

        @Override
        public ChatRoomInfo[] newArray(int size) {
            return new ChatRoomInfo[size];
        }
    };
}
