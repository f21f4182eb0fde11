/*
 * Most room operations run check, return early when ChatRoomParamsVerify flags the code, and
 * otherwise queue a HelperCall through execute, paired with an ErrorReport that gets
 * IPC_DISCONNECT if the helper call throws. Results come back through binder Stub objects that
 * turn the service's codes, wrapped models and batched maps into the app's callback types. The
 * joinedRooms map is filled by joinCallback and read by reJoinChatRoomWithCache. Quit, room
 * destruction and failed rejoins trim it, and onDisconnect empties it. Entry and room events reach
 * kvStatusListener and chatRoomEventListener only after init has registered the service listeners.
 */
package io.rong.imlib.chatroom.base;

import android.os.RemoteException;

import io.rong.common.rlog.RLog;
import io.rong.imlib.IChatRoomEventListener;
import io.rong.imlib.IChatRoomHistoryMessageCallback;
import io.rong.imlib.IChatRoomOperationCallback;
import io.rong.imlib.IDataByBatchListener;
import io.rong.imlib.IProgressResultCallback;
import io.rong.imlib.IResultCallback;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.ISetChatRoomKVCallbackListener;
import io.rong.imlib.IStringCallback;
import io.rong.imlib.KVStatusDataByBatchListener;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.ipc.IpcCallbackProxy;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.ChatRoomReceiveMessageConfig;
import io.rong.imlib.model.ChatroomKVChangeInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.RemoteModelWrap;
import io.rong.imlib.model.RongListWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat room client: checks each call, then hands it to ChatRoomHelper on the work thread with
 * a binder callback that brings the result back. It keeps the rooms joined since the last
 * disconnect, to join them again on reconnect.
 */
public class RongChatRoomClientImpl extends RongChatRoomClient {
    private static final String TAG = "RongChatRoomClientImpl";
    /**
     * Built eagerly when the class loads; the private constructor keeps it the only instance, and
     * getInstance in the base class returns it.
     */
    private static final RongChatRoomClientImpl INSTANCE = new RongChatRoomClientImpl();
    /**
     * Static and copy-on-write, so whoever iterates the list from
     * getAllChatRoomNotifyEventListenerForInterior sees a snapshot while listeners are added or
     * removed, without ConcurrentModificationException.
     */
    private static final List<ChatRoomNotifyEventListener> notifyEventListeners = new CopyOnWriteArrayList<>();
    /** Room id to the default message count it was joined with. */
    private final Map<String, Integer> joinedRooms = new ConcurrentHashMap<>();
    /**
     * Volatile because the app's thread writes it and runnables on the main handler read it; each
     * reader copies it to a local first, so a null set in between cannot slip past the null check.
     */
    private volatile KVStatusListener kvStatusListener;
    private volatile ChatRoomEventListener chatRoomEventListener;

    /**
     * Lets a lambda call the helper and throw RemoteException, which execute catches.
     */
    private interface HelperCall {
        void call(ChatRoomHelper helper) throws RemoteException;
    }

    /**
     * Tells a call's caller about a failure; it runs on the work thread, not the main handler.
     */
    private interface ErrorReport {
        void report(CoreErrorCode code);
    }

    private RongChatRoomClientImpl() {}

    public static RongChatRoomClientImpl getInstanceForInterior() {
        return INSTANCE;
    }

    /**
     * Returns the shared list itself, not a copy, so event dispatch sees the current
     * registrations.
     */
    public static List<ChatRoomNotifyEventListener> getAllChatRoomNotifyEventListenerForInterior() {
        return notifyEventListeners;
    }

    /** The client's check: initialised, and connected when the call needs the server. */
    private static CoreErrorCode check(boolean connection) {
        // The init check always runs first; the connection check runs only when asked for and the
        // init code is not flagged. Example: check(true) before init returns the init code, never
        // the connection one; check(false) after init returns the init code even while offline.
        CoreErrorCode code = ChatRoomParamsVerify.checkInit();
        return connection && !ChatRoomParamsVerify.checkInvalid(code) ? ChatRoomParamsVerify.checkConnection() : code;
    }

