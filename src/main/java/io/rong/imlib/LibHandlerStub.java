/*
 * Serves the IHandler binder interface by forwarding each call to a native engine object created
 * once in the constructor, then translating the engine's answers back for the app process.
 * Synchronous calls return the engine's result directly. Engine messages, conversations and tags
 * are converted into app model objects, mostly through the cached NativeClient singleton. Friend,
 * group, subscription and profile calls go through serve: it runs a lambda on the engine, and a
 * Reply adapter turns the engine's status code and result into the matching callback method.
 * Callbacks that can throw RemoteException are caught and logged, so a failed delivery to the app
 * never propagates back into the engine.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;

import io.rong.common.rlog.RLog;
import io.rong.imlib.listener.FriendEventListener;
import io.rong.imlib.listener.OnSubscribeEventListener;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PagingQueryOption;
import io.rong.imlib.model.PagingQueryResult;
import io.rong.imlib.model.RemoteModelWrap;
import io.rong.imlib.model.SubscribeEvent;
import io.rong.imlib.model.QuitGroupConfig;
import io.rong.imlib.model.SubscribeEventRequest;
import io.rong.imlib.model.UserProfile;
import io.rong.imlib.stats.StatsDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The one handler class: the service side of IHandler, working on the engine. */
public class LibHandlerStub extends IHandler.Stub {
    /**
     * Log tag shared by every RLog.e call in this class.
     */
    private static final String TAG = "LibHandlerStub";
    /**
     * Engine handle returned by NativeClient.init at construction. It is final, so this handler
     * stays bound to that engine. switchAppKey works through NativeClient and does not reassign
     * this field.
     */
    private final NativeObject nativeObject;

    public LibHandlerStub(Context context, String appKey) {
        // init must run first, because ModuleManager.initIPC on the next line receives the
        // returned engine. doMethod later hands this same engine to module calls.
        nativeObject = NativeClient.getInstance().init(context, appKey);
        ModuleManager.initIPC(context, nativeObject);
    }

    @Override
    public void connect(String token, String userId, final IStringCallback callback) {
        // The user id reported to the app comes from the engine's callback. A code of 0 means
        // connected; any other value is forwarded unchanged as the failure code.
        nativeObject.Connect(token, (code, connectedUserId) -> {
            try {
                if (code == 0) {
                    callback.onComplete(connectedUserId);
                } else {
                    callback.onFailure(code);
                }
            } catch (RemoteException e) {
                // A RemoteException here means the app side could not receive the result, for
                // example because its process died. It is only logged, since throwing would escape
                // into the engine's callback.
                RLog.e(TAG, "connect", e);
            }
        });
    }

    @Override
    public void disconnect(boolean signOut) {
        nativeObject.Disconnect(signOut);
    }

    @Override
    public void setReconnectKickEnable(boolean enable) {
        nativeObject.SetReconnectKickEnable(enable);
    }

    @Override
    public void setCheckDuplicateMessage(boolean check) {
        nativeObject.SetCheckDuplicateMessage(check);
    }

    @Override
    public void sendPing() {
        // The start time uses the monotonic elapsedRealtime clock, so the measured round trip is
        // unaffected by wall-clock changes. The lambda captures it and reads it when the engine
        // answers.
        final long start = SystemClock.elapsedRealtime();
        nativeObject.Ping(code -> {
            // Only successful pings are recorded. The value is the milliseconds between sending
            // and the reply, cast to int: a start of 10000 and a reply at 10042 records 42.
            if (code == 0) {
                StatsDataManager.getInstance().recordPing((int) (SystemClock.elapsedRealtime() - start));
            }
        });
    }

    @Override
    public void setConnectionStatusListener(final IConnectionStatusListener listener) {
        // Each status the engine reports is forwarded as is to the app's listener. Registering
        // again replaces whatever the engine held before only if SetConnectionStatusListener does
        // so.
        nativeObject.SetConnectionStatusListener(status -> {
            try {
                listener.onChanged(status);
            } catch (RemoteException e) {
                RLog.e(TAG, "onChanged", e);
            }
        });
    }

    @Override
    public void uploadMedia(Message message, final IUploadCallback callback) {
        // Uploads go through the NativeClient singleton rather than nativeObject. Success, failure
        // and progress are each relayed to the matching IUploadCallback method.
        NativeClient.getInstance().uploadMedia(message, new NativeClient.IResultProgressCallback<String>() {
            @Override
            public void onSuccess(String url) {
                try {
                    callback.onComplete(url);
                } catch (RemoteException e) {
                    RLog.e(TAG, "uploadMedia", e);
                }
            }

            @Override
            public void onError(int errorCode) {
                try {
                    callback.onFailure(errorCode);
                } catch (RemoteException e) {
                    RLog.e(TAG, "uploadMedia", e);
                }
            }

            @Override
            public void onProgress(int progress) {
                try {
                    callback.onProgress(progress);
                } catch (RemoteException e) {
                    RLog.e(TAG, "uploadMedia", e);
                }
            }

            @Override
            public void onCanceled(Integer messageId) {
                // A cancelled upload is reported through onError with UPLOAD_CANCELED, so the app
                // sees an ordinary failure carrying that code and gets no separate cancel
                // callback. The messageId argument is not passed on.
                onError(UPLOAD_CANCELED);
            }
        });
    }

