/*
 * Names the actions shared by ChatRoomHelper, which sends them, and
 * ChatRoomExtensionIPCModule.onMethodCall, which compares them with equals to choose a branch.
 * Each value must stay distinct: onMethodCall takes the first branch that matches, so a duplicate
 * would make the later branch unreachable.
 */
package io.rong.imlib.chatroom.base;

/**
 * @exclude
 */
public class MethodKey {
    public final static String METHOD_JOIN_EXIST_CHAT_ROOM = "joinExistChatRoom";
    public final static String METHOD_IS_MULTI_CHAT_ROOM_ENABLE = "getJoinMultiChatRoomEnable";
    public final static String METHOD_REJOIN_CHAT_ROOM = "reJoinChatRoom";
    public final static String METHOD_JOIN_CHAT_ROOM = "joinChatRoom";
    public final static String METHOD_BIND_CHAT_ROOM_4_RTC_ROOM = "bindChatRoom4RTCRoom";
    public final static String METHOD_QUIT_CHAT_ROOM = "quitChatRoom";
    public final static String METHOD_DELETE_CHAT_ROOM_ENTRY = "deleteChatRoomEntry";
    public final static String METHOD_SET_CHAT_ROOM_ENTRY = "setChatRoomEntry";
    public final static String METHOD_GET_CHAT_ROOM_ENTRY = "getChatRoomEntry";
    public final static String METHOD_GET_ALL_ENTRIES = "getAllChatRoomEntries";
    public final static String METHOD_SET_KV_STATUS_LISTENER = "setKvStatusListener";
    public final static String METHOD_GET_CHAT_ROOM_INFO = "getChatRoomInfo";
    /**
     * Spelled with a lower-case r in "Chatroom", matching ChatRoomHelper's method name; only
     * equality with the receiving side's constant matters.
     */
    public final static String METHOD_GET_HISTORY_MESSAGES = "getChatroomHistoryMessages";
    public final static String METHOD_SET_CHAT_ROOM_EVENT_LISTENER = "setChatRoomEventListener";
    public final static String METHOD_SET_ENTRIES = "setChatRoomEntries";
    public final static String METHOD_DELETE_ENTRIES = "deleteChatRoomEntries";
    public final static String METHOD_CLEAR_MESSAGES_AND_KV = "clearChatRoomMessagesAndKV";
}
