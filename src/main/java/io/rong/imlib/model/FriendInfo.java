package io.rong.imlib.model;

import java.util.Map;

/**
 * A friend of the current user: id, profile name and portrait, the remark the user gave, and when
 * the friend was added.
 */
public class FriendInfo {
    private String userId;
    private String name;
    private String portraitUri;
    private String remark;
    private Map<String, String> extProfile;
    private long addTime;
    private DirectionType directionType;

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

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setExtProfile(Map<String, String> extProfile) {
        this.extProfile = extProfile;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /** BothWay when each is in the other's list, else OneWay. */
    public DirectionType getDirectionType() {
        return directionType;
    }

    public void setDirectionType(DirectionType directionType) {
        this.directionType = directionType;
    }
}