    @Override
    public Map doMethod(String className, String action, Map params) {
        // Generic bridge: the module registered for className handles the action with params,
        // using this handler's engine. The returned Map goes back to the caller unchanged.
        return ModuleManager.onMethodCall(className, action, params, nativeObject);
    }

    /** An answer of the server, sent to the app's callback. */
    private interface Reply<T> {
        /**
         * Receives the engine's status code and the operation's typed result. Every adapter in
         * this class treats code 0 as success. It may throw RemoteException because
         * implementations call into the app; serve catches it.
         */
        void send(int code, T result) throws RemoteException;
    }

    /**
     * Each call site builds op as a lambda that calls one SocialServer method on its first
     * argument and passes the second argument as that method's first parameter. The engine runs op
     * and later reports the code and result, which are handed to reply.
     */
    private <T> void serve(SocialServer.Op<T> op, final Reply<T> reply) {
        nativeObject.Serve(op, (code, result) -> {
            try {
                reply.send(code, result);
            } catch (RemoteException e) {
                // This one catch covers every Reply adapter, which is why the adapters below call
                // the app's callbacks without their own try blocks.
                RLog.e(TAG, "serve", e);
            }
        });
    }

    /**
     * The result value is ignored; only the code decides between onComplete and onFailure(code).
     */
    private static Reply<Integer> operation(final IOperationCallback callback) {
        return (code, result) -> {
            if (code == 0) {
                callback.onComplete();
            } else {
                callback.onFailure(code);
            }
        };
    }

    /**
     * On success the integer result is passed on as the process code. Failure carries the engine
     * code with an empty message string.
     */
    private static Reply<Integer> operationEx(final IOperationCallbackEx callback) {
        return (code, processCode) -> {
            if (code == 0) {
                callback.onComplete(processCode);
            } else {
                callback.onFailure(code, "");
            }
        };
    }

    /**
     * Like operationEx, success forwards the integer result. Failure forwards the code with a new
     * empty list, so the app always receives a non-null list.
     */
    private static Reply<Integer> examine(final IExamineCallback callback) {
        return (code, processCode) -> {
            if (code == 0) {
                callback.onComplete(processCode);
            } else {
                callback.onFailure(code, new ArrayList<String>());
            }
        };
    }

    /**
     * The whole list arrives as one onNext, immediately followed by onComplete. The streaming
     * callback therefore sees a single batch, and a successful empty list still produces one
     * onNext before completing.
     */
    private static <T> Reply<List<T>> progress(final IProgressResultCallback callback) {
        return (code, list) -> {
            if (code == 0) {
                callback.onNext(list);
                callback.onComplete();
            } else {
                callback.onFailure(code);
            }
        };
    }

    /**
     * The engine's PagingQueryResult is forwarded whole, so any paging fields it carries reach the
     * app unchanged.
     */
    private static <T> Reply<PagingQueryResult<T>> page(final IPageResultCallback callback) {
        return (code, page) -> {
            if (code == 0) {
                callback.onComplete(page);
            } else {
                callback.onFailure(code);
            }
        };
    }

    private static Reply<Integer> integer(final IIntegerCallback callback) {
        return (code, value) -> {
            if (code == 0) {
                callback.onComplete(value);
            } else {
                callback.onFailure(code);
            }
        };
    }

    /**
     * IResultCallback receives the profile inside a RemoteModelWrap rather than as a bare
     * UserProfile.
     */
    private static Reply<UserProfile> profile(final IResultCallback callback) {
        return (code, profile) -> {
            if (code == 0) {
                callback.onComplete(new RemoteModelWrap(profile));
            } else {
                callback.onFailure(code);
            }
        };
    }

    @Override
    public void addFriend(String userId, int directionType, String extra, IOperationCallbackEx callback) {
        // operationEx is used so the integer the server returns for the request reaches the app's
        // onComplete.
        serve((s, me) -> s.addFriend(me, userId, directionType, extra), operationEx(callback));
    }

    @Override
    public void deleteFriends(List<String> userIds, int directionType, IOperationCallback callback) {
        serve((s, me) -> s.deleteFriends(me, userIds, directionType), operation(callback));
    }

    @Override
    public void handleFriendApplication(String userId, String reason, boolean accept, IOperationCallback callback) {
        serve((s, me) -> s.handleFriendApplication(me, userId, reason, accept), operation(callback));
    }

    @Override
    public void setFriendInfo(String userId, String remark, Map<String, String> extProfile, IExamineCallback callback) {
        serve((s, me) -> s.setFriendInfo(me, userId, remark, extProfile), examine(callback));
    }

    @Override
    public void checkFriends(List<String> userIds, int directionType, IProgressResultCallback callback) {
        serve((s, me) -> s.checkFriends(me, userIds), progress(callback));
    }

    @Override
    public void getFriends(int directionType, IProgressResultCallback callback) {
        serve((s, me) -> s.getFriends(me, directionType), progress(callback));
    }

    @Override
    public void getFriendApplications(int[] types, int[] status, PagingQueryOption option, IPageResultCallback callback) {
        // The types and status filters and the paging option all go to the server as given; the
        // result comes back as one page.
        serve((s, me) -> s.getFriendApplications(me, types, status, option), page(callback));
    }

    @Override
    public void deleteFriendApplication(String userId, int type, IOperationCallback callback) {
        serve((s, me) -> s.deleteFriendApplication(me, userId, type), operation(callback));
    }