    /** Runs the call on the work thread; a service that cannot be reached is IPC_DISCONNECT. */
    private static void execute(HelperCall call, ErrorReport error) {
        // The caller returns at once; the helper call and any failure report happen later on the
        // work executor.
        ExecutorFactory.getInstance().getWorkExecutor().execute(() -> {
            // Any exception, not only RemoteException, is logged and reported as IPC_DISCONNECT,
            // so the caller hears one failure code for every thrown error.
            try {
                call.call(ChatRoomHelper.getInstance());
            } catch (Exception e) {
                RLog.e(TAG, "doMethod", e);
                error.report(CoreErrorCode.IPC_DISCONNECT);
            }
        });
    }

    /**
     * Two overloads because OperationCallback and ResultCallback are separate types; a null
     * callback makes the failure silent.
     */
    private static ErrorReport report(IRongCoreCallback.OperationCallback callback) {
        return code -> {
            if (callback != null) {
                callback.onFail(code);
            }
        };
    }

    private static <T> ErrorReport report(IRongCoreCallback.ResultCallback<T> callback) {
        return code -> {
            if (callback != null) {
                callback.onFail(code);
            }
        };
    }

    private static void post(Runnable runnable) {
        // The main handler is where getChatroomHistoryMessages and the entry and destroy events
        // deliver; this class does not post the other results here.
        ExecutorFactory.getInstance().getMainHandler().post(runnable);
    }

    /** On each service connect: the service's room events come back to the app's listeners. */
    void init() {
        // A failure here has no app callback, so it is only logged, and the listeners stay
        // unregistered until init runs again.
        execute(helper -> {
            helper.setChatRoomEventListener(new IChatRoomEventListener.Stub() {
                @Override
                public void onDestroyed(String roomId, int type) {
                    // Dropped from the cache before the app hears of it, so a reconnect does not
                    // try to rejoin a destroyed room.
                    joinedRooms.remove(roomId);
                    post(() -> {
                        // Read once into a local, since setChatRoomEventListener may change the
                        // field between the check and the call.
                        ChatRoomEventListener listener = chatRoomEventListener;
                        if (listener != null) {
                            listener.onChatRoomDestroyed(roomId, type);
                        }
                    });
                }
            });
            // A fresh stub on each init, so its change and removal buffers start empty after each
            // service connect.
            helper.setKvStatusListener(new KVStatusStub());
        }, code -> RLog.e(TAG, "init " + code));
    }

    /** Gathers the batches of changed and removed entries, and hands each whole set on. */
    private class KVStatusStub extends KVStatusDataByBatchListener.Stub {
        /**
         * Buffers for batches that arrive before their completion call; the synchronized methods
         * guard them with the stub's lock.
         */
        private final Map<String, String> changed = new HashMap<>();
        private final Map<String, String> removed = new HashMap<>();

        @Override
        public void onChatRoomKVChanged(String chatRoomId, ChatroomKVChangeInfo[] changeInfos) {
        }

        @Override
        public void onDataSync(String chatRoomId) {
            // Posted so the app's listener runs on the main thread.
            post(() -> {
                KVStatusListener listener = kvStatusListener;
                if (listener != null) {
                    listener.onChatRoomKVSync(chatRoomId);
                }
            });
        }

        /**
         * Synchronized with the completion method, so a batch cannot land between the copy and the
         * clear there.
         */
        @Override
        public synchronized void onProgressDataChange(Map data) {
            changed.putAll(data);
        }

        @Override
        public synchronized void onCompleteDataChange(String chatRoomId) {
            // Copied before clearing because the listener runs later on the main thread and must
            // not see the buffer emptied or refilled. Example: progress {a=1}, then {b=2}, then
            // complete gives the listener {a=1, b=2}; a second complete with no new progress gives
            // an empty map.
            Map<String, String> entries = new HashMap<>(changed);
            changed.clear();
            post(() -> {
                KVStatusListener listener = kvStatusListener;
                if (listener != null) {
                    listener.onChatRoomKVUpdate(chatRoomId, entries);
                }
            });
        }

        @Override
        public synchronized void onProgressDataRemove(Map data) {
            removed.putAll(data);
        }

