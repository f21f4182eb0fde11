package io.rong.imlib;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;

import io.rong.common.rlog.RLogReporter;
import io.rong.imlib.IRongCoreCallback.CreateGroupCallback;
import io.rong.imlib.IRongCoreCallback.ExResultCallback;
import io.rong.imlib.IRongCoreCallback.ExamineCreateGroupCallback;
import io.rong.imlib.IRongCoreCallback.ExamineOperationCallback;
import io.rong.imlib.IRongCoreCallback.ISendMediaMessageCallback;
import io.rong.imlib.IRongCoreCallback.ISendMediaMessageCallbackWithUploader;
import io.rong.imlib.IRongCoreCallback.ISendMessageCallback;
import io.rong.imlib.IRongCoreCallback.OperationCallback;
import io.rong.imlib.IRongCoreCallback.OperationCallbackEx;
import io.rong.imlib.IRongCoreCallback.PageResultCallback;
import io.rong.imlib.IRongCoreCallback.ResultCallback;
import io.rong.imlib.IRongCoreCallback.SubscribeEventCallback;
import io.rong.imlib.IRongCoreCallback.UpdateUserProfileCallback;
import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.IRongCoreListener.ConnectionStatusListener;
import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.IRongCoreListener.ConversationListener;
import io.rong.imlib.IRongCoreListener.MessageBlockListener;
import io.rong.imlib.IRongCoreListener.ReadReceiptV4Listener;
import io.rong.imlib.IRongCoreListener.StreamMessageRequestEventListener;
import io.rong.imlib.RongCommonDefine.GetMessageDirection;
import io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo;
import io.rong.imlib.listener.FriendEventListener;
import io.rong.imlib.listener.GroupEventListener;
import io.rong.imlib.listener.OnReceiveMessageWrapperListener;
import io.rong.imlib.listener.OnSubscribeEventListener;
import io.rong.imlib.model.ConnectOption;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.ConversationTagInfo;
import io.rong.imlib.model.ConversationTopOption;
import io.rong.imlib.model.DirectionType;
import io.rong.imlib.model.DownloadInfo;
import io.rong.imlib.model.FollowInfo;
import io.rong.imlib.model.FriendAddPermission;
import io.rong.imlib.model.FriendApplicationInfo;
import io.rong.imlib.model.FriendApplicationStatus;
import io.rong.imlib.model.FriendApplicationType;
import io.rong.imlib.model.FriendInfo;
import io.rong.imlib.model.FriendRelationInfo;
import io.rong.imlib.model.GroupApplicationDirection;
import io.rong.imlib.model.GroupApplicationInfo;
import io.rong.imlib.model.GroupApplicationStatus;
import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.GroupMemberInfo;
import io.rong.imlib.model.GroupMemberRole;
import io.rong.imlib.model.GroupMessageReader;
import io.rong.imlib.model.HistoryMessageOption;
import io.rong.imlib.model.InitOption;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.Message.ReceivedStatus;
import io.rong.imlib.model.Message.SentStatus;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PagingQueryOption;
import io.rong.imlib.model.QueryFriendsDirectionType;
import io.rong.imlib.model.QuitGroupConfig;
import io.rong.imlib.model.RCIMProxy;
import io.rong.imlib.model.ReadReceiptInfoV5;
import io.rong.imlib.model.ReadReceiptUsersOption;
import io.rong.imlib.model.ReadReceiptUsersResult;
import io.rong.imlib.model.RecallMessageOption;
import io.rong.imlib.model.ReceivedProfile;
import io.rong.imlib.model.RemoteHistoryMsgOption;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.SendMessageOption;
import io.rong.imlib.model.SubscribeEventRequest;
import io.rong.imlib.model.SubscribeInfoEvent;
import io.rong.imlib.model.TagInfo;
import io.rong.imlib.model.TranslationInfo;
import io.rong.imlib.model.UserProfile;
import io.rong.imlib.model.UserProfileVisibility;
import io.rong.imlib.params.SearchMessageParams;
import io.rong.imlib.params.StreamMessageRequestParams;
import io.rong.imlib.typingmessage.TypingMessageManager;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.RecallNotificationMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The core class of RongIMLib SDK
 */
public abstract class RongCoreClient {

    /**
     * This abstract class has no fields. The abstract methods are served by whatever client
     * getInstanceForInterior() supplies. The static helpers route either to that instance or to
     * static methods on RongCoreClientImpl, so none of them depends on getInstance() having been
     * called first.
     */
    public static RongCoreClient getInstance() {
        return RongCoreClientImpl.getInstanceForInterior();
    }

    /**
     * This is the shortest init. It passes an empty string as the app key, enables push, and
     * passes a null main-process flag on to the four-argument overload.
     */
    public static void init(Context context) {
        init(context, "",true,null);
    }

    /**
     * Must be initialized before all other IM methods, that suggested in your {@link Application#onCreate()}
     *
     * @param context Application context.
     * @param appKey  Your application key of IMServer.
     */
    public static void init(Context context, String appKey) {
        // This is the same as the three-argument form, with push enabled and a null main-process
        // flag.
        init(context, appKey, true,null);
    }

    /**
     * Must be initialized before all other IM methods, that suggested in your {@link Application#onCreate()}
     *
     * @param context Application context.
     * @param appKey  Your application key of IMServer.
     */
    public static void init(Context context, String appKey, boolean enablePush) {
        // This passes null for the main-process flag, the same value the shorter overloads use.
        init(context, appKey, enablePush,null);
    }

    /**
     * Must be initialized before all other IM methods, that suggested in your {@link Application#onCreate()}
     *
     * @param context Application context.
     * @param appKey  Your application key of IMServer.
     */
    public static void init(Context context, String appKey, boolean enablePush, Boolean isMainProcess) {
        // enablePush and isMainProcess are packed into an InitOption through its builder.
        // isMainProcess is a boxed Boolean, and the shorter overloads pass null for it, so the
        // builder receives null on those paths.
        init(context, appKey, new InitOption.Builder().enablePush(enablePush).setMainProcess(isMainProcess).build());
    }

    public static void init(Context context, String appKey, InitOption option) {
        // Every init overload ends here. A null option is replaced by an InitOption built with no
        // settings, so initSDK is never called with a null option. Context and appKey are passed
        // on without any check in this class.
        RongCoreClientImpl.getInstanceForInterior().initSDK(context, appKey, null == option ? new InitOption.Builder().build() : option);
    }

    public static RongCoreClient connect(final String token, final IRongCoreCallback.ConnectCallback connectCallback) {
        // This passes -1 as timeLimit, the value used whenever the caller gives no limit. The
        // callback is forwarded unchanged.
        return connect(token, -1, connectCallback);
    }

    /**
     * Connect to server.
     * <p>You must call this once and only once before you call other methods in this library except {@link #init(Context)}
     *
     * @param token           Your server's token that IMServer needs by HTTP API.
     * @param timeLimit       Connect to server timeout.
     * @param connectCallback See {@link IRongCoreCallback.ConnectCallback}
     */
    public static RongCoreClient connect(final String token, final int timeLimit, final IRongCoreCallback.ConnectCallback connectCallback) {
        // This passes null for userId; only the four-argument overload lets the caller set it.
        return connect(token, timeLimit, null, connectCallback);
    }

    public static RongCoreClient connect(final String token, final int timeLimit, final String userId, final IRongCoreCallback.ConnectCallback connectCallback) {
        // Unlike init, connect goes through a static method on RongCoreClientImpl rather than
        // through the instance. The third ConnectOption argument is always null from this class.
        // Token, timeLimit and userId are passed through unchecked, and the returned client is
        // whatever that static call yields.
        return RongCoreClientImpl.connect(ConnectOption.obtain(token, timeLimit, null, userId), connectCallback);
    }

    /**
     * Get the build library version code.
     */
    public static String getVersion() {
        // The version is returned as a literal, so it changes only when this line is edited.
        return "5.20.0.50";
    }

    public static String getCommitId() {
        return "commid_id";
    }

    /**
     * Set Connection status change listener.
     *
     * @param listener See {@link IRongCoreListener.ConnectionStatusListener}
     * @return 是否添加成功
     */
    public static boolean addConnectionStatusListener(final ConnectionStatusListener listener) {
        // The boolean is the implementation's answer to whether the listener was added; this
        // method adds no check of its own.
        return RongCoreClientImpl.addConnectionStatusListenerForInterior(listener);
    }

    /**
     * Set Connection status change listener.
     *
     * @param listener See {@link IRongCoreListener.ConnectionStatusListener}
     * @deprecated Replaced by {@link #addConnectionStatusListener(IRongCoreListener.ConnectionStatusListener)}.
     */
    @Deprecated()
    public static void setConnectionStatusListener(final ConnectionStatusListener listener) {
        // This delegates to addConnectionStatusListener, so it does not replace a listener set
        // earlier; each call adds one more. The boolean result of the add is dropped, so a caller
        // of this deprecated form cannot tell whether the listener was accepted.
        addConnectionStatusListener(listener);
    }

    /**
     * Remove Connection status change listener.
     *
     * @param listener See {@link IRongCoreListener.ConnectionStatusListener}
     * @return 是否删除成功
     */
    public static boolean removeConnectionStatusListener(final ConnectionStatusListener listener) {
        // The boolean comes straight from the implementation; nothing is checked or filtered in
        // this class.
        return RongCoreClientImpl.removeConnectionStatusListenerForInterior(listener);
    }

    /**
     * Set SDK database Status change listener.
     * SDK 数据库升级的监听，如果升级时间比较长，请隐藏 UI，升级完成后需回复 UI.
     *
     * @param listener 数据库升级监听
     */
    public abstract void addDatabaseStatusListener(IRongCoreListener.DatabaseUpgradeStatusListener listener);

    /**
     * Remove SDK database Status change listener.
     *
     * @param listener 数据库升级监听
     */
    public abstract void removeDatabaseStatusListener(IRongCoreListener.DatabaseUpgradeStatusListener listener);