    @Override
    public void getFriendsInfo(List<String> userIds, IProgressResultCallback callback) {
        serve((s, me) -> s.getFriendsInfo(me, userIds), progress(callback));
    }

    @Override
    public void searchFriendsInfo(String name, IProgressResultCallback callback) {
        serve((s, me) -> s.searchFriendsInfo(me, name), progress(callback));
    }

    @Override
    public void setFriendAddPermission(int permission, IOperationCallback callback) {
        serve((s, me) -> s.setFriendAddPermission(me, permission), operation(callback));
    }

    @Override
    public void getFriendAddPermission(IIntegerCallback callback) {
        serve((s, me) -> s.getFriendAddPermission(me), integer(callback));
    }

    @Override
    public void setFriendEventListener(FriendEventListener listener) {
        // The app's listener object is handed to the engine as is, with no wrapper in this class
        // catching delivery failures.
        nativeObject.SetFriendEventListener(listener);
    }

    @Override
    public void createGroup(GroupInfo groupInfo, List<String> userIds, IExamineCallback callback) {
        // Group creation reports through examine: success yields the server's integer result,
        // failure an empty list.
        serve((s, me) -> s.createGroup(me, groupInfo, userIds), examine(callback));
    }

    @Override
    public void updateGroupInfo(GroupInfo groupInfo, IExamineCallback callback) {
        serve((s, me) -> s.updateGroupInfo(me, groupInfo), examine(callback));
    }

    @Override
    public void getGroupsInfo(List<String> groupIds, IProgressResultCallback callback) {
        serve((s, me) -> s.getGroupsInfo(me, groupIds), progress(callback));
    }

    @Override
    public void kickGroupMembers(String groupId, List<String> userIds, QuitGroupConfig config, IOperationCallback callback) {
        serve((s, me) -> s.kickGroupMembers(me, groupId, userIds, config), operation(callback));
    }

    @Override
    public void quitGroup(String groupId, QuitGroupConfig config, IOperationCallback callback) {
        serve((s, me) -> s.quitGroup(me, groupId, config), operation(callback));
    }

    @Override
    public void dismissGroup(String groupId, IOperationCallback callback) {
        serve((s, me) -> s.dismissGroup(me, groupId), operation(callback));
    }

    @Override
    public void transferGroupOwner(String groupId, String newOwnerId, boolean quitGroup, QuitGroupConfig config, IOperationCallback callback) {
        // quitGroup and config are both sent, so the server handles the ownership transfer and any
        // departure of the old owner in one request.
        serve((s, me) -> s.transferGroupOwner(me, groupId, newOwnerId, quitGroup, config), operation(callback));
    }

    @Override
    public void updateGroupManagers(String groupId, List<String> userIds, boolean add, IOperationCallback callback) {
        // The add flag selects between adding and removing the listed managers in the same server
        // call; updateGroupFollows below uses the same pattern.
        serve((s, me) -> s.updateGroupManagers(me, groupId, userIds, add), operation(callback));
    }

    @Override
    public void getGroupMembersByRole(String groupId, int role, PagingQueryOption option, IPageResultCallback callback) {
        serve((s, me) -> s.getGroupMembersByRole(me, groupId, role, option), page(callback));
    }

    @Override
    public void getGroupMembers(String groupId, List<String> userIds, IProgressResultCallback callback) {
        serve((s, me) -> s.getGroupMembers(me, groupId, userIds), progress(callback));
    }

    @Override
    public void setGroupMemberInfo(String groupId, String userId, String nickname, String extra, IExamineCallback callback) {
        serve((s, me) -> s.setGroupMemberInfo(me, groupId, userId, nickname, extra), examine(callback));
    }

    @Override
    public void searchGroupMembers(String groupId, String name, PagingQueryOption option, IPageResultCallback callback) {
        serve((s, me) -> s.searchGroupMembers(me, groupId, name, option), page(callback));
    }

    @Override
    public void joinGroup(String groupId, IOperationCallbackEx callback) {
        serve((s, me) -> s.joinGroup(me, groupId), operationEx(callback));
    }

    @Override
    public void inviteUsersToGroup(String groupId, List<String> userIds, IOperationCallbackEx callback) {
        serve((s, me) -> s.inviteUsersToGroup(me, groupId, userIds), operationEx(callback));
    }

    @Override
    public void handleGroupInvite(String groupId, String inviterId, String applicantId, String reason, boolean agree, boolean isAdmin, IOperationCallbackEx callback) {
        // All approval inputs, including isAdmin, go to the server in one call. The integer result
        // returned on success reaches the app through operationEx.
        serve((s, me) -> s.handleGroupInvite(me, groupId, inviterId, applicantId, reason, agree, isAdmin), operationEx(callback));
    }

    @Override
    public void getGroupApplications(int[] directions, int[] status, PagingQueryOption option, IPageResultCallback callback) {
        serve((s, me) -> s.getGroupApplications(me, directions, status, option), page(callback));
    }

    @Override
    public void getJoinedGroupsByRole(int role, PagingQueryOption option, IPageResultCallback callback) {
        serve((s, me) -> s.getJoinedGroupsByRole(me, role, option), page(callback));
    }

    @Override
    public void searchJoinedGroups(String groupName, PagingQueryOption option, IPageResultCallback callback) {
        serve((s, me) -> s.searchJoinedGroups(me, groupName, option), page(callback));
    }