        @Override
        public synchronized void onCompleteDataRemove(String chatRoomId) {
            // The same copy-then-clear as for changes, so each removal set reaches the listener
            // whole and the next set starts empty.
            Map<String, String> entries = new HashMap<>(removed);
            removed.clear();
            post(() -> {
                KVStatusListener listener = kvStatusListener;
                if (listener != null) {
                    listener.onChatRoomKVRemove(chatRoomId, entries);
                }
            });
        }
    }

    /** On CONNECTED: each room joined before is joined again; one that refuses is dropped. */
    void reJoinChatRoomWithCache() {
        // The ConcurrentHashMap iterator is weakly consistent, so failure callbacks that remove
        // rooms during the loop do not throw; each room gets its own work task.
        for (Map.Entry<String, Integer> room : joinedRooms.entrySet()) {
            final String roomId = room.getKey();
            // The rejoin uses the count the room was first joined with; success leaves the cache
            // as it is.
            execute(helper -> helper.reJoinChatRoom(roomId, room.getValue(), new IChatRoomOperationCallback.Stub() {
                @Override
                public void onComplete(int code, RemoteModelWrap model) {
                    RLog.d(TAG, "reJoinChatRoom " + roomId + " " + code);
                }

                @Override
                public void onFailure(int code) {
                    RLog.e(TAG, "reJoinChatRoom " + roomId + " " + code);
                    // A room the server refuses is forgotten, so later reconnects stop retrying
                    // it.
                    joinedRooms.remove(roomId);
                }
            }, 0), code -> RLog.e(TAG, "reJoinChatRoom " + code));
        }
    }

    void onDisconnect() {
        // Everything cached is forgotten; only rooms joined after this call are rejoined by
        // reJoinChatRoomWithCache.
        joinedRooms.clear();
    }

    void removeChatRoomCacheRunnable(String roomId) {
        // ConcurrentHashMap rejects null keys, so remove(null) would throw NullPointerException.
        if (roomId != null) {
            joinedRooms.remove(roomId);
        }
    }

    @Override
    public void addChatRoomNotifyEventListener(ChatRoomNotifyEventListener listener) {
        // Null is ignored and a listener already present is not added twice, so each event reaches
        // it once.
        if (listener != null && !notifyEventListeners.contains(listener)) {
            notifyEventListeners.add(listener);
        }
    }

    @Override
    public void removeChatRoomNotifyEventListener(ChatRoomNotifyEventListener listener) {
        // Removing a listener that is absent leaves the list unchanged.
        notifyEventListeners.remove(listener);
    }

    @Override
    public void setKVStatusListener(KVStatusListener listener) {
        kvStatusListener = listener;
    }

    @Override
    public void setChatRoomEventListener(ChatRoomEventListener listener) {
        chatRoomEventListener = listener;
    }

    /** Caches the room once joined, then reports as DefaultResultCallback does. */
    private IChatRoomOperationCallback joinCallback(String chatRoomId, int defMessageCount, IRongCoreCallback.OperationCallback callback) {
        // Only success caches the room; failure goes to the wrapped callback, and nothing is
        // stored.
        return new IRongCoreCallback.DefaultResultCallback(new IpcCallbackProxy<>(callback)) {
            @Override
            public void onComplete(int code, RemoteModelWrap model) throws RemoteException {
                // Stored before super reports success, so the room is in the cache by the time the
                // app hears it joined, and the count is kept for rejoining.
                joinedRooms.put(chatRoomId, defMessageCount);
                super.onComplete(code, model);
            }
        };
    }

    @Override
    public void joinChatRoom(String chatRoomId, int defMessageCount, IRongCoreCallback.OperationCallback callback) {
        // check(true): joining needs both init and a connection; a flagged check returns before
        // anything is queued.
        if (ChatRoomParamsVerify.checkInvalid(check(true), callback)) {
            return;
        }
        execute(helper -> helper.joinChatRoom(chatRoomId, defMessageCount, null,
                joinCallback(chatRoomId, defMessageCount, callback), 0), report(callback));
    }

