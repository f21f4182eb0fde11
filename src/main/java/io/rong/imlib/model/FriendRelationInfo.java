/*
 * Pairs another user's ID with the relation type between the two users and carries them through a
 * Parcel. The relation type is stored by its ordinal, with -1 standing for null, and CREATOR
 * rebuilds instances via the Parcel constructor.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * 好友关系信息
 */
public class FriendRelationInfo implements Parcelable {

    /**
     * 对方用户 id
     */
    private String userId;
    /**
     * 双方关系类型
     */
    private FriendRelationType relationType;


    public FriendRelationInfo() {

    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public FriendRelationType getRelationType() {
        return relationType;
    }

    public void setRelationType(FriendRelationType relationType) {
        this.relationType = relationType;
    }

    public FriendRelationInfo(Parcel in) {

        setUserId(ParcelUtils.readFromParcel(in));
        // The read order matches writeToParcel: the user ID first, then the ordinal. ordinalOf
        // maps the ordinal back, so -1 yields null and an unknown number such as 9 yields None.
        int typeValue = ParcelUtils.readIntFromParcel(in);
        setRelationType(FriendRelationType.ordinalOf(typeValue));

    }


    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getUserId());
        ParcelUtils.writeToParcel(dest, relationType != null ? relationType.ordinal() : -1);
    }

    public int describeContents() {
        return 0;
    }


    public static final Creator<FriendRelationInfo> CREATOR = new Creator<FriendRelationInfo>() {
        @Override
        public FriendRelationInfo createFromParcel(Parcel source) {
            return new FriendRelationInfo(source);
        }

        @Override
        public FriendRelationInfo[] newArray(int size) {
            return new FriendRelationInfo[size];
        }
    };
}