    @Override
    public void getJoinedGroups(List<String> groupIds, IProgressResultCallback callback) {
        serve((s, me) -> s.getJoinedGroups(me, groupIds), progress(callback));
    }

    @Override
    public void setGroupRemark(String groupId, String remark, IOperationCallback callback) {
        serve((s, me) -> s.setGroupRemark(me, groupId, remark), operation(callback));
    }

    @Override
    public void updateGroupFollows(String groupId, List<String> userIds, boolean add, IOperationCallback callback) {
        serve((s, me) -> s.updateGroupFollows(me, groupId, userIds, add), operation(callback));
    }

    @Override
    public void getGroupFollows(String groupId, IProgressResultCallback callback) {
        serve((s, me) -> s.getGroupFollows(me, groupId), progress(callback));
    }

    @Override
    public void setGroupEventListener(IGroupEventListener listener) {
        nativeObject.SetGroupEventListener(listener);
    }

    /** The stand-in server serves online status and profile subscriptions. */
    @Override
    public boolean isSubscribeEnabled(int type) {
        // Compares against each enum's getType value, so any other type number yields false.
        return type == SubscribeEvent.SubscribeType.ONLINE_STATUS.getType()
                || type == SubscribeEvent.SubscribeType.USER_PROFILE.getType();
    }

    @Override
    public void subscribeEvent(SubscribeEventRequest request, ISubscribeEventCallback callback) {
        // Subscribing and unsubscribing share one server method, distinguished only by the
        // boolean: true here, false in unSubscribeEvent.
        serve((s, me) -> s.subscribe(me, request, true), subscribed(callback));
    }

    @Override
    public void unSubscribeEvent(SubscribeEventRequest request, ISubscribeEventCallback callback) {
        serve((s, me) -> s.subscribe(me, request, false), subscribed(callback));
    }

    /**
     * Failure reports the code with a new empty list, and success carries no data. The Integer
     * result is ignored.
     */
    private static Reply<Integer> subscribed(final ISubscribeEventCallback callback) {
        return (code, result) -> {
            if (code == 0) {
                callback.onSuccess();
            } else {
                callback.onError(code, new ArrayList<String>());
            }
        };
    }

    @Override
    public void getSubscribeStatusByUserIds(SubscribeEventRequest request, IProgressResultCallback callback) {
        serve((s, me) -> s.querySubscriptions(me, request), progress(callback));
    }

    @Override
    public void getSubscribeUserList(SubscribeEventRequest request, int startIndex, int pageSize, IProgressResultCallback callback) {
        // startIndex and pageSize go to the server as given. The resulting page is delivered as a
        // list through progress, not as a PagingQueryResult.
        serve((s, me) -> s.subscriptionPage(me, request, startIndex, pageSize), progress(callback));
    }

    @Override
    public void setSubscribeEventListener(OnSubscribeEventListener listener) {
        nativeObject.SetSubscribeEventListener(listener);
    }

    @Override
    public void updateMyUserProfile(UserProfile profile, IUpdateUserProfileCallback callback) {
        // An inline Reply is used because IUpdateUserProfileCallback names its methods onCallback
        // and onFail, which none of the shared adapters call.
        serve((s, me) -> s.updateMyUserProfile(me, profile), (code, result) -> {
            if (code == 0) {
                callback.onCallback();
            } else {
                callback.onFail(code, new ArrayList<String>());
            }
        });
    }

    @Override
    public void getUserProfiles(List<String> userIds, IProgressResultCallback callback) {
        serve((s, me) -> s.getUserProfiles(me, userIds), progress(callback));
    }

    @Override
    public void getMyUserProfile(IResultCallback callback) {
        // The profile is looked up for the second lambda argument, the same value passed first to
        // every server call in this class.
        serve((s, me) -> s.profileOf(me), profile(callback));
    }

    @Override
    public void updateMyUserProfileVisibility(int visibility, IBooleanCallback callback) {
        // The Boolean result is forwarded as is on success; any nonzero code goes to onFailure.
        serve((s, me) -> s.setVisibility(me, visibility), (code, done) -> {
            if (code == 0) {
                callback.onComplete(done);
            } else {
                callback.onFailure(code);
            }
        });
    }

    @Override
    public void getMyUserProfileVisibility(IIntegerCallback callback) {
        serve((s, me) -> s.getVisibility(me), integer(callback));
    }

    @Override
    public void searchUserProfileByUniqueId(String uniqueId, IResultCallback callback) {
        serve((s, me) -> s.searchUserProfileByUniqueId(me, uniqueId), profile(callback));
    }

    /**
     * Cached at class initialisation. It serves message, conversation and message-list conversion
     * and the receive listener, while other methods call NativeClient.getInstance() at the point
     * of use.
     */
    private static final NativeClient CLIENT = NativeClient.getInstance();

    /**
     * Converts in the input order, one app Conversation per engine conversation. An empty input
     * yields an empty list.
     */
    private List<Conversation> conversationsOf(List<NativeObject.Conversation> stored) {
        List<Conversation> conversations = new ArrayList<>();
        for (NativeObject.Conversation conversation : stored) {
            conversations.add(CLIENT.conversationOf(conversation));
        }
        return conversations;
    }

