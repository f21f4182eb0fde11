/*
 * Packs the arguments of each chat room request into a HashMap and sends it through
 * RongCoreClient.doMethod. The tag is ChatRoomExtensionIPCModule's class name and the action is a
 * MethodKey constant. The key names and boxed value types written here are exactly the ones
 * ChatRoomExtensionIPCModule.onMethodCall reads for the same action, so a rename or type change
 * must be made on both sides. Callbacks and listeners always travel under the "callback" key. Only
 * getJoinMultiChatRoomEnable reads the reply; the other methods ignore it and leave any result to
 * the callback they pass.
 */
package io.rong.imlib.chatroom.base;

import android.os.RemoteException;

import io.rong.imlib.IChatRoomEventListener;
import io.rong.imlib.IChatRoomHistoryMessageCallback;
import io.rong.imlib.IChatRoomOperationCallback;
import io.rong.imlib.IDataByBatchListener;
import io.rong.imlib.IOperationCallback;
import io.rong.imlib.IResultCallback;
import io.rong.imlib.ISetChatRoomKVCallbackListener;
import io.rong.imlib.IStringCallback;
import io.rong.imlib.KVStatusDataByBatchListener;
import io.rong.imlib.RongCoreClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @exclude
 */
 class ChatRoomHelper {
    /**
     * Private, and the class itself is package-private, so only this package can reach the single
     * holder instance.
     */
    private ChatRoomHelper() {
    }

    /**
     * The JVM creates the instance once, when getInstance first touches this holder.
     */
    private static class SingletonHolder {
        static ChatRoomHelper sInstance = new ChatRoomHelper();
    }

    public static ChatRoomHelper getInstance() {
        return ChatRoomHelper.SingletonHolder.sInstance;
    }

    /**
     * put autoboxes the int and boolean parameters to Integer and Boolean, which matches the
     * (Integer) and (Boolean) casts on the receiving side. Callers must handle the declared
     * RemoteException.
     */
    public void joinExistChatRoom(final String id, int defMessageCount, final IChatRoomOperationCallback callback,
                                  boolean keepMsg, int joinMode) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("defMessageCount", defMessageCount);
        param.put("callback", callback);
        // keepMsg is sent only by this variant; reJoinChatRoom and joinChatRoom send the other
        // four keys alone.
        param.put("keepMsg", keepMsg);
        param.put("joinMode", joinMode);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_JOIN_EXIST_CHAT_ROOM, param);
    }

    /**
     * Sends the same keys as joinChatRoom and differs only in the action.
     */
    public void reJoinChatRoom(final String id, int defMessageCount, final IChatRoomOperationCallback callback,
                               int joinMode) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("defMessageCount", defMessageCount);
        param.put("callback", callback);
        param.put("joinMode", joinMode);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_REJOIN_CHAT_ROOM, param);
    }

    public void joinChatRoom(final String id, int defMessageCount, final IChatRoomOperationCallback callback,
                             int joinMode) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("defMessageCount", defMessageCount);
        param.put("callback", callback);
        param.put("joinMode", joinMode);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_JOIN_CHAT_ROOM, param);
    }

    /**
     * The parameters chatRoom and rtcRoom are stored as chatRoomId and rtcRoomId, the names the
     * receiving branch reads.
     */
    public void bindChatRoomWithRTCRoom(final String chatRoom, final String rtcRoom, final IChatRoomOperationCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("chatRoomId", chatRoom);
        param.put("rtcRoomId", rtcRoom);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_BIND_CHAT_ROOM_4_RTC_ROOM, param);
    }


    /**
     * Sends an empty map and reads the reply. A null reply yields false, while a reply map without
     * a "result" entry makes the Boolean unboxing throw NullPointerException. Example: a reply of
     * {result=true} returns true, and a null reply returns false.
     */
    public boolean getJoinMultiChatRoomEnable() throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        Map resultMap = RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_IS_MULTI_CHAT_ROOM_ENABLE, param);
        boolean result = false;
        if (resultMap != null) {
            result = (Boolean) resultMap.get("result");
        }
        return result;
    }

    /**
     * Sends id and an IOperationCallback, the callback type that the quit branch converts to.
     */
    public void quitChatRoom(final String id, final IOperationCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_QUIT_CHAT_ROOM, param);
    }

    /**
     * Sends value and the notification options even for a delete, because the receiving branch
     * reads all eight keys. An absent boolean would fail to unbox there.
     */
    public void deleteChatRoomEntry(String key, String value, String chatRoomId,
                                    boolean sendNotification, String notificationExtra, boolean autoDelete,
                                    boolean isOverWrite, IOperationCallback callback) throws RemoteException {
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

    public void setChatRoomEntry(String key, String value, String chatRoomId,
                                 boolean sendNotification, String notificationExtra, boolean autoDelete,
                                 boolean isOverWrite, IOperationCallback callback) throws RemoteException {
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
     * The arguments come in as chatRoomId then key, but the map is keyed by name, so their order
     * does not matter to the receiver.
     */
    public void getChatRoomEntry(String chatRoomId, String key, final IStringCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("key", key);
        param.put("chatRoomId", chatRoomId);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_GET_CHAT_ROOM_ENTRY, param);
    }


    public void getAllChatRoomEntries(String chatRoomId, final IDataByBatchListener callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("chatRoomId", chatRoomId);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_GET_ALL_ENTRIES, param);
    }

    /**
     * Only the listener is sent; no room id is involved.
     */
    public void setKvStatusListener(KVStatusDataByBatchListener callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_SET_KV_STATUS_LISTENER, param);
    }

    public void getChatRoomInfo(String id, int count, int order, final IResultCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("count", count);
        param.put("order", order);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_GET_CHAT_ROOM_INFO, param);
    }


    /**
     * recordTime is a long, so put boxes it as a Long, which the receiving (Long) cast requires.
     */
    public void getChatroomHistoryMessages(String targetId, final long recordTime, int count,
                                           int order, final IChatRoomHistoryMessageCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("targetId", targetId);
        param.put("recordTime", recordTime);
        param.put("count", count);
        param.put("order", order);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_GET_HISTORY_MESSAGES, param);
    }


    /**
     * The listener is stored under "callback", the key the receiving branch reads for it.
     */
    public void setChatRoomEventListener(IChatRoomEventListener listener) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("callback", listener);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_SET_CHAT_ROOM_EVENT_LISTENER, param);
    }


    /**
     * This method sends its flag as "overWrite", while setChatRoomEntry uses "isOverWrite"; each
     * receiving branch reads its own spelling.
     */
    public void setChatRoomEntries(String chatRoomId, Map<String, String> chatRoomEntryMap, boolean autoDelete,
                                   boolean overWrite, ISetChatRoomKVCallbackListener callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("chatRoomId", chatRoomId);
        param.put("chatRoomEntries", chatRoomEntryMap);
        param.put("autoDelete", autoDelete);
        param.put("overWrite", overWrite);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_SET_ENTRIES, param);
    }


    /**
     * callback is typed as the Stub class rather than the interface. The force flag travels under
     * the "overWrite" key, which the delete branch reads back as force.
     */
    public void deleteChatRoomEntries(String roomId, List<String> chatRoomEntryList,
                                      boolean force, ISetChatRoomKVCallbackListener.Stub callback) throws RemoteException {


        Map<String, Object> param = new HashMap<>();
        param.put("chatRoomId", roomId);
        param.put("chatRoomEntries", chatRoomEntryList);
        param.put("overWrite", force);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_DELETE_ENTRIES, param);

    }

    /**
     * Sends only the room id; no callback is passed, so the caller gets no result.
     */
    public void clearChatRoomMessagesAndKV(String roomId) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("chatRoomId", roomId);
        RongCoreClient.getInstance().doMethod(ChatRoomExtensionIPCModule.class.getName(), MethodKey.METHOD_CLEAR_MESSAGES_AND_KV, param);
    }

}
