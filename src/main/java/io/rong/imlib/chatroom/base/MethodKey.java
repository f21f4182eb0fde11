/*
 * Holds the method names that ChatRoomHelper passes to doMethod as its second argument, one
 * constant per operation.
 */
package io.rong.imlib.chatroom.base;

/**
 * All values but one match the name of the ChatRoomHelper method that sends them. The string, not
 * the constant name, is what gets sent, so editing a value changes the request while the code
 * still compiles.
 */
public class MethodKey {
    public static final String METHOD_SET_CHECK_CHAT_ROOM_DUPLICATE_MESSAGE = "setCheckChatRoomDuplicateMessage";
    public static final String METHOD_JOIN_EXIST_CHAT_ROOM = "joinExistChatRoom";
    /**
     * The constant is named IS_MULTI_CHAT_ROOM_ENABLE, but its value is
     * getJoinMultiChatRoomEnable.
     */
    public static final String METHOD_IS_MULTI_CHAT_ROOM_ENABLE = "getJoinMultiChatRoomEnable";
    public static final String METHOD_REJOIN_CHAT_ROOM = "reJoinChatRoom";
    public static final String METHOD_JOIN_CHAT_ROOM = "joinChatRoom";
    /**
     * The value is bindChatRoom4RTCRoom, while the method that sends it is
     * bindChatRoomWithRTCRoom.
     */
    public static final String METHOD_BIND_CHAT_ROOM_4_RTC_ROOM = "bindChatRoom4RTCRoom";
    public static final String METHOD_QUIT_CHAT_ROOM = "quitChatRoom";
    public static final String METHOD_DELETE_CHAT_ROOM_ENTRY = "deleteChatRoomEntry";
    public static final String METHOD_SET_CHAT_ROOM_ENTRY = "setChatRoomEntry";
    public static final String METHOD_GET_CHAT_ROOM_ENTRY = "getChatRoomEntry";
    public static final String METHOD_GET_ALL_ENTRIES = "getAllChatRoomEntries";
    public static final String METHOD_SET_KV_STATUS_LISTENER = "setKvStatusListener";
    public static final String METHOD_GET_CHAT_ROOM_INFO = "getChatRoomInfo";
    public static final String METHOD_GET_HISTORY_MESSAGES = "getChatroomHistoryMessages";
    public static final String METHOD_SET_CHAT_ROOM_EVENT_LISTENER = "setChatRoomEventListener";
    public static final String METHOD_SET_ENTRIES = "setChatRoomEntries";
    public static final String METHOD_DELETE_ENTRIES = "deleteChatRoomEntries";
    public static final String METHOD_CLEAR_MESSAGES_AND_KV = "clearChatRoomMessagesAndKV";
    public static final String METHOD_SET_RECEIVE_MESSAGE_CONFIG = "setChatRoomsReceiveMessageConfig";
    public static final String METHOD_GET_RECEIVE_MESSAGE_CONFIG = "getChatRoomsReceiveMessageConfig";
}