    @Override
    public void setOnReceiveMessageListener(final IOnReceiveMessageListener listener) {
        // The receive listener is registered on NativeClient, not on nativeObject. All five values
        // reach the app unchanged.
        CLIENT.setReceiveMessageListener((message, left, offline, hasMsg, cmdLeft) -> {
            try {
                listener.onReceived(message, left, offline, hasMsg, cmdLeft);
            } catch (RemoteException e) {
                RLog.e(TAG, "onReceived", e);
            }
        });
    }

    @Override
    public void sendMessage(Message message, String pushContent, String pushData, String[] userIds,
            final IMessageSendCallback callback) {
        // Captured once per send. The success and error callbacks subtract it to record send
        // latency in milliseconds.
        final long start = SystemClock.elapsedRealtime();
        // The app Message is converted to the engine form before sending. Each of the three
        // callbacks converts the engine's message back before handing it to the app.
        nativeObject.SendMessage(NativeClient.toNativeMessage(message), pushContent, pushData, userIds,
                new NativeObject.SendMessageCallback() {
                    @Override
                    public void onAttached(NativeObject.Message sent) {
                        try {
                            callback.onAttached(CLIENT.messageOf(sent));
                        } catch (RemoteException e) {
                            RLog.e(TAG, "onAttached", e);
                        }
                    }

                    @Override
                    public void onSuccess(NativeObject.Message sent) {
                        Message message = CLIENT.messageOf(sent);
                        // Statistics are recorded before the app callback, so they are kept even
                        // if delivery to the app fails.
                        StatsDataManager.getInstance().recordSendMsg(true, (int) (SystemClock.elapsedRealtime() - start));
                        StatsDataManager.getInstance().recordSendMessage(message);
                        try {
                            callback.onSuccess(message);
                        } catch (RemoteException e) {
                            RLog.e(TAG, "onSuccess", e);
                        }
                    }

                    @Override
                    public void onError(NativeObject.Message sent, int errorCode) {
                        // Failures record only the latency with a false flag. recordSendMessage is
                        // called for successful sends alone.
                        StatsDataManager.getInstance().recordSendMsg(false, (int) (SystemClock.elapsedRealtime() - start));
                        try {
                            callback.onError(CLIENT.messageOf(sent), errorCode);
                        } catch (RemoteException e) {
                            RLog.e(TAG, "onError", e);
                        }
                    }
                });
    }

    @Override
    public Message insertMessage(Message message) {
        // Returns the stored message as the engine saved it, converted back, rather than the
        // object passed in.
        return CLIENT.messageOf(nativeObject.InsertMessage(NativeClient.toNativeMessage(message)));
    }

    @Override
    public boolean batchInsertMessage(List<Message> messages, boolean clearOld) {
        // Messages are converted in list order. The engine receives the converted list together
        // with clearOld, and its boolean answer is returned.
        List<NativeObject.Message> nativeMessages = new ArrayList<>();
        for (Message message : messages) {
            nativeMessages.add(NativeClient.toNativeMessage(message));
        }
        return nativeObject.BatchInsertMessage(nativeMessages, clearOld);
    }

    @Override
    public Message getMessage(int messageId) {
        return CLIENT.messageOf(nativeObject.GetMessage(messageId));
    }

    @Override
    public Message getMessageByUid(String uid) {
        return CLIENT.messageOf(nativeObject.GetMessageByUid(uid));
    }

    @Override
    public List<Message> getHistoryMessages(int type, String targetId, String channelId, List<String> objectNames,
            long baseId, long baseTime, int count, boolean before) {
        return CLIENT.messagesOf(nativeObject.GetHistoryMessages(type, targetId, channelId, objectNames,
                baseId, baseTime, count, before));
    }

    @Override
    public int getMessageCount(int type, String targetId, String channelId) {
        return nativeObject.GetMessageCount(type, targetId, channelId);
    }

    @Override
    public boolean deleteMessages(int[] messageIds) {
        // Each int id is widened to long one by one. An empty array yields an empty long array.
        long[] ids = new long[messageIds.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = messageIds[i];
        }
        return nativeObject.DeleteMessages(ids);
    }

    @Override
    public boolean cleanHistoryMessages(int type, String targetId, String channelId, long recordTime,
            boolean local, boolean remote) {
        return nativeObject.CleanHistoryMessages(type, targetId, channelId, recordTime, local, remote);
    }

    @Override
    public boolean deleteRemoteMessages(int type, String targetId, String channelId, List<String> uids) {
        return nativeObject.DeleteRemoteMessages(type, targetId, channelId, uids);
    }

    @Override
    public List<Message> getRemoteHistoryMessages(int type, String targetId, String channelId, long recordTime, int count) {
        return CLIENT.messagesOf(nativeObject.GetRemoteHistoryMessages(type, targetId, channelId, recordTime, count));
    }

    @Override
    public boolean setMessageExtra(int messageId, String extra) {
        return nativeObject.SetMessageExtra(messageId, extra);
    }

    @Override
    public boolean setMessageReceivedStatus(int messageId, int flag) {
        // The receive flag is stored through the engine's read-status setter.
        return nativeObject.SetReadStatus(messageId, flag);
    }

    @Override
    public boolean setMessageSentStatus(int messageId, int status) {
        return nativeObject.SetSendStatus(messageId, status);
    }

    @Override
    public Message getTheFirstUnreadMessage(int type, String targetId, String channelId) {
        return CLIENT.messageOf(nativeObject.GetFirstUnreadMessage(type, targetId, channelId));
    }