    /**
     * Set a listener for message received.
     *
     * @param listener See {@link OnReceiveMessageWrapperListener}
     */
    public static boolean addOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        // Listeners added here are held by RongCoreClientImpl. The deprecated
        // setOnReceiveMessageListener also registers through this method, by way of a wrapper.
        return RongCoreClientImpl.addOnReceiveMessageListenerForInterior(listener);
    }

    /**
     * Set a listener for message received.
     *
     * @param listener See {@link IRongCoreListener.OnReceiveMessageListener}
     * @deprecated Replaced by {@link #addOnReceiveMessageListener(OnReceiveMessageWrapperListener)}.
     */
    @Deprecated
    public static void setOnReceiveMessageListener(final IRongCoreListener.OnReceiveMessageListener listener) {
        // Each call wraps the listener in a new OnReceiveMessageWrapperListener and registers that
        // wrapper. The wrapper is neither stored nor returned, so the caller never holds a
        // reference it could later pass to removeOnReceiveMessageListener. Calling this twice with
        // the same listener registers two separate wrappers.
        addOnReceiveMessageListener(new OnReceiveMessageWrapperListener() {
            @Override
            public void onReceivedMessage(Message message, ReceivedProfile profile) {
                // The listener is captured when the wrapper is built but is first dereferenced
                // here. A null listener is therefore accepted at registration and throws
                // NullPointerException only when the first message arrives. Message and profile
                // are forwarded as received, with nothing filtered or replaced in between.
                listener.onReceived(message, profile);
            }
        });
    }

    /**
     * Remove a listener for message received.
     *
     * @return 是否删除成功
     */
    public static boolean removeOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        // Only a listener object that was itself passed to addOnReceiveMessageListener can be
        // named here. Wrappers created by setOnReceiveMessageListener are not reachable from
        // outside this class. The boolean comes straight from the implementation.
        return RongCoreClientImpl.removeOnReceiveMessageListenerForInterior(listener);
    }

    /**
     * Switch OverSea Branch's Server
     *
     * @param naviServer 導航服務器位址：不需要携帶協議頭和端口
     * @param fileServer 上传下载文件位址：不需要携帶協議頭和端口
     */
    public static void setServerInfo(final String naviServer, final String fileServer) {
        // Both addresses are forwarded as given. Per the parameter notes, they carry no scheme and
        // no port. This is static and never obtains the instance.
        RongCoreClientImpl.setServerInfoForInterior(naviServer, fileServer);
    }

    /**
     * Set statistic(CallKit etc) domain
     *
     * @param domain 统计域名
     */
    public static void setStatisticDomain(String domain) {
        // The domain is forwarded as given to a static setter on RongCoreClientImpl; no instance
        // is obtained.
        RongCoreClientImpl.setStatisticDomainForInterior(domain);
    }

    /**
     * @link registerMessageType(final List<Class<? extends MessageContent>>);
     */
    @Deprecated
    public static void registerMessageType(final Class<? extends MessageContent> messageContentClass) {
        List<Class<? extends MessageContent>> classList = new ArrayList<Class<? extends MessageContent>>();
        classList.add(messageContentClass);
        // The single class is wrapped in a one-element list, so it registers exactly as the list
        // overload does. A null class is added to the list as is, since ArrayList accepts null.
        registerMessageType(classList);
    }

    /**
     * Register a new Message type by {@link MessageTag} annotation in {@link MessageContent} class.
     * <p>If you want some message can be saved in local database, make sure all propertys in the message be named by prefix mDb.
     * <p>The default constructor、{@link io.rong.imlib.model.MessageContent#encode()} , {@link io.rong.imlib.model.MessageContent#decode(byte[])} and
     * {@link io.rong.imlib.model.MessageContent#getConversationDigest()} must be implemented by MessageContents you registered.
     * <ul>
     * <li> flag can be the combination of {@link io.rong.imlib.model.MessageTag#STATUS} and  {@link io.rong.imlib.model.MessageTag#ISCOUNTED}
     *
     * <pre>
     *     {@code
     *     &#064;MessageTag(value = "JRC:TestMsg", flag = IMessageTag.STATUS | MessageTag.ISCOUNTED)
     *     public class JrcTestMsg extends MessageContent
     *     {
     *          public static final Creator<JrcTestMsg> CREATOR = new Creator<JrcTestMsg>();
     *
     *         // Message title
     *         private String mDbTitle;
     *
     *         // Message Content
     *         private String content;
     *
     *           &#064;Override
     *         public byte[] encode();
     *
     *          &#064;Override
     *         public void decode(byte[] data);
     *
     *         &#064;Override
     *         public int describeContents()
     *         {
     *              return 0;
     *          }
     *
     *         &#064;Override
     *         public void writeToParcel(Parcel dest, int flags);
     *
     *         static class Creator<JrcTestMsg> implements Parcelable.Creator<JrcTestMsg>
     *         &#064;Override
     *         public JrcTestMsg[] newArray(int size)
     *         {
     *             return new JrcTestMsg[size];
     *          }
     *     }
     * </pre>
     * <p>
     * <li> flag can be the combination of {@link MessageTag#ISPERSISTED} and {@link MessageTag#ISCOUNTED}
     *
     * </ul>
     * <p/>
     *
     * @param messageContentClassList a list of message content class
     *
     */
    public static void registerMessageType(final List<Class<? extends MessageContent>> messageContentClassList) {
        // Registration goes to the implementation instance, while most other static setters in
        // this class call static methods on RongCoreClientImpl.
        RongCoreClientImpl.getInstanceForInterior().registerMessageTypeForInterior(messageContentClassList);
    }

    /**
     * Set a callBack to monitor if a message been recalled.
     *
     * @param listener See {@link IRongCoreListener.OnRecallMessageListener}
     */
    public static void setOnRecallMessageListener(final IRongCoreListener.OnRecallMessageListener listener) {
        // This is forwarded to a static setter on RongCoreClientImpl with no check here.
        RongCoreClientImpl.setOnRecallMessageListenerForInterior(listener);
    }

    /**
     * 设置 < 对方正在输入 > 消息状态的监听器
     *
     * @param listener See {@link IRongCoreListener.TypingStatusListener}
     */
    public static void setTypingStatusListener(final IRongCoreListener.TypingStatusListener listener) {
        // The typing-status listener goes to TypingMessageManager, not to RongCoreClientImpl, so
        // it is held apart from every other listener set through this class.
        TypingMessageManager.getInstance().setTypingMessageStatusListener(listener);
    }

    /**
     * 设置阅读回执监听
     *
     * @param listener
     */
    public static void setReadReceiptListener(final IRongCoreListener.ReadReceiptListener listener) {
        // This goes through the implementation instance rather than a static method, unlike the
        // recall and log listener setters around it.
        RongCoreClientImpl.getInstanceForInterior().setReadReceiptListenerForInterior(listener);
    }

    /**
     * 设置 RCLog 监听
     *
     * @param listener
     */
    public static void setRCLogInfoListener(final IRongCoreListener.RCLogInfoListener listener) {
        // This is forwarded to a static setter on RongCoreClientImpl with no check here.
        RongCoreClientImpl.setRCLogInfoListenerForInterior(listener);
    }

    /**
     * The outcome is reported only through the OperationCallback; the method returns nothing.
     */
    public abstract void addConversationsToTag(final String tagId, final List<ConversationIdentifier> conversationIdentifiers, final IRongCoreCallback.OperationCallback callback);

    /**
     * 添加标签
     *
     * @param tagInfo
     * @param callback
     */
    public abstract void addTag(final TagInfo tagInfo, final IRongCoreCallback.OperationCallback callback);

    /**
     * Called when the application enters the foreground.
     */
    public abstract void appOnStart();

    /**
     * 批量插入消息
     *
     * @param messageList
     * @param callBack    See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void batchInsertMessage(final List<Message> messageList, final IRongCoreCallback.ResultCallback<Boolean> callBack);

    /**
     * This overload adds an isClearOldMessage flag to the list-only form above; the result still
     * arrives only as a Boolean through the callback.
     */
    public abstract void batchInsertMessage(final List<Message> messages, boolean
            isClearOldMessage, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 批量插入消息,不发送到远端
     *
     * @param messageList
     * @param callBack
     */
    public abstract void batchInsertOriginalMessage(final List<Message> messageList, final IRongCoreCallback.ResultCallback<Boolean> callBack);

    /**
     * 获取消息接口
     *
     * @param identifier   会话唯一标识
     * @param startMessageTime 起始时间
     * @param count       数量
     * @param callback    See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void batchFetchOriginalMessage(final ConversationIdentifier identifier, final long startMessageTime, final int count, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * stopDestructMessage, declared further down, is the counterpart that stops the timer started
     * here.
     */
    public abstract void beginDestructMessage(Message message, IRongCoreListener.DestructCountDownTimerListener listener);

    public abstract void cancelDownloadMediaMessage(final Message message, final IRongCoreCallback.OperationCallback callback);

    public abstract void getMediaUploadAuthorInfo(final String mediaType, String extra, final IRongCoreCallback.ResultCallback<MediaUploadAuthorInfo> callback);

    /**
     * @link getVendorToken
     * This method will be deprecated
     */
    @Deprecated
    public abstract void getPrivateDownloadToken(String url, IRongCoreCallback.ResultCallback<String> callback);

    /**
     * Cancel the heart beat of IM Server.
     */
    abstract public void cancelSDKHeartBeat();

    /**
     * 取消发送的多媒体消息。
     * @param message 要停止发送的多媒体消息（图片、文件、语音、视频）
     * @param callback 取消发送多媒体消息的回调。
     */
    public abstract void cancelSendMediaMessage(final Message message, final IRongCoreCallback.OperationCallback callback);

    /**
     * Clean all typed of history messages from local and server.
     *
     * @param conversationType Conversation type
     * @param targetId         Conversation Id
     * @param recordTime       Clean time
     * @param clearRemote      Whether to clean the messages on the server too
     * @param callback         See {@link IRongCoreCallback.OperationCallback}
     */
    abstract public void cleanHistoryMessages(final ConversationType conversationType, final String targetId, final long recordTime, final boolean clearRemote, final IRongCoreCallback.OperationCallback callback);

    /**
     * 根据会话类型, 和会话 id 删除服务端该会话中某段特定时间区间内的消息
     *
     * @param conversationType 会话类型
     * @param targetId         会话 Id
     * @param recordTime       截止时间
     * @param callback         操作回调
     */
    public abstract void cleanRemoteHistoryMessages(final ConversationType conversationType, final String targetId, final long recordTime, final IRongCoreCallback.OperationCallback callback);

    /**
     * 清除指定会话中当前用户的消息记录
     *
     * @param conversationType
     * @param targetId
     * @param callback         See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void clearConversations(final IRongCoreCallback.ResultCallback<Boolean> callback, final ConversationType... conversationType);

    /**
     * 根据标签id清除关联会话列表
     *
     * @param tagId        标签id
     * @param clearRemote true表示需要同步到服务端
     * @param callback    See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void clearConversationsByTag(final String tagId, final boolean clearRemote, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * Clear(or delete) messages from local db.
     *
     * @param conversationType Conversation's type
     * @param targetId         The other side user id or group id or discussion id
     * @param callback         see {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void clearMessages(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * Clean the unread count of a conversation from local db.
     *
     * @param callback see {@link IRongCoreCallback.ResultCallback}
     */
    abstract public void clearMessagesUnreadStatus(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * Clean the unread count of a conversation from local db.
     *
     * @param conversationType 会话类型
     * @param targetId         会话 Id
     * @param timestamp        清除未读的时间 点
     * @param callback         See {@link IRongCoreCallback.OperationCallback}
     */
    public abstract void clearMessagesUnreadStatus(final ConversationType conversationType, final String targetId, final long timestamp, final IRongCoreCallback.OperationCallback callback);

    /**
     * 根据标签id清除该标签下的所有会话未读数
     *
     * @param tagId
     * @param callback See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void clearMessagesUnreadStatusByTag(final String tagId, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * Clears the text message draft.
     *
     * @param conversationType Conversation's type
     * @param targetId         The other side user id or group id or discussion id
     * @param callback         See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void clearTextMessageDraft(ConversationType conversationType, String targetId, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * Delete some messages by message's id.
     *
     * @param messageIds Array of a message's ID. See {@link Message#getMessageId()}
     * @param callback   see {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void deleteMessages(final int[] messageIds, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * Delete all messages of a conversation
     *
     * @param conversationType Conversation's type.
     * @param targetId         The other side user id or group id or discussion id.
     * @param callback         see {@link io.rong.imlib.IRongCoreCallback.ResultCallback}
     */
    public abstract void deleteMessages(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * Delete remote messages by message's id.
     *
     * @param conversationType  Conversation's type. See {@link ConversationType}
     * @param targetId          Conversation target id.
     * @param messageArray      The remote message you want to delete.
     * @param callback          see {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void deleteRemoteMessages(final ConversationType conversationType, final String targetId, final Message[] messageArray, final IRongCoreCallback.OperationCallback callback);

    /**
     * Disconnects from IMServer.
     */
    abstract public void disconnect();

    /**
     * Disconnects from IMServer.
     *
     * @param clearPush true clear pushToken
     */
    abstract public void disconnect(final boolean clearPush);

    abstract public void logout();

    /**
     * 按照文件类型下载云存储文件
     *
     * @param conversationType
     * @param targetId
     * @param mediaType
     * @param mediaUrl         云存储文件URL
     * @param downloadCallback See {@link IRongCoreCallback.DownloadMediaCallback}
     */
    public abstract void downloadMedia(ConversationType conversationType, String targetId, final IRongCoreEnum.MediaType mediaType, final String mediaUrl, final IRongCoreCallback.DownloadMediaCallback downloadCallback);

    /**
     * @param message          download MediaMessage
     * @param downloadCallback See {@link IRongCoreCallback.IDownloadMediaMessageCallback}
     *
     */
    public abstract void downloadMediaMessage(final Message message, final IRongCoreCallback.IDownloadMediaMessageCallback downloadCallback);

    /**
     * Download a media file to your local storage.
     *
     * @param mediaUrl         media's URL
     * @param type             IMessageTag.isDownload identify the MessageContent's Object
     * @param objectName       IMessageTag value;
     * @param downloadCallback see {@link io.rong.imlib.IRongCoreCallback.IDownloadMediaFileCallback}
     *
     */
    public abstract void downloadMediaFile(final String mediaUrl, final String type, final String objectName, final String savePath, final IRongCoreCallback.IDownloadMediaFileCallback downloadCallback);

    /**
     * 获取黑名单列表
     *
     * @param callback see {@link IRongCoreCallback.GetBlacklistCallback}
     */
    public abstract void getBlacklist(final IRongCoreCallback.GetBlacklistCallback callback);

    /**
     * 获取一个用户是否被拉入某人的黑名单
     *
     * @param userId   用户的id,用于查询黑名单状态
     * @param callback see {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getBlacklistStatus(final String userId, final IRongCoreCallback.ResultCallback<IRongCoreEnum.BlacklistStatus> callback);

    /**
     * Gets blocked state, returns a Conversation object.
     *
     * @param conversationTypes Array of Conversation Type
     * @param callback          The callback of obtaining a specified Type Conversation.
     */
    public abstract void getBlockedConversationList(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, ConversationType... conversationTypes);

    /**
     * Get Conversation by type and target id.
     *
     * @param conversationType Conversation's type
     * @param targetId         The other side id of the conversation, a user id or a group id or a discussion id
     * @param callback         The callback of getting a Conversation.
     */
    public abstract void getConversation(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Conversation> callback);

    /**
     * This is the batch form of getConversation: it takes identifiers instead of a type and
     * targetId pair, and returns a list through the callback.
     */
    public abstract void getConversations(final List<ConversationIdentifier> identifiers, final IRongCoreCallback.ResultCallback<List<Conversation>> resultCallback);
    /**
     * Conversation list, ordered by most recent contact time.
     *
     * @param callback The callback of obtaining the Conversation list.
     */
    public abstract void getConversationList(final IRongCoreCallback.ResultCallback<List<Conversation>> callback);

    /**
     * @param callback          The callback of obtaining the Conversation list.
     * @param conversationTypes Array of Conversation Type
     */
    public abstract void getConversationList(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, ConversationType... conversationTypes);

    /**
     * Get the list of top conversations sort by most recent contact time for a specific conversation type.
     *
     * @param callback          The callback of obtaining the Conversation list.
     * @param conversationTypes Array of Conversation Type
     */
    public abstract void getTopConversationList(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, ConversationType... conversationTypes);

    /**
     * Get the list of unread conversations sort by lastest contact if unread count of the conversation is greater than 0 .
     *
     * @param callback          The callback of obtaining the Conversation list.
     * @param conversationTypes Array of Conversation Type
     */
    public abstract void getUnreadConversationList(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, ConversationType... conversationTypes);

    /**
     * Get paging conversation of a specifc type sort by last contact time
     *
     * @param callback          The callback of obtaining the Conversation list.
     * @param timeStamp         The begin time to get conversation list.The first time you can set it Long.MAX_VALUE,on the next time set it the lastest message received Time minus one or use getSentTime.
     * @param count             The number of conversations gotten each time.
     * @param conversationTypes Array of Conversation types
     */
    public abstract void getConversationListByPage(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, final long timeStamp, final int count, final ConversationType... conversationTypes);

    /**
     * Get paging conversation of a specifc type sort by last contact time
     *
     * @param callback          The callback of obtaining the Conversation list.
     * @param startTime         The begin time to get conversation list.The first time you can set it Long.MAX_VALUE,on the next time set it the lastest message received Time minus one or use getSentTime.
     * @param count             The number of conversations gotten each time.
     * @param isTop             是否置顶
     * @param conversationTypes Array of Conversation types
     */
    public abstract void getConversationListByPage(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, final long startTime, final int count, boolean isTop, final ConversationType... conversationTypes);

    /**
     * 获取服务端会话并更新本地数据库。
     *
     * @param callback see {@link IRongCoreCallback.OperationCallback}
     */
    public abstract void getRemoteConversations(IRongCoreCallback.OperationCallback callback);

    /**
     * Set the conversation listener.
     *
     * @param listener implement of {@link ConversationListener}
     */
    public abstract void setConversationListener(final ConversationListener listener);

    /**
     * 根据 Conversation 类型获取对应会话的免打扰设置
     *
     * @param conversationType Conversation's type
     * @param targetId         The other side id of the conversation, a user id or a group id or a discussion id
     * @param callback         see{@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getConversationNotificationStatus(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<ConversationNotificationStatus> callback);

    /**
     * 根据 Conversation 类型设置对应会话的免打扰状态
     *
     * @param conversationType Conversation's type
     * @param targetId         The other side id of the conversation, a user id or a group id or a discussion id
     * @param callback         see{@link IRongCoreCallback.ResultCallback}
     */
    public abstract void setConversationNotificationStatus(final ConversationType conversationType, final String targetId,
            final Conversation.ConversationNotificationStatus notificationStatus, final IRongCoreCallback.ResultCallback<Conversation.ConversationNotificationStatus> callback);

    /**
     * 获取某个标签下的所有会话
     *
     * @param tagId        标签id
     * @param startTime    起始时间
     * @param count        条数
     * @param callback     See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getConversationsFromTagByPage(final String tagId, final long startTime, int count, final IRongCoreCallback.ResultCallback<List<Conversation>> callback);

    /**
     * Sets the conversation at the top of the conversation list.
     *
     * @param identifiers  The conversation identifier
     * @param isTop        If conversation is at top, the value is true, or not .
     * @param option 会话置顶操作可选项
     * @param callback     The callback of operation.
     */
    public abstract void setConversationsToTop(List<ConversationIdentifier> identifiers, boolean isTop, ConversationTopOption option, IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * Here targetId comes before conversationType, the reverse of getConversation and most other
     * methods in this class.
     */
    public abstract void getConversationTopStatus(final String targetId,final ConversationType conversationType,final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * This also takes targetId before conversationType. types is a String array, unlike the
     * getUnreadCount overloads that take ConversationType arrays.
     */
    public abstract void getUnreadCount(String targetId, ConversationType conversationType, String[] types, IRongCoreCallback.ResultCallback<Integer> callback);

    /**
     * 获取会话是否置顶
     *
     * @param conversationIdentifier The conversation identifier
     * @param callback 操作回调。
     * {@link IRongCoreCallback.ResultCallback#onSuccess(Object)} 返回为 true，会话在该标签下置顶，为 false 则没有置顶
     */
    public abstract void getConversationTopStatusInTag(final ConversationIdentifier conversationIdentifier, final String tagId, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * Get the current connection status.
     *
     * @return current connection status.
     */
    public abstract ConnectionStatus getCurrentConnectionStatus();

    abstract public String getCurrentUserId();

    /**
     * Get the delta value of server time and local time.
     *
     * @return Delta value.
     */
    public abstract long getDeltaTime();

    /**
     * 获取下载网络音视频资源的下载信息
     *
     * @param mediaUrl
     * @param downloadCallback see {@link IRongCoreCallback.ResultCallback}
     *
     */
    public abstract void getDownloadInfo(final String mediaUrl, final IRongCoreCallback.ResultCallback<DownloadInfo> downloadCallback);

    /**
     * 获取 gif 上传限制大小
     */
    public abstract int getGIFLimitSize();

     /**
     * Get messages from local
     * Middle of historical news to avoid false positives lead to unread information
     *
     * @param conversationType Conversation's type
     * @param targetId         The other side user id or group id or discussion id
     * @param oldestCount      The message count of first sequence，you can set 0 when you first use it, otherwise you can set
     *                         the message maxid in order to get later list,maxid is the minimum messageId of current list
     * @param count            The message count you want to get
     * @param callback         The callback of getting the message list.
     */
    public abstract void getHistoryMessages(final ConversationType conversationType, final String targetId,
                                            final int oldestCount, final int count, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * Get messages from local
     * Middle of historical news to avoid false positives lead to unread information
     *
     * @param conversationType Conversation's type
     * @param targetId         The other side user id or group id or discussion id
     * @param objectNames      the contentType names of the MessageContent
     *                         for example , set "RC:VcMsg","RC:ImgMsg"
     * @param sentTime         The complete local time minus the history earliest messages sendTime ,
     *                         if current is empty set RongCommonDefine.GetMessageDirection or you already know,
     *                         set the value you want
     * @param count            The message count you want to get
     * @param direction        val is RongCommonDefine.GetMessageDirection#FRONT and RongCommonDefine.GetMessageDirection#BEHIND
     * @param callback         The callback of getting the message list.
     */
    public abstract void getHistoryMessages(final ConversationType conversationType, final String targetId,
                                            final List<String> objectNames, final long sentTime, final int count,
                                            final GetMessageDirection direction, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * Get messages from local
     * <p>
     * Middle of historical news to avoid false positives lead to unread information
     *
     * @param conversationType Conversation's type
     * @param targetId         The other side user id or group id or discussion id
     * @param objectName       the contentType names of the MessageContent
     *                         for example , set "RC:VcMsg","RC:ImgMsg"
     * @param oldestCount      The message count of first sequence，you can set 0 when you first use it, otherwise you can set
     *                         the message baseId in order to get later list,baseId is the minimum messageId of current list
     * @param count            The message count you want to get
     * @param direction        val is RongCommonDefine.GetMessageDirection#FRONT and RongCommonDefine.GetMessageDirection#BEHIND,
     *                         default is RongCommonDefine.GetMessageDirection#FRONT(ignore current messageid message)
     *                         if use ui lib post it
     * @param callback         The callback of getting the message list.
     */
    public abstract void getHistoryMessages(final ConversationType conversationType, final String targetId,
                                            final String objectName, final int oldestCount, final int count,
                                            final GetMessageDirection direction, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * Get messages from local
     * Middle of historical news to avoid false positives lead to unread information
     *
     * @param conversationType Conversation's type
     * @param targetId         The other side user id or group id or discussion id
     * @param objectName       the contentType names of the MessageContent
     *                         for example , set "RC:VcMsg","RC:ImgMsg"
     * @param oldestCount      The message count of first sequence，you can set 0 when you first use it, otherwise you can set
     *                         the message baseId in order to get later list,baseId is the minimum messageId of current list
     * @param count            The message count you want to get
     * @param callback         The callback of getting the message list.
     */
    public abstract void getHistoryMessages(final ConversationType conversationType, final String targetId,
                                            final String objectName, final int oldestCount, final int count, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * Get messages from local
     * Middle of historical news to avoid false positives lead to unread information
     *
     * @param conversationType Conversation's type
     * @param targetId         The other side user id or group id or discussion id
     * @param curMessageId     The current messageId you are centered in the search
     * @param oldestCount      The message count of first sequence，you can set 0 when you first use it, otherwise you can set
     *                         the message baseId in order to get later list,baseId is the minimum messageId of current list
     * @param count            The message count you want to get
     * @param callback         The callback of getting the message list.
     */
    public abstract void getHistoryMessages(final ConversationType conversationType, final String targetId,
                                            final long curMessageId, final int oldestCount, final int count, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * Get messages from local synchronously.
     *
     * @param conversationType Conversation's type
     * @param targetId         The other side user id or group id or discussion id
     * @param objectName       the contentType name of the MessageContent
     * @param oldestMessageId  The message id to start from
     * @param count            The message count you want to get
     * @return The message list.
     */
    @Deprecated
    public abstract List<Message> getHistoryMessages(ConversationType conversationType, String targetId, String objectName, int oldestMessageId, int count);

    /**
     * Get messages from local synchronously.
     *
     * @param conversationType Conversation's type
     * @param targetId         The other side user id or group id or discussion id
     * @param oldestMessageId  The message id to start from
     * @param count            The message count you want to get
     * @return The message list.
     */
    @Deprecated
    public abstract List<Message> getHistoryMessages(ConversationType conversationType, String targetId, int oldestMessageId, int count);

    /**
     * 获取会话中最新的消息
     *
     * @param conversationType 会话类型
     * @param targetId         会话 Id
     * @param count            消息数量
     * @param callback         See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getLatestMessages(final ConversationType conversationType, final String targetId, final int count, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * 根据消息 id 获取消息
     *
     * @param messageId 消息 id
     * @param callback  See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getMessage(final int messageId, final IRongCoreCallback.ResultCallback<Message> callback);

    /**
     * 根据消息 uid 获取消息
     *
     * @param uid      消息 uid
     * @param callback See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getMessageByUid(final String uid, final IRongCoreCallback.ResultCallback<Message> callback);

    /**
     * 获取会话中的消息数量
     *
     * @param conversationType 会话类型
     * @param targetId         会话 Id
     * @param callback         See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getMessageCount(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Integer> callback);

    /**
     * 根据查询选项获取会话中的消息
     *
     * @param conversationType 会话类型
     * @param targetId         会话 Id
     * @param option           查询选项
     * @param callback         See {@link IRongCoreCallback.IGetMessageCallback}
     */
    public abstract void getMessages(final ConversationType conversationType, final String targetId, final HistoryMessageOption option, final IRongCoreCallback.IGetMessageCallback callback);

    /**
     * 获取消息免打扰时间段
     *
     * @param callback See {@link IRongCoreCallback.GetNotificationQuietHoursCallback}
     */
    public abstract void getNotificationQuietHours(final IRongCoreCallback.GetNotificationQuietHoursCallback callback);

    /**
     * 获取离线消息过期时间
     *
     * @param callback See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getOfflineMessageDuration(final IRongCoreCallback.ResultCallback<String> callback);

    /**
     * 获取推送消息通知是否显示内容
     *
     * @param callback See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getPushContentShowStatus(final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 获取推送语言
     *
     * @param callback See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getPushLanguage(final IRongCoreCallback.ResultCallback<IRongCoreEnum.PushLanguage> callback);

    /**
     * 获取是否接收推送消息
     *
     * @param callback See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getPushReceiveStatus(final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * Get history remote messages between time 0 and the parameter.
     *
     * @param conversationType Conversation Type.
     * @param targetId         Message target id.
     * @param recordTime       Message record time.
     * @param count            The number of the history message.
     * @param callback         The callback of getting a history message list from server between time 0 and the parameter.
     * @link {@link #getRemoteHistoryMessages(ConversationType, String, RemoteHistoryMsgOption, IRongCoreCallback.ResultCallback)}
     */
    public abstract void getRemoteHistoryMessages(final ConversationType conversationType, final String targetId,
                                                  final long recordTime, final int count, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * Get history remote messages between time 0 and the parameter.
     *
     * @param conversationType Conversation Type.
     * @param targetId         Message target id.
     * @param option           The Option for RemoteHistoryMessage
     * @param callback         The callback of getting a history message list from server between time 0 and the parameter.
     */
    public abstract void getRemoteHistoryMessages(final Conversation.ConversationType conversationType,
                                                  final String targetId,
                                                  final RemoteHistoryMsgOption option,
                                                  final IRongCoreCallback.ResultCallback<List<Message>> callback);


    /**
     * Gets the sent time of a message by its id.
     *
     * @param messageId The identifier for the message
     * @return The sent time of the message.
     */
    public abstract long getSendTimeByMessageId(int messageId);

    /**
     * 查询所有会话标签
     *
     * @param callback     See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getTags(final IRongCoreCallback.ResultCallback<List<TagInfo>> callback);

    /**
     * 查询某个会话的所有标签
     *
     * @param identifier 会话唯一标识
     * @param callback 会话标签列表
     */
    public abstract void getTagsFromConversation(final ConversationIdentifier identifier,final IRongCoreCallback.ResultCallback<List<ConversationTagInfo>> callback);

    /**
     * 获取某个会话的草稿
     *
     * @param conversationType 会话类型
     * @param targetId         会话 Id
     * @param callback         See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getTextMessageDraft(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<String> callback);

    /**
     * 获取某个会话中的第一条未读消息
     *
     * @param conversationType 会话类型
     * @param targetId         会话 Id
     * @param callback         See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getTheFirstUnreadMessage(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Message> callback);

    /**
     * Gets the activity currently in the foreground.
     *
     * @return The foreground activity.
     */
    @Deprecated
    public abstract Activity getTopForegroundActivity();

    /**
     * Gets the total unread count of the current user.
     *
     * @param callback ResultCallback callback.
     */
    public abstract void getTotalUnreadCount(final IRongCoreCallback.ResultCallback<Integer> callback);

    /**
     * Get the total unread count of all the specified conversation types.
     *
     * @param callback          ResultCallback callback.
     * @param conversationTypes Array of Conversation Type
     */
    public abstract void getTotalUnreadCount(final IRongCoreCallback.ResultCallback<Integer> callback, Conversation... conversationTypes);

    /**
     * 获取某个会话中正在输入的成员列表
     *
     * @param conversationType 会话类型
     * @param targetId         会话 Id
     * @return 成员列表
     */
    public abstract Collection<TypingStatus> getTypingUserListFromConversation(ConversationType conversationType, String targetId);

    /**
     * @param conversationType 会话类型
     * @param targetId         会话 Id
     * @param callback         See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getUnreadCount(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Integer> callback);

    /**
     * Gets the unread count of the given conversation types from local db.
     *
     * @param conversationType MessageContent's type
     * @param isTop            MessageContent's Top option
     * @param callback         see {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getUnreadCount(final ConversationType[] conversationType, final boolean isTop, final IRongCoreCallback.ResultCallback<Integer> callback);

    /**
     * Gets the unread count of the given conversation types from local db.
     *
     * @param callback          see {@link IRongCoreCallback.ResultCallback}
     * @param conversationTypes 需要获取未读数会话类型数组
     */
    public abstract void getUnreadCount(final ConversationType[] conversationTypes, final IRongCoreCallback.ResultCallback<Integer> callback);

    /**
     * Get the number of unread messages by multiple types of conversations and the list of foreground session types
     *
     * @param callback          see {@link IRongCoreCallback.ResultCallback}
     * @param conversationTypes Array of Conversation Type
     */
    abstract public void getUnreadCount(final IRongCoreCallback.ResultCallback<Integer> callback, ConversationType... conversationTypes);

    /**
     * Gets all the unread mentioned messages in the specific conversation.
     *
     * @param conversationType Conversation type.
     * @param targetId         Conversation Id
     * @param callback         see {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getUnreadMentionedMessages(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * Gets all the unread mentioned messages in the specific conversation.
     *
     * @param conversationType Conversation type.
     * @param targetId         Conversation Id.
     * @param count            The count of getting mentioned message from the past to now.
     * @param callback         see {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getUnreadMentionedMessages(final ConversationType conversationType, final String targetId, final int count, final boolean isTop, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * Gets the first vendor token information from third-party.
     *
     * @param callback see {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void getVendorToken(final IRongCoreCallback.ResultCallback<String> callback);

    public abstract int getVideoLimitTime();

    /**
     * This is the same as the insertIncomingMessage overload that also takes sentTime, without
     * that argument.
     */
    public abstract void insertIncomingMessage(ConversationType conversationType,
                                               String targetId, String senderUserId,
                                               ReceivedStatus receivedStatus,
                                               MessageContent content,
                                               IRongCoreCallback.ResultCallback<Message> callback);

    /**
     * Inserts a received message to the local db.
     *
     * @param type           The conversation type of message.Pick one from the values of {@link ConversationType}.
     * @param targetId       The target conversation id of message.
     * @param senderUserId   The sender user id of the message,you can set it as "RongIMLib".
     * @param receivedStatus The received status of message.See {@link ReceivedStatus}.
     * @param content        The message content of the message.See {@link MessageContent}.
     * @param sentTime       The sent time(in millisecond) of message.
     * @param callback       see {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void insertIncomingMessage(final ConversationType type,
                                               final String targetId, final String senderUserId,
                                               final ReceivedStatus receivedStatus,
                                               final MessageContent content,
                                               final long sentTime,
                                               final IRongCoreCallback.ResultCallback<Message> callback);

    /**
     * @param conversationType 会话类型
     * @param targetId         会话 Id
     * @param sentStatus       消息的发送状态
     * @param content          消息类型
     * @param callback         See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void insertOutgoingMessage(ConversationType conversationType, String targetId, SentStatus sentStatus, MessageContent content, final IRongCoreCallback.ResultCallback<Message> callback);

    /**
     * Inserts a sent message to the local db.
     *
     * @param type       The conversation type of message.Pick one from the values of {@link ConversationType}.
     * @param targetId   The target conversation id of message.
     * @param sentStatus The sent status of message.See {@link SentStatus}.
     * @param content    The message content of the message.See {@link MessageContent}.
     * @param sentTime   The sent time(in millisecond) of message.
     * @param callback   see {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void insertOutgoingMessage(final ConversationType type,
                                               final String targetId, final SentStatus sentStatus,
                                               final MessageContent content,
                                               final long sentTime,
                                               final IRongCoreCallback.ResultCallback<Message> callback);

    /**
     * 判断某个媒体消息是否正在下载
     *
     * @param mediaMessage
     * @return
     */
    public abstract boolean isFileDownloading(final Object mediaMessage);

    /**
     * 暂停下载网络音视频资源
     *
     * @param mediaUrl
     * @param callback See {@link IRongCoreCallback.OperationCallback}
     */
    public abstract void pauseDownloadMediaFile(final String mediaUrl, final IRongCoreCallback.OperationCallback callback);

    /**
     * 暂停下载音视频消息资源
     *
     * @param message  要停止下载的多媒体消息（图片、文件、语音、视频）
     * @param callback see {@link IRongCoreCallback.OperationCallback}
     */
    public abstract void pauseDownloadMediaMessage(final Message message, final IRongCoreCallback.OperationCallback callback);

    /**
     * 开始进行消息撤回。
     *
     * @param message  recall message
     * @param pushContent 当接收方离线并启用远程推送时，显示的推送内容。
     * @param callback See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void recallMessage(final Message message, final String pushContent, final ResultCallback<RecallNotificationMessage> callback);

    /**
     * @param message  recall message
     * @param option 撤回消息前需要检查的内容项
     * @param extra 撤回命令要携带的内容信息
     * @param callback See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void recallMessage(final Message message, final RecallMessageOption option, final String extra, final ResultCallback<Message> callback);

    /**
     * Remove a conversation from conversation list, and delete the conversation message histories.
     *
     * @param conversationType Remove conversation type.
     * @param targetId         Remove conversation id.
     * @param callback         The callback of deleting the conversation list.
     */
    @Deprecated
    public abstract void removeConversation(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * Remove a conversation from conversation list, and delete the conversation message histories.
     *
     * @param conversationType Remove conversation type.
     * @param targetId         Remove conversation id.
     * @param clearRemote      True indicates the conversation is removed at the server at the same time, otherwise, it will not be removed.
     * @param callback         The callback of deleting the conversation list.
     */
    public abstract void removeConversation(final ConversationType conversationType, final String targetId, final boolean clearRemote, final IRongCoreCallback.OperationCallback callback);

    /**
     * 从标签中删除会话
     *
     * @param tagId            标签id
     * @param identifiers 会话唯一标识
     * @param callback     See {@link IRongCoreCallback.OperationCallback}
     */
    public abstract void removeConversationsFromTag(final String tagId, final List<ConversationIdentifier> identifiers, final IRongCoreCallback.OperationCallback callback);

    /**
     * This is the counterpart of addToBlacklist, which is declared near the end of the class.
     */
    abstract public void removeFromBlacklist(final String userId, final IRongCoreCallback.OperationCallback callback);

    /**
     * 移除消息扩展（基于服务端）
     *
     * @param keys     待删除的扩展名的集合
     * @param messageUId 消息唯一 id
     * @param callback See {@link IRongCoreCallback.OperationCallback}
     */
    public abstract void removeMessageExpansion(final List<String> keys, final String messageUId, final IRongCoreCallback.OperationCallback callback);

    /**
     * 删除消息免打扰时间段
     *
     * @param callback See {@link IRongCoreCallback.OperationCallback}
     */
    public abstract void removeNotificationQuietHours(final IRongCoreCallback.OperationCallback callback);

    /**
     * 删除标签
     *
     * @param tagId    标签id
     * @param callback See {@link IRongCoreCallback.OperationCallback}
     */
    public abstract void removeTag(final String tagId, final IRongCoreCallback.OperationCallback callback);

    /**
     * 从会话中删除标签
     *
     * @param identifier 会话唯一标识
     * @param tagIds     标签id集合
     * @param callback   See {@link IRongCoreCallback.OperationCallback}
     */
    public abstract void removeTagsFromConversation(final ConversationIdentifier identifier, final List<String> tagIds, final IRongCoreCallback.OperationCallback callback);

    /**
     * 保存某个会话的草稿, 每次进入会话都可以再取出来继续编辑.
     *
     * @param conversationType 会话类型
     * @param targetId         会话 Id
     * @param callback         See {@link IRongCoreCallback.ResultCallback}
     */
    public abstract void saveTextMessageDraft(ConversationType conversationType, String targetId, final String content, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 搜索指定会话集合中，包含指定关键字的会话
     *
     * @param keyword           搜索关键字
     * @param conversationTypes 筛选的会话类型集合，如果为null，表示不筛选
     * @param objectNames       筛选的消息 ObjectName 集合，如果为null，表示不筛选
     * @param callback          搜索结果回调
     */
    public abstract void searchConversations(final String keyword,
                                             final ConversationType[] conversationTypes,
                                             final String[] objectNames,
                                             final IRongCoreCallback.ResultCallback<List<SearchConversationResult>> callback);

    /**
     * 在指定会话中，根据关键字查找消息
     *
     * @param conversationType 会话类型
     * @param targetId         会话id，群聊传入群id，单聊传入对方id
     * @param keyword          关键字
     * @param count            获取的最大消息数量
     * @param beginTime        起始查询时间戳，如果你想获取时间晚于或等于某个时间的消息，则可以将此值置为该时间戳；如果要获取下一页消息，则将该值置为前一页返回的最后一条消息的发送时间
     * @param callback
     */
    public abstract void searchMessages(final ConversationType conversationType, final String targetId, final String keyword,
                                        final int count, final long beginTime, final ResultCallback<List<Message>> callback);

    /**
     * 搜索指定范围内的消息
     *
     * @param conversationType  会话类型
     * @param targetId          会话 id，群聊传入群 id，单聊传入对方 id
     * @param keyword           关键字
     * @param startTime         搜索的开始时间，用于分页查找，第一次可以从当前时间搜索，第二次搜索可把上一次搜索结果的最后一条消息的 sentTime 带入
     * @param endTime           搜索的结束时间，用于分页查找，第一次搜索一般可传入 0，表示当前时间，第二次搜索可把上一次搜索结果的最后一条消息的 sentTime 带入
     * @param offset            偏移量，表示在同一时间戳（ startTime 、 endTime）已经查找到的消息数，用于在同一时间戳有多条命中消息的情况下翻页使用; 第一次搜索传入 0，第二次搜索上一次搜索结果中和最后一条消息同一时间戳命中消息条数
     * @param count             获取的最大消息数量
     * @param callback
     */
    public abstract void searchMessages(final ConversationType conversationType,
                                        final String targetId,
                                        final String keyword,
                                        final long startTime,
                                        final long endTime,
                                        final int offset,
                                        final int count,
                                        final ResultCallback<List<Message>> callback);

    /**
     * 在指定会话中，根据关键字查找消息
     *
     * @param conversation 会话唯一 id
     * @param keyword          关键字
     * @param count            获取的最大消息数量
     * @param beginTime        起始查询时间戳，如果你想获取时间晚于或等于某个时间的消息，则可以将此值置为该时间戳；如果要获取下一页消息，则将该值置为前一页返回的最后一条消息的发送时间
     * @param callback
     */
    public abstract void searchMessages(final ConversationIdentifier conversation, final String keyword, final String[] objectNames,
                                        final int count, final long beginTime, final ResultCallback<List<Message>> callback);

    /**
     * 在指定会话中，查找某人的消息
     *
     * @param conversationType 会话类型
     * @param targetId         会话 id，群聊传入群 id，单聊传入对方 id
     * @param userId           查找消息的用户 id
     * @param count            获取的最大消息数量
     * @param beginTime        起始查询时间戳，如果你想获取时间晚于或等于某个时间的消息，则可以将此值置为该时间戳；如果要获取下一页消息，则将该值置为前一页返回的最后一条消息的发送时间
     * @param callback
     */
    public abstract void searchMessagesByUser(final ConversationType conversationType, final String targetId, final String userId,
                                              final int count, final long beginTime, final ResultCallback<List<Message>> callback);

    /**
     *  搜索消息
     *
     * @param params 搜索消息参数列表
     * @param callback 操作回调。搜索成功后，消息列表以及总数都会回调给用户
     */
    public abstract void searchMessagesWithParams(SearchMessageParams params, ExResultCallback<List<Message>, Integer> callback);

    /**
     * 发送定向消息。
     * <p>定向消息不能在本地获取到，用户在重连的时候拿不到离线消息。也就是断网重新连接之后是拿不到断网期间其他用户发过来的定向消息。
     *
     * @param message     要发送的消息内容。
     * @param userIds       消息接收者 Id 列表。
     * @param pushContent   当包含该消息的 push 通知到达对方测设备时，在 push 通知栏中显示的内容
     * @param pushData      当包含该消息的 push 通知到达对方测设备时，push 通知栏左右两边的图标之间显示的内容
     * @param callback      发送消息的回调，注意：不能保证一定能够返回该 callback，建议通过监听器获取消息
     */
    public abstract void sendDirectionalMediaMessage(final Message message, final String[] userIds, final String pushContent,
                                                     final String pushData,
                                                     final ISendMediaMessageCallback callback);

    /**
     * 发送定向消息
     * <p>定向消息不能在本地获取到，用户在重连的时候拿不到离线消息。也就是断网重新连接之后是拿不到断网期间其他用户发过来的定向消息。
     *
     * @param conversationType 消息的会话类型
     * @param targetId         会话 Id
     * @param messageContent   要发送的消息内容。
     * @param userIds          消息接收者 Id 列表。
     * @param pushContent      当包含该消息的 push 通知到达对方测设备时，在 push 通知栏中显示的内容
     * @param pushData         当包含该消息的 push 通知到达对方测设备时，push 通知栏左右两边的图标之间显示的内容
     * @param callback         发送消息的回调，注意：不能保证一定能够返回该 callback，建议通过监听器获取消息
     */
    public abstract void sendDirectionalMessage(ConversationType conversationType, String targetId,
                                                MessageContent messageContent,
                                                final String[] userIds, final String pushContent,
                                                final String pushData, final ISendMessageCallback callback);

    /**
     * 发送定向消息。
     * <p>定向消息不能在本地获取到，用户在重连的时候拿不到离线消息。也就是断网重新连接之后是拿不到断网期间其他用户发过来的定向消息。
     *
     * @param message     要发送的消息内容。
     * @param userIds       消息接收者 Id 列表。
     * @param pushContent   当包含该消息的 push 通知到达对方测设备时，在 push 通知栏中显示的内容
     * @param pushData      当包含该消息的 push 通知到达对方测设备时，push 通知栏左右两边的图标之间显示的内容
     * @param callback      发送消息的回调，注意：不能保证一定能够返回该 callback，建议通过监听器获取消息
     */
    public abstract void sendDirectionalMessage(final Message message, final String[] userIds,
                                                final String pushContent, final String pushData, final ISendMessageCallback callback);

    /**
     * 向对方用户或群组发送消息，通过回调监听消息发送状态。
     * 该接口与 sendMessage 区别在于 该接口忽略了消息中的可更改字段（发送方 id、发送时间、发送状态等），而内部生成。
     *
     * @param conversationType 消息会话类型
     * @param targetId         会话 id
     * @param messageContent   需要发送的消息
     * @param userIds          需要接受的发送消息的 uid
     * @param pushContent      推送内容
     * @param pushData         当包含该消息的 push 通知到达对方测设备时，push 通知栏左右两边的图标之间显示的内容
     * @param sendMessageOption 发送消息的控制选项
     * @param callback 发送消息监听
     */
    public abstract void sendDirectionalMessage(ConversationType conversationType, String targetId,
                                                MessageContent messageContent,
                                                final String[] userIds, final String pushContent,
                                                final String pushData, final SendMessageOption sendMessageOption,
                                                final ISendMessageCallback callback);

    /**
     * 向对方用户或群组发送消息，通过回调监听消息发送状态。
     * 该接口与 sendMessage 区别在于 该接口忽略了消息中的可更改字段（发送方 id、发送时间、发送状态等），而内部生成。
     *
     * @param message     要发送的消息内容。
     * @param userIds       消息接收者 Id 列表。
     * @param pushContent   当包含该消息的 push 通知到达对方测设备时，在 push 通知栏中显示的内容
     * @param pushData      当包含该消息的 push 通知到达对方测设备时，push 通知栏左右两边的图标之间显示的内容
     * @param sendMessageOption 发送消息的控制选项
     * @param callback 发送消息监听
     */
    public abstract void sendDirectionalMessage(final Message message, final String[] userIds,
                                                final String pushContent, final String pushData,
                                                final SendMessageOption sendMessageOption,
                                                final ISendMessageCallback callback);

    /**
     * 发送多媒体消息，该方法不将消息存储到本地数据库，消息将通过回调返回。
     *
     * @param conversationType Conversation type 消息的会话类型
     * @param targetId         Conversation Id 会话 Id
     * @param messageContent   Message content 消息内容
     * @param pushContent      The message content for push notification. 推送内容
     * @param pushData         The message push msg.当包含该消息的 push 通知到达对方测设备时，push 通知栏左右两边的图标之间显示的内容
     * @param callback         The callback for sending message.
     */
    public abstract void sendImageMessage(final ConversationType conversationType, final String targetId, final MessageContent messageContent, final String pushContent, final String pushData, final IRongCoreCallback.SendImageMessageCallback callback);

    /**
     * Send broadcast image message asynchronously, after uploading successfully,
     * return Message content which including the url of the uploaded image to the app.
     * The app can send this message itself,and this method will not send.
     *
     * @param message     The message content.
     * @param pushContent The message content for push notification.当包含该消息的 push 通知到达对方测设备时，在 push 通知栏中显示的内容
     * @param pushData    The message push msg.当包含该消息的 push 通知到达对方测设备时，push 通知栏左右两边的图标之间显示的内容
     * @param callback    The callback for sending message.
     */
    public abstract void sendImageMessage(Message message, final String pushContent, final String pushData, final IRongCoreCallback.SendImageMessageCallback callback);

    /**
     * 发送图片消息, 但文件列表中的文件会使用自定义方式上传, 文件上传完会使用上传后的地址, App 可以自行去发送该消息.
     * 该方法不会发送消息, 仅仅将文件上传后将上传后的 Message 返回给 App.
     *
     * @param message           将要发送的图片消息内容的 Content 对象
     * @param pushContent       当包含该消息的 push 通知到达对方测设备时，在 push 通知栏中显示的内容
     * @param pushData          当包含该消息的 push 通知到达对方测设备时，push 通知栏左右两边的图标之间显示的内容
     * @param uploadListenerCallback 上传事件回调
     */
    public abstract void sendImageMessage(final Message message, final String pushContent, final String pushData, final IRongCoreCallback.SendImageMessageWithUploadListenerCallback uploadListenerCallback);

    /**
     * @param message     The message content.
     * @param pushContent The content display when the message push to the other side device in push notification.
     * @param pushData    The message push msg.当包含该消息的 push 通知到达对方测设备时，push 通知栏左右两边的图标之间显示的内容
     * @param callback    The callback for sending message.
     */
    public abstract void sendMediaMessage(final Message message, final String pushContent,
                                          final String pushData, final ISendMediaMessageCallback callback);

    /**
     * 发送多媒信息，注意：该接口不会将消息保存到本地数据库中。
     *
     * @param message     要发送的消息内容。
     * @param pushContent 当包含该消息的 push 通知到达对方测设备时，在 push 通知栏中显示的内容
     * @param pushData    当包含该消息的 push 通知到达对方测设备时，push 通知栏左右两边的图标之间显示的内容
     * @param sendMessageOption 控制消息发送的选项
     * @param callback    发送消息的回调。
     */
    public abstract void sendMediaMessage(final Message message, final String pushContent,
                                          final String pushData, final SendMessageOption sendMessageOption,
                                          final ISendMediaMessageCallback callback);

    /**
     * @param message            The message content.
     * @param pushContent        The content display when the message push to the other side device in push notification.
     * @param pushData           The message push msg.当包含该消息的 push 通知到达对方测设备时，push 通知栏左右两边的图标之间显示的内容
     * @param uploaderCallback The callback for sending message.
     */
    public abstract void sendMediaMessage(final Message message, final String pushContent,
                                          final String pushData, final ISendMediaMessageCallbackWithUploader uploaderCallback);

    /**
     * @param message            The message content.
     * @param pushContent        The content display when the message push to the other side device in push notification.
     * @param pushData           The message push msg.当包含该消息的 push 通知到达对方测设备时，push 通知栏左右两边的图标之间显示的内容
     * @param sendMessageOption 控制消息发送的选项
     * @param uploaderCallback The callback for sending message.
     */
    public abstract void sendMediaMessage(final Message message, final String pushContent,
                                          final String pushData, final SendMessageOption sendMessageOption,
                                          final ISendMediaMessageCallbackWithUploader uploaderCallback);

    /**
     * Send Message.
     * This message does not store data in the local database and will be received through a callback listener.
     *
     * @param conversationType Conversation type.
     * @param targetId         Conversation Id.
     * @param content          Message content.
     * @param pushContent      The message content for push notification.
     * @param pushData         The message push msg.当包含该消息的 push 通知到达对方测设备时，push 通知栏左右两边的图标之间显示的内容
     * @param callback         IResultCallback callback.
     */
    public abstract void sendMessage(final ConversationType conversationType, final String targetId, final MessageContent content, final String pushContent, final String pushData, final ISendMessageCallback callback);

    /**
     * @param message       存储到数据库的消息 Message 实体。
     * @param pushContent 当包含该消息的 push 通知到达对方测设备时，在 push 通知栏中显示的内容
     * @param pushData    当包含该消息的 push 通知到达对方测设备时，push 通知栏左右两边的图标之间显示的内容
     * @param callback      发送消息的回调。注意：不能保证一定能收到该 callback，建议通过 监听器 返回
     */
    public abstract void sendMessage(final Message message, final String pushContent, final String pushData, final ISendMessageCallback callback);

    /**
     * 发送消息，注意：该接口的参数包含 Message 实体，传入之后可通过设置 status 控制消息是否存储数据库。
     *
     * @param message           存储到数据库的消息 Message 实体。
     * @param pushContent       当包含该消息的 push 通知到达对方测设备时，在 push 通知栏中显示的内容
     * @param pushData          当包含该消息的 push 通知到达对方测设备时，push 通知栏左右两边的图标之间显示的内容
     * @param sendMessageOption 控制消息发送的选项
     * @param callback          发送消息的回调。注意：不能保证一定能收到该 callback，建议通过 监听器 返回
     */
    public abstract void sendMessage(final Message message, final String pushContent, final String pushData, final SendMessageOption sendMessageOption,
                                     final ISendMessageCallback callback);

    /**
     * Send the connection ping message.
     */
    abstract public void sendPing();

    /**
     * @param conversationType Send conversation type.
     * @param targetId         Send conversation id.
     * @param timestamp        Messages sent at or before this time are treated as read.
     * @deprecated Replaced by {@link #sendReadReceiptMessage(ConversationType, String, long, IRongCoreCallback.ISendMessageCallback)}.
     */
    @Deprecated
    public abstract void sendReadReceiptMessage(ConversationType conversationType, String targetId, long timestamp);

    /**
     * 发送已读回执
     *
     * @param conversationType 会话类型
     * @param targetId         会话 Id
     * @param timestamp        小于或等于该时间戳均视为已读
     * @param callback         发送回调
     */
    public abstract void sendReadReceiptMessage(ConversationType conversationType, String targetId, long timestamp, final IRongCoreCallback.ISendMessageCallback callback);

    /**
     * Sends a read receipt request for a message.
     *
     * @param message  The message that requests read receipts.
     * @param callback see {@link IRongCoreCallback.OperationCallback}
     */
    public abstract void sendReadReceiptRequest(final Message message, final IRongCoreCallback.OperationCallback callback);

    /**
     * Sends read receipt responses for messages.
     *
     * @param conversationType conversation type.
     * @param targetId         target id.
     * @param messages         message list.
     * @param callback         see {@link IRongCoreCallback.OperationCallback}
     */
    public abstract void sendReadReceiptResponse(ConversationType conversationType, String targetId, final List<Message> messages, final IRongCoreCallback.OperationCallback callback);

    /**
     * Sends message, that indicating isTyping status.
     * <p>
     * 发送正在输入的状态
     *
     * @param conversationType message type
     * @param targetId         conversation target id.
     * @param messageName      content's message type.e.g "RC:TxtMsg","RC:VoiceMsg","RC:ImgMsg"
     */
    public abstract void sendTypingStatus(ConversationType conversationType, String targetId, String messageName);

    /**
     * Set the conversation status listener.
     * <p>设置会话属性的监听（免打扰）</p>
     *
     * @param listener See {@link IRongCoreListener.ConversationStatusListener}
     */
    public abstract void setConversationStatusListener(final IRongCoreListener.ConversationStatusListener listener);

    /**
     * v4 接口（单人、群聊） 设置阅读回执监听
     *
     * @param listener 已读回执 v4 接口会话更新时使用
     */
    public abstract void setReadReceiptV4Listener(final ReadReceiptV4Listener listener);

    /**
     * 设置会话标签的监听（会话标签内的内容变化监听）
     *
     * @param listener
     */
    public abstract void setConversationTagListener(final IRongCoreListener.ConversationTagListener listener);

    /**
     * 设置会话在标签中的置顶状态
     *
     * @param identifier 会话唯一标识
     * @param tagId      标签id
     * @param isTop      是否置顶
     * @param callback   See {@link IRongCoreCallback.OperationCallback}
     */
    public abstract void setConversationToTopInTag(final String tagId, final ConversationIdentifier identifier, final boolean isTop, final IRongCoreCallback.OperationCallback callback);

    /**
     * 使用 {@link #setConversationToTop(ConversationType, String, boolean, boolean, boolean, IRongCoreCallback.ResultCallback)} 替代
     * <p>
     * Sets a conversation at the top of the conversation list.
     * 只能是会话置顶的状态，目前只私聊和群聊生效
     *
     * @param conversationType Conversation type.
     * @param targetId         Conversation Id.
     * @param isTop            If conversation is at top, the value is true, or not .
     * @param isFromRemote     置顶会话时如果该参数为 true,需要进行网络请求,否则只会更新 db
     * @param callback         see {@link io.rong.imlib.IRongCoreCallback.ResultCallback}
     */
    @Deprecated
    public abstract void setConversationToTop(final ConversationType conversationType, final String targetId, final boolean isTop, final boolean isFromRemote, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 设置会话置顶
     * 只能是会话置顶的状态，目前只私聊和群聊生效，需监听 conversationListener 的 onConversationTopStatusSynced 来更新对应 UI
     *
     * @param conversationType Conversation type.
     * @param targetId         Conversation Id.
     * @param isTop            If conversation is at top, the value is true, or not .
     * @param isFromRemote     置顶会话时如果该参数为 true,需要进行网络请求,否则只会更新 db
     * @param isSync           置顶会话同步服务端成功后，多端设备收到 onConversationTopStatusSynced 事件，做 UI 更新
     * @param callback         see {@link io.rong.imlib.IRongCoreCallback.ResultCallback}
     */
    public abstract void setConversationToTop(final ConversationType conversationType, final String targetId, final boolean isTop, final boolean isFromRemote, final boolean isSync, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 设置会话置顶
     * 只能是会话置顶的状态，目前只私聊和群聊生效
     *
     * @param conversationType Conversation type.
     * @param targetId         Conversation Id.
     * @param isTop            If conversation is at top, the value is true, or not .
     * @param callback         The callback of operation.
     */
    public abstract void setConversationToTop(ConversationType conversationType, String targetId, boolean isTop, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * @param listener See {@link MessageBlockListener}
     */
    public abstract void setMessageBlockListener(MessageBlockListener listener);

    /**
     * @param listener implementation of {@link IRongCoreListener.MessageExpansionListener}
     */
    public abstract void setMessageExpansionListener(IRongCoreListener.MessageExpansionListener listener);

    /**
     * Set a user extra information by message id.
     *
     * @param messageId Message DB Id.是数据库中消息 id，标识消息在数据库表中的索引位置，发送和接收的消息都会有。
     * @param extra     String value.
     * @param callback  The callback of attaching the extra String value.
     */
    public abstract void setMessageExtra(final int messageId, final String extra, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 更新消息的已读时间戳，一般用于标识阅后即焚消息已被阅读
     *
     * @param messageId
     * @param readTime
     * @param callback
     */
    public abstract void setMessageReadTime(final long messageId, final long readTime, final IRongCoreCallback.OperationCallback callback);

    /**
     * Set the received status of the message.
     *
     * @param messageId      Message Database Id.
     * @param receivedStatus See the enumeration {@link ReceivedStatus}
     * @param callback       The callback of getting the value of this method.
     */
    public abstract void setMessageReceivedStatus(final int messageId, final ReceivedStatus receivedStatus, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * Sets the message's sent status for message
     *
     * @param message  The sent message.是代表消息的 Message 实体类，消息的各种状态的值储存在该实体类中。Message 实体类作为参数用于发送消息，发送成功后会返回，接收消息也会收到该实体类。
     * @param callback The callback of sets the message's sent status for message
     */
    public abstract void setMessageSentStatus(final Message message, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 设置消息免打扰时间段
     *
     * @param startTime   开始时间  格式是 HH:MM:SS
     * @param spanMinutes 免打扰时间段长度
     * @param callback    See {@link IRongCoreCallback.OperationCallback}
     */
    public abstract void setNotificationQuietHours(final String startTime, final int spanMinutes, final IRongCoreCallback.OperationCallback callback);

    /**
     * 设置离线消息过期时间
     *
     * @param dayCount 过期天数
     * @param callback see {@link io.rong.imlib.IRongCoreCallback.ResultCallback}
     */
    public abstract void setOfflineMessageDuration(final int dayCount, IRongCoreCallback.ResultCallback<Long> callback);

    /**
     * Set a listener for destruction message.
     *
     * @param listener {@link IRongCoreListener.OnReceiveDestructionMessageListener}
     */
    public abstract void setOnReceiveDestructionMessageListener(IRongCoreListener.OnReceiveDestructionMessageListener listener);

    /**
     * 设置推送消息通知是否显示内容
     *
     * @param isShow
     * @param callback
     */
    public abstract void setPushContentShowStatus(boolean isShow, IRongCoreCallback.OperationCallback callback);

    /**
     * 设置推送语言
     *
     * @param pushLanguage 语言
     * @param callback     回调
     */
    abstract public void setPushLanguage(IRongCoreEnum.PushLanguage pushLanguage, IRongCoreCallback.OperationCallback callback);

    /**
     * 设置推送语言
     *
     * @param languageCode 语言 code（Locale.toLanguageTag）
     * @param callback     回调
     */
    abstract public void setPushLanguageCode(String languageCode, IRongCoreCallback.OperationCallback callback);

    /**
     * 设置 Push Notification 广播监听器
     * 该监听会在点击 Push Notification 和 Push 相关的 SDK 广播时回调
     *
     * @param listener
     */
    abstract public void setPushNotificationListener(final IRongCoreListener.PushNotificationListener listener);

    /**
     * 设置是否接收推送消息
     *
     * @param status
     * @param callback
     */
    public abstract void setPushReceiveStatus(boolean status, IRongCoreCallback.OperationCallback callback);

    /**
     * Set the reconnect kick enable.When the same userId connected to server with different device,the previous device will receive onKick or onRCMKick.
     *
     * @param enable the value of the reconnect kict enable
     */
    abstract public void setReconnectKickEnable(final boolean enable);

    /**
     * Set the RLog file max size
     *
     * @param maxSize the max
     */
    public abstract void setRLogFileMaxSize(long maxSize);

    /**
     * Set the RLog level
     *
     * @param level the level
     */
    public abstract void setRLogLevel(int level);

    /**
     * 触发 onSyncConversationReadStatus 事件
     *
     * @param listener 已读状态是否需要同步到远端的回调
     */
    public abstract void setSyncConversationReadStatusListener(IRongCoreListener.SyncConversationReadStatusListener listener);

    /**
     * 设置标签的监听（标签数据监听）
     *
     * @param listener
     */
    public abstract void setTagListener(final IRongCoreListener.TagListener listener);

    /**
     * Set the callback of IMUploader
     *
     * @param uploadCallback the callback
     * @deprecated use RongIMClient.setRCLogInfoListener(logInfoListener) instead
     */
    @Deprecated
    public abstract void setUploadCallback(RLogReporter.UploadCallback uploadCallback);

    /**
     * 停止消息的阅读销毁计时器
     *
     * @param message
     */
    public abstract void stopDestructMessage(Message message);

    /**
     * 获取服务端云存储文件是否支持断点续传
     *
     * @param fileUrl
     * @param callback
     */
    public abstract void supportResumeBrokenTransfer(final String fileUrl, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * switchAppKey
     */
    public abstract void switchAppKey(final String appKey);

    /**
     * 手动同步会话未读状态
     *
     * @param conversationType 会话类型
     * @param targetId         会话 Id
     * @param timestamp        小于或等于该时间戳均视为已读
     */
    public abstract void syncConversationReadStatus(ConversationType conversationType, String targetId, long timestamp, final IRongCoreCallback.OperationCallback callback);

    /**
     * 更新会话的名称和头像
     *
     * @param conversationType Conversation's type
     * @param targetId         The other side id of the conversation, a user id or a group id or a discussion id
     * @param name             会话 Name
     * @param portraitUrl      会话头像 URL
     * @param callback       see{@link IRongCoreCallback.ResultCallback}
     */
    public abstract void updateConversationInfo(final ConversationType conversationType, final String targetId, final String name, final String portraitUrl, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 更新消息扩展
     *
     * @param expansion  A string of user extra information,you can set up to 3k bytes.
     * @param messageUId message uid
     */
    public abstract void updateMessageExpansion(final Map<String, String> expansion, final String messageUId, final IRongCoreCallback.OperationCallback resultCallback);

    /**
     * 拉黑某个用户
     *
     * @param userId   用户的id,用于查询黑名单状态
     * @param callback see {@link OperationCallback}
     */
    abstract public void addToBlacklist(final String userId, final IRongCoreCallback.OperationCallback callback);

    /**
     * This is the only method in the class that declares a checked exception
     * (android.os.RemoteException), so every caller must catch or rethrow it. params and the
     * result are raw Maps, so their entry types are not checked at compile time.
     */
    public abstract Map doMethod(final String methodName, final String methodId, final Map params) throws RemoteException;

    public abstract void updateTag(final TagInfo tagInfo, final IRongCoreCallback.OperationCallback callback);

    public abstract RCConfiguration getRCConfiguration();

    /**
     * The name is spelled updateRcConfiguration, while the getter above is getRCConfiguration, so
     * a search for one spelling misses the other.
     */
    public abstract void updateRcConfiguration(RCConfiguration configuration);

    public abstract void getUnreadCountByTag(final String tagId, final boolean isIncludeTop, final ResultCallback<Integer> callback);

    public abstract boolean isTextTranslationSupported();

    /**
     * This is synchronous and returns the TranslationInfo directly, unlike most getters here,
     * which report through a callback.
     */
    public abstract TranslationInfo getTranslationInfo(int messageId, String targetLanguage);

    /**
     * There is no callback and no return value, so this signature gives the caller no way to learn
     * whether the save succeeded.
     */
    public abstract void saveMessageTranslation(int messageId, String targetLanguage, String translatedText);

    public abstract String getAIAddress();

    public abstract void setAppVer(String appVer);

    public abstract void setPingTimeOut(int pingTime);

    public abstract void enableSingleProcess(boolean enable);

    /**
     * This returns a boolean at once rather than reporting through a callback.
     */
    public abstract boolean setProxy(RCIMProxy proxy);

    public abstract RCIMProxy getCurrentProxy();

    public abstract void setCheckDuplicateMessage(boolean check);

    public abstract String getMinioOSSAddr();


    /**
     * 发送已读回执（V4）
     *
     * @param conversationType 发送消息的会话类型。
     * @param targetId 发送消息的会话 Id，对于群聊来说就是群 Id。
     * @param messageUid 收到的消息的 messageUid。
     * @param extra 发送消息的扩展信息。
     * @param callback 发送消息的回调，业务层发送消息成功或者失败的回调。
     */
    public abstract void sendReadReceiptMessageV4(final ConversationType conversationType, final String targetId, final String messageUid,
                                                  final String extra, final IRongCoreCallback.OperationCallback callback);

    /**
     * 获取消息的已读/未读信息，仅支持群聊会话类型
     *
     * @param targetId 群聊会话 id。
     * @param messageUid 要查询的消息的 messageUid。
     * @param callback 获取消息已读 / 未读信息的回调。
     */
    public abstract void getMessageReadReceiptV4(final String targetId, final String messageUid,
                                                 final IRongCoreCallback.ResultCallbackEx<Integer, Integer, List<GroupMessageReader>> callback);

    /**
     * 订阅事件
     *
     * @param request 请求体
     * @param callback 操作回调 成功回调返回的是 uid 列表
     */
    public abstract void subscribeEvent(SubscribeEventRequest request, SubscribeEventCallback<List<String>> callback);

    /**
     * 取消订阅事件
     *
     * @param request 请求体
     * @param callback 操作回调
     */
    public abstract void unSubscribeEvent(SubscribeEventRequest request, SubscribeEventCallback<List<String>> callback);

    /**
     * 增加事件订阅监听
     *
     * @param listener
     */
    public abstract void addSubscribeEventListener(OnSubscribeEventListener listener);

    /**
     * 获取订阅信息列表
     *
     * @param request 查询条件对象，查询出指定 userIds 映射的事件列表
     * @param callback 操作回调
     */
    public abstract void querySubscribeEvent(SubscribeEventRequest request, ResultCallback<List<SubscribeInfoEvent>> callback);

    /**
     * 分页获取订阅信息列表
     *
     * @param request 查询条件对象，查询出指定 userIds 映射的事件列表
     * @param offset  记录上次分页查询的位置
     * @param limit   一次分页查询的数量
     * @param callback 操作回调
     */
    public abstract void querySubscribeEvent(SubscribeEventRequest request, int offset, int limit, final ResultCallback<List<SubscribeInfoEvent>> callback);

    /**
     * 更新用户个人信息，带审核
     *
     * @param userProfile 需要更新的用户 profile
     * @param callback 操作回调
     */
    public abstract void updateMyUserProfile(UserProfile userProfile, ExamineOperationCallback callback);

    /**
     * 更新用户个人信息
     *
     * @param userProfile 需要更新的用户 profile
     * @param callback 操作回调
     */
    @Deprecated
    public abstract void updateMyUserProfile(UserProfile userProfile, UpdateUserProfileCallback callback);

    /**
     * 批量获取用户信息
     *
     * @param uniqueIds 用户 uniqueId 列表
     * @param callback 操作回调
     */
    public abstract void getUserProfiles(List<String> uniqueIds, ResultCallback<List<UserProfile>> callback);

    /**
     * 获取自身用户信息
     *
     * @param callback 操作回调
     */
    public abstract void getMyUserProfile(ResultCallback<UserProfile> callback);

    /**
     * 设置用户信息可见范围
     *
     * @param visibility 可见范围
     * @param callback 操作回调
     */
    public abstract void updateMyUserProfileVisibility(UserProfileVisibility visibility, ResultCallback<Boolean> callback);

    /**
     * 获取用户信息可见范围
     *
     * @param callback 操作回调
     */
    public abstract void getMyUserProfileVisibility(ResultCallback<UserProfileVisibility> callback);

    /**
     * 设置用户的数据库操作时间阈值
     *
     * @param threshold 操作时间阈值
     */
    public abstract void setDatabaseOperationTimeThreshold(int threshold);

    /**
     * 通过uniqueId搜索用户信息
     *
     * @param uniqueId 用户 uniqueId
     * @param callback 操作回调
     */
    public abstract void searchUserProfileByUniqueId(String uniqueId, final ResultCallback<UserProfile> callback);
    /**
     * 创建群组
     *
     * @param info     请求体
     * @param callback 操作回调
     */
    @Deprecated
    public abstract void createGroup(GroupInfo info, List<String> userIds, CreateGroupCallback callback);

    /**
     * 创建群组，带审核
     *
     * @param info     请求体
     * @param callback 操作回调
     */
    public abstract void createGroup(GroupInfo info, List<String> userIds, ExamineCreateGroupCallback callback);

    /**
     * 修改群组信息
     *
     * @param info     请求体
     * @param callback 操作回调，会回调群组 Id
     */
    @Deprecated
    public abstract void updateGroupInfo(GroupInfo info, OperationCallbackEx<String> callback);

    /**
     * 修改群组信息，带审核
     *
     * @param info     请求体
     * @param callback 操作回调
     */
    public abstract void updateGroupInfo(GroupInfo info, ExamineOperationCallback callback);

    /**
     * 获取群信息
     *
     * @param groupIds 群 Id 列表
     * @param callback 操作回调
     */
    public abstract void getGroupsInfo(List<String> groupIds, ResultCallback<List<GroupInfo>> callback);

    /**
     * 踢人
     *
     * @param groupId   群 Id
     * @param memberIds 成员 Id 列表
     * @param config    退出群配置
     * @param callback  操作回调
     */
    public abstract void kickGroupMembers(String groupId, List<String> memberIds, QuitGroupConfig config, OperationCallback callback);

    /**
     * 退出群
     *
     * @param groupId  群 Id
     * @param config   退出群配置
     * @param callback 操作回调
     */
    public abstract void quitGroup(String groupId, QuitGroupConfig config, OperationCallback callback);

    /**
     * 解散群
     *
     * @param groupId  群 Id
     * @param callback 操作回调
     */
    public abstract void dismissGroup(String groupId, OperationCallback callback);

    /**
     * 转让群
     *
     * @param groupId         群 Id
     * @param newOwnerId      新群主 Id
     * @param keepOriginAdmin 是否保留原管理员
     * @param config          退出群配置
     * @param callback        操作回调
     */
    public abstract void transferGroupOwner(String groupId, String newOwnerId, boolean keepOriginAdmin, QuitGroupConfig config, OperationCallback callback);

    /**
     * 群聊添加管理员
     *
     * @param groupId   群 Id
     * @param memberIds 成员 Id 列表
     * @param callback  操作回调
     */
    public abstract void addGroupManagers(String groupId, List<String> memberIds, OperationCallback callback);

    /**
     * 群聊移除管理员
     *
     * @param groupId   群 Id
     * @param memberIds 成员 Id 列表
     * @param callback  操作回调
     */
    public abstract void removeGroupManagers(String groupId, List<String> memberIds, OperationCallback callback);

    /**
     * 根据群角色获取群成员列表
     *
     * @param groupId  群 Id
     * @param role     群角色
     * @param option 分页查询的设置项
     * @param callback 操作回调
     */
    public abstract void getGroupMembersByRole(String groupId, GroupMemberRole role, final PagingQueryOption option, final PageResultCallback<GroupMemberInfo> callback);

    /**
     * 获取群成员信息
     *
     * @param groupId   群 Id
     * @param memberIds 成员 Id 列表
     * @param callback  操作回调
     */
    public abstract void getGroupMembers(String groupId, List<String> memberIds, ResultCallback<List<GroupMemberInfo>> callback);

    /**
     * 设置群内用户信息
     *
     * @param groupId  群 Id
     * @param userId   用户 Id
     * @param nickName 群内昵称
     * @param extra    群内额外信息
     * @param callback 操作回调
     */
    @Deprecated
    public abstract void setGroupMemberInfo(String groupId, String userId, String nickName, String extra, OperationCallback callback);

    /**
     * 设置群内用户信息，带审核
     *
     * @param groupId  群 Id
     * @param userId   用户 Id
     * @param nickName 群内昵称
     * @param extra    群内额外信息
     * @param callback 操作回调
     */
    public abstract void setGroupMemberInfo(String groupId, String userId, String nickName, String extra, ExamineOperationCallback callback);

    /**
     * 搜索群成员
     *
     * @param groupId 群聊 id。
     * @param keyword 搜索关键字
     * @param option  分页查询的设置项
     * @param callback 查询结果
     */
    public abstract void searchGroupMembers(String groupId, String keyword, PagingQueryOption option, final PageResultCallback<GroupMemberInfo> callback);

    /**
     * 加入群组
     *
     * @param groupId  群 Id
     * @param callback 操作回调
     */
    public abstract void joinGroup(String groupId, ResultCallback<IRongCoreEnum.CoreErrorCode> callback);

    /**
     * 邀请多个用户加入群聊
     *
     * @param groupId  群 Id
     * @param userIds  用户 Id 列表
     * @param callback 加群结果回调。
     */
    public abstract void inviteUsersToGroup(String groupId, List<String> userIds, ResultCallback<IRongCoreEnum.CoreErrorCode> callback);

    /**
     * 群聊接受邀请
     *
     * @param groupId  群 Id
     * @param inviterId  邀请人 Id
     * @param callback 操作回调
     */
    public abstract void acceptGroupInvite(String groupId, String inviterId, OperationCallback callback);

    /**
     * 群聊拒绝邀请
     *
     * @param groupId  群 Id
     * @param inviterId 邀请人 Id
     * @param reason   拒绝原因
     * @param callback 操作回调
     */
    public abstract void refuseGroupInvite(String groupId, String inviterId, String reason, OperationCallback callback);

    /**
     * 群聊接受申请
     *
     * @param groupId  群 Id
     * @param userId   用户 Id
     * @param applyCodeWord 申请代码
     * @param callback 加群结果回调
     */
    public abstract void acceptGroupApplication(String groupId, String userId, String applyCodeWord, ResultCallback<IRongCoreEnum.CoreErrorCode> callback);

    /**
     * 群聊拒绝申请
     *
     * @param groupId    群 Id
     * @param userId     用户 Id
     * @param applyCodeWord  申请代码
     * @param reason     拒绝原因
     * @param callback   操作回调
     */
    public abstract void refuseGroupApplication(String groupId, String userId, String applyCodeWord, String reason, OperationCallback callback);

    /**
     * 获取群申请列表
     *
     * @param callback    操作回调
     */
    public abstract void getGroupApplications(final PagingQueryOption option, GroupApplicationDirection[] directions, GroupApplicationStatus[] statuses, final PageResultCallback<GroupApplicationInfo> callback);
    /**
     * 根据群角色获取已加入群聊
     *
     * @param role     群角色
     * @param option 分页查询的设置项
     * @param callback 操作回调
     */
    public abstract void getJoinedGroupsByRole(GroupMemberRole role, final PagingQueryOption option, final PageResultCallback<GroupInfo> callback);

    /**
     * 搜索已加入群
     *
     * @param keyword 搜索关键字
     * @param option  分页查询的设置项
     * @param callback 查询结果
     */
    public abstract void searchJoinedGroups(String keyword, PagingQueryOption option, final PageResultCallback<GroupInfo> callback);

    /**
     * 获取已加入群聊
     *
     * @param groupIds 群 Id 列表
     * @param callback 操作回调
     */
    public abstract void getJoinedGroups(List<String> groupIds, final ResultCallback<List<GroupInfo>> callback);

    /**
     * 设置群聊备注
     *
     * @param groupId  群 Id
     * @param remark   备注
     * @param callback 操作回调
     */
    public abstract void setGroupRemark(String groupId, String remark, final OperationCallback callback);

    /**
     * 添加群聊消息关注
     *
     * @param groupId  群 Id
     * @param userIds  用户 Id 列表
     * @param callback 操作回调
     */
    public abstract void addGroupFollows(String groupId, List<String> userIds, OperationCallback callback);

    /**
     * 删除群聊消息关注
     *
     * @param groupId  群 Id
     * @param userIds  用户 Id 列表
     * @param callback 操作回调
     */
    public abstract void removeGroupFollows(String groupId, List<String> userIds, OperationCallback callback);

    /**
     * 获取群聊消息关注
     *
     * @param groupId  群 Id
     * @param callback 操作回调
     */
    public abstract void getGroupFollows(String groupId, ResultCallback<List<FollowInfo>> callback);

    /**
     * 设置群事件Event监听器
     *
     * @param listener 群事件 Event 监听器
     */
    public abstract void setGroupEventListener(GroupEventListener listener);

    /**
     * 添加好友
     *
     * @param userId  用户 Id
     * @param direction 好友关系，单向、双向、取双向交集，详见 DirectionType#{@link DirectionType}
     * @param remark    申请备注
     * @param callback 操作回调
     */
    public abstract void addFriend(String userId, DirectionType direction, String remark, final ResultCallback<IRongCoreEnum.CoreErrorCode> callback);

    /**
     * 删除好友
     *
     * @param userIds 用户 Id 列表
     * @param direction 好友关系，单向、双向、取双向交集
     * @param callback 操作回调
     */
    public abstract void deleteFriends(List<String> userIds, DirectionType direction, OperationCallback callback);

    /**
     * 接受好友申请
     *
     * @param userId 用户 Id
     * @param callback 操作回调
     */
    public abstract void acceptFriendApplication(String userId, OperationCallback callback);

    /**
     * 拒绝好友申请
     *
     * @param userId 用户 Id
     * @param callback 操作回调
     */
    public abstract void refuseFriendApplication(String userId, OperationCallback callback);

    /**
     * 设置好友信息
     *
     * @param userId  用户 Id
     * @param remark  备注
     * @param extra   额外信息
     * @param callback 操作回调
     */
    @Deprecated
    public abstract void setFriendInfo(String userId, String remark, Map<String, String> extra, OperationCallback callback);

    /**
     * 设置好友信息，带审核
     *
     * @param userId  用户 Id
     * @param remark  备注
     * @param extra   额外信息
     * @param callback 操作回调
     */
    public abstract void setFriendInfo(String userId, String remark, Map<String, String> extra, ExamineOperationCallback callback);

    /**
     * 查询好友关系
     *
     * @param uniqueIds 用户 Id 列表
     * @param direction 好友关系，单向、双向、取双向交集
     * @param callback 操作回调
     */
    public abstract void checkFriends(List<String> uniqueIds, DirectionType direction, ResultCallback<List<FriendRelationInfo>> callback);

    /**
     * 查询好友
     *
     * @param direction 查询好友关系类型
     * @param callback 操作回调
     */
    public abstract void getFriends(QueryFriendsDirectionType direction, ResultCallback<List<FriendInfo>> callback);

    /**
     * 分页获取好友申请列表
     *
     * @param option 分页查询的设置项
     * @param types 申请类型集合
     * @param status 申请状态集合
     * @param callback 操作回调
     */
    public abstract void getFriendApplications(PagingQueryOption option, FriendApplicationType[] types, FriendApplicationStatus[] status, PageResultCallback<FriendApplicationInfo> callback);

    /**
     * 获取好友信息
     *
     * @param uniqueIds 用户 Id 列表
     * @param callback 操作回调
     */
    public abstract void getFriendsInfo(List<String> uniqueIds, ResultCallback<List<FriendInfo>> callback);

    /**
     * 搜索好友信息
     *
     * @param keyword 搜索关键词
     * @param callback 操作回调
     */
    public abstract void searchFriendsInfo(String keyword, ResultCallback<List<FriendInfo>> callback);

    /**
     * 设置用户好友添加权限
     *
     * @param friendAddPermission 好友添加权限
     * @param callback 操作回调
     */
    public abstract void setFriendAddPermission(FriendAddPermission friendAddPermission, OperationCallback callback);

    /**
     * 获取用户好友添加权限
     *
     * @param callback 操作回调
     */
    public abstract void getFriendAddPermission(ResultCallback<FriendAddPermission> callback);

    /**
     * 设置好友event监听器
     *
     * @param listener 好友事件 Event 监听器
     */
    public abstract void setFriendEventListener(FriendEventListener listener);

    /**
     * 删除本地数据库资源
     *
     * @param dbName 数据库名称
     */
    public abstract CoreErrorCode removeDatabase(String dbName);

    /**
     * 本端请求发送端推送流式消息
     * @param params 参数
     * @param callback 操作回调
     */
    public abstract void requestStreamMessageContent(StreamMessageRequestParams params, OperationCallback callback);

    /**
     * 增加流式消息等待监听
     * @param listener 消息监听
     * @return 是否操作成功。
     */
    public abstract boolean addStreamMessageRequestEventListener(StreamMessageRequestEventListener listener);

    /**
     * 删除流式消息等待监听
     * @param listener 消息监听
     */
    public abstract void removeStreamMessageRequestEventListener(StreamMessageRequestEventListener listener);

    /**
     * 发送已读状态给对方
     * @param conversationIdentifier 会话唯一标识
     * @param messageUids 消息列表
     * @param callback 操作结果
     */
    public abstract void sendReadReceiptResponseV5(final ConversationIdentifier conversationIdentifier, final List<String> messageUids, final OperationCallback callback);

    /**
     * 获取消息已读回执统计信息
     * @param conversationIdentifier 会话唯一标识
     * @param messageUids 消息唯一标识
     * @param callback 操作结果
     */
    public abstract void getMessageReadReceiptInfoV5(final ConversationIdentifier conversationIdentifier, final List<String> messageUids, final ResultCallback<List<ReadReceiptInfoV5>> callback);

    /**
     * 分页获取消息已读回执已读用户列表
     * @param conversationIdentifier 会话唯一标识
     * @param messageUid
     * @param option
     * @param callback
     */
    public abstract void getMessagesReadReceiptUsersByPageV5(final ConversationIdentifier conversationIdentifier, final String messageUid, final ReadReceiptUsersOption option, final ResultCallback<ReadReceiptUsersResult> callback);


    /**
     * 根据用户信息获取消息已读回执已读用户列表
     * @param conversationIdentifier 会话唯一标识
     * @param messageUid
     * @param uniqueIds
     * @param callback
     */
    public abstract void getMessagesReadReceiptByUsersV5(ConversationIdentifier conversationIdentifier, String messageUid, List<String> uniqueIds, final ResultCallback<ReadReceiptUsersResult> callback);

    /**
     * 添加消息已读回执 V5 监听器
     * @param listener 监听器
     * @return 是否添加成功
     */
    public abstract boolean addMessageReadReceiptV5Listener(IRongCoreListener.MessageReadReceiptV5Listener listener);

    /**
     * 删除消息已读回执 V5 监听器
     * @param listener 监听器
     */
    public abstract void removeMessageReadReceiptV5Listener(IRongCoreListener.MessageReadReceiptV5Listener listener);
}
