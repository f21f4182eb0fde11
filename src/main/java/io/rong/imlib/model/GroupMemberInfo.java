/*
 * Holds one group member's user id, name, nickname, portrait URI, role, extra text and joined
 * time, and carries them across an Android Parcel. Both sides keep the same seven-field order, so
 * a new field must go at the same position in writeToParcel and in the Parcel constructor. The
 * constructor turns a role ordinal outside the range of GroupMemberRole's constants back into
 * null.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * One member of a group: who, under which nickname, in which role, since when.
 */
public class GroupMemberInfo implements Parcelable {
    private String userId;
    private String name;
    private String nickname;
    private String portraitUri;
    /**
     * Carried in the Parcel by its position, so reordering or inserting GroupMemberRole constants
     * changes what an ordinal already written means.
     */
    private GroupMemberRole role;
    private String extra;
    private long joinedTime;

    public GroupMemberInfo() {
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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public GroupMemberRole getRole() {
        return role;
    }

    public void setRole(GroupMemberRole role) {
        this.role = role;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getJoinedTime() {
        return joinedTime;
    }

    public void setJoinedTime(long joinedTime) {
        this.joinedTime = joinedTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. The role goes by ordinal, -1 for null. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, userId);
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, nickname);
        ParcelUtils.writeToParcel(dest, portraitUri);
        // ordinal() counts from 0 in declaration order, so the first declared role is written as
        // 0.
        ParcelUtils.writeToParcel(dest, role == null ? -1 : role.ordinal());
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, joinedTime);
    }

    protected GroupMemberInfo(Parcel in) {
        userId = ParcelUtils.readFromParcel(in);
        name = ParcelUtils.readFromParcel(in);
        nickname = ParcelUtils.readFromParcel(in);
        portraitUri = ParcelUtils.readFromParcel(in);
        // Read as a plain int holding either the ordinal that writeToParcel stored or the marker
        // it writes for a null role.
        int roleOrdinal = ParcelUtils.readIntFromParcel(in);
        // Bounds check against the role constants: -1 gives null, and so does any value equal to
        // or above values().length, while each value from 0 up to that bound picks the constant at
        // that position.
        role = roleOrdinal < 0 || roleOrdinal >= GroupMemberRole.values().length
                ? null : GroupMemberRole.values()[roleOrdinal];
        extra = ParcelUtils.readFromParcel(in);
        // The joined time is read last with the long reader, matching the long written at the end
        // of writeToParcel.
        joinedTime = ParcelUtils.readLongFromParcel(in);
    }

    /**
     * Android calls CREATOR to rebuild a member from a Parcel through the protected constructor.
     */
    public static final Creator<GroupMemberInfo> CREATOR = new Creator<GroupMemberInfo>() {
        @Override
        public GroupMemberInfo createFromParcel(Parcel source) {
            return new GroupMemberInfo(source);
        }

        @Override
        public GroupMemberInfo[] newArray(int size) {
            return new GroupMemberInfo[size];
        }
    };
}