    @Override
    public int getUnreadCount(int type, String targetId, String channelId, List<String> objectNames) {
        return nativeObject.GetUnreadCount(type, targetId, channelId, objectNames);
    }

    @Override
    public boolean clearMessagesUnreadStatus(int type, String targetId, String channelId, long timestamp) {
        return nativeObject.ClearUnread(type, targetId, channelId, timestamp);
    }

    @Override
    public Conversation getConversation(int type, String targetId, String channelId) {
        return CLIENT.conversationOf(nativeObject.GetConversation(type, targetId, channelId));
    }

    @Override
    public List<Conversation> getConversationList(int[] types, long beforeTime, int count, boolean topFirst) {
        return conversationsOf(nativeObject.GetConversationList(types, beforeTime, count, topFirst));
    }

    @Override
    public boolean removeConversation(int type, String targetId, String channelId, boolean withMessages) {
        return nativeObject.RemoveConversation(type, targetId, channelId, withMessages);
    }

    @Override
    public boolean saveTextMessageDraft(int type, String targetId, String channelId, String draft) {
        return nativeObject.SetDraft(type, targetId, channelId, draft);
    }

    @Override
    public boolean updateConversationInfo(int type, String targetId, String channelId, String title) {
        return nativeObject.SetConversationTitle(type, targetId, channelId, title);
    }

    @Override
    public boolean getRemoteConversations() {
        // Returns the engine's sync result as a boolean; no conversations are returned from here.
        return nativeObject.SyncConversations();
    }

    @Override
    public boolean setTag(String tagId, String name, boolean add) {
        return nativeObject.SetTag(tagId, name, add);
    }

    @Override
    public boolean removeTag(String tagId) {
        return nativeObject.RemoveTag(tagId);
    }

    /**
     * Copies id, name, count and time from the engine's tag into a new TagInfo.
     */
    private static io.rong.imlib.model.TagInfo tagInfoOf(NativeObject.Tag tag) {
        io.rong.imlib.model.TagInfo info = new io.rong.imlib.model.TagInfo(tag.getTagId(), tag.getName());
        info.setCount(tag.getCount());
        info.setTimestamp(tag.getTime());
        return info;
    }

    @Override
    public List<io.rong.imlib.model.TagInfo> getTags() {
        List<io.rong.imlib.model.TagInfo> tags = new ArrayList<>();
        for (NativeObject.Tag tag : nativeObject.GetTags()) {
            tags.add(tagInfoOf(tag));
        }
        return tags;
    }

    @Override
    public boolean tagConversations(String tagId, List<io.rong.imlib.model.ConversationIdentifier> identifiers, boolean add) {
        List<String> keys = new ArrayList<>();
        for (io.rong.imlib.model.ConversationIdentifier identifier : identifiers) {
            // Each identifier becomes the engine's conversation key, built by NativeObject.key
            // from the type's numeric value, the target id and the channel id.
            keys.add(NativeObject.key(identifier.getType().getValue(), identifier.getTargetId(), identifier.getChannelId()));
        }
        return nativeObject.TagConversations(tagId, keys, add);
    }

    @Override
    public List<io.rong.imlib.model.ConversationTagInfo> getTagsFromConversation(int type, String targetId, String channelId) {
        List<io.rong.imlib.model.ConversationTagInfo> tags = new ArrayList<>();
        // Each map entry becomes one ConversationTagInfo that pairs the converted tag with its
        // Boolean flag. Output order follows the map's iteration order.
        for (Map.Entry<NativeObject.Tag, Boolean> tag : nativeObject.GetTagsOfConversation(type, targetId, channelId).entrySet()) {
            tags.add(new io.rong.imlib.model.ConversationTagInfo(tagInfoOf(tag.getKey()), tag.getValue()));
        }
        return tags;
    }

    @Override
    public boolean setConversationToTopInTag(String tagId, int type, String targetId, String channelId, boolean top) {
        return nativeObject.SetConversationTopInTag(tagId, type, targetId, channelId, top);
    }

    @Override
    public List<Conversation> getConversationsFromTag(String tagId, long beforeTime, int count) {
        return conversationsOf(nativeObject.GetConversationsOfTag(tagId, beforeTime, count));
    }

    @Override
    public boolean setConversationToTop(int type, String targetId, String channelId, boolean top, boolean create, boolean updateTime) {
        return nativeObject.SetConversationTop(type, targetId, channelId, top, create, updateTime);
    }

    @Override
    public boolean setConversationNotificationStatus(int type, String targetId, String channelId, int status) {
        return nativeObject.SetConversationNotificationStatus(type, targetId, channelId, status);
    }

    @Override
    public boolean setBlacklist(String userId, boolean add) {
        return nativeObject.SetBlacklist(userId, add);
    }

    @Override
    public List<String> getBlacklist() {
        return nativeObject.GetBlacklist();
    }

    @Override
    public boolean setPushSetting(String name, String value) {
        return nativeObject.SetPushSetting(name, value);
    }

    @Override
    public String getPushSetting(String name) {
        return nativeObject.GetPushSetting(name);
    }

    @Override
    public Message recallMessage(String uid, io.rong.imlib.model.MessageContent notice) {
        // The notice's object name is read by reflection from the MessageTag annotation on its
        // class. It is sent with the encoded notice content, and the engine's recalled message is
        // converted back.
        MessageTag tag = notice.getClass().getAnnotation(MessageTag.class);
        return CLIENT.messageOf(nativeObject.RecallMessage(uid, tag.value(), notice.encode()));
    }

