package io.rong.imlib.model;

/**
 * The current user joined or left a chat room on another of their devices.
 */
public class ChatRoomSyncEvent {
    private String chatroomId;
    private ChatRoomSyncStatus status;
    private ChatRoomSyncStatusReason reason;
    private long time;
    private String extra;

    public ChatRoomSyncEvent() {
    }

    public String getChatroomId() {
        return chatroomId;
    }

    public void setChatroomId(String chatroomId) {
        this.chatroomId = chatroomId;
    }

    public ChatRoomSyncStatus getStatus() {
        return status;
    }

    public void setStatus(ChatRoomSyncStatus status) {
        this.status = status;
    }

    public ChatRoomSyncStatusReason getReason() {
        return reason;
    }

    public void setReason(ChatRoomSyncStatusReason reason) {
        this.reason = reason;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Whether the user left or joined, with the codes the sync message carries.
     */
    public enum ChatRoomSyncStatus {
        QUIT(0),
        JOIN(1);

        private final int value;

        ChatRoomSyncStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the status with this code, or null for an unknown code.
         */
        public static ChatRoomSyncStatus valueOf(int value) {
            for (ChatRoomSyncStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return null;
        }
    }

    /**
     * Why the status changed, with the codes the sync message carries. A join has no reason (0).
     */
    public enum ChatRoomSyncStatusReason {
        NONE(0),
        LEAVE_ON_OTHER_CLIENT(1),
        KICKED_BY_OTHER_CLIENT_JOIN(2);

        private final int value;

        ChatRoomSyncStatusReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the reason with this code, or null for an unknown code.
         */
        public static ChatRoomSyncStatusReason valueOf(int value) {
            for (ChatRoomSyncStatusReason reason : values()) {
                if (reason.value == value) {
                    return reason;
                }
            }
            return null;
        }
    }
}
