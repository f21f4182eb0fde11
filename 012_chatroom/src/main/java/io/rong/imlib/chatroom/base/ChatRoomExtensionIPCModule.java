/*
 * Receives chat room requests as an action string plus a parameter map. onMethodCall compares the
 * action with each MethodKey constant, unpacks the typed arguments, and converts the binder stored
 * under "callback" into the matching callback interface where the action has one. It then forwards
 * everything, usually with the caller's NativeObject, to the ChatRoomNativeClient singleton that
 * onIPCProcessInit initializes. ChatRoomHelper builds maps with the same keys and uses this
 * class's name as the tag, so both sides must agree on every key name and boxed value type. Only
 * the multi-room query returns a map; every other action, and any unknown action, yields null.
 */
package io.rong.imlib.chatroom.base;

import android.content.Context;
import android.os.IBinder;

import io.rong.imlib.IChatRoomEventListener;
import io.rong.imlib.IChatRoomHistoryMessageCallback;
import io.rong.imlib.IChatRoomOperationCallback;
import io.rong.imlib.IDataByBatchListener;
import io.rong.imlib.IMLibExtensionModuleIPC;
import io.rong.imlib.IOperationCallback;
import io.rong.imlib.IResultCallback;
import io.rong.imlib.ISetChatRoomKVCallbackListener;
import io.rong.imlib.IStringCallback;
import io.rong.imlib.KVStatusDataByBatchListener;
import io.rong.imlib.NativeObject;

import java.util.List;
import java.util.Map;

/**
 * @exclude
 */
public class ChatRoomExtensionIPCModule implements IMLibExtensionModuleIPC {
    private static final String TAG = "ChatRoomExtensionModuleIPCManager";

    /**
     * The JVM creates sInstance once, when getInstance first touches this nested class, so no
     * explicit locking is needed.
     */
    private static class SingletonHolder {
        static ChatRoomExtensionIPCModule sInstance = new ChatRoomExtensionIPCModule();
    }

