/*
 * A process-wide singleton forwards chatroom requests from binder callers to a NativeObject and
 * turns native results and events back into binder callbacks. init must run first: it creates the
 * per-room sync map and a one-thread executor, then registers native KV and destroy listeners.
 * That map links the methods. Joins and RTC binding seed an absent room with false, a native sync
 * event sets true, a reset join sets false again, and quit or a destroy event removes the room.
 * The KV read methods consult it to pick between a local read, a server fetch or an error. Long
 * results go out in fixed-size batches through progress or onNext calls before a final completion
 * call, and many methods log RemoteException and RuntimeException through FwLogUtil instead of
 * rethrowing.
 */
package io.rong.imlib.chatroom.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import io.rong.common.SystemUtils;
import io.rong.common.fwlog.FwLog;
import io.rong.common.fwlog.FwLogUtil;
import io.rong.common.rlog.RLog;
import io.rong.imlib.IChatRoomEventListener;
import io.rong.imlib.IChatRoomHistoryMessageCallback;
import io.rong.imlib.IChatRoomOperationCallback;
import io.rong.imlib.IDataByBatchListener;
import io.rong.imlib.IOperationCallback;
import io.rong.imlib.IProgressResultCallback;
import io.rong.imlib.IResultCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.ISetChatRoomKVCallbackListener;
import io.rong.imlib.IStringCallback;
import io.rong.imlib.KVStatusDataByBatchListener;
import io.rong.imlib.MessageTag;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.chatroom.message.ChatRoomKVNotiMessage;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.ChatRoomMemberInfo;
import io.rong.imlib.model.ChatRoomReceiveMessageConfig;
import io.rong.imlib.model.ChatroomKVChangeInfo;
import io.rong.imlib.model.ChatroomStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.JoinChatRoomResponse;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.RemoteModelWrap;
import io.rong.imlib.model.RongListWrap;
import io.rong.imlib.navigation.NavigationCacheHelper;
import io.rong.imlib.navigation.NavigationClient;
import io.rong.imlib.navigation.NetDetection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class bridges the native chatroom calls (join, quit, KV storage, history, receive config)
 * to binder callbacks. It also tracks, per room, whether KV status has synced. Error codes from
 * the native layer are passed to callbacks unchanged.
 */
class ChatRoomNativeClient {
    private static final String TAG = "ChatRoomNativeClient";
    // Room id -> whether the KV status of the room has finished syncing.
    private ConcurrentHashMap<String, Boolean> chatRoomStatusMap;
    /**
     * Binder listener for room-destroyed events, set by setChatRoomEventListener. While it is
     * null, a destroy event is dropped and the room's entry in chatRoomStatusMap stays, because
     * the removal happens only inside the null check.
     */
    private IChatRoomEventListener mChatRoomEventListener;
    /**
     * Context from init; it is read only when a failed join starts navigation detection.
     */
    private Context mContext;
    /**
     * Wrapper built by setKvStatusListener. Until that call it is null, so native KV events still
     * update chatRoomStatusMap and may queue a read, but nothing is forwarded.
     */
    private KVStatusListener mKVStatusListener;

    /**
     * Receives KV events for joined rooms. onChatRoomKVChanged has an empty default, so
     * implementers may skip it.
     */
    public interface KVStatusListener {
        /**
         * Gets every item of a native KV batch, or the full local snapshot after a sync with each
         * item marked as not deleted.
         */
        default void onChatRoomKVChanged(String chatRoomId, ChatroomKVChangeInfo[] chatroomKVChangeInfo) {
        }

        /**
         * Gets the set or updated keys of one batch as key to value; after a sync it gets the
         * whole local store.
         */
        void onChatRoomKVStatusChange(String chatRoomId, Map<String, String> entries);

        /**
         * Gets the deleted keys of one batch, each with the value the native layer sent for it.
         */
        void onChatRoomKVStatusRemove(String chatRoomId, Map<String, String> entries);

        /**
         * Fires when the native layer reports that a room's KV sync is done, after the room is
         * flagged true and before the snapshot read finishes.
         */
        void onChatRoomKVStatusSync(String chatRoomId);
    }

    /**
     * Holder-class singleton. The instance is created on first getInstance call, and class loading
     * makes that creation thread-safe.
     */
    private static class NativeClientHolder {
        /**
         * Lint flags static fields that hold a Context; this instance keeps the one given to init
         * in mContext.
         */
        @SuppressLint({"StaticFieldLeak"})
        private static final ChatRoomNativeClient client = new ChatRoomNativeClient();
    }

    /**
     * Each call returns the same instance, but its map and executor stay null until init runs.
     */
    public static ChatRoomNativeClient getInstance() {
        return NativeClientHolder.client;
    }

    /**
     * Null until initThreadPool runs. getChatRoomEntry, getAllChatRoomEntries and
     * getAllChatRoomStatus queue their work here.
     */
    private ScheduledThreadPoolExecutor executorService;

    /**
     * This must run before any other method. It creates the status map and the executor that the
     * other methods use without null checks. Calling it again replaces the map and drops every
     * room's sync state.
     */
    public void init(Context context, NativeObject nativeObject) {
        this.chatRoomStatusMap = new ConcurrentHashMap<>();
        // Kept for detectNaviIfNeedByChatroom, its only reader.
        this.mContext = context;
        initThreadPool();
        // The native listeners go in after the map and executor exist, because a sync event writes
        // the map and queues a read on the executor as soon as it arrives.
        setChatRoomStatusNotificationListener(nativeObject);
        // A null nativeObject here only logs in both listener setups, leaving the native layer
        // with no KV or destroy listener from this class.
        initChatRoomEventListener(nativeObject);
    }

    /**
     * This executor has a single thread, so KV reads and status fetches run one at a time in
     * submit order. The thread ends after 60 s idle and is started again on the next submit.
     */
    private void initThreadPool() {
        // A core size of one allows a single worker. The executor's queue is unbounded, so extra
        // tasks wait rather than being rejected.
        this.executorService = new ScheduledThreadPoolExecutor(1, NativeClient.threadFactory("Get ChatRoomEntry", false));
        this.executorService.setKeepAliveTime(60L, TimeUnit.SECONDS);
        this.executorService.allowCoreThreadTimeOut(true);
    }

