package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import io.rong.imlib.listener.FriendEventListener;
import io.rong.imlib.listener.OnSubscribeEventListener;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PagingQueryOption;
import io.rong.imlib.model.QuitGroupConfig;
import io.rong.imlib.model.SubscribeEventRequest;
import io.rong.imlib.model.UserProfile;

import java.util.List;
import java.util.Map;

/**
 * The service side of the library: every call that reaches the engine goes through this
 * interface. Enums travel as ints, results come back through the AIDL-style callbacks.
 */
public interface IHandler extends IInterface {

    // Session.

    void connect(String token, String userId, IStringCallback callback) throws RemoteException;

    void disconnect(boolean signOut) throws RemoteException;

    void setConnectionStatusListener(IConnectionStatusListener listener) throws RemoteException;

    /** With enable false, a connect while the user is online on another device is refused instead of kicking it. */
    void setReconnectKickEnable(boolean enable) throws RemoteException;

    /** With check true, a received message whose UID is already stored is dropped. */
    void setCheckDuplicateMessage(boolean check) throws RemoteException;

    /** Pings the server; the round trip goes to the statistics. */
    void sendPing() throws RemoteException;

    /** Uploads a media message's file; the URL comes back through the callback. */
    void uploadMedia(Message message, IUploadCallback callback) throws RemoteException;

    /** Routes a call to the extension module registered under className. */
    Map doMethod(String className, String action, Map params) throws RemoteException;

    // Friends.

    void addFriend(String userId, int directionType, String extra,
            IOperationCallbackEx callback) throws RemoteException;

    void deleteFriends(List<String> userIds, int directionType, IOperationCallback callback)
            throws RemoteException;

    void handleFriendApplication(String userId, String reason, boolean accept,
            IOperationCallback callback) throws RemoteException;

    void setFriendInfo(String userId, String remark, Map<String, String> extProfile,
            IExamineCallback callback) throws RemoteException;

    void checkFriends(List<String> userIds, int directionType, IProgressResultCallback callback)
            throws RemoteException;

    void getFriends(int directionType, IProgressResultCallback callback) throws RemoteException;

    void getFriendApplications(int[] types, int[] status, PagingQueryOption option,
            IPageResultCallback callback) throws RemoteException;

    void deleteFriendApplication(String userId, int type, IOperationCallback callback)
            throws RemoteException;

    void getFriendsInfo(List<String> userIds, IProgressResultCallback callback)
            throws RemoteException;

    void searchFriendsInfo(String name, IProgressResultCallback callback) throws RemoteException;

    void setFriendAddPermission(int permission, IOperationCallback callback)
            throws RemoteException;

    void getFriendAddPermission(IIntegerCallback callback)
            throws RemoteException;

    void setFriendEventListener(FriendEventListener listener) throws RemoteException;

    // Groups.

    void createGroup(GroupInfo groupInfo, List<String> userIds,
            IExamineCallback callback) throws RemoteException;

    void updateGroupInfo(GroupInfo groupInfo, IExamineCallback callback)
            throws RemoteException;

    void getGroupsInfo(List<String> groupIds, IProgressResultCallback callback)
            throws RemoteException;

    void kickGroupMembers(String groupId, List<String> userIds, QuitGroupConfig config,
            IOperationCallback callback) throws RemoteException;

    void quitGroup(String groupId, QuitGroupConfig config, IOperationCallback callback)
            throws RemoteException;

    void dismissGroup(String groupId, IOperationCallback callback) throws RemoteException;

    void transferGroupOwner(String groupId, String newOwnerId, boolean quitGroup,
            QuitGroupConfig config, IOperationCallback callback) throws RemoteException;

    void updateGroupManagers(String groupId, List<String> userIds, boolean add,
            IOperationCallback callback) throws RemoteException;

    void getGroupMembersByRole(String groupId, int role, PagingQueryOption option,
            IPageResultCallback callback) throws RemoteException;

    void getGroupMembers(String groupId, List<String> userIds, IProgressResultCallback callback)
            throws RemoteException;

    void setGroupMemberInfo(String groupId, String userId, String nickname, String extra,
            IExamineCallback callback) throws RemoteException;

    void searchGroupMembers(String groupId, String name, PagingQueryOption option,
            IPageResultCallback callback) throws RemoteException;

    void joinGroup(String groupId, IOperationCallbackEx callback)
            throws RemoteException;

    void inviteUsersToGroup(String groupId, List<String> userIds,
            IOperationCallbackEx callback) throws RemoteException;

    void handleGroupInvite(String groupId, String inviterId, String applicantId, String reason,
            boolean agree, boolean isAdmin, IOperationCallbackEx callback)
            throws RemoteException;

    void getGroupApplications(int[] directions, int[] status, PagingQueryOption option,
            IPageResultCallback callback) throws RemoteException;

    void getJoinedGroupsByRole(int role, PagingQueryOption option,
            IPageResultCallback callback) throws RemoteException;

    void searchJoinedGroups(String groupName, PagingQueryOption option,
            IPageResultCallback callback) throws RemoteException;