    @Override
    public boolean sendReadReceiptRequest(String uid) {
        return nativeObject.SendReadReceiptRequest(uid);
    }

    @Override
    public boolean sendReadReceipts(List<String> uids) {
        // The engine receives the object name and a factory. For each uid, the factory builds a
        // GroupReadReceiptV2Message from the read and total counts the engine supplies and returns
        // its encoded bytes.
        return nativeObject.SendReadReceipts(uids, "RC:GrpReadReceiptV2Msg",
                (uid, readCount, totalCount) -> new io.rong.message.GroupReadReceiptV2Message(uid, readCount, totalCount).encode());
    }

    @Override
    public void setMessageFeatureListener(final IMessageFeatureListener listener) {
        // Every engine feature event is forwarded to the app listener, with engine messages
        // converted through CLIENT.messageOf. No catch is needed, since these listener methods
        // declare no checked RemoteException.
        nativeObject.SetFeatureListener(new NativeObject.FeatureListener() {
            @Override
            public void onExpansion(NativeObject.Message message, java.util.Map<String, String> updated, List<String> removed) {
                listener.onExpansion(CLIENT.messageOf(message), updated, removed);
            }

            @Override
            public void onTyping(int type, String targetId, String userId, String typingObjectName, long time) {
                listener.onTyping(type, targetId, userId, typingObjectName, time);
            }

            @Override
            public void onBlocked(NativeObject.Message message, int blockType, String word) {
                listener.onBlocked(CLIENT.messageOf(message), blockType, word);
            }

            @Override
            public void onStreamInit(String uid) {
                listener.onStreamInit(uid);
            }

            @Override
            public void onStreamDelta(NativeObject.Message message, String piece) {
                listener.onStreamDelta(CLIENT.messageOf(message), piece);
            }

            @Override
            public void onStreamComplete(String uid, int code) {
                listener.onStreamComplete(uid, code);
            }

            @Override
            public void onReceiptRequest(int type, String targetId, String uid) {
                listener.onReceiptRequest(type, targetId, uid);
            }

            @Override
            public void onDestructed(NativeObject.Message message) {
                listener.onDestructed(CLIENT.messageOf(message));
            }

            @Override
            public void onSyncReadStatus(int type, String targetId) {
                listener.onSyncReadStatus(type, targetId);
            }

            @Override
            public void onTagsChanged() {
                listener.onTagsChanged();
            }

            @Override
            public void onConversationTagsChanged() {
                listener.onConversationTagsChanged();
            }
        });
    }

    @Override
    public int requestStreamMessageContent(String uid) {
        // The engine's integer answer is returned unchanged to the caller.
        return nativeObject.RequestStreamMessageContent(uid);
    }

    @Override
    public boolean saveTranslation(int messageId, String language, String text) {
        return nativeObject.SaveTranslation(messageId, language, text);
    }

    @Override
    public String getTranslation(int messageId, String language) {
        return nativeObject.GetTranslation(messageId, language);
    }

    @Override
    public long getDeltaTime() {
        return nativeObject.GetDeltaTime();
    }

    @Override
    public void switchAppKey(String appKey) {
        // The key switch goes through NativeClient; this handler keeps its existing nativeObject
        // reference.
        NativeClient.getInstance().switchAppKey(appKey);
    }

    @Override
    public int removeDatabase(String dbName) {
        // Maps a database removal to the engine's store removal and returns its integer result as
        // is.
        return nativeObject.RemoveStore(dbName);
    }

    @Override
    public boolean destructMessage(String uid) {
        return nativeObject.DestructMessage(uid);
    }

    @Override
    public int updateMessageExpansion(String uid, java.util.Map<String, String> updated, List<String> removed) {
        return nativeObject.UpdateMessageExpansion(uid, updated, removed);
    }

    @Override
    public void sendTypingStatus(int type, String targetId, String channelId, String typingObjectName) {
        nativeObject.SendTypingStatus(type, targetId, channelId, typingObjectName);
    }

    @Override
    public io.rong.imlib.model.ReadReceiptResponseV5 getReadReceipt(String uid) {
        // No receipt from the engine means null goes back to the app rather than an empty
        // response.
        NativeObject.ReadReceipt receipt = nativeObject.GetReadReceipt(uid);
        if (receipt == null) {
            return null;
        }
        List<io.rong.imlib.model.ReadReceiptUser> users = new ArrayList<>();
        // One entry per receiver, in receiver order. Receivers missing from the readers map get
        // timestamp 0, which marks them unread.
        for (String receiver : receipt.receivers) {
            io.rong.imlib.model.ReadReceiptUser user = new io.rong.imlib.model.ReadReceiptUser();
            user.setUserId(receiver);
            Long readTime = receipt.readers.get(receiver);
            user.setTimestamp(readTime == null ? 0 : readTime);
            users.add(user);
        }
        io.rong.imlib.model.ReadReceiptResponseV5 response = new io.rong.imlib.model.ReadReceiptResponseV5();
        response.setMessageUId(uid);
        response.setUsers(users);
        // The counts come from the two collection sizes: 5 receivers and 2 readers give read 2,
        // total 5 and unread 3.
        response.setReadCount(receipt.readers.size());
        response.setTotalCount(receipt.receivers.size());
        response.setUnreadCount(receipt.receivers.size() - receipt.readers.size());
        return response;
    }

