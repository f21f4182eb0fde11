/*
 * Plain mutable holder for one chat room mute change: room id, kind of change, duration, operation
 * time, affected user ids and an extra string. Setters fill it field by field and getters read it
 * back, and nothing here checks that the fields agree with each other. The nested
 * ChatRoomMemberBanType maps the int codes of a change onto constants and gives null for a code it
 * does not know.
 */
package io.rong.imlib.model;

import java.util.List;

/**
 * A chat room mute (ban) change, as announced by the server.
 */
public class ChatRoomMemberBanEvent {
    private String chatroomId;
    private ChatRoomMemberBanType banType;
    private long durationTime;
    private long operateTime;
    /**
     * The list reference is stored as given, so a caller who later changes the passed list also
     * changes what getUserIdList returns.
     */
    private List<String> userIdList;
    private String extra;

    public ChatRoomMemberBanEvent() {
    }

    public String getChatroomId() {
        return chatroomId;
    }

    public void setChatroomId(String chatroomId) {
        this.chatroomId = chatroomId;
    }

    public ChatRoomMemberBanType getBanType() {
        return banType;
    }

    public void setBanType(ChatRoomMemberBanType banType) {
        this.banType = banType;
    }

    /**
     * How long the mute lasts, in milliseconds.
     */
    public long getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public long getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(long operateTime) {
        this.operateTime = operateTime;
    }

    public List<String> getUserIdList() {
        return userIdList;
    }

    public void setUserIdList(List<String> userIdList) {
        this.userIdList = userIdList;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Kinds of mute change, with the codes the ban message carries.
     */
    public enum ChatRoomMemberBanType {
        UNMUTE_USERS(0),
        MUTE_USERS(1),
        UNMUTE_ALL(2),
        MUTE_ALL(3),
        REMOVE_WHITELIST(4),
        ADD_WHITELIST(5),
        UNMUTE_USERS_GLOBAL(6),
        MUTE_USERS_GLOBAL(7);

        /**
         * Code carried by the ban message; valueOf(int) looks up by this field, not by ordinal().
         */
        private final int value;

        ChatRoomMemberBanType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the type with this code, or null for an unknown code.
         */
        public static ChatRoomMemberBanType valueOf(int value) {
            // Checks all eight constants by code: valueOf(3) gives MUTE_ALL, while valueOf(8) or
            // valueOf(-1) gives null, so callers must handle a null type.
            for (ChatRoomMemberBanType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