    void getJoinedGroups(List<String> groupIds, IProgressResultCallback callback)
            throws RemoteException;

    void setGroupRemark(String groupId, String remark, IOperationCallback callback)
            throws RemoteException;

    void updateGroupFollows(String groupId, List<String> userIds, boolean add,
            IOperationCallback callback) throws RemoteException;

    void getGroupFollows(String groupId, IProgressResultCallback callback) throws RemoteException;

    void setGroupEventListener(IGroupEventListener listener) throws RemoteException;

    // Users and subscriptions.

    boolean isSubscribeEnabled(int type) throws RemoteException;

    void subscribeEvent(SubscribeEventRequest request, ISubscribeEventCallback callback)
            throws RemoteException;

    void unSubscribeEvent(SubscribeEventRequest request, ISubscribeEventCallback callback)
            throws RemoteException;

    void getSubscribeStatusByUserIds(SubscribeEventRequest request,
            IProgressResultCallback callback) throws RemoteException;

    void getSubscribeUserList(SubscribeEventRequest request, int startIndex, int pageSize,
            IProgressResultCallback callback) throws RemoteException;

    void updateMyUserProfile(UserProfile profile, IUpdateUserProfileCallback callback)
            throws RemoteException;

    void getUserProfiles(List<String> userIds, IProgressResultCallback callback)
            throws RemoteException;

    void getMyUserProfile(IResultCallback callback) throws RemoteException;

    void updateMyUserProfileVisibility(int visibility, IBooleanCallback callback)
            throws RemoteException;

    void getMyUserProfileVisibility(IIntegerCallback callback)
            throws RemoteException;

    void searchUserProfileByUniqueId(String uniqueId, IResultCallback callback)
            throws RemoteException;

