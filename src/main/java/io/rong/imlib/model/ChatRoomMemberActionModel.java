package io.rong.imlib.model;

import java.util.List;

/**
 * A change of chat room members: who joined or left, and the member count after the change.
 */
public class ChatRoomMemberActionModel {
    private final String roomId;
    private final List<ChatRoomMemberAction> chatRoomMemberActions;
    private final int memberCount;

    public ChatRoomMemberActionModel(String roomId, List<ChatRoomMemberAction> chatRoomMemberActions, int memberCount) {
        this.roomId = roomId;
        this.chatRoomMemberActions = chatRoomMemberActions;
        this.memberCount = memberCount;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