    /**
     * Native KV events arrive here. OnStatusChanged means a room finished syncing; OnKVChanged
     * carries individual sets and deletes.
     */
    private void setChatRoomStatusNotificationListener(final NativeObject nativeObject) {
        // Without a NativeObject nothing is registered, so sync flags never become true and
        // getChatRoomEntry keeps failing with KV_STORE_NOT_SYNC.
        if (nativeObject == null) {
            RLog.e(TAG, "setChatRoomStatusNotificationListener NativeClient has not been initialized yet!");
        } else {
            // The listener keeps nativeObject in its closure, and the snapshot read after each
            // sync goes to that same object.
            nativeObject.SetChatRoomStatusNotificationListener(new NativeObject.StatusNotificationListener() {
                @Override
                public void OnStatusChanged(final String roomId) {
                    // The room is marked synced before the fetch below is queued. The executor
                    // task checks this flag, and without it the task would fail with
                    // KV_STORE_NOT_SYNC instead of reading the local entries.
                    ChatRoomNativeClient.this.chatRoomStatusMap.put(roomId, true);
                    // The sync callback is skipped without a listener, yet the snapshot read below
                    // is still queued; its result is then discarded by the check in onSuccess.
                    if (ChatRoomNativeClient.this.mKVStatusListener != null) {
                        ChatRoomNativeClient.this.mKVStatusListener.onChatRoomKVStatusSync(roomId);
                    }
                    // After a sync the whole local KV set is reported as changes. Every entry is
                    // sent with isDelete false, because a full snapshot carries no removals.
                    ChatRoomNativeClient.this.getAllChatRoomStatus(roomId, new NativeClient.IResultCallback<HashMap<String, String>>() {
                        @Override
                        public void onSuccess(HashMap<String, String> statusMap) {
                            // A null snapshot gives no callbacks at all, not even an empty
                            // onChatRoomKVChanged.
                            if (ChatRoomNativeClient.this.mKVStatusListener != null && statusMap != null) {
                                RLog.d(ChatRoomNativeClient.TAG, "OnKVChanged changeInfo: " + statusMap);
                                // The map goes first to the change callback, which splits it into
                                // batches of 50; the per-item array follows.
                                ChatRoomNativeClient.this.mKVStatusListener.onChatRoomKVStatusChange(roomId, statusMap);
                                // The array is sized to the map and filled in the map's iteration
                                // order, which a HashMap does not define, so item order is
                                // arbitrary.
                                ChatroomKVChangeInfo[] changeInfos = new ChatroomKVChangeInfo[statusMap.size()];
                                int i = 0;
                                for (Map.Entry<String, String> entry : statusMap.entrySet()) {
                                    ChatroomKVChangeInfo info = new ChatroomKVChangeInfo();
                                    info.setRoomId(roomId);
                                    info.setKey(entry.getKey());
                                    info.setValue(entry.getValue());
                                    info.setIsDelete(false);
                                    changeInfos[i] = info;
                                    i++;
                                }
                                // Listener calls arrive in this order: sync, change map, then the
                                // per-item array.
                                ChatRoomNativeClient.this.mKVStatusListener.onChatRoomKVChanged(roomId, changeInfos);
                            }
                        }

                        @Override
                        public void onError(int error) {
                            // Errors are only logged. They can be KV_STORE_NOT_AVAILABLE,
                            // NOT_IN_CHATROOM when a quit or destroy removed the room before the
                            // queued read ran, or KV_STORE_NOT_SYNC when a reset join cleared the
                            // flag in between.
                            RLog.d(ChatRoomNativeClient.TAG, "OnKVChanged sync error: " + error);
                        }
                    }, nativeObject);
                }

                @Override
                public void OnKVChanged(ChatroomStatus[] chatRoomStatus) {
                    // A null batch is ignored, even when a listener is set.
                    if (chatRoomStatus != null) {
                        RLog.d(ChatRoomNativeClient.TAG, "OnKVChanged changeInfo: " + Arrays.toString(chatRoomStatus));
                        // Without a listener the batch is only logged.
                        if (ChatRoomNativeClient.this.mKVStatusListener != null) {
                            // Fresh maps per batch, so entries from an earlier batch never leak
                            // into a later call.
                            Map<String, String> changeMap = new HashMap<>();
                            Map<String, String> removeMap = new HashMap<>();
                            // A key can land in both maps if the batch holds both a set and a
                            // delete for it. Within one map, a later item with the same key
                            // replaces the earlier value.
                            for (ChatroomStatus status : chatRoomStatus) {
                                // The delete flag on each item decides which map it joins; its
                                // value is kept in either case.
                                if (status.getIsDelete()) {
                                    removeMap.put(status.getKey(), status.getValue());
                                } else {
                                    changeMap.put(status.getKey(), status.getValue());
                                }
                            }
                            // The room id comes from the first item, so all items in one
                            // OnKVChanged call are treated as one room.
                            String chatRoomId = chatRoomStatus[0].getRoomId();
                            // The change and remove callbacks fire only for non-empty maps.
                            // onChatRoomKVChanged always gets every item, in the order the native
                            // layer sent them.
                            if (changeMap.size() > 0) {
                                ChatRoomNativeClient.this.mKVStatusListener.onChatRoomKVStatusChange(chatRoomId, changeMap);
                            }
                            if (removeMap.size() > 0) {
                                ChatRoomNativeClient.this.mKVStatusListener.onChatRoomKVStatusRemove(chatRoomId, removeMap);
                            }
                            // Unlike the snapshot path, each info here keeps its own delete flag,
                            // and the array index matches the native array index.
                            ChatroomKVChangeInfo[] infoArr = new ChatroomKVChangeInfo[chatRoomStatus.length];
                            for (int i = 0; i < chatRoomStatus.length; i++) {
                                ChatroomKVChangeInfo info = ChatRoomNativeClient.this.getChatroomKVChangeInfo(chatRoomStatus[i]);
                                infoArr[i] = info;
                            }
                            ChatRoomNativeClient.this.mKVStatusListener.onChatRoomKVChanged(chatRoomId, infoArr);
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies the four fields of one native status item into a change info, including that item's
     * own room id; nothing is filtered or checked.
     */
    private ChatroomKVChangeInfo getChatroomKVChangeInfo(ChatroomStatus chatRoomStatus) {
        ChatroomKVChangeInfo info = new ChatroomKVChangeInfo();
        info.setRoomId(chatRoomStatus.getRoomId());
        info.setKey(chatRoomStatus.getKey());
        info.setValue(chatRoomStatus.getValue());
        info.setIsDelete(chatRoomStatus.getIsDelete());
        return info;
    }

    /**
     * Same result rules as joinChatRoom, but this goes through JoinExistingChatroom, checks
     * nativeObject for null, passes keepMsg, and handles the result inline instead of through
     * handlerOperationComplete.
     */
    public void joinExistChatRoom(final String chatRoomId, int defMessageCount, final IChatRoomOperationCallback callback, boolean keepMsg, NativeObject nativeObject, int joinMode, String extra) {
        // Logged with existed true; joinChatRoom logs the same tag with false.
        FwLog.write(4, 0, FwLog.LogTag.L_JOIN_CHATROOM_T.getTag(), "room_id|existed", chatRoomId, true);
        try {
            // With no NativeObject the call only logs: the room is not seeded and the callback
            // never runs.
            if (nativeObject == null) {
                RLog.e(TAG, "joinExistChatRoom NativeClient has not been initialized yet!");
            } else {
                // The flag is seeded only when absent. A room already synced keeps true, so
                // joining again does not force a resync or block local reads.
                if (this.chatRoomStatusMap.get(chatRoomId) == null) {
                    this.chatRoomStatusMap.put(chatRoomId, false);
                }
                // defMessageCount, keepMsg, joinMode and extra go to the native call unchanged,
                // with the CHATROOM type sent as its int value.
                nativeObject.JoinExistingChatroom(chatRoomId, Conversation.ConversationType.CHATROOM.getValue(), defMessageCount, new NativeObject.JoinChatroomCallback() {
                    @Override
                    public void operationComplete(int code, NativeObject.ChatroomInfo info) {
                        // With a null callback nothing in this block runs, so even a reset leaves
                        // the room's flag as it was.
                        if (callback != null) {
                            try {
                                // RC_CHATROOM_RESET still counts as a join, but the room's KV must
                                // be synced again, so its flag drops to false. containsKey keeps a
                                // room removed in the meantime, by quit or destroy, from being
                                // added back.
                                if (code == IRongCoreEnum.CoreErrorCode.RC_CHATROOM_RESET.getValue() && ChatRoomNativeClient.this.chatRoomStatusMap != null && ChatRoomNativeClient.this.chatRoomStatusMap.containsKey(chatRoomId)) {
                                    ChatRoomNativeClient.this.chatRoomStatusMap.put(chatRoomId, false);
                                }
                                // Only 0 and RC_CHATROOM_RESET reach onComplete. Every other code
                                // is a failure and may start navigation detection.
                                if (code == 0 || code == IRongCoreEnum.CoreErrorCode.RC_CHATROOM_RESET.getValue()) {
                                    // Level 4 marks success and level 2 marks failure in these
                                    // join result logs.
                                    FwLog.write(4, 0, FwLog.LogTag.L_JOIN_CHATROOM_R.getTag(), "code|room_id", code, chatRoomId);
                                    // A reset also passes its own code to onComplete, so a
                                    // receiver can tell a fresh join from a reset.
                                    callback.onComplete(code, ChatRoomNativeClient.this.convertToRemoteModel(info));
                                    return;
                                }
                                // Detection is started before the failure is reported, and its
                                // outcome never reaches the caller.
                                ChatRoomNativeClient.this.detectNaviIfNeedByChatroom(code);
                                FwLog.write(2, 0, FwLog.LogTag.L_JOIN_CHATROOM_R.getTag(), "code|room_id", code, chatRoomId);
                                callback.onFailure(code);
                            } catch (RemoteException e) {
                                // A failed binder call is logged; no retry or other callback
                                // follows.
                                FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                            }
                        }
                    }
                }, keepMsg, joinMode, extra);
            }
        } catch (RuntimeException e) {
            // A RuntimeException here, for example from a null room id in ConcurrentHashMap.get,
            // is logged and the callback is not called.
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }

    /**
     * Unlike joinExistChatRoom there is no nativeObject null check; a null object throws inside
     * the try, is logged below and leaves the callback uncalled.
     */
    public void reJoinChatRoom(final String chatRoomId, int defMessageCount, final IChatRoomOperationCallback callback, NativeObject nativeObject, int joinMode, String extra) {
        FwLog.write(4, 0, FwLog.LogTag.L_REJOIN_CHATROOM_T.getTag(), "room_id", chatRoomId);
        try {
            // Seeding happens before the native call, so even a failed join leaves a false entry;
            // getAllChatRoomStatus then reports KV_STORE_NOT_SYNC rather than NOT_IN_CHATROOM, and
            // getAllChatRoomEntries goes to the server.
            if (this.chatRoomStatusMap.get(chatRoomId) == null) {
                this.chatRoomStatusMap.put(chatRoomId, false);
            }
            // This differs from joinChatRoom only in the true flag passed here and in the log
            // tags.
            nativeObject.JoinChatRoom(chatRoomId, Conversation.ConversationType.CHATROOM.getValue(), defMessageCount, true, new NativeObject.JoinChatroomCallback() {
                @Override
                public void operationComplete(int code, NativeObject.ChatroomInfo info) {
                    // The rejoin result tag is passed so the shared handler logs under it.
                    ChatRoomNativeClient.this.handlerOperationComplete(chatRoomId, code, info, FwLog.LogTag.L_REJOIN_CHATROOM_R.getTag(), callback);
                }
            }, joinMode, extra);
        } catch (RuntimeException e) {
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }

    /**
     * Shared completion for joinChatRoom and reJoinChatRoom. It follows the same rules as
     * joinExistChatRoom: reset counts as success, and other codes are failures.
     */
    private void handlerOperationComplete(String chatRoomId, int code, NativeObject.ChatroomInfo info, String tag, IChatRoomOperationCallback callback) {
        // A null callback skips everything here, including the reset flag update.
        if (callback != null) {
            try {
                // A reset room has to sync its KV status again.
                if (code == IRongCoreEnum.CoreErrorCode.RC_CHATROOM_RESET.getValue() && this.chatRoomStatusMap != null && this.chatRoomStatusMap.containsKey(chatRoomId)) {
                    this.chatRoomStatusMap.put(chatRoomId, false);
                }
                if (code == 0 || code == IRongCoreEnum.CoreErrorCode.RC_CHATROOM_RESET.getValue()) {
                    FwLog.write(4, 0, tag, "code|room_id", code, chatRoomId);
                    RLog.d(TAG, "reJoinChatRoom " + chatRoomId);
                    callback.onComplete(code, convertToRemoteModel(info));
                    return;
                }
                // Same navigation detection as joinExistChatRoom, started before onFailure.
                detectNaviIfNeedByChatroom(code);
                FwLog.write(2, 0, tag, "code|room_id", code, chatRoomId);
                RLog.e(TAG, "reJoinChatRoom " + code);
                callback.onFailure(code);
            } catch (RemoteException e) {
                FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
            }
        }
    }

    /**
     * Result handling is shared with reJoinChatRoom through handlerOperationComplete, so a change
     * to the success or reset rules there affects both.
     */
    public void joinChatRoom(final String chatRoomId, int defMessageCount, final IChatRoomOperationCallback callback, NativeObject nativeObject, int joinMode, String extra) {
        RLog.d(TAG, "joinChatRoom. id:" + chatRoomId);
        try {
            FwLog.write(4, 0, FwLog.LogTag.L_JOIN_CHATROOM_T.getTag(), "room_id|existed", chatRoomId, false);
            if (this.chatRoomStatusMap.get(chatRoomId) == null) {
                this.chatRoomStatusMap.put(chatRoomId, false);
            }
            nativeObject.JoinChatRoom(chatRoomId, Conversation.ConversationType.CHATROOM.getValue(), defMessageCount, false, new NativeObject.JoinChatroomCallback() {
                @Override
                public void operationComplete(int code, NativeObject.ChatroomInfo info) {
                    // The join result tag lets the shared handler log success and failure as join
                    // results.
                    ChatRoomNativeClient.this.handlerOperationComplete(chatRoomId, code, info, FwLog.LogTag.L_JOIN_CHATROOM_R.getTag(), callback);
                }
            }, joinMode, extra);
        } catch (RuntimeException e) {
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }

    /**
     * Callers always get a wrapper. A null info gives a wrapper around a null response.
     */
    private RemoteModelWrap convertToRemoteModel(NativeObject.ChatroomInfo info) {
        JoinChatRoomResponse joinChatRoomResponse = null;
        if (info != null) {
            // Seven fields are copied in constructor order: create time, member count, three ban
            // flags, the whitelist flag and join time.
            joinChatRoomResponse = new JoinChatRoomResponse(info.getCreateTime(), info.getMemberCount(), info.isAllChatroomBanned(), info.isCurrentUserBanned(), info.isCurrentChatroomBanned(), info.isCurrentChatroomInBannedWhitelist(), info.getJoinTime());
        }
        return new RemoteModelWrap(joinChatRoomResponse);
    }

    /**
     * Links a chatroom to an RTC room id. Unlike joins, failures do not start navigation
     * detection, and there is no nativeObject null check.
     */
    public void bindChatRoom4RTCRoom(final String chatRoomId, final String rtcRoomId, final IChatRoomOperationCallback callback, NativeObject nativeObject) {
        RLog.d(TAG, "bindChatRoom4RTCRoom. id:" + chatRoomId + " rtcRoomId:" + rtcRoomId);
        try {
            // The start log records both room ids before any map or native work.
            FwLog.write(4, 0, FwLog.LogTag.L_BIND_CHATROOM_4_RTC_ROOM_T.getTag(), "room_id|rtc_room_id", chatRoomId, rtcRoomId);
            // Binding also seeds the sync flag, so KV reads for this room are allowed as for a
            // joined room.
            if (this.chatRoomStatusMap.get(chatRoomId) == null) {
                this.chatRoomStatusMap.put(chatRoomId, false);
            }
            // targetID and sentTime from the ack are ignored; only the code decides the outcome.
            nativeObject.BindRTCRoomForChatroom(chatRoomId, rtcRoomId, new NativeObject.PublishAckListener() {
                @Override
                public void operationComplete(int code, String targetID, long sentTime) {
                    if (callback != null) {
                        try {
                            if (code == 0) {
                                FwLog.write(4, 0, FwLog.LogTag.L_BIND_CHATROOM_4_RTC_ROOM_R.getTag(), "room_id|rtc_room_id", chatRoomId, rtcRoomId);
                                // Success carries an empty RemoteModelWrap because binding returns
                                // no data to the caller.
                                callback.onComplete(code, new RemoteModelWrap());
                                return;
                            }
                            // The failure log adds the code after both room ids.
                            FwLog.write(2, 0, FwLog.LogTag.L_BIND_CHATROOM_4_RTC_ROOM_R.getTag(), "room_id|rtc_room_id|failed code", chatRoomId, rtcRoomId, code);
                            callback.onFailure(code);
                        } catch (RemoteException e) {
                            FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                        }
                    }
                }
            });
        } catch (RuntimeException e) {
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }

    /**
     * The result is always a map with a "result" key. It is false when the navigation lookup
     * throws.
     */
    public Map getJoinMultiChatRoomEnable() {
        // A raw Map, so a reader must cast the Boolean stored under "result".
        Map resultMap = new HashMap();
        try {
            // The value comes from NavigationCacheHelper for the application context.
            boolean enabled = NavigationCacheHelper.isJoinMChatroomEnabled(NativeClient.getApplicationContext());
            resultMap.put("result", enabled);
            return resultMap;
        } catch (RuntimeException e) {
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
            resultMap.put("result", false);
            return resultMap;
        }
    }

    /**
     * Quit order: drop the sync flag, send the quit, then clear local messages. The callback
     * reports only the quit result.
     */
    public void quitChatRoom(final String chatRoomId, final IOperationCallback callback, NativeObject nativeObject) {
        FwLog.write(4, 0, FwLog.LogTag.L_QUIT_CHATROOM_T.getTag(), "room_id", chatRoomId);
        try {
            RLog.d(TAG, "quitChatRoom id: " + chatRoomId);
            // The flag is dropped before the quit request goes out. From here on,
            // getAllChatRoomStatus reports NOT_IN_CHATROOM and getChatRoomEntry reports
            // KV_STORE_NOT_SYNC, even if the server rejects the quit.
            this.chatRoomStatusMap.remove(chatRoomId);
            // targetID and msgTimestamp in the ack go unused.
            nativeObject.QuitChatRoom(chatRoomId, Conversation.ConversationType.CHATROOM.getValue(), new NativeObject.PublishAckListener() {
                @Override
                public void operationComplete(int code, String targetID, long msgTimestamp) {
                    if (callback != null) {
                        try {
                            if (code == 0) {
                                // The success log writes a literal 0 as the code.
                                FwLog.write(4, 0, FwLog.LogTag.L_QUIT_CHATROOM_R.getTag(), "code|room_id", 0, chatRoomId);
                                callback.onComplete();
                                return;
                            }
                            FwLog.write(2, 0, FwLog.LogTag.L_QUIT_CHATROOM_R.getTag(), "code|room_id", code, chatRoomId);
                            callback.onFailure(code);
                        } catch (RemoteException e) {
                            FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                        }
                    }
                }
            });
            // Local chatroom messages are cleared right after the quit request is issued. This
            // does not wait for the ack, so they are gone even when the quit fails.
            clearMessages(Conversation.ConversationType.CHATROOM, chatRoomId, nativeObject);
        } catch (RuntimeException e) {
            // A null room id makes ConcurrentHashMap.remove throw, so neither the quit nor the
            // clear runs; the exception is logged and the callback is not called.
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }

    /**
     * Removes one key. value, autoDelete and overWrite go into the status item, and key and value
     * also go into the notification message.
     */
    public void deleteChatRoomEntry(final String key, String value, final String chatRoomId, boolean sendNotification, String notificationExtra, boolean autoDelete, boolean overWrite, final IOperationCallback callback, NativeObject nativeObject) {
        // The start log records every argument, the value included.
        FwLog.write(4, 0, FwLog.LogTag.L_REMOVE_CHATROOM_KV_T.getTag(), "roomId|key|value|notify|auto_del|isOverWrite", chatRoomId, key, value, sendNotification, autoDelete, overWrite);
        try {
            // Checks run in order: empty room id, then KV availability, then the native delete.
            // Each early failure is logged and reported once.
            if (TextUtils.isEmpty(chatRoomId)) {
                // Level 3 marks a rejected request; a success later logs at level 4.
                FwLog.write(3, 0, FwLog.LogTag.L_REMOVE_CHATROOM_KV_R.getTag(), "roomId|key|code", chatRoomId, key, IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_TARGET_ID.code);
                if (callback != null) {
                    try {
                        callback.onFailure(IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_TARGET_ID.code);
                    } catch (RemoteException e) {
                        FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                    }
                }
            } else if (!NavigationCacheHelper.isKvStorageEnabled(NativeClient.getApplicationContext())) {
                // KV availability is checked only after the room id, so an empty id wins when both
                // checks would fail.
                FwLog.write(3, 0, FwLog.LogTag.L_REMOVE_CHATROOM_KV_R.getTag(), "roomId|key|code", chatRoomId, key, IRongCoreEnum.CoreErrorCode.KV_STORE_NOT_AVAILABLE.getValue());
                if (callback != null) {
                    try {
                        callback.onFailure(IRongCoreEnum.CoreErrorCode.KV_STORE_NOT_AVAILABLE.getValue());
                    } catch (RemoteException e) {
                        FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                    }
                }
            } else {
                NativeObject.StatusData statusData = getStatusData(key, value, autoDelete, overWrite);
                NativeObject.StatusNotification statusNotification = new NativeObject.StatusNotification();
                statusNotification.setAttributeFlag(0);
                statusNotification.setConversationType(Conversation.ConversationType.CHATROOM.getValue());
                // new String(byte[]) decodes with the platform default charset, which is UTF-8 on
                // Android.
                statusNotification.setMessageContent(new String(ChatRoomKVNotiMessage.obtain(key, value, ChatRoomKVNotiMessage.NotificationType.TYPE_DELETE_KEY, notificationExtra).encode()));
                statusNotification.setNotifyAll(sendNotification);
                // The object name is read from the MessageTag annotation, so the notification type
                // matches what ChatRoomKVNotiMessage declares.
                statusNotification.setObjectName(ChatRoomKVNotiMessage.class.getAnnotation(MessageTag.class).value());
                // The native delete reports through an ack listener whose targetID and
                // msgTimestamp go unused.
                nativeObject.DeleteChatRoomStatus(chatRoomId, statusData, statusNotification, new NativeObject.PublishAckListener() {
                    @Override
                    public void operationComplete(int code, String targetID, long msgTimestamp) {
                        if (callback != null) {
                            try {
                                if (code == 0) {
                                    FwLog.write(4, 0, FwLog.LogTag.L_REMOVE_CHATROOM_KV_R.getTag(), "roomId|key|code", chatRoomId, key, 0);
                                    callback.onComplete();
                                    return;
                                }
                                FwLog.write(3, 0, FwLog.LogTag.L_REMOVE_CHATROOM_KV_R.getTag(), "roomId|key|code", chatRoomId, key, code);
                                callback.onFailure(code);
                            } catch (RemoteException e) {
                                FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                            }
                        }
                    }
                });
            }
        } catch (RuntimeException e) {
            // Runtime failures are logged through both RLog and FwLogUtil, and the callback is not
            // called for them.
            RLog.e(TAG, "deleteChatRoomEntry ", e);
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }

    /**
     * Builds one KV item. The key, value and both flags are passed to the native layer as given.
     */
    private static NativeObject.StatusData getStatusData(String key, String value, boolean autoDelete, boolean overWrite) {
        NativeObject.StatusData statusItem = new NativeObject.StatusData();
        statusItem.setKey(key);
        statusItem.setValue(value);
        statusItem.setAutoDelete(autoDelete);
        statusItem.setOverwrite(overWrite);
        return statusItem;
    }

    /**
     * Adds or replaces one key. Unlike deleteChatRoomEntry it does not reject an empty room id
     * here; the id goes to the native layer as given.
     */
    public void setChatRoomEntry(final String key, String value, final String chatRoomId, boolean sendNotification, String notificationExtra, boolean autoDelete, boolean overWrite, final IOperationCallback callback, NativeObject nativeObject) {
        FwLog.write(4, 0, FwLog.LogTag.L_SET_CHATROOM_KV_T.getTag(), "roomId|key|value|notify|auto_del|isOverWrite", chatRoomId, key, value, sendNotification, autoDelete, overWrite);
        try {
            // When KV storage is disabled, the caller gets KV_STORE_NOT_AVAILABLE and nothing is
            // sent. Both the try and catch paths end the method.
            if (!NavigationCacheHelper.isKvStorageEnabled(NativeClient.getApplicationContext())) {
                FwLog.write(3, 0, FwLog.LogTag.L_SET_CHATROOM_KV_R.getTag(), "roomId|key|code", chatRoomId, key, IRongCoreEnum.CoreErrorCode.KV_STORE_NOT_AVAILABLE.getValue());
                if (callback != null) {
                    try {
                        callback.onFailure(IRongCoreEnum.CoreErrorCode.KV_STORE_NOT_AVAILABLE.getValue());
                        return;
                    } catch (RemoteException e) {
                        FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                        return;
                    }
                }
                // Reached only with a null callback: the request is dropped without any report.
                return;
            }
            // The status item carries the value and flags, while the notification carries a
            // TYPE_SET_KEY message built from key, value and notificationExtra.
            NativeObject.StatusData statusData = getStatusData(key, value, autoDelete, overWrite);
            NativeObject.StatusNotification statusNotification = new NativeObject.StatusNotification();
            statusNotification.setAttributeFlag(0);
            statusNotification.setConversationType(Conversation.ConversationType.CHATROOM.getValue());
            statusNotification.setMessageContent(new String(ChatRoomKVNotiMessage.obtain(key, value, ChatRoomKVNotiMessage.NotificationType.TYPE_SET_KEY, notificationExtra).encode()));
            statusNotification.setNotifyAll(sendNotification);
            statusNotification.setObjectName(ChatRoomKVNotiMessage.class.getAnnotation(MessageTag.class).value());
            // The ack's code alone decides between onComplete and onFailure.
            nativeObject.SetChatRoomStatus(chatRoomId, statusData, statusNotification, new NativeObject.PublishAckListener() {
                @Override
                public void operationComplete(int code, String targetID, long msgTimestamp) {
                    if (callback != null) {
                        try {
                            if (code == 0) {
                                FwLog.write(4, 0, FwLog.LogTag.L_SET_CHATROOM_KV_R.getTag(), "roomId|key|code", chatRoomId, key, code);
                                callback.onComplete();
                                return;
                            }
                            FwLog.write(3, 0, FwLog.LogTag.L_SET_CHATROOM_KV_R.getTag(), "roomId|key|code", chatRoomId, key, code);
                            callback.onFailure(code);
                        } catch (RemoteException e) {
                            FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                        }
                    }
                }
            });
        } catch (RuntimeException e) {
            // A RuntimeException is logged and the callback is not called.
            RLog.e(TAG, "setChatRoomEntry - " + e.toString());
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }

    /**
     * Reads one key. Results are delivered from the executor thread, not the caller's thread.
     */
    public void getChatRoomEntry(final String chatRoomId, final String key, final IStringCallback callback, final NativeObject nativeObject) {
        FwLog.write(4, 0, FwLog.LogTag.L_GET_CHATROOM_KV_T.getTag(), "roomId|key", chatRoomId, key);
        // The lookup runs on the executor, off the caller's thread. It waits behind any queued KV
        // tasks.
        this.executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // code stays 0 only when all checks pass and the read value is non-empty.
                    int code = 0;
                    // Starts empty. onComplete runs only for a non-empty value, so callers never
                    // get null or an empty string on success.
                    String value = "";
                    // The availability check runs first, so with KV disabled the sync state is
                    // never consulted.
                    if (!NavigationCacheHelper.isKvStorageEnabled(NativeClient.getApplicationContext())) {
                        code = IRongCoreEnum.CoreErrorCode.KV_STORE_NOT_AVAILABLE.getValue();
                    } else if (!Boolean.TRUE.equals(ChatRoomNativeClient.this.chatRoomStatusMap.get(chatRoomId))) {
                        // Boolean.TRUE.equals treats a missing flag like false, so a room never
                        // joined also reports KV_STORE_NOT_SYNC here, not NOT_IN_CHATROOM.
                        code = IRongCoreEnum.CoreErrorCode.KV_STORE_NOT_SYNC.getValue();
                    } else {
                        // Reached only once synced; the read is local, with no server fallback as
                        // in getAllChatRoomEntries.
                        value = nativeObject.GetChatRoomStatusByKey(chatRoomId, key);
                        // An empty value is reported as KEY_NOT_EXIST. A key stored with an empty
                        // string therefore looks the same as a missing key.
                        if (TextUtils.isEmpty(value)) {
                            code = IRongCoreEnum.CoreErrorCode.KEY_NOT_EXIST.getValue();
                        }
                    }
                    if (code == 0) {
                        // The success log includes the value itself.
                        FwLog.write(4, 0, FwLog.LogTag.L_GET_CHATROOM_KV_R.getTag(), "roomId|key|code|value", chatRoomId, key, 0, value);
                        callback.onComplete(value);
                        return;
                    }
                    FwLog.write(3, 0, FwLog.LogTag.L_GET_CHATROOM_KV_R.getTag(), "roomId|key|code", chatRoomId, key, code);
                    callback.onFailure(code);
                } catch (RemoteException e) {
                    // Only RemoteException is caught; a RuntimeException ends the task and stays
                    // inside the Future that submit returns.
                    RLog.e(ChatRoomNativeClient.TAG, "getChatRoomEntry - " + e.toString());
                    FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                }
            }
        });
    }

    /**
     * Reports all keys of a room through batched onProgress calls and a final onComplete, or
     * through a single onError.
     */
    public void getAllChatRoomEntries(final String chatRoomId, final IDataByBatchListener callback, final NativeObject nativeObject) {
        // The start log is written even when the callback is null and nothing else happens.
        FwLog.write(4, 0, FwLog.LogTag.L_GET_CHATROOM_ALL_KV_T.getTag(), "roomId", chatRoomId);
        // With no callback there is nobody to report to, so nothing is fetched.
        if (callback == null) {
            return;
        }
        // Validation and the KV availability check run on the caller's thread. Only the read
        // itself is queued.
        if (TextUtils.isEmpty(chatRoomId)) {
            try {
                // The empty-id error is reported without a result log, unlike the KV-disabled
                // error below.
                callback.onError(IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_TARGET_ID.getValue());
            } catch (RemoteException e) {
                RLog.e(TAG, "getAllChatRoomEntries error ", e);
                FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
            }
        } else if (!NavigationCacheHelper.isKvStorageEnabled(NativeClient.getApplicationContext())) {
            try {
                int code = IRongCoreEnum.CoreErrorCode.KV_STORE_NOT_AVAILABLE.getValue();
                FwLog.write(3, 0, FwLog.LogTag.L_GET_CHATROOM_ALL_KV_R.getTag(), "roomId|code", chatRoomId, code);
                callback.onError(code);
            } catch (RemoteException e) {
                RLog.e(TAG, "getAllChatRoomEntries error ", e);
                FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
            }
        } else {
            // The sync check runs inside the task, so it sees the flag as it is when the task
            // runs, not when the call was made.
            this.executorService.submit(new Runnable() {
                @Override
                public void run() {
                    boolean isSyncFinish;
                    // Sync counts as finished only when the room's flag is present and true. A
                    // room not joined, or still syncing, goes to the server instead.
                    if (ChatRoomNativeClient.this.chatRoomStatusMap != null && !ChatRoomNativeClient.this.chatRoomStatusMap.isEmpty() && ChatRoomNativeClient.this.chatRoomStatusMap.get(chatRoomId) != null && ChatRoomNativeClient.this.chatRoomStatusMap.get(chatRoomId)) {
                        isSyncFinish = true;
                    } else {
                        isSyncFinish = false;
                    }
                    // Read locally once synced, otherwise ask the server.
                    if (isSyncFinish) {
                        // The local read may return null; handleChatRoomEntriesByBatch then
                        // reports only onComplete.
                        HashMap<String, String> result = nativeObject.GetChatRoomStatus(chatRoomId);
                        ChatRoomNativeClient.this.handleChatRoomEntriesByBatch(result, chatRoomId, callback);
                        return;
                    }
                    // The server path turns the returned items into a map and then uses the same
                    // batching as the local path.
                    nativeObject.GetChatRoomKV(chatRoomId, new NativeObject.ChatroomKVCallback() {
                        @Override
                        public void OnKVComplete(int code, ChatroomStatus[] chatroomStatus) {
                            // A non-zero code goes straight to onError, with no log line.
                            if (code == 0) {
                                HashMap<String, String> entries = new HashMap<>();
                                // A null or empty server result still yields an empty map, which
                                // ends in onComplete. Null items are skipped, and for duplicate
                                // keys the later value wins.
                                if (chatroomStatus != null && chatroomStatus.length > 0) {
                                    for (ChatroomStatus statusData : chatroomStatus) {
                                        if (statusData != null) {
                                            String key = statusData.getKey();
                                            String value = statusData.getValue();
                                            entries.put(key, value);
                                        }
                                    }
                                }
                                ChatRoomNativeClient.this.handleChatRoomEntriesByBatch(entries, chatRoomId, callback);
                                return;
                            }
                            try {
                                callback.onError(code);
                            } catch (RemoteException e) {
                                FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Entries are sent in batches of 50 through one reused map. For example, 120 entries arrive as
     * 50, 50 and 20, and then onComplete. The map is cleared after each onProgress, so a receiver
     * must not keep the reference. onComplete also fires for a null or empty result, with no
     * progress calls and no result log.
     */
    private void handleChatRoomEntriesByBatch(HashMap<String, String> result, String chatRoomId, IDataByBatchListener callback) {
        try {
            if (result != null && !result.isEmpty()) {
                // Entries are copied into a separate map, so the source map is never sent or
                // cleared.
                HashMap<String, String> transferMap = new HashMap<>();
                for (Map.Entry<String, String> entry : result.entrySet()) {
                    transferMap.put(entry.getKey(), entry.getValue());
                    // Because the map is cleared after each send, this check is true exactly when
                    // it reaches 50 entries.
                    if (transferMap.size() % 50 == 0) {
                        FwLog.write(4, 0, FwLog.LogTag.L_GET_CHATROOM_ALL_KV_S.getTag(), "roomId|kv", chatRoomId, SystemUtils.mapToString(transferMap));
                        callback.onProgress(transferMap);
                        transferMap.clear();
                    }
                }
                // Skipped when the count is a multiple of 50, since the last full batch already
                // went out.
                if (transferMap.size() > 0) {
                    FwLog.write(4, 0, FwLog.LogTag.L_GET_CHATROOM_ALL_KV_S.getTag(), "roomId|kv", chatRoomId, SystemUtils.mapToString(transferMap));
                    callback.onProgress(transferMap);
                    transferMap.clear();
                }
                // The result log records the total count of the source map, not the batch sizes.
                FwLog.write(4, 0, FwLog.LogTag.L_GET_CHATROOM_ALL_KV_R.getTag(), "roomId|code|size", chatRoomId, 0, result.size());
            }
            // onComplete follows the batches for every result that reaches here, empty or not.
            callback.onComplete();
        } catch (RemoteException e) {
            // A failed binder call stops any further batches and onComplete.
            RLog.e(TAG, "handleChatRoomEntriesByBatch error ", e);
            FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
        }
    }

    /**
     * This reports the three sync states separately. A missing flag gives NOT_IN_CHATROOM, false
     * gives KV_STORE_NOT_SYNC, and true reads the local store.
     */
    void getAllChatRoomStatus(final String chatRoomId, final NativeClient.IResultCallback<HashMap<String, String>> callback, final NativeObject nativeObject) {
        // Used by the sync handler. Each branch ends in exactly one callback call, made from the
        // executor thread.
        this.executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (!NavigationCacheHelper.isKvStorageEnabled(NativeClient.getApplicationContext())) {
                    callback.onError(IRongCoreEnum.CoreErrorCode.KV_STORE_NOT_AVAILABLE.getValue());
                } else if (ChatRoomNativeClient.this.chatRoomStatusMap.get(chatRoomId) == null) {
                    callback.onError(IRongCoreEnum.CoreErrorCode.NOT_IN_CHATROOM.getValue());
                } else if (Objects.equals(ChatRoomNativeClient.this.chatRoomStatusMap.get(chatRoomId), false)) {
                    // Reached for a false flag, as set by a join, a bind, or a reset before sync
                    // finishes.
                    callback.onError(IRongCoreEnum.CoreErrorCode.KV_STORE_NOT_SYNC.getValue());
                } else {
                    // The native result goes to onSuccess without a null check; the sync handler
                    // does its own.
                    HashMap<String, String> result = nativeObject.GetChatRoomStatus(chatRoomId);
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Fetches the member list and count for one room. memberCount and order go to the native query
     * unchanged.
     */
    public void getChatRoomInfo(final String chatRoomId, int memberCount, int order, final IResultCallback callback, NativeObject nativeObject) {
        try {
            // A null nativeObject ends the call with only a log; the callback is not invoked.
            if (nativeObject == null) {
                RLog.e(TAG, "getChatRoomInfo NativeClient has not been initialized yet!");
                return;
            }
            // An empty room id fails fast with RC_INVALID_PARAMETER_TARGET_ID before any native
            // call.
            if (TextUtils.isEmpty(chatRoomId)) {
                try {
                    callback.onFailure(IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_TARGET_ID.getValue());
                } catch (RemoteException e) {
                    FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                }
                return;
            }
            nativeObject.QueryChatroomInfo(chatRoomId, memberCount, order, new NativeObject.ChatroomInfoListener() {
                @Override
                public void OnSuccess(int totalMemberCount, NativeObject.UserInfo[] userInfoArray) {
                    // The list holds only the members the server returned. The total comes from
                    // the server, not from the list size.
                    List<ChatRoomMemberInfo> list = new ArrayList<>();
                    // A null user array gives an empty member list, not null.
                    if (userInfoArray != null) {
                        for (NativeObject.UserInfo info : userInfoArray) {
                            ChatRoomMemberInfo roomMemberInfo = new ChatRoomMemberInfo();
                            // Only user id and join time are copied per member.
                            roomMemberInfo.setUserId(info.getUserId());
                            roomMemberInfo.setJoinTime(info.getJoinTime());
                            list.add(roomMemberInfo);
                        }
                    }
                    ChatRoomInfo roomInfo = new ChatRoomInfo();
                    roomInfo.setChatRoomId(chatRoomId);
                    roomInfo.setTotalMemberCount(totalMemberCount);
                    roomInfo.setMemberInfo(list);
                    // The room info is built before the null check, so a null callback only skips
                    // the send.
                    if (callback != null) {
                        try {
                            RemoteModelWrap result = new RemoteModelWrap(roomInfo);
                            callback.onComplete(result);
                        } catch (RemoteException e) {
                            FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                        }
                    }
                }

                @Override
                public void OnError(int status) {
                    if (callback != null) {
                        try {
                            callback.onFailure(status);
                        } catch (RemoteException e) {
                            FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                        }
                    }
                }
            });
        } catch (RuntimeException e) {
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }

    /**
     * Loads chatroom history; targetId, time, count and order go to the native call unchanged.
     */
    public void getChatRoomHistoryMessages(final String targetId, long time, int count, int order, final IChatRoomHistoryMessageCallback callback, NativeObject nativeObject) {
        try {
            // The log line includes room id and time but not count or order.
            RLog.i(TAG, "getChatroomHistoryMessages. targetId:" + targetId + "; recordTime:" + time);
            // With chatroom history disabled, the caller gets ROAMING_SERVICE_UNAVAILABLE_CHATROOM
            // and no native call is made.
            if (NavigationClient.getInstance().isChatroomHistoryEnabled(NativeClient.getApplicationContext())) {
                nativeObject.GetChatroomHistoryMessage(targetId, time, count, order, new NativeObject.HistoryMessageListener() {
                    // The timestamp from the native layer is handed to the callback on both the
                    // empty and non-empty paths.
                    public void onReceived(NativeObject.Message[] messages, long timestamp, boolean hasMsg) {
                        List<Message> list = new ArrayList<>();
                        if (messages != null && messages.length > 0) {
                            for (NativeObject.Message nativeMessage : messages) {
                                // Each native message is converted first; its content is then
                                // rendered from object name, raw content and content recognition
                                // and set on the converted message.
                                Message message = NativeClient.convertMessage(nativeMessage);
                                message.setContent(NativeClient.getInstance().renderMessageContent(nativeMessage.getObjectName(), nativeMessage.getContent(), nativeMessage.getContentRecognition(), message));
                                list.add(message);
                            }
                        }
                        if (callback != null) {
                            try {
                                // No messages gives onComplete with a null model rather than an
                                // empty list, so receivers must handle null.
                                if (list != null && list.size() != 0) {
                                    // The list is wrapped in RongListWrap with the Message element
                                    // class, inside a RemoteModelWrap.
                                    callback.onComplete(new RemoteModelWrap(RongListWrap.obtain(list, Message.class)), timestamp);
                                } else {
                                    callback.onComplete(null, timestamp);
                                }
                            } catch (RemoteException e) {
                                FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                            }
                        }
                    }

                    public void onError(int code) {
                        if (callback != null) {
                            try {
                                callback.onFailure(code);
                            } catch (RemoteException e) {
                                FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                            }
                        }
                    }
                }, "");
            } else if (callback != null) {
                try {
                    // The history check fails locally, with no native call and no log line.
                    callback.onFailure(IRongCoreEnum.CoreErrorCode.ROAMING_SERVICE_UNAVAILABLE_CHATROOM.getValue());
                } catch (RemoteException e) {
                    FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                }
            }
        } catch (RuntimeException e) {
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }

    /**
     * The binder listener is always wrapped, so mKVStatusListener becomes non-null even when the
     * argument is null. Syncs still fetch all entries in that case; the events are just dropped
     * here.
     */
    public void setKvStatusListener(final KVStatusDataByBatchListener kVStatusListener) {
        this.mKVStatusListener = new KVStatusListener() {
            @Override
            public void onChatRoomKVChanged(String chatRoomId, ChatroomKVChangeInfo[] chatroomKVChangeInfo) {
                if (kVStatusListener != null) {
                    try {
                        // Change infos are forwarded as one array, not in batches.
                        kVStatusListener.onChatRoomKVChanged(chatRoomId, chatroomKVChangeInfo);
                    } catch (RemoteException e) {
                        FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                    }
                }
            }

            @Override
            public void onChatRoomKVStatusSync(String chatRoomId) {
                if (kVStatusListener != null) {
                    try {
                        // The sync event maps to onDataSync on the binder listener.
                        kVStatusListener.onDataSync(chatRoomId);
                    } catch (RemoteException e) {
                        // A RemoteException here is only printed to the stack trace, not logged
                        // through FwLogUtil.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onChatRoomKVStatusChange(String chatRoomId, Map<String, String> chatRoomKvMap) {
                if (kVStatusListener != null) {
                    try {
                        // One map is reused across batches of 50 and cleared after each send, as
                        // in handleChatRoomEntriesByBatch.
                        HashMap<String, String> transferMap = new HashMap<>();
                        if (chatRoomKvMap != null && chatRoomKvMap.size() > 0) {
                            for (Map.Entry<String, String> entry : chatRoomKvMap.entrySet()) {
                                transferMap.put(entry.getKey(), entry.getValue());
                                if (transferMap.size() % 50 == 0) {
                                    kVStatusListener.onProgressDataChange(transferMap);
                                    transferMap.clear();
                                }
                            }
                            if (transferMap.size() > 0) {
                                kVStatusListener.onProgressDataChange(transferMap);
                                transferMap.clear();
                            }
                        }
                        // onCompleteDataChange fires even for a null or empty map, with no
                        // progress call before it.
                        kVStatusListener.onCompleteDataChange(chatRoomId);
                    } catch (RemoteException e) {
                        RLog.e(ChatRoomNativeClient.TAG, "setKvStatusListener StatusDidChange Exception ", e);
                        FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                    }
                }
            }

            @Override
            public void onChatRoomKVStatusRemove(String chatRoomId, Map<String, String> chatRoomKvMap) {
                if (kVStatusListener != null) {
                    try {
                        // Removals use the same 50-entry batching as changes, through
                        // onProgressDataRemove.
                        HashMap<String, String> transferMap = new HashMap<>();
                        if (chatRoomKvMap != null && chatRoomKvMap.size() > 0) {
                            for (Map.Entry<String, String> entry : chatRoomKvMap.entrySet()) {
                                String valueLimitedLength = entry.getValue();
                                // Removed values longer than 4096 UTF-16 chars are cut to their
                                // first 4096. For example, a 5000-char value arrives as 4096
                                // chars. Changed values are passed at full length.
                                if (valueLimitedLength != null && valueLimitedLength.length() > 4096) {
                                    valueLimitedLength = entry.getValue().substring(0, 4096);
                                }
                                // A null value is passed through unchanged.
                                transferMap.put(entry.getKey(), valueLimitedLength);
                                if (transferMap.size() % 50 == 0) {
                                    kVStatusListener.onProgressDataRemove(transferMap);
                                    transferMap.clear();
                                }
                            }
                            if (transferMap.size() > 0) {
                                kVStatusListener.onProgressDataRemove(transferMap);
                                transferMap.clear();
                            }
                        }
                        // onCompleteDataRemove also fires for a null or empty map.
                        kVStatusListener.onCompleteDataRemove(chatRoomId);
                    } catch (RemoteException e) {
                        RLog.e(ChatRoomNativeClient.TAG, "setKvStatusListener StatusDidRemove Exception ", e);
                        FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                    }
                }
            }
        };
    }

    /**
     * Returns the native result; quitChatRoom does not use it.
     */
    private boolean clearMessages(Conversation.ConversationType conversationType, String targetId, NativeObject nativeObject) {
        // A null type or empty id returns false without touching the native store.
        if (conversationType == null || TextUtils.isEmpty(targetId)) {
            RLog.e(TAG, "Abnormal conversationType or targetId parameter。");
            return false;
        }
        return nativeObject.ClearMessages(conversationType.getValue(), targetId, false, "");
    }

    /**
     * init calls this after registering the KV listener.
     */
    public void initChatRoomEventListener(NativeObject nativeObject) {
        if (nativeObject == null) {
            RLog.e(TAG, "initChatRoomEventListener NativeClient has not been initialized yet!");
        } else {
            nativeObject.SetChatroomEventListener(new NativeObject.ChatroomEventListener() {
                @Override
                public void OnChatroomDestroyed(String targetId, int type) {
                    if (ChatRoomNativeClient.this.mChatRoomEventListener != null) {
                        try {
                            // The room's sync flag is removed before the binder listener hears of
                            // the destroy, so KV reads no longer treat the room as synced by the
                            // time onDestroyed runs.
                            if (ChatRoomNativeClient.this.chatRoomStatusMap != null) {
                                ChatRoomNativeClient.this.chatRoomStatusMap.remove(targetId);
                            }
                            ChatRoomNativeClient.this.mChatRoomEventListener.onDestroyed(targetId, type);
                        } catch (RemoteException e) {
                            // A binder failure is only logged through RLog.
                            RLog.e(ChatRoomNativeClient.TAG, "setChatRoomEventListener", e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces any earlier listener. With null, destroy events are neither forwarded nor used to
     * clear sync flags.
     */
    public void setChatRoomEventListener(IChatRoomEventListener listener) {
        this.mChatRoomEventListener = listener;
    }

    /**
     * Called only after failed joins, with the failure code.
     */
    private void detectNaviIfNeedByChatroom(final int errorCode) {
        // These codes concern the room itself or the arguments, not connectivity, so they skip
        // navigation detection. Only a successful detection is logged; errors are ignored.
        if (IRongCoreEnum.CoreErrorCode.KICKED_FROM_CHATROOM.getValue() == errorCode || IRongCoreEnum.CoreErrorCode.RC_CHATROOM_NOT_EXIST.getValue() == errorCode || IRongCoreEnum.CoreErrorCode.RC_CHATROOM_IS_FULL.getValue() == errorCode || IRongCoreEnum.CoreErrorCode.RC_CHATROOM_ILLEGAL_ARGUMENT.getValue() == errorCode || IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR.getValue() == errorCode) {
            return;
        }
        // Detection uses the Context stored by init.
        NetDetection.detectNavi(this.mContext, true, new NetDetection.DetectionCallback() {
            @Override
            public void onSuccess(String navi, String ip, String net) {
                // The success log keeps the join error code next to the navi, ip and net values
                // returned.
                FwLog.write(2, 0, FwLog.LogTag.L_DETECT_CHATROOM_S.getTag(), "code|navi|ip|net", errorCode, navi, ip, net);
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Sets many keys in one native request and reports through onSuccess, or through onError with
     * a map of failed entries.
     */
    public void setChatRoomEntries(String chatRoomId, Map<String, String> chatRoomEntryMap, boolean deleteWhenLeave, boolean overwrite, final ISetChatRoomKVCallbackListener callback, NativeObject nativeObject) {
        // Nothing is sent when callback is null. Results are reported only through it.
        if (callback != null) {
            // KV availability is checked before the entries, so with KV disabled even an empty map
            // gets KV_STORE_NOT_AVAILABLE.
            if (!NavigationCacheHelper.isKvStorageEnabled(NativeClient.getApplicationContext())) {
                try {
                    // Local rejections pass an empty map as the failed entries.
                    callback.onError(IRongCoreEnum.CoreErrorCode.KV_STORE_NOT_AVAILABLE.getValue(), new HashMap<>());
                    return;
                } catch (RemoteException e) {
                    FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                    return;
                }
            } else if (chatRoomEntryMap == null || chatRoomEntryMap.isEmpty()) {
                try {
                    callback.onError(IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_ENTRIES.getValue(), new HashMap<>());
                    return;
                } catch (RemoteException e) {
                    FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                    return;
                }
            } else {
                try {
                    int chatRoomEntriesSize = chatRoomEntryMap.size();
                    // The list is presized to the map size, one status item per entry.
                    List<NativeObject.StatusData> statusDataList = new ArrayList<>(chatRoomEntriesSize);
                    for (Map.Entry<String, String> entry : chatRoomEntryMap.entrySet()) {
                        // Every entry gets the same deleteWhenLeave and overwrite flags.
                        NativeObject.StatusData statusData = getStatusData(entry.getKey(), entry.getValue(), deleteWhenLeave, overwrite);
                        statusDataList.add(statusData);
                    }
                    // The array is sized to the list, so toArray fills it in place.
                    NativeObject.StatusData[] statusDatas = statusDataList.toArray(new NativeObject.StatusData[chatRoomEntriesSize]);
                    NativeObject.StatusNotification statusNotification = new NativeObject.StatusNotification();
                    // Batch writes send no notification to room members.
                    statusNotification.setNotifyAll(false);
                    // The native result goes to handleKvComplete, which deleteChatRoomEntries
                    // shares.
                    nativeObject.SetChatRoomKV(chatRoomId, statusDatas, statusNotification, new NativeObject.SetChatroomKVCallback() {
                        @Override
                        public void OnKVComplete(int code, HashMap<String, String> failedKVMap) {
                            ChatRoomNativeClient.handleKvComplete(code, failedKVMap, callback);
                        }
                    });
                    return;
                } catch (RuntimeException e) {
                    // A RuntimeException while building or sending is logged, and the callback is
                    // not called.
                    RLog.e(TAG, "SetChatRoomKV - " + e.toString());
                    FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
                    return;
                }
            }
        }
    }

    /**
     * Deletes many keys in one native request, with the same check order and result reporting as
     * setChatRoomEntries.
     */
    public void deleteChatRoomEntries(String chatRoomId, List<String> keys, boolean force, final ISetChatRoomKVCallbackListener callback, NativeObject nativeObject) {
        if (callback != null) {
            if (!NavigationCacheHelper.isKvStorageEnabled(NativeClient.getApplicationContext())) {
                try {
                    callback.onError(IRongCoreEnum.CoreErrorCode.KV_STORE_NOT_AVAILABLE.getValue(), new HashMap<>());
                    return;
                } catch (RemoteException e) {
                    FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                    return;
                }
            } else if (keys == null || keys.isEmpty()) {
                try {
                    callback.onError(IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_ENTRIES.getValue(), new HashMap<>());
                    return;
                } catch (RemoteException e) {
                    FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                    return;
                }
            } else {
                try {
                    int keyListSize = keys.size();
                    List<NativeObject.StatusData> statusDataList = new ArrayList<>(keyListSize);
                    for (String key : keys) {
                        NativeObject.StatusData statusData = new NativeObject.StatusData();
                        statusData.setKey(key);
                        // For deletes, force is passed as the overwrite flag, and values are left
                        // unset.
                        statusData.setOverwrite(force);
                        statusDataList.add(statusData);
                    }
                    NativeObject.StatusData[] statusDatas = statusDataList.toArray(new NativeObject.StatusData[keyListSize]);
                    NativeObject.StatusNotification statusNotification = new NativeObject.StatusNotification();
                    // As with batch sets, no notification goes to room members.
                    statusNotification.setNotifyAll(false);
                    nativeObject.DeleteChatRoomKV(chatRoomId, statusDatas, statusNotification, new NativeObject.SetChatroomKVCallback() {
                        @Override
                        public void OnKVComplete(int code, HashMap<String, String> failedKVMap) {
                            ChatRoomNativeClient.handleKvComplete(code, failedKVMap, callback);
                        }
                    });
                    return;
                } catch (RuntimeException e) {
                    RLog.e(TAG, "deleteChatRoomEntries - " + e.toString());
                    FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
                    return;
                }
            }
        }
    }

    /**
     * failedKvMaps goes to onError as received. On success it is not reported.
     */
    private static void handleKvComplete(int errCode, HashMap<String, String> failedKvMaps, ISetChatRoomKVCallbackListener callback) {
        // A failed binder call while reporting is logged; nothing is retried.
        try {
            if (errCode == 0) {
                callback.onSuccess();
            } else {
                callback.onError(errCode, failedKvMaps);
            }
        } catch (RemoteException e) {
            FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
        }
    }

    /**
     * Returns the native call's result after a debug log. The room's flag in chatRoomStatusMap is
     * left as it is.
     */
    public boolean clearChatRoomMessagesAndKV(String targetId, NativeObject nativeObject) {
        // An empty id returns false without calling the native layer.
        if (TextUtils.isEmpty(targetId)) {
            return false;
        }
        boolean result = nativeObject.ClearChatroomMessageAndKV(targetId, true, true);
        RLog.d(TAG, "clearChatRoomMessagesAndKV. result:" + result);
        return result;
    }

    /**
     * Applies to chatrooms as a type, with no room id involved.
     */
    public boolean setCheckChatRoomDuplicateMessage(boolean enable, NativeObject nativeObject) {
        // Only the chatroom conversation type is affected. A status of 0 is reported as true.
        int status = nativeObject.SetDuplicateMessageConfig(new int[]{Conversation.ConversationType.CHATROOM.getValue()}, 1, enable);
        // The raw native status is logged before it becomes a boolean.
        RLog.d(TAG, "setCheckChatRoomDuplicateMessage. result:" + status);
        return status == 0;
    }

    /**
     * Each config becomes one pull info holding its room id and its level value as the pull type.
     */
    public void setChatRoomsReceiveMessageConfig(List<ChatRoomReceiveMessageConfig> configs, final IOperationCallback callback, NativeObject nativeObject) {
        // The array has one slot per config, filled in list order.
        NativeObject.ChatroomMessagePullInfo[] infos = new NativeObject.ChatroomMessagePullInfo[configs.size()];
        for (int i = 0; i < configs.size(); i++) {
            NativeObject.ChatroomMessagePullInfo chatRoomInfo = new NativeObject.ChatroomMessagePullInfo();
            chatRoomInfo.setRoomId(configs.get(i).getChatRoomId());
            // The level value is sent as the native pull type without any range check.
            chatRoomInfo.setPullType(configs.get(i).getLevelValue());
            infos[i] = chatRoomInfo;
        }
        // The native call is synchronous, so the callback runs on the caller's thread before this
        // method returns. Configs are sent in list order.
        int status = nativeObject.SetChatroomPullMessageType(infos);
        try {
            if (status == 0) {
                // Status 0 is success; any other status goes to onFailure as is.
                callback.onComplete();
            } else {
                callback.onFailure(status);
            }
        } catch (RemoteException e) {
            FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
        }
    }

    /**
     * Reads receive configs for the given room ids and passes the native status to onFailure on
     * error.
     */
    public void getChatRoomsReceiveMessageConfig(List<String> chatRoomIds, final IProgressResultCallback callback, NativeObject nativeObject) {
        // The results are grouped into batches of 10 by handleProgressResultCallbackComplete.
        nativeObject.GetChatroomPullMessageType(chatRoomIds.toArray(new String[0]), new NativeObject.ChatroomPullMessageTypeCallback() {
            // A null or empty result still leads to onComplete, with no onNext calls.
            public void OnSuccess(NativeObject.ChatroomMessagePullInfo[] infos) {
                List<ChatRoomReceiveMessageConfig> data = new ArrayList<>();
                if (infos != null && infos.length > 0) {
                    for (NativeObject.ChatroomMessagePullInfo chatroomMessagePullInfo : infos) {
                        ChatRoomReceiveMessageConfig config = new ChatRoomReceiveMessageConfig();
                        config.setChatRoomId(chatroomMessagePullInfo.getRoomId());
                        // Each pull type maps back to a level value for its room id.
                        config.setLevelValue(chatroomMessagePullInfo.getPullType());
                        data.add(config);
                    }
                }
                ChatRoomNativeClient.this.handleProgressResultCallbackComplete(data, callback);
            }

            public void OnError(int status) {
                try {
                    callback.onFailure(status);
                } catch (RemoteException e) {
                    FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                }
            }
        });
    }

    /**
     * Rows go out in batches of 10 through one reused list. For example, 23 configs arrive as 10,
     * 10 and 3, and then onComplete. A RuntimeException while calling back is reported as
     * IPC_DISCONNECT.
     */
    private void handleProgressResultCallbackComplete(List data, IProgressResultCallback callback) {
        // A null callback makes the helper do nothing.
        if (callback != null) {
            try {
                if (data != null && !data.isEmpty()) {
                    // A raw list because data may hold any row type; the receive-config path
                    // passes ChatRoomReceiveMessageConfig rows.
                    ArrayList rowDataList = new ArrayList();
                    for (Object rowData : data) {
                        rowDataList.add(rowData);
                        // The list is cleared after each onNext, so a receiver must not keep the
                        // reference.
                        if (rowDataList.size() >= 10) {
                            // The check uses >= but the list never exceeds 10, since it is cleared
                            // as soon as it reaches 10.
                            callback.onNext(rowDataList);
                            rowDataList.clear();
                        }
                    }
                    // Sends the remainder; skipped when the count is a multiple of 10.
                    if (rowDataList.size() > 0) {
                        callback.onNext(rowDataList);
                        rowDataList.clear();
                    }
                }
                // onComplete runs for empty data too.
                callback.onComplete();
            } catch (RuntimeException runtimeException) {
                try {
                    // Batches sent before the exception are not undone, and onComplete is skipped
                    // unless it was the call that threw.
                    callback.onFailure(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT.getValue());
                } catch (RemoteException remoteException) {
                    // A binder failure while reporting that failure is only printed.
                    remoteException.printStackTrace();
                }
            } catch (RemoteException e) {
                // A RemoteException from onNext or onComplete is only printed, and no failure
                // callback follows.
                e.printStackTrace();
            }
        }
    }
}