    void setSubscribeEventListener(OnSubscribeEventListener listener) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IHandler {
        private static final String DESCRIPTOR = "io.rong.imlib.IHandler";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHandler asInterface(IBinder obj) {
            return obj == null ? null : (IHandler) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    // Conversations are named by type value, target id and channel id ("" for none).

    void setOnReceiveMessageListener(IOnReceiveMessageListener listener) throws RemoteException;

    /** Sends to the conversation, or only to userIds when given. */
    void sendMessage(Message message, String pushContent, String pushData, String[] userIds,
            IMessageSendCallback callback) throws RemoteException;

    /** Stores the message as given (direction, statuses, times); null when not connected. */
    Message insertMessage(Message message) throws RemoteException;

    boolean batchInsertMessage(List<Message> messages, boolean clearOld) throws RemoteException;

    Message getMessage(int messageId) throws RemoteException;

    Message getMessageByUid(String uid) throws RemoteException;

    /** Newest first; the base is baseId when above 0, else baseTime when above 0, else an end. */
    List<Message> getHistoryMessages(int type, String targetId, String channelId,
            List<String> objectNames, long baseId, long baseTime, int count, boolean before)
            throws RemoteException;

    int getMessageCount(int type, String targetId, String channelId) throws RemoteException;

    boolean deleteMessages(int[] messageIds) throws RemoteException;

    boolean cleanHistoryMessages(int type, String targetId, String channelId, long recordTime,
            boolean local, boolean remote) throws RemoteException;

    boolean deleteRemoteMessages(int type, String targetId, String channelId, List<String> uids)
            throws RemoteException;

    List<Message> getRemoteHistoryMessages(int type, String targetId, String channelId,
            long recordTime, int count) throws RemoteException;

    boolean setMessageExtra(int messageId, String extra) throws RemoteException;

    boolean setMessageReceivedStatus(int messageId, int flag) throws RemoteException;

    boolean setMessageSentStatus(int messageId, int status) throws RemoteException;

    Message getTheFirstUnreadMessage(int type, String targetId, String channelId)
            throws RemoteException;

    int getUnreadCount(int type, String targetId, String channelId, List<String> objectNames)
            throws RemoteException;

    boolean clearMessagesUnreadStatus(int type, String targetId, String channelId, long timestamp)
            throws RemoteException;

    Conversation getConversation(int type, String targetId, String channelId)
            throws RemoteException;

    /** Latest first, of the types (all when null), before beforeTime when above 0. */
    List<Conversation> getConversationList(int[] types, long beforeTime, int count,
            boolean topFirst) throws RemoteException;

    boolean removeConversation(int type, String targetId, String channelId, boolean withMessages)
            throws RemoteException;

    boolean saveTextMessageDraft(int type, String targetId, String channelId, String draft)
            throws RemoteException;

    /** Sets the conversation's title; the model keeps no portrait. */
    boolean updateConversationInfo(int type, String targetId, String channelId, String title)
            throws RemoteException;

    boolean getRemoteConversations() throws RemoteException;

    /** Makes a tag (add) or renames one; false when it exists (add) or is missing (rename). */
    boolean setTag(String tagId, String name, boolean add) throws RemoteException;

    boolean removeTag(String tagId) throws RemoteException;

    List<io.rong.imlib.model.TagInfo> getTags() throws RemoteException;

    /** Adds the conversations to the tag, or removes them; false when the tag is missing. */
    boolean tagConversations(String tagId, List<io.rong.imlib.model.ConversationIdentifier> identifiers,
            boolean add) throws RemoteException;

    List<io.rong.imlib.model.ConversationTagInfo> getTagsFromConversation(int type, String targetId,
            String channelId) throws RemoteException;

    /** False when the conversation is not in the tag. */
    boolean setConversationToTopInTag(String tagId, int type, String targetId, String channelId,
            boolean top) throws RemoteException;

    /** Those top in the tag first, then latest first, before beforeTime when above 0. */
    List<Conversation> getConversationsFromTag(String tagId, long beforeTime, int count)
            throws RemoteException;

    /** False when the conversation is missing and create is false. */
    boolean setConversationToTop(int type, String targetId, String channelId, boolean top,
            boolean create, boolean updateTime) throws RemoteException;

    boolean setConversationNotificationStatus(int type, String targetId, String channelId,
            int status) throws RemoteException;

    boolean setBlacklist(String userId, boolean add) throws RemoteException;

    List<String> getBlacklist() throws RemoteException;

    /** The user's push settings on the server, by name; a null value removes one. */
    boolean setPushSetting(String name, String value) throws RemoteException;

    String getPushSetting(String name) throws RemoteException;

    /** Recalls the user's sent message of the UID, the notice taking its content; null when it is not the user's. */
    Message recallMessage(String uid, io.rong.imlib.model.MessageContent notice) throws RemoteException;

    /** Marks the received messages read and tells their senders; false when one is not a received message. */
    boolean sendReadReceipts(List<String> uids) throws RemoteException;

    /** Asks the receivers of the user's sent message for receipts; false when it is none. */
    boolean sendReadReceiptRequest(String uid) throws RemoteException;

    /** Who read the message and who has not (timestamp 0); null when the user holds no message of the UID. */
    io.rong.imlib.model.ReadReceiptResponseV5 getReadReceipt(String uid) throws RemoteException;

    /** Hears what other users do beside sending messages, and what the user's other devices change. */
    interface IMessageFeatureListener {
        void onExpansion(Message message, java.util.Map<String, String> updated, List<String> removed);

        void onTyping(int type, String targetId, String userId, String typingObjectName, long time);

        void onBlocked(Message message, int blockType, String word);

        void onStreamInit(String uid);

        void onStreamDelta(Message message, String piece);

        void onStreamComplete(String uid, int code);

        void onDestructed(Message message);

        void onReceiptRequest(int type, String targetId, String uid);

        void onSyncReadStatus(int type, String targetId);

        void onTagsChanged();

        void onConversationTagsChanged();
    }

    void setMessageFeatureListener(IMessageFeatureListener listener) throws RemoteException;

    /** 0, or the error code of the change. */
    int updateMessageExpansion(String uid, java.util.Map<String, String> updated, List<String> removed) throws RemoteException;

    void sendTypingStatus(int type, String targetId, String channelId, String typingObjectName) throws RemoteException;

    /** 0, or the error code when the user holds no stream message of the UID. */
    int requestStreamMessageContent(String uid) throws RemoteException;

    boolean saveTranslation(int messageId, String language, String text) throws RemoteException;

    /** The saved translation, or null. */
    String getTranslation(int messageId, String language) throws RemoteException;

    /** Server time less local time, in milliseconds. */
    long getDeltaTime() throws RemoteException;

    /** The engine serves the app key from now on; the user was logged out before. */
    void switchAppKey(String appKey) throws RemoteException;

    /** Removes the local store of the user the name gives; 0, or the error code (the connected user's own store). */
    int removeDatabase(String dbName) throws RemoteException;

    /** Ends a received burn-after-reading message in both stores; false when it is none. */
    boolean destructMessage(String uid) throws RemoteException;

    /** The private file server that setServerInfo named, or null. */
    void setFileServer(String fileServer) throws RemoteException;

    void cancelUploadMedia(int messageId, IOperationCallback callback) throws RemoteException;

    /** Downloads under the message id when above 0, else under the uid; fileName goes into dir. */
    void downloadMedia(int messageId, String uid, String url, String dir, String fileName, long length,
            IDownloadMediaCallback callback) throws RemoteException;

    /** Stops a download and keeps what arrived; with discard, drops it and reports the download cancelled. */
    void pauseDownloadMedia(int messageId, String uid, boolean discard, IOperationCallback callback)
            throws RemoteException;

    boolean isDownloading(int messageId, String uid) throws RemoteException;

    io.rong.imlib.model.DownloadInfo getDownloadInfo(String url) throws RemoteException;

    void supportResumeBrokenTransfer(String url, IBooleanCallback callback) throws RemoteException;

    /** Credentials for an upload of a new key, which the path names; blocks up to 10 s. */
    io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo getMediaUploadAuthorInfo(int mediaType, String extra)
            throws RemoteException;

    void getPrivateDownloadToken(String url, IStringCallback callback) throws RemoteException;

    int getGIFLimitSize() throws RemoteException;

    int getVideoLimitTime() throws RemoteException;

}