    /** What an upload callback hears when the upload was cancelled. */
    static final int UPLOAD_CANCELED = IRongCoreEnum.CoreErrorCode.RC_FILE_UPLOAD_FAILED.getValue();

    @Override
    public void setFileServer(String fileServer) {
        NativeClient.getInstance().setFileServer(fileServer);
    }

    @Override
    public void cancelUploadMedia(int messageId, final IOperationCallback callback) {
        // The cancel is keyed by the message id as a decimal string, so 42 becomes "42". The tag
        // string passed to onCanceled is not forwarded to the app.
        io.rong.imlib.filetransfer.upload.MediaUploadEngine.getInstance().dispatcher().cancel(String.valueOf(messageId),
                new io.rong.imlib.filetransfer.CancelCallback() {
                    @Override
                    public void onCanceled(String tag) {
                        try {
                            callback.onComplete();
                        } catch (RemoteException e) {
                            RLog.e(TAG, "cancelUploadMedia", e);
                        }
                    }

                    @Override
                    public void onError(int code) {
                        try {
                            callback.onFailure(code);
                        } catch (RemoteException e) {
                            RLog.e(TAG, "cancelUploadMedia", e);
                        }
                    }
                });
    }

    @Override
    public void downloadMedia(int messageId, String uid, String url, String dir, String fileName, long length,
            final IDownloadMediaCallback callback) {
        // Download progress, success with the local path and failure are relayed to the app.
        // Cancellation has its own callback, unlike uploads.
        NativeClient.getInstance().downloadMedia(messageId, uid, url, dir, fileName, length,
                new NativeClient.IResultProgressCallback<String>() {
                    @Override
                    public void onSuccess(String path) {
                        try {
                            callback.onComplete(path);
                        } catch (RemoteException e) {
                            RLog.e(TAG, "downloadMedia", e);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        try {
                            callback.onFailure(errorCode);
                        } catch (RemoteException e) {
                            RLog.e(TAG, "downloadMedia", e);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        try {
                            callback.onProgress(progress);
                        } catch (RemoteException e) {
                            RLog.e(TAG, "downloadMedia", e);
                        }
                    }

                    @Override
                    public void onCanceled(Integer id) {
                        // The canceled message id is dropped; the app only hears onCanceled.
                        try {
                            callback.onCanceled();
                        } catch (RemoteException e) {
                            RLog.e(TAG, "downloadMedia", e);
                        }
                    }
                });
    }

    @Override
    public void pauseDownloadMedia(int messageId, String uid, boolean discard, final IOperationCallback callback) {
        // discard is passed through with the message id and uid. Pause success and failure map to
        // onComplete and onFailure.
        NativeClient.getInstance().pauseDownload(messageId, uid, discard, new io.rong.imlib.filetransfer.PauseCallback() {
            @Override
            public void onPaused(String tag) {
                try {
                    callback.onComplete();
                } catch (RemoteException e) {
                    RLog.e(TAG, "pauseDownloadMedia", e);
                }
            }

            @Override
            public void onError(int code) {
                try {
                    callback.onFailure(code);
                } catch (RemoteException e) {
                    RLog.e(TAG, "pauseDownloadMedia", e);
                }
            }
        });
    }

    @Override
    public boolean isDownloading(int messageId, String uid) {
        return NativeClient.getInstance().isDownloading(messageId, uid);
    }

    @Override
    public io.rong.imlib.model.DownloadInfo getDownloadInfo(String url) {
        return NativeClient.getInstance().getDownloadInfo(url);
    }

    @Override
    public void supportResumeBrokenTransfer(final String url, final IBooleanCallback callback) {
        // The check is submitted to MediaDownloadEngine's execute, and its boolean result goes to
        // callback.onComplete. This method returns before the answer is known.
        io.rong.imlib.filetransfer.download.MediaDownloadEngine.getInstance().execute(() -> {
            try {
                callback.onComplete(io.rong.imlib.filetransfer.download.MediaDownloadEngine.checkSupportResumeTransfer(url));
            } catch (RemoteException e) {
                RLog.e(TAG, "supportResumeBrokenTransfer", e);
            }
        });
    }

    @Override
    public io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo getMediaUploadAuthorInfo(int mediaType, String extra) {
        return NativeClient.getInstance().getMediaUploadAuthorInfo(mediaType, extra);
    }

    @Override
    public void getPrivateDownloadToken(String url, final IStringCallback callback) {
        // A code of 0 delivers the token; any other code is forwarded as the failure.
        NativeClient.getInstance().getPrivateDownloadToken(url, (code, token) -> {
            try {
                if (code == 0) {
                    callback.onComplete(token);
                } else {
                    callback.onFailure(code);
                }
            } catch (RemoteException e) {
                RLog.e(TAG, "getPrivateDownloadToken", e);
            }
        });
    }

    @Override
    public int getGIFLimitSize() {
        // The limit is read from the navigation cache using the application context held by
        // NativeClient. getVideoLimitTime below does the same for video duration.
        return io.rong.imlib.navigation.NavigationCacheHelper.getGifSizeLimit(NativeClient.getApplicationContext());
    }

    @Override
    public int getVideoLimitTime() {
        return io.rong.imlib.navigation.NavigationCacheHelper.getVideoLimitTime(NativeClient.getApplicationContext());
    }

}
