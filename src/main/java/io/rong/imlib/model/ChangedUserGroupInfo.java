/*
 * Carries one change notice about user groups: two int codes for the event and channel type, the
 * target and channel IDs, and the affected user group IDs. Instances are filled through setters or
 * rebuilt from a Parcel by CREATOR. writeToParcel and the Parcel constructor must keep the same
 * field order for the round trip to line up.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class ChangedUserGroupInfo implements Parcelable {

    private int       eventType;
    private int       channelType;
    private String    targetId;
    private String    channelId;
    /**
     * The setter keeps the caller's array and the getter hands back that same reference without
     * copying, so edits a caller makes to the array after setting it show up here.
     */
    private String[] userGroupId;

    public ChangedUserGroupInfo() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: eventType, channelType, targetId,
     * channelId, userGroupId. A null array written there comes back as null from
     * createStringArray.
     */
    protected ChangedUserGroupInfo(Parcel in) {
        eventType = in.readInt();
        channelType = in.readInt();
        targetId = in.readString();
        channelId = in.readString();
        userGroupId = in.createStringArray();
    }

    public static final Creator<ChangedUserGroupInfo> CREATOR = new Creator<ChangedUserGroupInfo>() {
        @Override
        public ChangedUserGroupInfo createFromParcel(Parcel in) {
            return new ChangedUserGroupInfo(in);
        }

        @Override
        public ChangedUserGroupInfo[] newArray(int size) {
            return new ChangedUserGroupInfo[size];
        }
    };

    // <editor-fold defaultstate="collapsed" desc="Setter">

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setUserGroupId(String[] userGroupId) {
        this.userGroupId = userGroupId;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Getter">

    public int getEventType() {
        return eventType;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String[] getUserGroupId() {
        return userGroupId;
    }

    // </editor-fold>

    @Override
    public String toString() {
        // Arrays.toString prints the group IDs themselves, for example [g1, g2], or null when no
        // array is set.
        return "ChangedUserGroupInfo{" +
                "eventType=" + eventType +
                ", channelType=" + channelType +
                ", targetId='" + targetId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", userGroupId=" + Arrays.toString(userGroupId) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(eventType);
        dest.writeInt(channelType);
        dest.writeString(targetId);
        dest.writeString(channelId);
        dest.writeStringArray(userGroupId);
    }
}
