package io.rong.imlib.chatroom.base;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.ChatRoomMemberAction;
import io.rong.imlib.model.ChatRoomMemberActionModel;
import io.rong.imlib.model.ChatRoomMemberBanEvent;
import io.rong.imlib.model.ChatRoomMemberBlockEvent;
import io.rong.imlib.model.ChatRoomReceiveMessageConfig;
import io.rong.imlib.model.ChatRoomSyncEvent;

import java.util.List;
import java.util.Map;

/**
 * The chat room client: joining and leaving rooms, their info, key-value entries and history, and
 * the listeners of room events. Every result reaches its callback on the main thread. A call made
 * before init fails with BIZ_ERROR_CLIENT_NOT_INIT; one that needs the server, while not
 * connected, with RC_NET_UNAVAILABLE.
 */
public abstract class RongChatRoomClient {
    private static volatile ChatRoomMemberActionListener chatRoomMemberActionListener;

    public static RongChatRoomClient getInstance() {
        return RongChatRoomClientImpl.getInstanceForInterior();
    }

    public static ChatRoomMemberActionListener getChatRoomMemberListener() {
        return chatRoomMemberActionListener;
    }

    /** Hears members joining and leaving the rooms that the user is in. */
    public static void setChatRoomMemberListener(ChatRoomMemberActionListener listener) {
        chatRoomMemberActionListener = listener;
    }

    public interface ChatRoomMemberActionListener {
        void onMemberChange(List<ChatRoomMemberAction> chatRoomMemberActions, String roomId);

        void onMemberChange(ChatRoomMemberActionModel model);
    }

    /** Bans, blocks and the user's own joins and quits on other devices. */
    public interface ChatRoomNotifyEventListener {
        void onChatRoomNotifyBan(ChatRoomMemberBanEvent event);

        void onChatRoomNotifyBlock(ChatRoomMemberBlockEvent event);

        void onChatRoomNotifyMultiLoginSync(ChatRoomSyncEvent event);
    }

    /** The key-value entries of joined rooms: synced after a join, then each change. */
    public interface KVStatusListener {
        void onChatRoomKVSync(String roomId);

        void onChatRoomKVUpdate(String roomId, Map<String, String> chatRoomKvMap);

        void onChatRoomKVRemove(String roomId, Map<String, String> chatRoomKvMap);
    }

    public interface ChatRoomEventListener {
        void onChatRoomDestroyed(String roomId, int type);
    }

    public abstract void addChatRoomNotifyEventListener(ChatRoomNotifyEventListener listener);

    public abstract void removeChatRoomNotifyEventListener(ChatRoomNotifyEventListener listener);

    public abstract void setKVStatusListener(KVStatusListener listener);

    public abstract void setChatRoomEventListener(ChatRoomEventListener listener);

    /**
     * Joins the room, creating it if it does not exist, and receives its defMessageCount latest
     * messages. The room is joined again after each reconnect, until it is quit.
     */
    public abstract void joinChatRoom(String chatRoomId, int defMessageCount, IRongCoreCallback.OperationCallback callback);

    /** Joins a room that exists, else fails with RC_CHATROOM_NOT_EXIST. */
    public abstract void joinExistChatRoom(String chatRoomId, int defMessageCount, IRongCoreCallback.OperationCallback callback);

    public abstract void quitChatRoom(String chatRoomId, IRongCoreCallback.OperationCallback callback);

    /** Whether the user may be in several rooms at once. */
    public abstract boolean getJoinMultiChatRoomEnable();

    public abstract void bindChatRoomWithRTCRoom(String chatRoomId, String rtcRoomId, IRongCoreCallback.OperationCallback callback);

    /**
     * The room's member count and at most count of its members by join time: order 1 earliest
     * first, 2 latest first.
     */
    public abstract void getChatRoomInfo(String chatRoomId, int count, int order, IRongCoreCallback.ResultCallback<ChatRoomInfo> callback);

    /**
     * Sets an entry of a room the user is in. An entry set by another member fails with
     * KEY_OF_OTHER_USER, unless forced. With sendNotification, the members receive a
     * ChatRoomKVNotiMessage carrying notificationExtra; with autoDelete, the entry goes when the
     * user leaves.
     */
    public abstract void setChatRoomEntry(String chatRoomId, String key, String value, boolean sendNotification,
            boolean autoDelete, String notificationExtra, IRongCoreCallback.OperationCallback callback);

    public abstract void forceSetChatRoomEntry(String chatRoomId, String key, String value, boolean sendNotification,
            boolean autoDelete, String notificationExtra, IRongCoreCallback.OperationCallback callback);

    /** The value of an entry of a joined room, or KEY_NOT_EXIST. */
    public abstract void getChatRoomEntry(String chatRoomId, String key, IRongCoreCallback.ResultCallback<String> callback);

    public abstract void getAllChatRoomEntries(String chatRoomId, IRongCoreCallback.ResultCallback<Map<String, String>> callback);

    public abstract void deleteChatRoomEntry(String chatRoomId, String key, boolean sendNotification,
            String notificationExtra, IRongCoreCallback.OperationCallback callback);

    public abstract void forceDeleteChatRoomEntry(String chatRoomId, String key, boolean sendNotification,
            String notificationExtra, IRongCoreCallback.OperationCallback callback);

    /** Sets several entries; the keys that failed come back with their codes. */
    public abstract void setChatRoomEntries(String chatRoomId, Map<String, String> chatRoomEntryMap, boolean autoDelete,
            boolean overwrite, IRongCoreCallback.SetChatRoomKVCallback callback);

    public abstract void deleteChatRoomEntries(String chatRoomId, List<String> keys, boolean force,
            IRongCoreCallback.SetChatRoomKVCallback callback);

    /**
     * A page of the room's messages from the server: order 0 the count latest before recordTime
     * (0 meaning now), order 1 the count earliest after it. syncTime is where the next page starts.
     */
    public abstract void getChatroomHistoryMessages(String chatRoomId, long recordTime, int count, int order,
            IRongCoreCallback.IChatRoomHistoryMessageCallback callback);

    /** Clears the local messages and entries of the room. */
    public abstract void clearChatRoomMessagesAndKV(String chatRoomId);

    /** Whether a room message received twice is kept once. */
    public abstract void setCheckChatRoomDuplicateMessage(boolean enableCheck);

    public abstract void setChatRoomsReceiveMessageConfig(List<ChatRoomReceiveMessageConfig> configs,
            IRongCoreCallback.OperationCallback callback);

    public abstract void getChatRoomsReceiveMessageConfig(List<String> chatRoomIds,
            IRongCoreCallback.ResultCallback<List<ChatRoomReceiveMessageConfig>> callback);
}