    @Override
    public void joinExistChatRoom(String chatRoomId, int defMessageCount, IRongCoreCallback.OperationCallback callback) {
        if (ChatRoomParamsVerify.checkInvalid(check(true), callback)) {
            return;
        }
        // Differs from joinChatRoom in the helper method called and an extra false argument; both
        // cache the room through joinCallback.
        execute(helper -> helper.joinExistChatRoom(chatRoomId, defMessageCount, null,
                joinCallback(chatRoomId, defMessageCount, callback), false, 0), report(callback));
    }

    @Override
    public void quitChatRoom(String chatRoomId, IRongCoreCallback.OperationCallback callback) {
        if (ChatRoomParamsVerify.checkInvalid(check(true), callback)) {
            return;
        }
        // Removed before the quit is even queued, so the room is not rejoined on reconnect even if
        // the quit then fails or the service is unreachable.
        joinedRooms.remove(chatRoomId);
        execute(helper -> helper.quitChatRoom(chatRoomId, new IRongCoreCallback.DefaultOperationCallback(callback)), report(callback));
    }

    @Override
    public boolean getJoinMultiChatRoomEnable() {
        // Needs init but not a connection.
        if (ChatRoomParamsVerify.checkInvalid(check(false))) {
            return false;
        }
        // Runs synchronously on the caller's thread; any error gives false, the same answer as the
        // feature being off.
        try {
            return ChatRoomHelper.getInstance().getJoinMultiChatRoomEnable();
        } catch (Exception e) {
            RLog.e(TAG, "getJoinMultiChatRoomEnable", e);
            return false;
        }
    }

    @Override
    public void bindChatRoomWithRTCRoom(String chatRoomId, String rtcRoomId, IRongCoreCallback.OperationCallback callback) {
        if (ChatRoomParamsVerify.checkInvalid(check(true), callback)) {
            return;
        }
        execute(helper -> helper.bindChatRoomWithRTCRoom(chatRoomId, rtcRoomId,
                new IRongCoreCallback.DefaultResultCallback(new IpcCallbackProxy<>(callback))), report(callback));
    }

    @Override
    public void getChatRoomInfo(String chatRoomId, int count, int order, IRongCoreCallback.ResultCallback<ChatRoomInfo> callback) {
        if (ChatRoomParamsVerify.checkInvalid(check(true), callback)) {
            return;
        }
        // The stub calls the callback itself, on whatever thread the service uses to call the
        // stub, not through the main handler.
        execute(helper -> helper.getChatRoomInfo(chatRoomId, count, order, new IResultCallback.Stub() {
            @Override
            public void onComplete(RemoteModelWrap model) {
                // The info arrives wrapped in RemoteModelWrap and is cast back from its content.
                callback.onCallback((ChatRoomInfo) model.getContent());
            }

            @Override
            public void onFailure(int code) {
                callback.onFail(code);
            }
        }), report(callback));
    }

    @Override
    public void setChatRoomEntry(String chatRoomId, String key, String value, boolean sendNotification,
            boolean autoDelete, String notificationExtra, IRongCoreCallback.OperationCallback callback) {
        // Set and force-set share setEntry and differ only in passing overwrite as false or true.
        setEntry(chatRoomId, key, value, sendNotification, autoDelete, notificationExtra, false, callback);
    }

    @Override
    public void forceSetChatRoomEntry(String chatRoomId, String key, String value, boolean sendNotification,
            boolean autoDelete, String notificationExtra, IRongCoreCallback.OperationCallback callback) {
        setEntry(chatRoomId, key, value, sendNotification, autoDelete, notificationExtra, true, callback);
    }

    private void setEntry(String chatRoomId, String key, String value, boolean sendNotification, boolean autoDelete,
            String notificationExtra, boolean overwrite, IRongCoreCallback.OperationCallback callback) {
        if (ChatRoomParamsVerify.checkInvalid(check(true), callback)) {
            return;
        }
        // The helper takes the key and value before the room id, a different order from the public
        // method.
        execute(helper -> helper.setChatRoomEntry(key, value, chatRoomId, sendNotification, notificationExtra,
                autoDelete, overwrite, new IRongCoreCallback.DefaultOperationCallback(callback)), report(callback));
    }

