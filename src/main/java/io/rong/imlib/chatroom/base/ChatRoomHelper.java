/*
 * Forwards chat room operations as named calls. Each operation method packs its arguments into a
 * fresh HashMap under fixed string keys, then passes that map, the ChatRoomExtensionIPCModule
 * class name and a MethodKey constant to RongCoreClient.getInstance().doMethod. Callbacks and
 * listeners travel inside the map as plain values, so most results come back through them rather
 * than through a return value. Only getJoinMultiChatRoomEnable reads the map that doMethod
 * returns. No state is kept between calls apart from the single shared instance, and each
 * operation method lets RemoteException pass to its caller.
 */
package io.rong.imlib.chatroom.base;

import android.os.RemoteException;

import io.rong.imlib.IChatRoomEventListener;
import io.rong.imlib.IChatRoomHistoryMessageCallback;
import io.rong.imlib.IChatRoomOperationCallback;
import io.rong.imlib.IDataByBatchListener;
import io.rong.imlib.IOperationCallback;
import io.rong.imlib.IProgressResultCallback;
import io.rong.imlib.IResultCallback;
import io.rong.imlib.ISetChatRoomKVCallbackListener;
import io.rong.imlib.IStringCallback;
import io.rong.imlib.KVStatusDataByBatchListener;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.ChatRoomReceiveMessageConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Package-private, so only code in this package can reach the shared instance, even though
 * getInstance is public.
 */
class ChatRoomHelper {
    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private ChatRoomHelper() {
    }

    /**
     * Holder idiom: the JVM initialises this nested class once, on the first call to getInstance.
     * That first call creates the instance lazily, and every later caller gets the same object
     * without explicit locking.
     */
    private static class SingletonHolder {
        static ChatRoomHelper sInstance = new ChatRoomHelper();
    }