    public static ChatRoomExtensionIPCModule getInstance() {
        return ChatRoomExtensionIPCModule.SingletonHolder.sInstance;
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private ChatRoomExtensionIPCModule() {
    }

    /**
     * Passes the context and native object to the shared ChatRoomNativeClient, the same instance
     * that every branch of onMethodCall calls into.
     */
    @Override
    public void onIPCProcessInit(Context context, NativeObject nativeObject) {
        ChatRoomNativeClient.getInstance().init(context, nativeObject);
    }

    /**
     * The tag is not read, and a null action throws NullPointerException at the first equals. Each
     * unboxing cast such as (Integer) or (Boolean) throws NullPointerException when its key is
     * absent. It throws ClassCastException when the value has another boxed type, for example a
     * count sent as a Long.
     */
    @Override
    public Map onMethodCall(
            String tag,
            String action,
            Map paramsMap,
            NativeObject nativeObject) {
        // Only this join variant reads keepMsg. The rejoin and plain join branches read the same
        // id, defMessageCount, callback and joinMode keys without it.
        if (action.equals(MethodKey.METHOD_JOIN_EXIST_CHAT_ROOM)) {
            final String id = (String) paramsMap.get("id");
            final int defMessageCount = (Integer) paramsMap.get("defMessageCount");
            // Stub.asInterface returns null for a null binder, the local object when the binder
            // lives in this process, and a proxy otherwise. A null result is passed on unchanged.
            final IChatRoomOperationCallback callback = IChatRoomOperationCallback.Stub.asInterface((IBinder) paramsMap.get("callback"));
            final boolean keepMsg = (Boolean) paramsMap.get("keepMsg");
            final int joinMode = (Integer) paramsMap.get("joinMode");
            ChatRoomNativeClient.getInstance().joinExistChatRoom(id, defMessageCount, callback, keepMsg, nativeObject, joinMode);
        } else if (action.equals(MethodKey.METHOD_IS_MULTI_CHAT_ROOM_ENABLE)) {
            // The native client's value is returned directly as the reply map.
            // ChatRoomHelper.getJoinMultiChatRoomEnable reads its "result" entry as a Boolean.
            return ChatRoomNativeClient.getInstance().getJoinMultiChatRoomEnable();
        } else if (action.equals(MethodKey.METHOD_REJOIN_CHAT_ROOM)) {
            final String id = (String) paramsMap.get("id");
            final int defMessageCount = (Integer) paramsMap.get("defMessageCount");
            final IChatRoomOperationCallback callback = IChatRoomOperationCallback.Stub.asInterface((IBinder) paramsMap.get("callback"));
            final int joinMode = (Integer) paramsMap.get("joinMode");
            ChatRoomNativeClient.getInstance().reJoinChatRoom(id, defMessageCount, callback, nativeObject, joinMode);
        } else if (action.equals(MethodKey.METHOD_JOIN_CHAT_ROOM)) {
            final String id = (String) paramsMap.get("id");
            final int defMessageCount = (Integer) paramsMap.get("defMessageCount");
            final IChatRoomOperationCallback callback = IChatRoomOperationCallback.Stub.asInterface((IBinder) paramsMap.get("callback"));
            final int joinMode = (Integer) paramsMap.get("joinMode");
            ChatRoomNativeClient.getInstance().joinChatRoom(id, defMessageCount, callback, nativeObject, joinMode);
        } else if (action.equals(MethodKey.METHOD_BIND_CHAT_ROOM_4_RTC_ROOM)) {
            // The keys here are chatRoomId and rtcRoomId, not id as in the join branches.
            final String chatRoomId = (String) paramsMap.get("chatRoomId");
            final String rtcRoomId = (String) paramsMap.get("rtcRoomId");
            final IChatRoomOperationCallback callback = IChatRoomOperationCallback.Stub.asInterface((IBinder) paramsMap.get("callback"));
            ChatRoomNativeClient.getInstance().bindChatRoom4RTCRoom(chatRoomId, rtcRoomId, callback, nativeObject);
        } else if (action.equals(MethodKey.METHOD_QUIT_CHAT_ROOM)) {
            final String id = (String) paramsMap.get("id");
            // Quit converts to IOperationCallback, not the chat room operation callback that the
            // join branches use.
            final IOperationCallback callback = IOperationCallback.Stub.asInterface((IBinder) paramsMap.get("callback"));
            ChatRoomNativeClient.getInstance().quitChatRoom(id, callback, nativeObject);
        } else if (action.equals(MethodKey.METHOD_DELETE_CHAT_ROOM_ENTRY)) {
            // The delete branch reads the same eight keys as the set branch, value and
            // notification options included, and forwards all of them.
            final String key = (String) paramsMap.get("key");
            final String value = (String) paramsMap.get("value");
            final String chatRoomId = (String) paramsMap.get("chatRoomId");
            final boolean sendNotification = (Boolean) paramsMap.get("sendNotification");
            final String notificationExtra = (String) paramsMap.get("notificationExtra");
            final boolean autoDelete = (Boolean) paramsMap.get("autoDelete");
            final boolean isOverWrite = (Boolean) paramsMap.get("isOverWrite");
            final IOperationCallback callback = IOperationCallback.Stub.asInterface((IBinder) paramsMap.get("callback"));
            ChatRoomNativeClient.getInstance().deleteChatRoomEntry(key, value, chatRoomId, sendNotification, notificationExtra,
                    autoDelete, isOverWrite, callback, nativeObject);
        } else if (action.equals(MethodKey.METHOD_SET_CHAT_ROOM_ENTRY)) {
            final String key = (String) paramsMap.get("key");
            final String value = (String) paramsMap.get("value");
            final String chatRoomId = (String) paramsMap.get("chatRoomId");
            final boolean sendNotification = (Boolean) paramsMap.get("sendNotification");
            final String notificationExtra = (String) paramsMap.get("notificationExtra");
            final boolean autoDelete = (Boolean) paramsMap.get("autoDelete");
            final boolean isOverWrite = (Boolean) paramsMap.get("isOverWrite");
            final IOperationCallback callback = IOperationCallback.Stub.asInterface((IBinder) paramsMap.get("callback"));
            ChatRoomNativeClient.getInstance().setChatRoomEntry(key, value, chatRoomId, sendNotification, notificationExtra,
                    autoDelete, isOverWrite, callback, nativeObject);
        } else if (action.equals(MethodKey.METHOD_GET_CHAT_ROOM_ENTRY)) {
            final String key = (String) paramsMap.get("key");
            final String chatRoomId = (String) paramsMap.get("chatRoomId");
            final IStringCallback callback = IStringCallback.Stub.asInterface((IBinder) paramsMap.get("callback"));
            // The native call takes chatRoomId before key, the reverse of the order in which they
            // are read.
            ChatRoomNativeClient.getInstance().getChatRoomEntry(chatRoomId, key, callback, nativeObject);
        } else if (action.equals(MethodKey.METHOD_GET_ALL_ENTRIES)) {
            final String chatRoomId = (String) paramsMap.get("chatRoomId");
            final IDataByBatchListener callback = IDataByBatchListener.Stub.asInterface((IBinder) paramsMap.get("callback"));
            ChatRoomNativeClient.getInstance().getAllChatRoomEntries(chatRoomId, callback, nativeObject);
        } else if (action.equals(MethodKey.METHOD_SET_KV_STATUS_LISTENER)) {
            // Unlike most branches, no nativeObject is passed; the listener goes straight to the
            // native client.
            final KVStatusDataByBatchListener callback = KVStatusDataByBatchListener.Stub.asInterface((IBinder) paramsMap.get("callback"));
            ChatRoomNativeClient.getInstance().setKvStatusListener(callback);
        } else if (action.equals(MethodKey.METHOD_GET_CHAT_ROOM_INFO)) {
            final String id = (String) paramsMap.get("id");
            final int count = (Integer) paramsMap.get("count");
            final int order = (Integer) paramsMap.get("order");
            final IResultCallback callback = IResultCallback.Stub.asInterface((IBinder) paramsMap.get("callback"));
            ChatRoomNativeClient.getInstance().getChatRoomInfo(id, count, order, callback, nativeObject);
        } else if (action.equals(MethodKey.METHOD_GET_HISTORY_MESSAGES)) {
            final String targetId = (String) paramsMap.get("targetId");
            // The value must arrive boxed as a Long. ChatRoomHelper takes recordTime as a long, so
            // autoboxing yields a Long; an Integer here would fail this cast.
            final long recordTime = (Long) paramsMap.get("recordTime");
            final int count = (Integer) paramsMap.get("count");
            final int order = (Integer) paramsMap.get("order");
            final IChatRoomHistoryMessageCallback callback = IChatRoomHistoryMessageCallback.Stub.asInterface((IBinder) paramsMap.get("callback"));
            ChatRoomNativeClient.getInstance().getChatRoomHistoryMessages(targetId, recordTime, count, order, callback, nativeObject);
        } else if (action.equals(MethodKey.METHOD_SET_CHAT_ROOM_EVENT_LISTENER)) {
            // Like the KV status listener, this is registered without the nativeObject.
            final IChatRoomEventListener listener = IChatRoomEventListener.Stub.asInterface((IBinder) paramsMap.get("callback"));
            ChatRoomNativeClient.getInstance().setChatRoomEventListener(listener);
        } else if (action.equals(MethodKey.METHOD_SET_ENTRIES)) {
            final String chatRoomId = (String) paramsMap.get("chatRoomId");
            // This cast is unchecked, so element types are not verified here. A map holding
            // non-String values only fails later, where an element is used as a String.
            final Map<String, String> chatRoomEntryMap = (Map<String, String>) paramsMap.get("chatRoomEntries");
            final boolean autoDelete = (Boolean) paramsMap.get("autoDelete");
            final boolean overWrite = (Boolean) paramsMap.get("overWrite");
            final ISetChatRoomKVCallbackListener callback = ISetChatRoomKVCallbackListener.Stub.asInterface((IBinder) paramsMap.get("callback"));
            ChatRoomNativeClient.getInstance().setChatRoomEntries(chatRoomId, chatRoomEntryMap, autoDelete, overWrite, callback, nativeObject);
        } else if (action.equals(MethodKey.METHOD_DELETE_ENTRIES)) {
            final String chatRoomId = (String) paramsMap.get("chatRoomId");
            // ChatRoomHelper.deleteChatRoomEntries stores its force flag under "overWrite", and it
            // is read back here as force.
            final boolean force = (Boolean) paramsMap.get("overWrite");
            final List<String> chatRoomEntryList = (List<String>) paramsMap.get("chatRoomEntries");
            final ISetChatRoomKVCallbackListener callback = ISetChatRoomKVCallbackListener.Stub.asInterface((IBinder) paramsMap.get("callback"));
            ChatRoomNativeClient.getInstance().deleteChatRoomEntries(chatRoomId, chatRoomEntryList, force, callback, nativeObject);
        } else if (action.equals(MethodKey.METHOD_CLEAR_MESSAGES_AND_KV)) {
            final String chatRoomId = (String) paramsMap.get("chatRoomId");
            // No callback is read for this action, so nothing is reported back through it.
            ChatRoomNativeClient.getInstance().clearChatRoomMessagesAndKV(chatRoomId, nativeObject);
        }
        // Reached by every branch except the multi-room query, and by any action that matches no
        // branch.
        return null;
    }
}
