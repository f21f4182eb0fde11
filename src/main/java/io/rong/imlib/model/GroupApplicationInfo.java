/*
 * Describes one group application or invitation: the group ID, member info for the joining member,
 * the inviter and the operator, the status, direction and type enums, an operation time and a
 * reason. All members are plain get/set properties with no checks, so any object field may be
 * null. Parcel support writes and reads the fields in one fixed sequence and encodes each enum as
 * its ordinal, with -1 for null. CREATOR builds instances through the Parcel constructor.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

public class GroupApplicationInfo implements Parcelable {
    private String groupId;
    private GroupMemberInfo joinMemberInfo;
    private GroupMemberInfo inviterInfo;
    private GroupMemberInfo operatorInfo;

    private GroupApplicationStatus status;
    private GroupApplicationDirection direction;
    private GroupApplicationType type;

    private long operationTime;
    private String reason;

    public GroupApplicationInfo() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public GroupMemberInfo getJoinMemberInfo() {
        return joinMemberInfo;
    }

    public void setJoinMemberInfo(GroupMemberInfo joinMemberInfo) {
        this.joinMemberInfo = joinMemberInfo;
    }

    public GroupMemberInfo getInviterInfo() {
        return inviterInfo;
    }

    public void setInviterInfo(GroupMemberInfo inviterInfo) {
        this.inviterInfo = inviterInfo;
    }

    public GroupMemberInfo getOperatorInfo() {
        return operatorInfo;
    }

    public void setOperatorInfo(GroupMemberInfo operatorInfo) {
        this.operatorInfo = operatorInfo;
    }

    public GroupApplicationStatus getStatus() {
        return status;
    }

    public void setStatus(GroupApplicationStatus status) {
        this.status = status;
    }

    public GroupApplicationDirection getDirection() {
        return direction;
    }

    public void setDirection(GroupApplicationDirection direction) {
        this.direction = direction;
    }

    public GroupApplicationType getType() {
        return type;
    }

    public void setType(GroupApplicationType type) {
        this.type = type;
    }

    public long getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(long operationTime) {
        this.operationTime = operationTime;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Reads in writeToParcel's order: the group ID, the three GroupMemberInfo objects, the status,
     * direction and type ordinals, the time, then the reason. Any mismatch between the two
     * sequences shifts every later read.
     */
    public GroupApplicationInfo(Parcel in) {
        setGroupId(ParcelUtils.readFromParcel(in));
        setJoinMemberInfo(ParcelUtils.readFromParcel(in, GroupMemberInfo.class));
        setInviterInfo(ParcelUtils.readFromParcel(in, GroupMemberInfo.class));
        setOperatorInfo(ParcelUtils.readFromParcel(in, GroupMemberInfo.class));
        // Each ordinal is decoded by its enum's ordinalOf, where -1 gives null. Other unknown
        // numbers fall back differently: status to Expired, direction to ApplicationSent and type
        // to Application.
        int statusValue = ParcelUtils.readIntFromParcel(in);
        setStatus(GroupApplicationStatus.ordinalOf(statusValue));
        int directionValue = ParcelUtils.readIntFromParcel(in);
        // Direction ordinals follow declaration order, so 2 decodes to InvitationReceived;
        // reordering the GroupApplicationDirection constants changes how stored values read back.
        setDirection(GroupApplicationDirection.ordinalOf(directionValue));
        int typeValue = ParcelUtils.readIntFromParcel(in);
        setType(GroupApplicationType.ordinalOf(typeValue));
        setOperationTime(ParcelUtils.readLongFromParcel(in));
        setReason(ParcelUtils.readFromParcel(in));
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getGroupId());
        ParcelUtils.writeToParcel(dest, getJoinMemberInfo());
        ParcelUtils.writeToParcel(dest, getInviterInfo());
        ParcelUtils.writeToParcel(dest, getOperatorInfo());
        // Ordinal encoding ties parceled data to the current constant order. A null enum is
        // written as -1 so that its int slot is still present.
        ParcelUtils.writeToParcel(dest, getStatus() != null ? getStatus().ordinal() : -1);
        ParcelUtils.writeToParcel(dest, getDirection() != null ? getDirection().ordinal() : -1);
        ParcelUtils.writeToParcel(dest, getType() != null ? getType().ordinal() : -1);
        ParcelUtils.writeToParcel(dest, getOperationTime());
        ParcelUtils.writeToParcel(dest, getReason());
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<GroupApplicationInfo> CREATOR = new Creator<GroupApplicationInfo>() {
        @Override
        public GroupApplicationInfo createFromParcel(Parcel source) {
            return new GroupApplicationInfo(source);
        }

        @Override
        public GroupApplicationInfo[] newArray(int size) {
            return new GroupApplicationInfo[size];
        }
    };

}
