/*
 * Pairs a user id with a join or quit action and carries the pair across an Android Parcel. The
 * action travels as its int code, not its ordinal. The Parcel constructor maps that code back
 * through ChatRoomMemberActionType.valueOf(int), so a code with no matching constant gives a null
 * action.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * One member who joined or left a chat room.
 */
public class ChatRoomMemberAction implements Parcelable {
    private String userId;
    private ChatRoomMemberActionType chatRoomMemberAction;

    public ChatRoomMemberAction(String userId, ChatRoomMemberActionType chatRoomMemberAction) {
        this.userId = userId;
        this.chatRoomMemberAction = chatRoomMemberAction;
    }

    public String getUserId() {
        return userId;
    }

    public ChatRoomMemberActionType getChatRoomMemberAction() {
        return chatRoomMemberAction;
    }

    /**
     * What the member did. Codes: 0 quit, 1 join.
     */
    public enum ChatRoomMemberActionType {
        CHAT_ROOM_MEMBER_QUIT(0),
        CHAT_ROOM_MEMBER_JOIN(1);

        /**
         * Code written to the Parcel and matched by valueOf(int); lookups go by this field, not by
         * ordinal().
         */
        private final int value;

        ChatRoomMemberActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the type with this code, or null for an unknown code.
         */
        public static ChatRoomMemberActionType valueOf(int value) {
            // Scans both constants by code: valueOf(1) gives CHAT_ROOM_MEMBER_JOIN and valueOf(5)
            // falls through to null. This int overload sits beside the enum's built-in
            // valueOf(String), which still matches by constant name.
            for (ChatRoomMemberActionType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    protected ChatRoomMemberAction(Parcel in) {
        userId = ParcelUtils.readFromParcel(in);
        // Reads in the order writeToParcel writes, user id first and then the action code, so
        // callers must handle a null action when the code is unknown.
        chatRoomMemberAction = ChatRoomMemberActionType.valueOf(ParcelUtils.readIntFromParcel(in));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, userId);
        // A null action is written as -1, which valueOf turns back into null.
        ParcelUtils.writeToParcel(dest, chatRoomMemberAction == null ? -1 : chatRoomMemberAction.getValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatRoomMemberAction> CREATOR = new Creator<ChatRoomMemberAction>() {
        @Override
        public ChatRoomMemberAction createFromParcel(Parcel source) {
            return new ChatRoomMemberAction(source);
        }

        @Override
        public ChatRoomMemberAction[] newArray(int size) {
            return new ChatRoomMemberAction[size];
        }
    };
}