    @Override
    public void getChatRoomEntry(String chatRoomId, String key, IRongCoreCallback.ResultCallback<String> callback) {
        if (ChatRoomParamsVerify.checkInvalid(check(true), callback)) {
            return;
        }
        execute(helper -> helper.getChatRoomEntry(chatRoomId, key, new IStringCallback.Stub() {
            @Override
            public void onComplete(String value) {
                callback.onCallback(value);
            }

            @Override
            public void onFailure(int code) {
                callback.onFail(code);
            }
        }), report(callback));
    }

    @Override
    public void getAllChatRoomEntries(String chatRoomId, IRongCoreCallback.ResultCallback<Map<String, String>> callback) {
        if (ChatRoomParamsVerify.checkInvalid(check(true), callback)) {
            return;
        }
        execute(helper -> helper.getAllChatRoomEntries(chatRoomId, new IDataByBatchListener.Stub() {
            // A per-call map, so the batches of one request collect here and are handed over whole
            // on completion. Example: batches {a=1} and {b=2} give {a=1, b=2}; on error, the
            // batches gathered so far are dropped.
            private final Map<String, String> entries = new HashMap<>();

            @Override
            public void onProgress(Map data) {
                entries.putAll(data);
            }

            @Override
            public void onComplete() {
                callback.onCallback(entries);
            }

            @Override
            public void onError(int code) {
                callback.onFail(code);
            }
        }), report(callback));
    }

    @Override
    public void deleteChatRoomEntry(String chatRoomId, String key, boolean sendNotification,
            String notificationExtra, IRongCoreCallback.OperationCallback callback) {
        deleteEntry(chatRoomId, key, sendNotification, notificationExtra, false, callback);
    }

    @Override
    public void forceDeleteChatRoomEntry(String chatRoomId, String key, boolean sendNotification,
            String notificationExtra, IRongCoreCallback.OperationCallback callback) {
        deleteEntry(chatRoomId, key, sendNotification, notificationExtra, true, callback);
    }

    private void deleteEntry(String chatRoomId, String key, boolean sendNotification, String notificationExtra,
            boolean force, IRongCoreCallback.OperationCallback callback) {
        if (ChatRoomParamsVerify.checkInvalid(check(true), callback)) {
            return;
        }
        // The helper's order again puts the key before the room id; force passes straight through.
        execute(helper -> helper.deleteChatRoomEntry(key, null, chatRoomId, sendNotification, notificationExtra,
                false, force, new IRongCoreCallback.DefaultOperationCallback(callback)), report(callback));
    }

