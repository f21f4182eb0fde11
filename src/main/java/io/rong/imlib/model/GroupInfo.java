/*
 * Holds a group's id, name, portrait URI, introduction, notice, owner id, member count and
 * creation time, set and read through plain accessors. writeToParcel writes the six strings and
 * then the count and the time. The protected Parcel constructor, which CREATOR calls, reads all
 * eight fields back in that same order. Strings use the generic reader, the count the int reader
 * and the time the long reader, so each reader must match the type its writer used.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * A group's profile and counts.
 */
public class GroupInfo implements Parcelable {
    private String groupId;
    private String groupName;
    private String portraitUri;
    private String introduction;
    private String notice;
    private String ownerId;
    /**
     * Count as given to setMembersCount or read from the Parcel; nothing here keeps it in step
     * with any member list.
     */
    private int membersCount;
    /**
     * Stored as a raw long; nothing here converts or checks its unit.
     */
    private long createTime;

    public GroupInfo() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getMembersCount() {
        return membersCount;
    }

    public void setMembersCount(int membersCount) {
        this.membersCount = membersCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, groupId);
        ParcelUtils.writeToParcel(dest, groupName);
        ParcelUtils.writeToParcel(dest, portraitUri);
        ParcelUtils.writeToParcel(dest, introduction);
        ParcelUtils.writeToParcel(dest, notice);
        ParcelUtils.writeToParcel(dest, ownerId);
        // The count and the time follow all six strings, so moving either one means moving the
        // matching read in the constructor as well.
        ParcelUtils.writeToParcel(dest, membersCount);
        ParcelUtils.writeToParcel(dest, createTime);
    }

    protected GroupInfo(Parcel in) {
        // The six strings are read in the exact order they were written; swapping two of them
        // would silently swap the values between fields.
        groupId = ParcelUtils.readFromParcel(in);
        groupName = ParcelUtils.readFromParcel(in);
        portraitUri = ParcelUtils.readFromParcel(in);
        introduction = ParcelUtils.readFromParcel(in);
        notice = ParcelUtils.readFromParcel(in);
        ownerId = ParcelUtils.readFromParcel(in);
        // Int reader for the count and long reader for the time, matching the types written last
        // in writeToParcel.
        membersCount = ParcelUtils.readIntFromParcel(in);
        createTime = ParcelUtils.readLongFromParcel(in);
    }

    /**
     * Android calls CREATOR to rebuild a GroupInfo from a Parcel, and newArray only allocates an
     * empty array of the given size.
     */
    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel source) {
            return new GroupInfo(source);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };
}
