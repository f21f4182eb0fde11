/*
 * Holds one discussion's id, name, creator, invite rule and member ids. It is built either from
 * the engine's DiscussionInfo or from plain values, and crosses processes as a Parcelable. The
 * Parcel constructor and writeToParcel must keep the same field order.
 */
package io.rong.imlib.discussion.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.imlib.NativeObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A discussion: a named group chat that its members may invite others into, unless the invite
 * status is closed.
 */
public class Discussion implements Parcelable {
    private String id;
    private String name;
    private String creatorId;
    private boolean isOpen;
    /**
     * The engine constructor gives a new mutable list here. The plain-value constructor stores the
     * caller's list itself, so later changes on either side are shared.
     */
    private List<String> memberIdList;

    /**
     * Builds the discussion from the engine's record. The record's user ids are comma-separated,
     * and invite status 0 means open.
     */
    public Discussion(NativeObject.DiscussionInfo info) {
        id = info.getDiscussionId();
        name = info.getDiscussionName();
        creatorId = info.getAdminId();
        isOpen = info.getInviteStatus() == 0;
        String userIds = info.getUserIds();
        // Ids are split on commas without trimming: "u1,u2" gives [u1, u2], while "u1, u2" keeps
        // the space in " u2". String.split drops trailing empty parts, so "u1," gives [u1]. A null
        // or empty string gives an empty list, never a list holding one empty id.
        memberIdList = TextUtils.isEmpty(userIds)
                ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(userIds.split(",")));
    }

    public Discussion(String id, String name, String creatorId, boolean isOpen, List<String> memberIdList) {
        this.id = id;
        this.name = name;
        this.creatorId = creatorId;
        this.isOpen = isOpen;
        this.memberIdList = memberIdList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreatorId() {
        return creatorId;
    }

    /**
     * Whether members other than the creator may invite new members.
     */
    public boolean isOpen() {
        return isOpen;
    }

    public List<String> getMemberIdList() {
        return memberIdList;
    }

    protected Discussion(Parcel in) {
        id = ParcelUtils.readFromParcel(in);
        name = ParcelUtils.readFromParcel(in);
        creatorId = ParcelUtils.readFromParcel(in);
        // The boolean travels as an int: writeToParcel writes 1 for open and 0 for closed, and
        // only 1 reads back as open.
        isOpen = ParcelUtils.readIntFromParcel(in) == 1;
        memberIdList = ParcelUtils.readListFromParcel(in, String.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, id);
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, creatorId);
        ParcelUtils.writeToParcel(dest, isOpen ? 1 : 0);
        ParcelUtils.writeListToParcel(dest, memberIdList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Discussion> CREATOR = new Creator<Discussion>() {
        @Override
        public Discussion createFromParcel(Parcel source) {
            return new Discussion(source);
        }

        @Override
        public Discussion[] newArray(int size) {
            return new Discussion[size];
        }
    };
}