    /** Reports the batch; each failed key's code arrives as its decimal string. */
    private static ISetChatRoomKVCallbackListener.Stub kvCallback(IRongCoreCallback.SetChatRoomKVCallback callback) {
        return new ISetChatRoomKVCallbackListener.Stub() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onCallback();
                }
            }

            @Override
            public void onError(int code, Map failedKeys) {
                // Always non-null, and empty when the service sends no failed keys, so the
                // callback need not check it.
                Map<String, CoreErrorCode> failed = new HashMap<>();
                if (failedKeys != null) {
                    for (Object entry : failedKeys.entrySet()) {
                        Map.Entry<?, ?> item = (Map.Entry<?, ?>) entry;
                        // Each value is parsed back to an int and mapped to its code, e.g. the
                        // string "123" becomes CoreErrorCode.valueOf(123); a value that is not a
                        // decimal integer makes parseInt throw NumberFormatException before the
                        // callback is reached.
                        failed.put((String) item.getKey(), CoreErrorCode.valueOf(Integer.parseInt((String) item.getValue())));
                    }
                }
                if (callback != null) {
                    callback.onFail(CoreErrorCode.valueOf(code), failed);
                }
            }
        };
    }

    @Override
    public void setChatRoomEntries(String chatRoomId, Map<String, String> chatRoomEntryMap, boolean autoDelete,
            boolean overwrite, IRongCoreCallback.SetChatRoomKVCallback callback) {
        if (ChatRoomParamsVerify.checkInvalid(check(true), callback)) {
            return;
        }
        // An unreachable service is reported with an empty failed-key map, matching the shape
        // onError produces.
        execute(helper -> helper.setChatRoomEntries(chatRoomId, chatRoomEntryMap, autoDelete, overwrite, kvCallback(callback)),
                code -> { if (callback != null) { callback.onFail(code, new HashMap<>()); } });
    }

    @Override
    public void deleteChatRoomEntries(String chatRoomId, List<String> keys, boolean force,
            IRongCoreCallback.SetChatRoomKVCallback callback) {
        if (ChatRoomParamsVerify.checkInvalid(check(true), callback)) {
            return;
        }
        execute(helper -> helper.deleteChatRoomEntries(chatRoomId, keys, force, kvCallback(callback)),
                code -> { if (callback != null) { callback.onFail(code, new HashMap<>()); } });
    }

    @Override
    public void getChatroomHistoryMessages(String chatRoomId, long recordTime, int count, int order,
            IRongCoreCallback.IChatRoomHistoryMessageCallback callback) {
        if (ChatRoomParamsVerify.checkInvalid(check(true), callback)) {
            return;
        }
        execute(helper -> helper.getChatroomHistoryMessages(chatRoomId, recordTime, count, order, new IChatRoomHistoryMessageCallback.Stub() {
            @Override
            @SuppressWarnings("unchecked")
            public void onComplete(RemoteModelWrap model, long syncTime) {
                // A null model becomes an empty list; otherwise the messages are copied out of the
                // RongListWrap before the post.
                List<Message> messages = model == null ? new ArrayList<>()
                        : new ArrayList<>(((RongListWrap<Message>) model.getContent()).getList());
                // Unlike most stubs here, both results are posted to the main handler, with
                // syncTime passed as received; the IPC failure report is posted as well, so
                // service and IPC failures both reach onError on the main thread.
                post(() -> callback.onSuccess(messages, syncTime));
            }

            @Override
            public void onFailure(int code) {
                post(() -> callback.onError(CoreErrorCode.valueOf(code)));
            }
        }), code -> post(() -> callback.onError(code)));
    }

    @Override
    public void clearChatRoomMessagesAndKV(String chatRoomId) {
        // Local work: only init is required, and with no callback a failure is only logged.
        if (!ChatRoomParamsVerify.checkInvalid(check(false))) {
            execute(helper -> helper.clearChatRoomMessagesAndKV(chatRoomId), code -> RLog.e(TAG, "clearChatRoomMessagesAndKV " + code));
        }
    }

    @Override
    public void setCheckChatRoomDuplicateMessage(boolean enableCheck) {
        if (!ChatRoomParamsVerify.checkInvalid(check(false))) {
            // The same pattern as clearChatRoomMessagesAndKV: init only, failures logged.
            execute(helper -> helper.setCheckChatRoomDuplicateMessage(enableCheck), code -> RLog.e(TAG, "setCheckChatRoomDuplicateMessage " + code));
        }
    }

    @Override
    public void setChatRoomsReceiveMessageConfig(List<ChatRoomReceiveMessageConfig> configs, IRongCoreCallback.OperationCallback callback) {
        // Needs init but not a connection, unlike the entry and join calls.
        if (ChatRoomParamsVerify.checkInvalid(check(false), callback)) {
            return;
        }
        execute(helper -> helper.setChatRoomsReceiveMessageConfig(configs, new IRongCoreCallback.DefaultOperationCallback(callback)), report(callback));
    }

    @Override
    public void getChatRoomsReceiveMessageConfig(List<String> chatRoomIds,
            IRongCoreCallback.ResultCallback<List<ChatRoomReceiveMessageConfig>> callback) {
        if (ChatRoomParamsVerify.checkInvalid(check(false), callback)) {
            return;
        }
        execute(helper -> helper.getChatRoomsReceiveMessageConfig(chatRoomIds, new IProgressResultCallback.Stub() {
            // A per-call list that gathers each onNext batch; the whole list reaches the callback
            // on completion, and nothing partial is passed on failure.
            private final List<ChatRoomReceiveMessageConfig> configs = new ArrayList<>();

            @Override
            @SuppressWarnings("unchecked")
            public void onNext(List data) {
                configs.addAll(data);
            }

            @Override
            public void onComplete() {
                callback.onCallback(configs);
            }

            @Override
            public void onFailure(int code) {
                callback.onFail(code);
            }
        }), report(callback));
    }
}
