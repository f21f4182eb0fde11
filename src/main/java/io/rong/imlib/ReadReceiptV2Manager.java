/*
 * Handles group read receipts by watching incoming messages and by sending two kinds of request
 * through the IPC handler. init registers a router. For an incoming ReadReceiptMessage it updates
 * the conversation's receipt status. For a group GroupReadReceiptV2Message it writes the reported
 * read and total counts into the stored message and notifies the static listener.
 * sendReadReceiptResponse and getGroupMessageReaderList check their input on the caller's thread,
 * run the IPC call on the work handler, and deliver results through the core client's handler.
 * Each path first reads the cached receipt version and stops at GROUP_READ_RECEIPT_V1, and init
 * must run first because it sets both handlers.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import io.rong.common.SystemUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.GroupMessageReader;
import io.rong.imlib.model.GroupReadReceiptInfoV2;
import io.rong.imlib.model.Message;
import io.rong.message.GroupReadReceiptV2Message;
import io.rong.message.ReadReceiptMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 群聊已读回执管理类（逻辑版）
 */
public class ReadReceiptV2Manager {

    /**
     * Maps the integer receipt version cached by the IPC handler to a named mode; in the code
     * below only GROUP_READ_RECEIPT_V1 makes work stop, while UNKNOWN and V2 both let it go on.
     */
    public enum GroupReadReceiptVersion {
        UNKNOWN(-1),//未知
        GROUP_READ_RECEIPT_V1(0),//群聊已读回执 v1
        GROUP_READ_RECEIPT_V2(1); //群聊已读回执 v2

        public int getVersion() {
            return this.version;
        }

        private int version;

        GroupReadReceiptVersion(int v) {
            this.version = v;
        }

        /**
         * Overloads the enum's name-based valueOf with an int lookup that searches the constants
         * by stored number. An unmatched value is written into UNKNOWN's version before UNKNOWN is
         * returned: valueOf(7) yields UNKNOWN, and its getVersion() then reports 7 until another
         * unmatched value replaces it.
         */
        public static GroupReadReceiptVersion valueOf(int v) {
            for (GroupReadReceiptVersion c : GroupReadReceiptVersion.values()) {
                if (v == c.getVersion()) {
                    return c;
                }
            }
            UNKNOWN.version = v;
            return UNKNOWN;
        }
    }

    private static final String TAG = ReadReceiptV2Manager.class.getCanonicalName();
    /**
     * Taken from the core client in init; both requests post onto it, so it stays null until init
     * has run.
     */
    private Handler mWorkHandler;
    /**
     * IPC handler passed to init; every version lookup, message lookup and stored receipt update
     * goes through it.
     */
    private IHandler mLibHandler;
    /**
     * The router registered by the latest init, kept so that the next init can unregister it
     * before adding a new one.
     */
    private ModuleManager.MessageRouter messageRouter;

    /**
     * Static, so one listener serves the whole process and survives repeated init calls; each
     * callback below reads it at the moment it fires and skips it when it is null.
     */
    private static GroupReadReceiptV2Listener groupReadReceiptV2Listener;


    public static GroupReadReceiptV2Listener getGroupReadReceiptV2Listener() {
        return groupReadReceiptV2Listener;
    }

    /**
     * Private, so the only instance is the one getInstance hands out.
     */
    private ReadReceiptV2Manager() {

    }

    public static void setGroupReadReceiptV2Listener(GroupReadReceiptV2Listener v2Listener) {
        groupReadReceiptV2Listener = v2Listener;
    }

