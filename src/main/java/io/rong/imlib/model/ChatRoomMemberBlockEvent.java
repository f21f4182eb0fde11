package io.rong.imlib.model;

import java.util.List;

/**
 * A chat room block change (members kicked out and kept out, or let back in), as announced by the
 * server.
 */
public class ChatRoomMemberBlockEvent {
    private String chatroomId;
    private ChatRoomOperateType operateType;
    private long durationTime;
    private long operateTime;
    private List<String> userIdList;
    private String extra;

    public ChatRoomMemberBlockEvent() {
    }

    public String getChatroomId() {
        return chatroomId;
    }

    public void setChatroomId(String chatroomId) {
        this.chatroomId = chatroomId;
    }

    public ChatRoomOperateType getOperateType() {
        return operateType;
    }

    public void setOperateType(ChatRoomOperateType operateType) {
        this.operateType = operateType;
    }

    /**
     * How long the block lasts, in milliseconds.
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
     * Kinds of block change, with the codes the block message carries.
     */
    public enum ChatRoomOperateType {
        UNBLOCK(0),
        BLOCK(1);

        private final int value;

        ChatRoomOperateType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the type with this code, or null for an unknown code.
         */
        public static ChatRoomOperateType valueOf(int value) {
            for (ChatRoomOperateType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