    public static ChatRoomHelper getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Only the flag is sent, under "enable", and no callback is passed, so the caller learns
     * nothing beyond an exception thrown by doMethod.
     */
    public void setCheckChatRoomDuplicateMessage(boolean enableCheck) throws RemoteException {
        Map<String, Object> param = new HashMap<>(1);
        param.put("enable", enableCheck);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_SET_CHECK_CHAT_ROOM_DUPLICATE_MESSAGE, param);
    }

    /**
     * Sends the same keys as joinChatRoom plus "keepMsg". The maps are keyed by name, so only the
     * distinct MethodKey constant tells the two joins apart.
     */
    public void joinExistChatRoom(final String id, int defMessageCount, String extra, final IChatRoomOperationCallback callback, boolean keepMsg, int joinMode) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("defMessageCount", defMessageCount);
        param.put("extra", extra);
        param.put("callback", callback);
        param.put("keepMsg", keepMsg);
        param.put("joinMode", joinMode);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_JOIN_EXIST_CHAT_ROOM, param);
    }

    /**
     * Unlike the two join methods, this one sends no "extra" entry.
     */
    public void reJoinChatRoom(final String id, int defMessageCount, final IChatRoomOperationCallback callback, int joinMode) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("defMessageCount", defMessageCount);
        param.put("callback", callback);
        param.put("joinMode", joinMode);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_REJOIN_CHAT_ROOM, param);
    }

    public void joinChatRoom(final String id, int defMessageCount, String extra, final IChatRoomOperationCallback callback, int joinMode) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("defMessageCount", defMessageCount);
        param.put("extra", extra);
        param.put("callback", callback);
        param.put("joinMode", joinMode);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_JOIN_CHAT_ROOM, param);
    }

    /**
     * Room ids go under "chatRoomId" and "rtcRoomId", not the "id" key that the join and quit
     * calls use. Key strings differ between methods, so check each key against its own method
     * before reusing it elsewhere.
     */
    public void bindChatRoomWithRTCRoom(final String chatRoom, final String rtcRoom, final IChatRoomOperationCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("chatRoomId", chatRoom);
        param.put("rtcRoomId", rtcRoom);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_BIND_CHAT_ROOM_4_RTC_ROOM, param);
    }

    /**
     * Sends an empty map and reads a Boolean under "result" from the returned map. A null map and
     * a missing entry both give false, so false does not distinguish "disabled" from "no answer".
     */
    public boolean getJoinMultiChatRoomEnable() throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        Map resultMap = RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_IS_MULTI_CHAT_ROOM_ENABLE, param);
        boolean result = false;
        if (resultMap != null) {
            if (resultMap.get("result") != null) {
                result = (Boolean) resultMap.get("result");
            }
        }
        return result;
    }

    /**
     * Quitting takes an IOperationCallback, not the IChatRoomOperationCallback that the join
     * methods use.
     */
    public void quitChatRoom(final String id, final IOperationCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_QUIT_CHAT_ROOM, param);
    }

    /**
     * Sends the same eight entries as setChatRoomEntry, "value" and "isOverWrite" included. Only
     * METHOD_DELETE_CHAT_ROOM_ENTRY marks the request as a deletion.
     */
    public void deleteChatRoomEntry(String key, String value, String chatRoomId, boolean sendNotification, String notificationExtra, boolean autoDelete, boolean isOverWrite, IOperationCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("key", key);
        param.put("value", value);
        param.put("chatRoomId", chatRoomId);
        param.put("sendNotification", sendNotification);
        param.put("notificationExtra", notificationExtra);
        param.put("autoDelete", autoDelete);
        param.put("isOverWrite", isOverWrite);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_DELETE_CHAT_ROOM_ENTRY, param);
    }

    public void setChatRoomEntry(String key, String value, String chatRoomId, boolean sendNotification, String notificationExtra, boolean autoDelete, boolean isOverWrite, IOperationCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("key", key);
        param.put("value", value);
        param.put("chatRoomId", chatRoomId);
        param.put("sendNotification", sendNotification);
        param.put("notificationExtra", notificationExtra);
        param.put("autoDelete", autoDelete);
        param.put("isOverWrite", isOverWrite);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_SET_CHAT_ROOM_ENTRY, param);
    }

    /**
     * The parameters arrive as chatRoomId then key. A HashMap keeps no order, so putting them in
     * the opposite order has no effect.
     */
    public void getChatRoomEntry(String chatRoomId, String key, final IStringCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("key", key);
        param.put("chatRoomId", chatRoomId);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_GET_CHAT_ROOM_ENTRY, param);
    }

    /**
     * Only the room id is sent; the entries come back through the listener.
     */
    public void getAllChatRoomEntries(String chatRoomId, final IDataByBatchListener callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("chatRoomId", chatRoomId);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_GET_ALL_ENTRIES, param);
    }

    /**
     * Registers a listener by sending it under "callback", the same key the one-shot operations
     * use, so only the method key marks this as a registration.
     */
    public void setKvStatusListener(KVStatusDataByBatchListener callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_SET_KV_STATUS_LISTENER, param);
    }

    /**
     * The "id", "count" and "order" values are passed through unchecked; no range is enforced on
     * this side.
     */
    public void getChatRoomInfo(String id, int count, int order, final IResultCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("count", count);
        param.put("order", order);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_GET_CHAT_ROOM_INFO, param);
    }

    /**
     * The room goes under "targetId". recordTime is boxed as a Long, so its full 64-bit value is
     * kept in the map.
     */
    public void getChatroomHistoryMessages(String targetId, final long recordTime, int count, int order, final IChatRoomHistoryMessageCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("targetId", targetId);
        param.put("recordTime", recordTime);
        param.put("count", count);
        param.put("order", order);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_GET_HISTORY_MESSAGES, param);
    }

    /**
     * As with setKvStatusListener, the listener goes under "callback".
     */
    public void setChatRoomEventListener(IChatRoomEventListener listener) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("callback", listener);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_SET_CHAT_ROOM_EVENT_LISTENER, param);
    }

    /**
     * The batch uses "overWrite" where setChatRoomEntry uses "isOverWrite". The map reference
     * itself is placed into the request, with no copy made here.
     */
    public void setChatRoomEntries(String chatRoomId, Map<String, String> chatRoomEntryMap, boolean autoDelete, boolean overWrite, ISetChatRoomKVCallbackListener callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("chatRoomId", chatRoomId);
        param.put("chatRoomEntries", chatRoomEntryMap);
        param.put("autoDelete", autoDelete);
        param.put("overWrite", overWrite);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_SET_ENTRIES, param);
    }

    /**
     * The force flag is stored under "overWrite". The key list goes under the same
     * "chatRoomEntries" key that setChatRoomEntries uses for its map. The callback is typed as the
     * Stub class rather than the interface.
     */
    public void deleteChatRoomEntries(String roomId, List<String> chatRoomEntryList, boolean force, ISetChatRoomKVCallbackListener.Stub callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("chatRoomId", roomId);
        param.put("chatRoomEntries", chatRoomEntryList);
        param.put("overWrite", force);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_DELETE_ENTRIES, param);
    }

    /**
     * Only the room id is sent and no callback, so completion is not reported back to the caller.
     */
    public void clearChatRoomMessagesAndKV(String roomId) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("chatRoomId", roomId);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_CLEAR_MESSAGES_AND_KV, param);
    }

    /**
     * The list reference goes into the map under "configs"; no copy is made here.
     */
    public void setChatRoomsReceiveMessageConfig(List<ChatRoomReceiveMessageConfig> configs, final IOperationCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("configs", configs);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_SET_RECEIVE_MESSAGE_CONFIG, param);
    }

    /**
     * Results for the requested ids arrive through the IProgressResultCallback.
     */
    public void getChatRoomsReceiveMessageConfig(List<String> chatRoomIds, IProgressResultCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("chatRoomIds", chatRoomIds);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_GET_RECEIVE_MESSAGE_CONFIG, param);
    }
}