    /**
     * Binds this singleton to the work handler and the given IPC handler, then installs a fresh
     * router. The previous router is removed first, so a second init does not leave two routers
     * that would each process the same receipt.
     */
    public void init(Context context, IRongCoreListener.OnReceiveMessageListener listener, IHandler handler) {
        mWorkHandler = RongCoreClient.getInstance().getWorkHandler();
        this.mLibHandler = handler;
        if (messageRouter != null) {
            ModuleManager.removeMessageRouter(messageRouter);
        }
        messageRouter = new ModuleManager.MessageRouter() {
            // Dispatches on content type: a ReadReceiptMessage returns whatever
            // handleReadReceiptMessage returns, a GroupReadReceiptV2Message returns true whatever
            // happens inside, and any other content returns false.
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, int cmdLeft) {
                if (message.getContent() instanceof ReadReceiptMessage) {
                    return handleReadReceiptMessage(message);
                } else if (message.getContent() instanceof GroupReadReceiptV2Message) {
                    //只响应群聊的 GroupReadReceiptV2Message 消息
                    if (!message.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                        // A v2 receipt outside a group conversation is still returned as true, but
                        // nothing is stored and no listener fires.
                        return true;
                    }
                    if (mLibHandler != null) {
                        try {
                            // If the version lookup throws, the error is only logged and the
                            // update below still runs, just as it does for UNKNOWN.
                            GroupReadReceiptVersion grpRRVersion = GroupReadReceiptVersion.valueOf(mLibHandler.getCachedReadReceiptVersion());
                            if (grpRRVersion == GroupReadReceiptVersion.GROUP_READ_RECEIPT_V1) {
                                RLog.i(TAG, "GroupReadReceiptV2Message:errorCode=" + IRongCoreEnum.CoreErrorCode.RC_GROUP_READ_RECEIPT_VERSION_NOT_SUPPORT.code);
                                return true;
                            }
                        } catch (Exception e) {
                            RLog.e(TAG, "handleCmdMessages GroupReadReceiptV2Message ", e);
                        }

                        GroupReadReceiptV2Message groupReadReceiptV2Message = (GroupReadReceiptV2Message) message.getContent();
                        String messageUId = groupReadReceiptV2Message.getMessageUId();
                        int readCount = groupReadReceiptV2Message.getReadCount();
                        int totalCount = groupReadReceiptV2Message.getTotalCount();
                        // A receipt with an empty UId matches no message, so nothing is updated
                        // and the listener is not called.
                        if (!TextUtils.isEmpty(messageUId)) {
                            try {
                                // The target message is looked up in storage by its server UId; an
                                // unknown UId ends handling without any update.
                                Message msg = mLibHandler.getMessageByUid(messageUId);
                                if (msg == null) return true;
                                GroupReadReceiptInfoV2 grpRRInfoV2 = msg.getGroupReadReceiptInfoV2();
                                if (grpRRInfoV2 == null) {
                                    grpRRInfoV2 = new GroupReadReceiptInfoV2();
                                    msg.setGroupReadReceiptInfoV2(grpRRInfoV2);
                                }
                                // The receipt's counts replace the stored ones rather than adding
                                // to them: stored 3 of 10 followed by a receipt of 5 of 10 leaves
                                // 5 of 10.
                                grpRRInfoV2.setReadCount(readCount);
                                grpRRInfoV2.setTotalCount(totalCount);
                                // This receipt does not fill the responder map; the map is only
                                // created empty when missing, so the info always has a non-null
                                // map before it is serialized and written back by UId.
                                HashMap<String, Long> respondUserIdList = grpRRInfoV2.getRespondUserIdList();
                                if (respondUserIdList == null) {
                                    respondUserIdList = new HashMap<>();
                                    grpRRInfoV2.setRespondUserIdList(respondUserIdList);
                                }
                                //更新 RespondUserIdList
                                mLibHandler.updateReadReceiptRequestInfo(messageUId, grpRRInfoV2.toJSON().toString());
                                //回调已读回执响应
                                if (getGroupReadReceiptV2Listener() != null) {
                                    // The listener is called only after the write-back, with the
                                    // counts taken from the receipt; an exception in the lookup or
                                    // in the update skips it.
                                    getGroupReadReceiptV2Listener().onMessageReceiptResponse(message.getConversationType(), message.getTargetId(),
                                            message.getChannelId(), messageUId, readCount, totalCount
                                    );
                                }
                            } catch (Exception e) {
                                RLog.e(TAG, "#handleCmdMessages", e);
                            }
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        };
        RLog.i(TAG, "ReadReceiptV2Manager init.");
        ModuleManager.addMessageRouter(messageRouter);
    }

    /**
     * Returns false when the version lookup throws, when the version is GROUP_READ_RECEIPT_V1, or
     * when the receipt's direction is SEND. Otherwise it starts the asynchronous status update and
     * returns true at once, before that update has finished.
     */
    private boolean handleReadReceiptMessage(Message message) {
        //获取群聊已读回执版本
        GroupReadReceiptVersion grpRRVersion = GroupReadReceiptVersion.UNKNOWN;
        try {
            grpRRVersion = GroupReadReceiptVersion.valueOf(mLibHandler.getCachedReadReceiptVersion());
        } catch (RemoteException e) {
            RLog.e(TAG, "handleReadReceiptMessage", e);
            //grpRRVersion 获取异常
            return false;
        }
        if (grpRRVersion == GroupReadReceiptVersion.GROUP_READ_RECEIPT_V1) {
            return false;
        }
        // Only a received receipt advances the conversation's receipt status, using the last send
        // time the receipt carries.
        if (message.getMessageDirection().equals(Message.MessageDirection.SEND)) return false;
        //收到已读回执消息
        //更新会话已读时间
        ChannelClient.getInstance().updateMessageReceiptStatus(message.getConversationType(),
                message.getTargetId(), message.getChannelId(),
                ((ReadReceiptMessage) message.getContent()).getLastMessageSendTime(), new IRongCoreCallback.OperationCallback() {
                    // The listener hears about the receipt only after the status update succeeds;
                    // on failure only a log line is written, and the router has already been given
                    // true.
                    @Override
                    public void onSuccess() {
                        if (getGroupReadReceiptV2Listener() != null) {
                            getGroupReadReceiptV2Listener().onReadReceiptReceived(message);
                        }
                    }

                    @Override
                    public void onError(IRongCoreEnum.CoreErrorCode e) {
                        RLog.e(TAG, "ReadReceiptV2Manager : updateMessageReceiptStatus fail");
                    }
                });
        return true;
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so the instance
     * is created lazily and only one ever exists.
     */
    private static final class SingletonHolder {
        private static final ReadReceiptV2Manager sInstance = new ReadReceiptV2Manager();
    }

    public static ReadReceiptV2Manager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Listener for the router's two events: onReadReceiptReceived passes the ReadReceiptMessage
     * after its status update succeeds, and onMessageReceiptResponse passes a group v2 receipt's
     * UId and counts after they are stored.
     */
    public static abstract class GroupReadReceiptV2Listener {
        public abstract void onReadReceiptReceived(Message message);

        public abstract void onMessageReceiptResponse(Conversation.ConversationType conversationType, String targetId,
                                                      String channelId, String messageUId, int readCount, int totalCount);
    }

    /**
     * 消息已读回调
     */
    public interface IGetMessageReadUserListCallback {

        /**
         * 回调
         *
         * @param totalCount 消息下发总人数
         * @param users      消息已读用户列表
         */
        void onSuccess(int totalCount, List<GroupMessageReader> users);

        /**
         * 回调错误信息
         *
         * @param e 错误码
         */
        void onError(IRongCoreEnum.CoreErrorCode e);
    }

    /**
     * Posts to the core client's static handler, so callbacks leave the work thread and the binder
     * thread and run on that handler's looper.
     */
    private void runOnUiThread(Runnable runnable) {
        RongCoreClient.mHandler.post(runnable);
    }

    /**
     * 已读消息回执响应
     *
     * @param conversationType 会话类型，仅支持群聊
     * @param targetId         会话 id
     * @param channelId        频道 id
     * @param messageList      需要响应的消息列表
     * @param callback         结果回调
     */
    public void sendReadReceiptResponse(Conversation.ConversationType conversationType, String targetId, String channelId, List<Message> messageList, IRongCoreCallback.OperationCallback callback) {
        //参数合法性判断
        if (!SystemUtils.isParameterValid(conversationType, targetId, channelId)) {
            // Validation failures call the callback directly on the caller's thread instead of
            // going through runOnUiThread.
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        // Only a group conversation with at least one message is accepted; a null or empty list is
        // reported as PARAMETER_ERROR.
        if (!Conversation.ConversationType.GROUP.equals(conversationType) ||
                messageList == null || messageList.size() == 0) {
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        //通过 IPC 通道获取cache中缓存

        if (mLibHandler == null) {
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
            }
            return;
        }
        // A failed version lookup is logged, and the request goes on as if the version were
        // UNKNOWN; only V1 stops it.
        GroupReadReceiptVersion grpRRVersion = GroupReadReceiptVersion.UNKNOWN;
        try {
            grpRRVersion = GroupReadReceiptVersion.valueOf(mLibHandler.getCachedReadReceiptVersion());
        } catch (RemoteException e) {
            RLog.e(TAG, "sendReadReceiptResponse", e);
        }
        if (grpRRVersion == GroupReadReceiptVersion.GROUP_READ_RECEIPT_V1) {
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.RC_GROUP_READ_RECEIPT_VERSION_NOT_SUPPORT);
            }
            return;
        }
        // Everything from here runs later on the work thread, so the caller returns before any IPC
        // happens. The caller's list is copied only when the task runs, so changes made to it
        // before then are seen.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The copy holds the same Message references with every null entry removed,
                    // since removeAll with a singleton null list drops all nulls, not just the
                    // first.
                    List<Message> copymessageList = new CopyOnWriteArrayList<>();
                    copymessageList.addAll(messageList);
                    copymessageList.removeAll(Collections.singletonList(null));
                    List<String> messageUIdList = new CopyOnWriteArrayList<>();
                    // Messages without a UId are left out of the request, so three messages where
                    // the second has no UId send only two UIds. Those messages stay in the copy,
                    // however, and are still marked as responded on success.
                    for (Message message : copymessageList) {
                        if (!TextUtils.isEmpty(message.getUId())) {
                            messageUIdList.add(message.getUId());
                        }
                    }
                    // A single request carries all the UIds, and its result arrives on a binder
                    // thread through the stub rather than on the work thread.
                    mLibHandler.sendReadReceiptMessage(targetId, channelId, messageUIdList.toArray(new String[messageUIdList.size()]),
                            new ISendReadReceiptMessageCallback.Stub() {
                                @Override
                                public void onSuccess(String msgUId, long sendTime) throws RemoteException {
                                    try {
                                        //遍历消息对象列表
                                        for (Message msg : copymessageList) {
                                            // On success every message in the copy is marked as
                                            // responded on its own Message object, which the
                                            // caller also holds, and its info is written back by
                                            // UId.
                                            GroupReadReceiptInfoV2 grpRRInfoV2 = msg.getGroupReadReceiptInfoV2();
                                            if (grpRRInfoV2 == null) {
                                                grpRRInfoV2 = new GroupReadReceiptInfoV2();
                                                msg.setGroupReadReceiptInfoV2(grpRRInfoV2);
                                            }
                                            grpRRInfoV2.setHasRespond(true);
                                            mLibHandler.updateReadReceiptRequestInfo(msg.getUId(), grpRRInfoV2.toJSON().toString());
                                        }
                                    } catch (RemoteException e) {
                                        // A RemoteException during the write-back ends the loop,
                                        // so later messages keep their old stored state, and the
                                        // callback is told IPC_DISCONNECT through onFail instead
                                        // of receiving the success call.
                                        RLog.e(TAG, "sendReadReceiptResponse for new strategy", e);
                                        if (callback != null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onFail(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                                                }
                                            });
                                        }
                                        return;
                                    }
                                    if (callback != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onCallback();
                                            }
                                        });
                                    }
                                }

                                // The raw error code from the other side of IPC is converted to a
                                // CoreErrorCode and delivered through the core client's handler.
                                @Override
                                public void onError(int code) throws RemoteException {
                                    if (callback != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onError(IRongCoreEnum.CoreErrorCode.valueOf(code));
                                            }
                                        });
                                    }
                                }
                            });
                } catch (Exception e) {
                    // Exceptions thrown while building or sending the request are logged and
                    // reported to the callback as IPC_DISCONNECT.
                    RLog.e(TAG, "sendReadReceiptResponse for new strategy, exception : ", e);
                    if (callback != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 获取消息已读成员列表
     *
     * @param message  消息对象
     * @param callback 消息已读回调
     */
    public void getGroupMessageReaderList(Message message, IGetMessageReadUserListCallback callback) {
        // The checks run in order: null message, then a non-group type, then the target and
        // channel taken from the message. Each failure reports PARAMETER_ERROR on the caller's
        // thread.
        if (message == null) {
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        Conversation.ConversationType conversationType = message.getConversationType();
        if (!Conversation.ConversationType.GROUP.equals(conversationType)) {
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        final String targetId = message.getTargetId();
        final String channelId = message.getChannelId();
        if (!SystemUtils.isParameterValid(conversationType, targetId, channelId)) {
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        //群聊已读回执版本
        GroupReadReceiptVersion grpRRVersion = GroupReadReceiptVersion.UNKNOWN;
        try {
            // As in sendReadReceiptResponse, a failed lookup leaves the version UNKNOWN and the
            // request continues; only V1 is refused.
            grpRRVersion = GroupReadReceiptVersion.valueOf(mLibHandler.getCachedReadReceiptVersion());
        } catch (RemoteException e) {
            RLog.e(TAG, "getGroupMessageReaderList", e);
        }
        if (grpRRVersion == GroupReadReceiptVersion.GROUP_READ_RECEIPT_V1) {
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.RC_GROUP_READ_RECEIPT_VERSION_NOT_SUPPORT);
            }
            return;
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // The IPC handler is checked again on the work thread, and a missing one is
                // reported as IPC_DISCONNECT through the core client's handler.
                if (mLibHandler == null) {
                    if (callback != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                            }
                        });
                    }
                    return;
                }
                try {
                    // The readers are queried by the message's UId within its target and channel.
                    mLibHandler.getMessageReadUserList(targetId, channelId,
                            message.getUId(), new IGetMessageReaderCallback.Stub() {
                                @Override
                                public void onSuccess(int totalCount, List<GroupMessageReader> users) {

                                    try {
                                        // Before the callback runs, the reader list is merged into
                                        // the message's stored info. A totalCount of 10 with
                                        // readers u1 and u2 gives 2 of 10 and adds two
                                        // userId-to-readTime entries to any entries already in the
                                        // map.
                                        GroupReadReceiptInfoV2 grpRRInfoV2 = message.getGroupReadReceiptInfoV2();
                                        if (grpRRInfoV2 == null) {
                                            grpRRInfoV2 = new GroupReadReceiptInfoV2();
                                            message.setGroupReadReceiptInfoV2(grpRRInfoV2);
                                        }
                                        grpRRInfoV2.setTotalCount(totalCount);
                                        HashMap<String, Long> respondUserIdList = grpRRInfoV2.getRespondUserIdList();
                                        if (respondUserIdList == null) {
                                            respondUserIdList = new HashMap<>();
                                            grpRRInfoV2.setRespondUserIdList(respondUserIdList);
                                        }
                                        // A null or empty reader list leaves the previous read
                                        // count and map untouched. A repeated userId keeps the
                                        // last readTime, and null readers are skipped in the map
                                        // but still counted by users.size().
                                        if (users != null && users.size() > 0) {
                                            grpRRInfoV2.setReadCount(users.size());
                                            for (GroupMessageReader groupMessageReadUser : users) {
                                                if (groupMessageReadUser != null) {
                                                    //放入 userId -- readTime 集合
                                                    respondUserIdList.put(groupMessageReadUser.getUserId(), groupMessageReadUser.getReadTime());
                                                }
                                            }
                                        }
                                        //回写
                                        mLibHandler.updateReadReceiptRequestInfo(message.getUId(), grpRRInfoV2.toJSON().toString());
                                    } catch (Exception e) {
                                        // A failure while updating the stored info is only logged;
                                        // the callback still receives the server's totalCount and
                                        // users exactly as they arrived.
                                        RLog.e(TAG, "#handleCmdMessages", e);
                                    }
                                    if (callback != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onSuccess(totalCount, users);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(int code) {
                                    if (callback != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onError(IRongCoreEnum.CoreErrorCode.valueOf(code));
                                            }
                                        });
                                    }
                                }
                            });
                } catch (RemoteException e) {
                    // A RemoteException from the query is logged and reported to the callback as
                    // IPC_DISCONNECT.
                    RLog.e(TAG, "getGroupMessageReaderList, exception : ", e);
                    if (callback != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                            }
                        });
                    }
                }
            }
        });
    }
}
