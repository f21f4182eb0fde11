/*
 * Receives chat room requests forwarded across the IPC boundary and hands each one to the
 * ChatRoomNativeClient singleton. onIPCProcessInit passes the context and native object to that
 * client, and onMethodCall then dispatches on the action string. Each branch unpacks its arguments
 * from the map by fixed key names and wraps any callback binder in its AIDL interface. It then
 * makes one forwarding call, in most cases passing along the NativeObject it was given. Results
 * travel back through those callbacks. The only direct return value is the multi-room setting;
 * every other action yields null.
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
import io.rong.imlib.IProgressResultCallback;
import io.rong.imlib.IResultCallback;
import io.rong.imlib.ISetChatRoomKVCallbackListener;
import io.rong.imlib.IStringCallback;
import io.rong.imlib.KVStatusDataByBatchListener;
import io.rong.imlib.NativeObject;
import io.rong.imlib.model.ChatRoomReceiveMessageConfig;

import java.util.List;
import java.util.Map;

/**
 * 聊天室扩展模块消息 IPC 处理
 * */
public class ChatRoomExtensionIPCModule implements IMLibExtensionModuleIPC {

    private static final String TAG = "ChatRoomExtensionModuleIPCManager";

    // Instance of the singleton class.
    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first loaded, which happens on the first getInstance
         * call; JVM class initialization makes this run once even when several threads call
         * getInstance together.
         */
        static ChatRoomExtensionIPCModule sInstance = new ChatRoomExtensionIPCModule();
    }

    /**
     * Get the singleton object of ChatRoomExtensionIPCModule.
     *
     * @return The singleton object of ChatRoomExtensionIPCModule.
     */
    public static ChatRoomExtensionIPCModule getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Private so that the holder's instance is the only one.
     */
    private ChatRoomExtensionIPCModule() {
    }

    @Override
    public void onIPCProcessInit(Context context, NativeObject nativeObject) {
        // The native client receives the context and native object here; every action handled in
        // onMethodCall goes through that same singleton.
        ChatRoomNativeClient.getInstance().init(context, nativeObject);
    }

    /**
     * Matches action exactly and case-sensitively; a null action throws NullPointerException
     * before any branch, and an action no branch matches does nothing and yields null. Each branch
     * reads its arguments from map under fixed key names, which the sending side must use exactly.
     */
    @Override
    public Map onMethodCall(String ipcClientTel, String action, Map map, NativeObject object) {
        if (action.equals("joinExistChatRoom")) {
            String id = (String) map.get("id");
            // Primitive casts such as (int) and (boolean) unbox the map value, so a missing key
            // throws NullPointerException. A value boxed as another type, say a Long under
            // defMessageCount, throws ClassCastException, so the caller must put exactly Integer,
            // Long or Boolean.
            int defMessageCount = (int) map.get("defMessageCount");
            // Callbacks arrive as raw IBinder objects; Stub.asInterface wraps each one in its AIDL
            // interface so the native client can call back across the process boundary.
            IChatRoomOperationCallback callback = IChatRoomOperationCallback.Stub.asInterface((IBinder) map.get("callback"));
            boolean keepMsg = (boolean) map.get("keepMsg");
            int joinMode = (int) map.get("joinMode");
            String extra = (String) map.get("extra");
            ChatRoomNativeClient.getInstance().joinExistChatRoom(id, defMessageCount, callback, keepMsg, object, joinMode, extra);
        } else if (action.equals("getJoinMultiChatRoomEnable")) {
            // The only branch that returns a value; every other branch falls through to return
            // null, and its result goes back through the callback.
            return ChatRoomNativeClient.getInstance().getJoinMultiChatRoomEnable();
        } else if (action.equals("reJoinChatRoom")) {
            // Reads the same keys as joinChatRoom; unlike joinExistChatRoom, neither of them reads
            // keepMsg.
            String id = (String) map.get("id");
            int defMessageCount = (int) map.get("defMessageCount");
            IChatRoomOperationCallback callback = IChatRoomOperationCallback.Stub.asInterface((IBinder) map.get("callback"));
            int joinMode = (int) map.get("joinMode");
            String extra = (String) map.get("extra");

            ChatRoomNativeClient.getInstance().reJoinChatRoom(id, defMessageCount, callback, object, joinMode, extra);
        } else if (action.equals("joinChatRoom")) {
            String id = (String) map.get("id");
            int defMessageCount = (int) map.get("defMessageCount");
            IChatRoomOperationCallback callback = IChatRoomOperationCallback.Stub.asInterface((IBinder) map.get("callback"));
            int joinMode = (int) map.get("joinMode");
            String extra = (String) map.get("extra");

            ChatRoomNativeClient.getInstance().joinChatRoom(id, defMessageCount, callback, object, joinMode, extra);
        } else if (action.equals("bindChatRoom4RTCRoom")) {
            String chatRoomId = (String) map.get("chatRoomId");
            String rtcRoomId = (String) map.get("rtcRoomId");
            IChatRoomOperationCallback callback = IChatRoomOperationCallback.Stub.asInterface((IBinder) map.get("callback"));

            ChatRoomNativeClient.getInstance().bindChatRoom4RTCRoom(chatRoomId, rtcRoomId, callback, object);
        } else if (action.equals("quitChatRoom")) {
            String id = (String) map.get("id");
            IOperationCallback callback = IOperationCallback.Stub.asInterface((IBinder) map.get("callback"));
            ChatRoomNativeClient.getInstance().quitChatRoom(id, callback, object);
        } else if (action.equals("deleteChatRoomEntry")) {
            // Reads the same set of keys as setChatRoomEntry, including value, sendNotification,
            // autoDelete and isOverWrite, and passes them in the same order.
            String key = (String) map.get("key");
            String value = (String) map.get("value");
            String chatRoomId = (String) map.get("chatRoomId");
            boolean sendNotification = (boolean) map.get("sendNotification");
            String notificationExtra = (String) map.get("notificationExtra");
            boolean autoDelete = (boolean) map.get("autoDelete");
            boolean isOverWrite = (boolean) map.get("isOverWrite");
            IOperationCallback callback = IOperationCallback.Stub.asInterface((IBinder) map.get("callback"));

            ChatRoomNativeClient.getInstance().deleteChatRoomEntry(key, value, chatRoomId, sendNotification, notificationExtra, autoDelete, isOverWrite, callback, object);
        } else if (action.equals("setChatRoomEntry")) {
            // 参数：key，value，chatRoomId，是否发送通知，通知附加信息，是否自动删除，是否强制覆盖，IOperationCallback callback
            String key = (String) map.get("key");
            String value = (String) map.get("value");
            String chatRoomId = (String) map.get("chatRoomId");
            boolean sendNotification = (boolean) map.get("sendNotification");
            String notificationExtra = (String) map.get("notificationExtra");
            boolean autoDelete = (boolean) map.get("autoDelete");
            boolean isOverWrite = (boolean) map.get("isOverWrite");
            IOperationCallback callback = IOperationCallback.Stub.asInterface((IBinder) map.get("callback"));
            ChatRoomNativeClient.getInstance().setChatRoomEntry(key, value, chatRoomId, sendNotification, notificationExtra, autoDelete, isOverWrite, callback, object);
        } else if (action.equals("getChatRoomEntry")) {
            // 参数：chatRoomId,key，IStringCallback callback
            String key = (String) map.get("key");
            String chatRoomId = (String) map.get("chatRoomId");
            IStringCallback callback = IStringCallback.Stub.asInterface((IBinder) map.get("callback"));
            // The argument order here is chatRoomId then key, the reverse of the order in which
            // they are read above.
            ChatRoomNativeClient.getInstance().getChatRoomEntry(chatRoomId, key, callback, object);
        } else if (action.equals("getAllChatRoomEntries")) {
            String chatRoomId = (String) map.get("chatRoomId");
            IDataByBatchListener callback = IDataByBatchListener.Stub.asInterface((IBinder) map.get("callback"));
            ChatRoomNativeClient.getInstance().getAllChatRoomEntries(chatRoomId, callback, object);
        } else if (action.equals("setKvStatusListener")) {
            // This registration and setChatRoomEventListener pass no NativeObject, unlike most
            // actions; the binder goes in the same callback key the other branches use.
            KVStatusDataByBatchListener callback = KVStatusDataByBatchListener.Stub.asInterface((IBinder) map.get("callback"));
            ChatRoomNativeClient.getInstance().setKvStatusListener(callback);
        } else if (action.equals("getChatRoomInfo")) {
            String id = (String) map.get("id");
            int count = (int) map.get("count");
            int order = (int) map.get("order");
            IResultCallback callback = IResultCallback.Stub.asInterface((IBinder) map.get("callback"));
            ChatRoomNativeClient.getInstance().getChatRoomInfo(id, count, order, callback, object);
        } else if (action.equals("getChatroomHistoryMessages")) {
            String targetId = (String) map.get("targetId");
            // recordTime must be boxed as a Long; an Integer stored under this key fails the
            // (long) cast.
            long recordTime = (long) map.get("recordTime");
            int count = (int) map.get("count");
            int order = (int) map.get("order");

            IChatRoomHistoryMessageCallback callback = IChatRoomHistoryMessageCallback.Stub.asInterface((IBinder) map.get("callback"));
            ChatRoomNativeClient.getInstance().getChatRoomHistoryMessages(targetId, recordTime, count, order, callback, object);
        } else if (action.equals("setChatRoomEventListener")) {

            IChatRoomEventListener listener = IChatRoomEventListener.Stub.asInterface((IBinder) map.get("callback"));
            ChatRoomNativeClient.getInstance().setChatRoomEventListener(listener);
        } else if (action.equals("setChatRoomEntries")) {
            String chatRoomId = (String) map.get("chatRoomId");
            // Raw casts check only that the value is a Map or a List. Generic element types are
            // erased, so a wrong element type is not caught here and would surface only when the
            // native client uses the elements.
            Map<String, String> chatRoomEntryMap = (Map) map.get("chatRoomEntries");
            boolean autoDelete = (boolean) map.get("autoDelete");
            boolean overWrite = (boolean) map.get("overWrite");
            ISetChatRoomKVCallbackListener callback = ISetChatRoomKVCallbackListener.Stub.asInterface((IBinder) map.get("callback"));
            ChatRoomNativeClient.getInstance().setChatRoomEntries(chatRoomId, chatRoomEntryMap, autoDelete, overWrite, callback, object);
        } else if (action.equals("deleteChatRoomEntries")) {
            String chatRoomId = (String) map.get("chatRoomId");
            // The force flag comes from the overWrite key, the same key setChatRoomEntries reads
            // for its overwrite flag.
            boolean force = (boolean) map.get("overWrite");
            List<String> chatRoomEntryList = (List) map.get("chatRoomEntries");
            ISetChatRoomKVCallbackListener callback = ISetChatRoomKVCallbackListener.Stub.asInterface((IBinder) map.get("callback"));
            ChatRoomNativeClient.getInstance().deleteChatRoomEntries(chatRoomId, chatRoomEntryList, force, callback, object);
        } else if (action.equals("clearChatRoomMessagesAndKV")) {
            String chatRoomId = (String) map.get("chatRoomId");
            // A fire-and-forget call: neither this action nor setCheckChatRoomDuplicateMessage
            // takes a callback, so the sender gets no result.
            ChatRoomNativeClient.getInstance().clearChatRoomMessagesAndKV(chatRoomId, object);
        } else if (action.equals("setCheckChatRoomDuplicateMessage")) {
            boolean enable = (boolean) map.get("enable");
            ChatRoomNativeClient.getInstance().setCheckChatRoomDuplicateMessage(enable, object);
        } else if (action.equals("setChatRoomsReceiveMessageConfig")) {
            // Same raw-cast rule as the entries map: only the List type is checked, not that each
            // element is a ChatRoomReceiveMessageConfig.
            List<ChatRoomReceiveMessageConfig> chatRoomReceiveMessageConfigs = (List) map.get("configs");
            IOperationCallback callback = IOperationCallback.Stub.asInterface((IBinder) map.get("callback"));
            ChatRoomNativeClient.getInstance().setChatRoomsReceiveMessageConfig(chatRoomReceiveMessageConfigs, callback, object);
        } else if (action.equals("getChatRoomsReceiveMessageConfig")) {
            List<String> chatRoomIdList = (List) map.get("chatRoomIds");
            IProgressResultCallback callback = IProgressResultCallback.Stub.asInterface((IBinder) map.get("callback"));
            ChatRoomNativeClient.getInstance().getChatRoomsReceiveMessageConfig(chatRoomIdList, callback, object);
        }
        return null;
    }
}
