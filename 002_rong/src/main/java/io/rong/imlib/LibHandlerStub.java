package io.rong.imlib;

import android.content.Context;
import android.os.RemoteException;

import io.rong.common.rlog.RLog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PagingQueryOption;
import io.rong.imlib.model.QuitGroupConfig;
import io.rong.imlib.model.SubscribeEventRequest;
import io.rong.imlib.model.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The one handler class: the service side of IHandler, working on the engine. */
public class LibHandlerStub extends IHandler.Stub {
    private static final String TAG = "LibHandlerStub";
    /** Reported by the calls whose jobs are not served yet. */
    private static final int UNAVAILABLE = IRongCoreEnum.CoreErrorCode.UNKNOWN.getValue();
    private final NativeObject nativeObject;

    public LibHandlerStub(Context context, String appKey) {
        nativeObject = NativeClient.getInstance().init(context, appKey);
        ModuleManager.initIPC(context, nativeObject);
    }

    @Override
    public void connect(String token, String userId, final IStringCallback callback) {
        nativeObject.Connect(token, (code, connectedUserId) -> {
            try {
                if (code == 0) {
                    callback.onComplete(connectedUserId);
                } else {
                    callback.onFailure(code);
                }
            } catch (RemoteException e) {
                RLog.e(TAG, "connect", e);
            }
        });
    }

    @Override
    public void disconnect(boolean signOut) {
        nativeObject.Disconnect(signOut);
    }

    @Override
    public void setConnectionStatusListener(final IConnectionStatusListener listener) {
        nativeObject.SetConnectionStatusListener(status -> {
            try {
                listener.onChanged(status);
            } catch (RemoteException e) {
                RLog.e(TAG, "onChanged", e);
            }
        });
    }

    @Override
    public void uploadMedia(Message message, IUploadCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public Map doMethod(String className, String action, Map params) {
        return ModuleManager.onMethodCall(className, action, params, nativeObject);
    }

    @Override
    public void addFriend(String userId, int directionType, String extra, IOperationCallbackEx callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE, "");
    }

    @Override
    public void deleteFriends(List<String> userIds, int directionType, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void handleFriendApplication(String userId, String reason, boolean accept, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void setFriendInfo(String userId, String remark, Map<String, String> extProfile, IExamineCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE, new ArrayList<String>());
    }

    @Override
    public void checkFriends(List<String> userIds, int directionType, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getFriends(int directionType, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getFriendApplications(int[] types, int[] status, PagingQueryOption option, IPageResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void deleteFriendApplication(String userId, int type, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getFriendsInfo(List<String> userIds, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void searchFriendsInfo(String name, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void setFriendAddPermission(int permission, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getFriendAddPermission(IIntegerCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void createGroup(GroupInfo groupInfo, List<String> userIds, IExamineCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE, new ArrayList<String>());
    }

    @Override
    public void updateGroupInfo(GroupInfo groupInfo, IExamineCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE, new ArrayList<String>());
    }

    @Override
    public void getGroupsInfo(List<String> groupIds, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void kickGroupMembers(String groupId, List<String> userIds, QuitGroupConfig config, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void quitGroup(String groupId, QuitGroupConfig config, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void dismissGroup(String groupId, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void transferGroupOwner(String groupId, String newOwnerId, boolean quitGroup, QuitGroupConfig config, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void updateGroupManagers(String groupId, List<String> userIds, boolean add, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getGroupMembersByRole(String groupId, int role, PagingQueryOption option, IPageResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getGroupMembers(String groupId, List<String> userIds, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void setGroupMemberInfo(String groupId, String userId, String nickname, String extra, IExamineCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE, new ArrayList<String>());
    }

    @Override
    public void searchGroupMembers(String groupId, String name, PagingQueryOption option, IPageResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void joinGroup(String groupId, IOperationCallbackEx callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE, "");
    }

    @Override
    public void inviteUsersToGroup(String groupId, List<String> userIds, IOperationCallbackEx callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE, "");
    }

    @Override
    public void handleGroupInvite(String groupId, String inviterId, String applicantId, String reason, boolean agree, boolean isAdmin, IOperationCallbackEx callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE, "");
    }

    @Override
    public void getGroupApplications(int[] directions, int[] status, PagingQueryOption option, IPageResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getJoinedGroupsByRole(int role, PagingQueryOption option, IPageResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void searchJoinedGroups(String groupName, PagingQueryOption option, IPageResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getJoinedGroups(List<String> groupIds, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void setGroupRemark(String groupId, String remark, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void updateGroupFollows(String groupId, List<String> userIds, boolean add, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getGroupFollows(String groupId, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public boolean isSubscribeEnabled(int type) throws RemoteException {
        return false;
    }

    @Override
    public void subscribeEvent(SubscribeEventRequest request, ISubscribeEventCallback callback) throws RemoteException {
        callback.onError(UNAVAILABLE, new ArrayList<String>());
    }

    @Override
    public void unSubscribeEvent(SubscribeEventRequest request, ISubscribeEventCallback callback) throws RemoteException {
        callback.onError(UNAVAILABLE, new ArrayList<String>());
    }

    @Override
    public void getSubscribeStatusByUserIds(SubscribeEventRequest request, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getSubscribeUserList(SubscribeEventRequest request, int startIndex, int pageSize, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void updateMyUserProfile(UserProfile profile, IUpdateUserProfileCallback callback) throws RemoteException {
        callback.onFail(UNAVAILABLE, new ArrayList<String>());
    }

    @Override
    public void getUserProfiles(List<String> userIds, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getMyUserProfile(IResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void updateMyUserProfileVisibility(int visibility, IBooleanCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getMyUserProfileVisibility(IIntegerCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void searchUserProfileByUniqueId(String uniqueId, IResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    // ---- messages and conversations ----

    private static final NativeClient CLIENT = NativeClient.getInstance();

    private List<Conversation> conversationsOf(List<NativeObject.Conversation> stored) {
        List<Conversation> conversations = new ArrayList<>();
        for (NativeObject.Conversation conversation : stored) {
            conversations.add(CLIENT.conversationOf(conversation));
        }
        return conversations;
    }

    @Override
    public void setOnReceiveMessageListener(final IOnReceiveMessageListener listener) {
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
                        try {
                            callback.onSuccess(CLIENT.messageOf(sent));
                        } catch (RemoteException e) {
                            RLog.e(TAG, "onSuccess", e);
                        }
                    }

                    @Override
                    public void onError(NativeObject.Message sent, int errorCode) {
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
        return CLIENT.messageOf(nativeObject.InsertMessage(NativeClient.toNativeMessage(message)));
    }

    @Override
    public boolean batchInsertMessage(List<Message> messages, boolean clearOld) {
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
        return nativeObject.SyncConversations();
    }

    // ---- end of messages and conversations ----

    // ---- conversation settings ----

    // ---- end of conversation settings ----

    // ---- message features ----

    // ---- end of message features ----

    // ---- media files ----

    // ---- end of media files ----

    // ---- navigation, statistics and logs ----

    // ---- end of navigation, statistics and logs ----
}
