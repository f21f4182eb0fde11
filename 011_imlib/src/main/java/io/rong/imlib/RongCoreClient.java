package io.rong.imlib;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;

import io.rong.common.rlog.RLogReporter;
import io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo;
import io.rong.imlib.listener.FriendEventListener;
import io.rong.imlib.listener.GroupEventListener;
import io.rong.imlib.listener.OnReceiveMessageWrapperListener;
import io.rong.imlib.listener.OnSubscribeEventListener;
import io.rong.imlib.model.ConnectOption;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.ConversationTagInfo;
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
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PagingQueryOption;
import io.rong.imlib.model.QueryFriendsDirectionType;
import io.rong.imlib.model.QuitGroupConfig;
import io.rong.imlib.model.RCIMProxy;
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
import io.rong.imlib.typingmessage.TypingMessageManager;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.RecallNotificationMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * IMLib SDK 的入口类。
 *
 */
public abstract class RongCoreClient {

    /**
     * Static helpers in this class and the abstract instance methods are all served by
     * RongCoreClientImpl. Some helpers call its static methods directly, and others go through the
     * same accessor used here.
     */
    public static RongCoreClient getInstance() {
        // The returned object is whatever getInstanceForInterior yields. Calls made before init
        // are not blocked at this level.
        return RongCoreClientImpl.getInstanceForInterior();
    }

    /**
     * 初始化 SDK，在整个应用程序全局，只需要调用一次。
     *
     * @param context 传入应用程序全局的 context。
     * @see #init(Context, String)。
     * @see #init(Context, String, boolean)
     */
    public static void init(Context context) {
        // Uses a literal appKey, enables push, and leaves the main-process decision to the SDK.
        // Any change to these defaults belongs in the overload chain below, because all init paths
        // converge on init(Context, String, InitOption).
        init(context, "", true, null);
    }

    /**
     * 通过appKey初始化 SDK，在整个应用程序全局，只需要调用一次。
     *
     * @param context 传入应用程序全局的 context。
     * @param appKey  通过注册获得的应用的标识符
     * @see #init(Context, String, boolean)
     */
    public static void init(Context context, String appKey) {
        // Push stays enabled and the main-process flag stays null, so this differs from the
        // three-argument form only in fixing enablePush to true.
        init(context, appKey, true, null);
    }

    /**
     * 通过appKey, 是否需要推送来初始化 SDK，在整个应用程序全局，只需要调用一次。
     *
     * @param context  传入应用程序全局的 context。
     * @param appKey   通过注册获得的应用的标识符
     * @param enablePush 是否需要支持push推送
     */
    public static void init(Context context, String appKey, boolean enablePush) {
        // Forwards with a null main-process flag, so process detection is always left to the SDK
        // from this overload.
        init(context, appKey, enablePush, null);
    }

    /**
     * 通过appKey, 是否需要推送来初始化 SDK，在整个应用程序全局，只需要调用一次。
     *
     * @param context  传入应用程序全局的 context。
     * @param appKey   通过注册获得的应用的标识符
     * @param enablePush 是否需要支持push推送
     * @param isMainProcess 标记init接口是否在主进程中调用，传 null 时由 SDK 自行判断。
     */
    public static void init(Context context, String appKey, boolean enablePush, Boolean isMainProcess) {
        // isMainProcess is a boxed Boolean so null can reach the builder. Per the parameter doc,
        // null means the SDK decides the process itself. Converting it to a primitive anywhere on
        // this path would throw on null.
        init(context, appKey, new InitOption.Builder().enablePush(enablePush).setMainProcess(isMainProcess).build());
    }

    /**
     * 通过appKey 以及初始化配置来初始化 SDK，在整个应用程序全局，只需要调用一次。
     *
     * @param context 传入应用程序全局的 context。
     * @param appKey  通过注册获得的应用的标识符
     * @param option  初始化配置选项，传 null 时使用默认配置
     */
    public static void init(Context context, String appKey, InitOption option) {
        // This is the one overload every other init funnels into. A null option is replaced by a
        // freshly built default InitOption, so initSDK never receives null from here. The other
        // overloads always build a non-null option, so only direct callers of this overload rely
        // on that substitution.
        RongCoreClientImpl.getInstanceForInterior().initSDK(context, appKey, option == null ? new InitOption.Builder().build() : option);
    }

    /**
     * 连接服务器，在整个应用程序全局，只需要调用一次，需在 {@link #init(Context, String)} 之后调用。
     * 如果是 token 错误，需要获取新的 token，然后再调用 connect 方法。
     *
     * 调用此方法之前应设置好 Client 的基本参数，且须通过
     * {@link #addOnReceiveMessageListener(OnReceiveMessageWrapperListener)}
     * 设置好接收消息的监听器。
     *
     * @param token           调用 server 获取的用于连接服务器的登录凭证。
     * @param connectCallback 连接结果的回调。
     * @return  RongCoreClient 对象实例
     */
    public static RongCoreClient connect(final String token, final IRongCoreCallback.ConnectCallback connectCallback) {
        // -1 is passed as the time limit; per the parameter doc of the three-argument overload
        // this means no connection timeout.
        return RongCoreClient.connect(token, -1, connectCallback);
    }

    /**
     * 连接服务器，在整个应用程序全局，只需要调用一次，需在 {@link #init(Context, String)} 之后调用。
     * 如果是 token 错误，需要获取新的 token，然后再调用 connect 方法。
     *
     * 调用此方法之前应设置好 Client 的基本参数，且须通过
     * {@link #addOnReceiveMessageListener(OnReceiveMessageWrapperListener)}
     * 设置好接收消息的监听器。
     *
     * @param token           调用 server 获取的用于连接服务器的登录凭证。
     * @param timeLimit       连接超时时长，-1 表示不限制。
     * @param connectCallback 连接结果的回调。
     * @return  RongCoreClient 对象实例
     */
    public static RongCoreClient connect(final String token, final int timeLimit, final IRongCoreCallback.ConnectCallback connectCallback) {
        // Token and time limit are packed into one ConnectOption before the call. The connection
        // work goes through a static method on RongCoreClientImpl rather than through
        // getInstance(), and the returned client object comes from that call.
        return RongCoreClientImpl.connect(ConnectOption.obtain(token, timeLimit), connectCallback);
    }

    /**
     * 获取CoreLib SDK的版本
     *
     * @return SDK的版本号
     */
    public static String getVersion() {
        // Returns a fixed literal. Nothing is read from build metadata at runtime, so changing the
        // reported version means changing this string.
        return "5.12.0.51";
    }

    /**
     * 获取SDK版本的commit id
     * @return SDK版本的commit id
     */
    public static String getCommitId() {
        return "commid_id";
    }

    /**
     * 增加连接状态监听器，以获取连接状态变化。
     *
     * @param listener 连接状态变化的监听器。
     */
    public static boolean addConnectionStatusListener(final IRongCoreListener.ConnectionStatusListener listener) {
        // The boolean comes straight from the implementation and reports whether the listener was
        // added. The deprecated setter below ignores it.
        return RongCoreClientImpl.addConnectionStatusListenerForInterior(listener);
    }


    /**
     * @param listener 连接状态变化的监听器
     * @deprecated 接口已弃用，请使用 {@link #addConnectionStatusListener(IRongCoreListener.ConnectionStatusListener)}
     */
    @Deprecated
    public static void setConnectionStatusListener(final IRongCoreListener.ConnectionStatusListener listener) {
        // This adds the listener and does not clear any listener set earlier, so repeated calls
        // accumulate listeners despite the "set" name. The add result is dropped. No wrapper is
        // created, so passing the same object to removeConnectionStatusListener undoes it.
        RongCoreClient.addConnectionStatusListener(listener);
    }

    /**
     * 移除连接状态监听器.
     *
     * @param listener 连接状态变化的监听器
     * @return true 删除 ConnectionStatusListener 成功，false 失败
     */
    public static boolean removeConnectionStatusListener(final IRongCoreListener.ConnectionStatusListener listener) {
        // Removal needs the same listener object that was added, and the boolean reports whether
        // removal succeeded.
        return RongCoreClientImpl.removeConnectionStatusListenerForInterior(listener);
    }

    /**
     * 设置数据库状态变化监听器.
     *
     * @param listener 数据库状态变化监听器
     */
    public abstract void addDatabaseStatusListener(IRongCoreListener.DatabaseUpgradeStatusListener listener);

    /**
     * 移除数据库状态变化监听器.
     *
     * @param listener 添加的数据库状态变化监听器
     */
    public abstract void removeDatabaseStatusListener(IRongCoreListener.DatabaseUpgradeStatusListener listener);

    /**
     * 增加接收消息监听器，以获取接收的消息。
     *
     * @param listener 接收消息的监听器
     * @return true 添加 OnReceiveMessageWrapperListener 成功，false 失败
     */
    public static boolean addOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        // The listener object is stored as given. To remove it later, pass the same instance to
        // removeOnReceiveMessageListener.
        return RongCoreClientImpl.addOnReceiveMessageListenerForInterior(listener);
    }

    /**
     * 设置接收消息的监听器，以获取接收的消息。
     *
     * @param listener 接收消息的监听器。
     * @deprecated 接口已弃用，请使用 {@link #addOnReceiveMessageListener(OnReceiveMessageWrapperListener)}
     */
    @Deprecated
    public static void setOnReceiveMessageListener(final IRongCoreListener.OnReceiveMessageListener listener) {
        // Each call wraps the listener in a new anonymous adapter and registers that adapter. The
        // adapter is never returned, so removeOnReceiveMessageListener cannot unregister it.
        // Because each adapter is a distinct object, calling this method twice leaves two adapters
        // registered rather than replacing the first. The boolean result of the add is discarded.
        RongCoreClient.addOnReceiveMessageListener(new OnReceiveMessageWrapperListener() {
            // The anonymous class captures the final listener reference, so the legacy listener
            // stays reachable as long as its adapter stays registered.
            @Override
            public void onReceivedMessage(Message message, ReceivedProfile profile) {
                // Message and profile are passed on unchanged, so the legacy listener sees the
                // same ReceivedProfile as wrapper listeners. A null listener is still registered
                // through its adapter and only fails here, with a NullPointerException, when the
                // first message arrives.
                listener.onReceived(message, profile);
            }
        });
    }

    /**
     * 移除消息接收监听器.
     *
     * @param listener 接收消息的监听器
     * @return true 删除 OnReceiveMessageWrapperListener 成功，false 失败
     */
    public static boolean removeOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        // Only listeners added directly can be removed here. Adapters created by
        // setOnReceiveMessageListener are not reachable by the caller and so cannot be passed in.
        return RongCoreClientImpl.removeOnReceiveMessageListenerForInterior(listener);
    }

    /**
     * 设置服务器地址。一般是私有云或具有指定区域的用户需要，需要在初始化 SDK 之前设置。
     *
     * @param naviServer IM 服务器地址，只需设置域名，如"nav.example"
     * @param fileServer 文件服务器地址。
     */
    public static void setServerInfo(final String naviServer, final String fileServer) {
        // The doc asks for this to run before SDK initialisation, but nothing here enforces that
        // order; the values are only forwarded.
        RongCoreClientImpl.setServerInfoForInterior(naviServer, fileServer);
    }

    /**
     * 设置统计服务的域名。
     *
     * @param domain 统计服务器地址
     */
    public static void setStatisticDomain(String domain) {
        // The domain is forwarded as given, with no validation or null check at this level.
        RongCoreClientImpl.setStatisticDomainForInterior(domain);
    }

    /**
     * 注册自定义的消息类型。<br>
     * 我们支持的消息类型，参考 {@link MessageTag}
     * 选择您所需要的消息类型。如果想自定义消息类型，按照 {@link MessageTag}进行定义。
     *
     * @param messageContentClass 自定义消息的类名，需继承 {@link MessageContent}。
     * @deprecated 已弃用接口，注册消息类型变更为 {@link #registerMessageType(List)}
     */
    @Deprecated
    public static void registerMessageType(final Class<? extends MessageContent> messageContentClass) {
        // Wraps the single class in a new one-element list so the deprecated form and the list
        // form share one registration path. ArrayList accepts null, so a null class is not
        // rejected here and is handed on inside the list.
        List<Class<? extends MessageContent>> classList = new ArrayList<>();
        classList.add(messageContentClass);
        // Calls the list overload through the class name, so the list built above is the only list
        // passed on; the caller never sees or shares it.
        RongCoreClient.registerMessageType(classList);
    }

    /**
     * 注册自定义的消息类型。<br>
     * 我们支持的消息类型，参考 {@link MessageTag}
     * 选择您所需要的消息类型。如果想自定义消息类型，按照 {@link MessageTag}进行定义。
     *
     * @param messageContentClassList 自定义消息的类名，需继承 {@link MessageContent}。
     */
    public static void registerMessageType(final List<Class<? extends MessageContent>> messageContentClassList) {
        // The caller's list reference is handed on as is, with no null or emptiness check at this
        // level. Registration is done on the instance returned by getInstanceForInterior, not
        // through a static helper.
        RongCoreClientImpl.getInstanceForInterior().registerMessageTypeForInterior(messageContentClassList);
    }

    /**
     * 设置消息的撤回监听器，以接收该条消息被撤回的通知。
     *
     * @param listener 消息被撤回的监听器。
     */
    public static void setOnRecallMessageListener(final IRongCoreListener.OnRecallMessageListener listener) {
        // Forwarded to a static method on RongCoreClientImpl, so it does not depend on the object
        // returned by getInstance().
        RongCoreClientImpl.setOnRecallMessageListenerForInterior(listener);
    }

    /**
     * 设置输入状态的监听器
     *
     * @param listener 输入状态变化的监听器
     */
    public static void setTypingStatusListener(final IRongCoreListener.TypingStatusListener listener) {
        // Typing status goes to TypingMessageManager instead of RongCoreClientImpl. A listener set
        // here is held by that manager, and the client instance plays no part in it.
        TypingMessageManager.getInstance().setTypingMessageStatusListener(listener);
    }

    /**
     * 设置消息的已读消息回执监听器
     * SDK 中针对单聊和群聊会话的消息已读回执处理放在一个监听器中来进行处理的，如果需要监听群已读回执，接收到的回调参数中能区分。
     *
     * @param listener 已读回执监听器
     */
    public static void setReadReceiptListener(final IRongCoreListener.ReadReceiptListener listener) {
        // Unlike the recall and log listeners, this is set on the instance from
        // getInstanceForInterior rather than through a static helper. Single-chat and group read
        // receipts both arrive through this one listener.
        RongCoreClientImpl.getInstanceForInterior().setReadReceiptListenerForInterior(listener);
    }

    /**
     * 设置内部日志输出回调监听器。
     * @param listener 日志输出的监听器
     */
    public static void setRCLogInfoListener(final IRongCoreListener.RCLogInfoListener listener) {
        // Forwarded to a static method on RongCoreClientImpl with no null check at this level.
        RongCoreClientImpl.setRCLogInfoListenerForInterior(listener);
    }

    /**
     * 为会话添加标签信息。
     *
     * @param tag       标签值。
     * @param entities  会话信息集合。
     * @param callback  添加标签信息的回调。
     */
    public abstract void addConversationsToTag(final String tag, final List<ConversationIdentifier> entities, final IRongCoreCallback.OperationCallback callback);

    /**
     * 添加标签。
     *
     * @param tagInfo 标签信息。
     * @param callback 添加标签信息的回调。
     */
    public abstract void addTag(final TagInfo tagInfo, final IRongCoreCallback.OperationCallback callback);

    /**
     * 应用启动时调用。
     */
    public abstract void appOnStart();

    /**
     * 批量插入消息到本地数据库。
     *
     * @param messageList 要插入的消息列表。
     * @param callback    插入结果的回调。
     */
    public abstract void batchInsertMessage(final List<Message> messageList, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 批量插入消息到本地数据库。
     *
     * @param messageList    要插入的消息列表。
     * @param checkDuplicate 是否检查重复消息。
     * @param callback       插入结果的回调。
     */
    public abstract void batchInsertMessage(final List<Message> messageList, boolean checkDuplicate, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 设置焚毁消息接收监听器
     *
     * @param listener 焚毁消息的接收监听器
     */
    public abstract void setOnReceiveDestructionMessageListener(IRongCoreListener.OnReceiveDestructionMessageListener listener);

    /**
     * 开始焚毁阅后即焚消息的监听
     *
     * @param message  DestructionMessage
     * @param listener 焚毁定时器监听器
     */
    public abstract void beginDestructMessage(Message message, IRongCoreListener.DestructCountDownTimerListener listener);

    /**
     * 取消下载多媒体文件
     *
     * @param message  指定的消息。
     * @param callback 成功失败的回调。
     */
    public abstract void cancelDownloadMediaMessage(final Message message, final IRongCoreCallback.OperationCallback callback);

    /**
     * 获取私有云下载文件的 token
     *
     * @param fileUrl  文件访问的地址
     * @param callback 回调
     */
    @Deprecated
    public abstract void getPrivateDownloadToken(String fileUrl, IRongCoreCallback.ResultCallback<String> callback);

    /**
     * 获取上传媒体文件服务配置信息（一般用户自己实现文件上传时使用）。
     *
     * @param mediaType  上传的媒体类型
     * @param fileName   文件名
     * @param callback   获取当前用户的配置信息
     */
    public abstract void getMediaUploadAuthorInfo(final String mediaType, String fileName, final IRongCoreCallback.ResultCallback<MediaUploadAuthorInfo> callback);

    /**
     * 取消SDK内部心跳
     */
    public abstract void cancelSDKHeartBeat();

    /**
     * 取消上传媒体文件并发送消息。
     *
     * @param message  指定的消息。
     * @param callback 成功失败的回调。
     */
    public abstract void cancelSendMediaMessage(final Message message, final IRongCoreCallback.OperationCallback callback);

    /**
     * 清除指定时间戳以前的本地历史消息，可选同时清除远端消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param recordTime       清除消息截止时间戳，UNIX 时间戳。
     * @param deleteRemote     是否删除远端消息。
     * @param callback         清除结果的回调
     */
    public abstract void cleanHistoryMessages(final Conversation.ConversationType conversationType, final String targetId, final long recordTime, final boolean deleteRemote, final IRongCoreCallback.OperationCallback callback);

    /**
     * 清除指定时间戳以前云端历史消息。
     *
     * @param recordTime       清除消息截止时间戳，UNIX 时间戳。
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param callback         清除结果的回调
     */
    public abstract void cleanRemoteHistoryMessages(final Conversation.ConversationType conversationType, final String targetId, final long recordTime, final IRongCoreCallback.OperationCallback callback);

    /**
     * 清空指定会话类型数组中的会话。
     *
     * @param callback          清除结果的回调。
     * @param conversationTypes 会话类型的数组。
     */
    public abstract void clearConversations(final IRongCoreCallback.ResultCallback<Boolean> callback, final Conversation.ConversationType... conversationTypes);

    /**
     * 清空指定标签中的所有会话信息。
     *
     * @param tag       标签值。
     * @param clearRemoteMsg 清除会话后，是否清除远端消息
     * @param callback  执行结果回调。
     */
    public abstract void clearConversationsByTag(final String tag, final boolean clearRemoteMsg, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 根据会话类型和会话 ID 清除某一会话所有的消息。
     *
     * @param conversationType       会话类型。
     * @param targetId         会话 ID。
     * @param callback         清除结果的回调。
     */
    public abstract void clearMessages(final Conversation.ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 清除会话未读消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param callback         清除会话未读消息的回调。
     */
    public abstract void clearMessagesUnreadStatus(final Conversation.ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 清除指定时间戳之前的会话未读消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param timestamp 接收到的消息时间戳
     * @param callback         设置后执行的回调。
     */
    public abstract void clearMessagesUnreadStatus(final Conversation.ConversationType conversationType, final String targetId, final long timestamp, final IRongCoreCallback.OperationCallback callback);

    /**
     * 清除指定标签下会话的未读消息。
     *
     * @param tag      标签值。
     * @param callback 清除会话未读消息的回调。
     */
    public abstract void clearMessagesUnreadStatusByTag(final String tag, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 清空某一个会话的草稿信息。
     *
     * @param conversationType  会话类型。
     * @param targetId          会话 ID。
     * @param callback          清空草稿信息的回调。
     */
    public abstract void clearTextMessageDraft(Conversation.ConversationType conversationType, String targetId, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 根据消息的 ID 删除本地数据库中消息。
     *
     * @param messageIds 本地数据库中消息的 ID。
     * @param callback   执行结果回调。
     */
    public abstract void deleteMessages(final int[] messageIds, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 删除某一会话的所有本地消息。
     *
     * @param conversationType 会话类型
     * @param targetId         会话 ID
     * @param callback         执行结果回调。
     */
    public abstract void deleteMessages(final Conversation.ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 删除指定的远端消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param messages         要删除的消息。
     * @param callback         删除结果的回调。
     */
    public abstract void deleteRemoteMessages(final Conversation.ConversationType conversationType, final String targetId, final Message[] messages, final IRongCoreCallback.OperationCallback callback);

    /**
     * 断开与服务器的连接。
     */
    public abstract void disconnect();

    /**
     * 断开与服务器的连接，并按照参数决定是否接收 Push 消息。
     *
     * @param isReceivePush 是否接收 Push 消息。
     */
    public abstract void disconnect(final boolean isReceivePush);

    /**
     * 退出登录
     */
    public abstract void logout();

    /**
     * 下载多媒体文件。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param mediaType        多媒体文件类型。
     * @param pushId           多媒体文件的 pushId。
     * @param callback         下载多媒体文件的回调。
     */
    public abstract void downloadMedia(Conversation.ConversationType conversationType, String targetId, final IRongCoreEnum.MediaType mediaType, final String pushId, final IRongCoreCallback.DownloadMediaCallback callback);

    /**
     * 下载多媒体文件。
     *
     * @param message  指定的消息。
     * @param callback 下载多媒体文件的回调。
     */
    public abstract void downloadMediaMessage(final Message message, final IRongCoreCallback.IDownloadMediaMessageCallback callback);

    /**
     * 使用断点续传下载多媒体文件。
     *
     * @param mediaUrl          多媒体文件的下载地址。
     * @param localPath         多媒体文件下载保存到本地的路径。
     * @param localName         多媒体文件下载保存到本地的文件名 。
     * @param getRemoteFileSize 多媒体文件的总大小
     * @param callback          下载多媒体文件的回调。
     */
    public abstract void downloadMediaFile(final String mediaUrl, final String localPath, final String localName, final String getRemoteFileSize, final IRongCoreCallback.IDownloadMediaFileCallback callback);

    /**
     * 获取黑名单列表。
     *
     * @param callback 获取黑名单列表的回调，执行此回调时，会返回黑名单列表。
     */
    public abstract void getBlacklist(final IRongCoreCallback.GetBlacklistCallback callback);

    /**
     * 获取指定用户是否存在黑名单中。
     *
     * @param userId   用户 ID
     * @param callback 获取黑名单状态的回调。
     */
    public abstract void getBlacklistStatus(final String userId, final IRongCoreCallback.ResultCallback<IRongCoreEnum.BlacklistStatus> callback);

    /**
     * 获取被屏蔽会话列表。
     *
     * @param callback          回调。
     * @param conversationTypes 会话类型。
     */
    public abstract void getBlockedConversationList(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, final Conversation.ConversationType... conversationTypes);

    /**
     * 根据会话类型和会话 ID，获取会话
     *
     * @param conversationType 会话类型
     * @param targetId         会话 ID.
     * @param callback         获取会话的回调
     */
    public abstract void getConversation(final Conversation.ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Conversation> callback);

    /**
     * 根据会话Identifier，获取会话
     * @param identifiers   会话标识列表
     * @param callback         获取会话的回调
     */
    public abstract void getConversations(final List<ConversationIdentifier> identifiers,
                                          final IRongCoreCallback.ResultCallback<List<Conversation>> callback);

    /**
     * 获取会话列表。
     *
     * @param callback 获取会话列表的回调。
     */
    public abstract void getConversationList(final IRongCoreCallback.ResultCallback<List<Conversation>> callback);

    /**
     * 获取指定会话类型的会话列表。
     *
     * @param callback          获取会话列表的回调。
     * @param conversationTypes 会话类型数组。
     */
    public abstract void getConversationList(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, final Conversation.ConversationType... conversationTypes);


    /**
     * 获取置顶会话列表。
     *
     * @param callback          获取会话列表的回调。
     * @param conversationTypes 会话类型数组。
     */
    public abstract void getTopConversationList(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, final Conversation.ConversationType... conversationTypes);

    /**
     * 获取 UnreadCount > 0 的会话列表。
     *
     * @param callback          获取会话列表的回调。
     * @param conversationTypes 会话类型数组。
     */
    public abstract void getUnreadConversationList(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, final Conversation.ConversationType... conversationTypes);

    /**
     * 获取会话列表，可以分页获取，也可以只获取特定会话类型
     * @param callback          获取会话列表的回调。
     * @param startTime         获取时间点,获取此时间戳之前的会话列表（UNIX 时间戳)
     * @param count             分页获取，获取多少条
     * @param conversationTypes 要查询的特定会话类型，可以不传递此参数，不传则是获取所有会话类型
     */
    public abstract void getConversationListByPage(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, final long startTime, final int count, final Conversation.ConversationType... conversationTypes);

    /**
     * 获取会话列表，可以分页获取，也可以只获取特定会话类型
     * @param callback          获取会话列表的回调。
     * @param startTime         获取时间点,获取此时间戳之前的会话列表（UNIX 时间戳)
     * @param count             分页获取，获取多少条
     * @param includeHidden     是否提取隐藏会话
     * @param conversationTypes 要查询的特定会话类型，可以不传递此参数，不传则是获取所有会话类型
     */
    public abstract void getConversationListByPage(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, final long startTime, final int count, final boolean includeHidden, final Conversation.ConversationType... conversationTypes);

    /**
     * 根据会话类型和会话 ID，获取当前会话的消息提醒状态。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param callback         获取当前会话的消息提醒状态的回调。
     */
    public abstract void getConversationNotificationStatus(final Conversation.ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Conversation.ConversationNotificationStatus> callback);

    /**
     * 根据会话类型和会话 ID，设置当前会话的消息提醒状态。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param status           需要设置的会话的消息提醒状态。
     * @param callback         设置会话消息提醒的状态的回调。
     */
    public abstract void setConversationNotificationStatus(final Conversation.ConversationType conversationType, final String targetId, final Conversation.ConversationNotificationStatus status, final IRongCoreCallback.ResultCallback<Conversation.ConversationNotificationStatus> callback);

    /**
     * 根据 tag 分页获取会话列表
     *
     * @param tag       会话标签
     * @param timestamp 起始时间戳
     * @param count     数量
     * @param callback  执行结果回调
     */
    public abstract void getConversationsFromTagByPage(final String tag, final long timestamp, int count, final IRongCoreCallback.ResultCallback<List<Conversation>> callback);

    /**
     * 获取会话是否设置为置顶。
     *
     * @param targetId         会话 ID。
     * @param conversationType 会话类型。
     * @param callback     是否置顶回调。
     */
    public abstract void getConversationTopStatus(final String targetId, final Conversation.ConversationType conversationType, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 获取某一会话在指定频道中的未读消息数。
     *
     * @param targetId         会话 ID。
     * @param conversationType 会话类型。
     * @param channelIds       频道 ID 数组。
     * @param callback         获取未读消息数的回调。
     */
    public abstract void getUnreadCount(String targetId, Conversation.ConversationType conversationType, String[] channelIds, final IRongCoreCallback.ResultCallback<Integer> callback);

    /**
     * 获取会话在标签下的置顶状态。
     *
     * @param identifier        会话标识。
     * @param tag               标签值。
     * @param callback          获取会话在标签下的置顶状态回调。
     */
    public abstract void getConversationTopStatusInTag(final ConversationIdentifier identifier, final String tag, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 获取连接状态.
     *
     * @return ConnectionStatus 连接状态
     */
    public abstract IRongCoreListener.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus();

    /**
     * 获取当前用户 ID.
     *
     * @return 当前用户的 ID
     */
    public abstract String getCurrentUserId();

    /**
     * 获得服务器和本地的时间差。
     *
     * @return 服务器与本地的时间差。
     */
    public abstract long getDeltaTime();

    /**
     * 获取文件下载信息。
     *
     * @param mediaId       媒体文件标识。
     * @param callback      回调
     */
    public abstract void getDownloadInfo(final String mediaId, final IRongCoreCallback.ResultCallback<DownloadInfo> callback);

    /**
     * 获取发送的最大 Gif 尺寸。
     *
     * @return Gif 最大尺寸。
     */
    public abstract int getGIFLimitSize();

    /**
     * 分页获取本地消息数据。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param count            加载消息的数量。
     * @param offset           偏移量，表示从哪里开始加载。
     * @param callback         获取历史消息的回调。
     */
    public abstract void getHistoryMessages(final Conversation.ConversationType conversationType, final String targetId, final int count, final int offset, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * 获取本地的历史消息
     *
     * @param conversationType 会话类型。
     * @param targetId         目标 ID。
     * @param objectNames      消息类型。
     * @param timestamp        如果为"0", 表示从该会话中最新的消息开始获取；
     *                         如果大于 0,表示获取小于等于此时间戳的消息记录。
     * @param count            要获取的消息数量。
     * @param order            搜索顺序。
     * @param callback         获取历史消息记录结果的回调。
     */
    public abstract void getHistoryMessages(final Conversation.ConversationType conversationType, final String targetId, final List<String> objectNames, final long timestamp, final int count, final RongCommonDefine.GetMessageDirection order, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * 根据 uid 获取本地的历史消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         目标 ID。
     * @param startUid         起始消息唯一标识 uid，如果获取从最新开始，可以传 null。
     * @param count            要获取的消息数量。
     * @param offset           偏移量，表示外部应用已经获取到相应方向的 offset 条消息。
     * @param order       搜索顺序。
     * @param callback         获取历史消息记录结果的回调。
     */
    public abstract void getHistoryMessages(final Conversation.ConversationType conversationType, final String targetId, final String startUid, final int count, final int offset, final RongCommonDefine.GetMessageDirection order, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * 根据 uid 获取本地的历史消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         目标 ID。
     * @param startUid         起始消息唯一标识 uid，如果获取从最新开始，可以传 null。
     * @param count            要获取的消息数量。
     * @param offset           偏移量，表示外部应用已经获取到相应方向的 offset 条消息。
     * @param callback         获取历史消息记录结果的回调。
     */
    public abstract void getHistoryMessages(final Conversation.ConversationType conversationType, final String targetId, final String startUid, final int count, final int offset, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * 根据 sendTime 获取本地的历史消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         目标 ID。
     * @param sendTime         起始时间戳，单位为毫秒。
     * @param count            要获取的消息数量。
     * @param offset           偏移量，表示外部应用已经获取到相应方向的 offset 条消息。
     * @param callback         获取历史消息记录结果的回调。
     */
    public abstract void getHistoryMessages(final Conversation.ConversationType conversationType, final String targetId, final long sendTime, final int count, final int offset, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * 根据 uid 获取本地的历史消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         目标 ID。
     * @param startUid         起始消息唯一标识 uid，如果获取从最新开始，可以传 null。
     * @param count            要获取的消息数量。
     * @param offset           偏移量，表示外部应用已经获取到相应方向的 offset 条消息。
     */
    @Deprecated
    public abstract List<Message> getHistoryMessages(final Conversation.ConversationType conversationType, final String targetId, final String startUid, final int count, final int offset);

    /**
     * 获取某一会话中某一位置开始的指定数量的历史消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param count            消息的数量。
     * @param offset           从哪里开始获取。
     */
    @Deprecated
    public abstract List<Message> getHistoryMessages(final Conversation.ConversationType conversationType, final String targetId, final int count, final int offset);

    /**
     * 获取当前会话最后 N 条消息
     *
     * @param conversationType 会话类型
     * @param targetId         会话 ID
     * @param count            数量
     * @param callback         获取消息结果的回调
     */
    public abstract void getLatestMessages(final Conversation.ConversationType conversationType, final String targetId, final int count, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * 根据消息自增 id 获取某一条消息。
     *
     * @param messageId 自增 id
     * @param callback  获取到消息的回调
     */
    public abstract void getMessage(final int messageId, final IRongCoreCallback.ResultCallback<Message> callback);

    /**
     * 根据消息全局唯一标识 UId 获取某一条消息。
     *
     * @param uid      全局唯一标识uid
     * @param callback 获取到消息的回调
     */
    public abstract void getMessageByUid(final String uid, final IRongCoreCallback.ResultCallback<Message> callback);

    /**
     * 获取某一会话的本地消息数量。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param callback         获取消息数量的回调。
     */
    public abstract void getMessageCount(final Conversation.ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Integer> callback);

    /**
     * 获取会话中的历史消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param option   历史消息获取配置
     * @param callback 消息获取结果的回调
     */
    public abstract void getMessages(final Conversation.ConversationType conversationType, final String targetId, final HistoryMessageOption option, final IRongCoreCallback.IGetMessageCallback callback);

    /**
     * 获取免打扰消息提醒时间。
     *
     * @param callback 获取免打扰时间的回调。
     */
    public abstract void getNotificationQuietHours(final IRongCoreCallback.GetNotificationQuietHoursCallback callback);

    /**
     * 获取离线消息缓存时长
     *
     * @param callback 回调。
     */
    public abstract void getOfflineMessageDuration(final IRongCoreCallback.ResultCallback<String> callback);

    /**
     * 获取 Push 是否显示消息详情
     *
     * @param callback 获取状态后的回调
     */
    public abstract void getPushContentShowStatus(final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 获取推送消息内容显示的语言。
     *
     * @param callback 获取当前消息内容设置语种后的回调
     */
    public abstract void getPushLanguage(final IRongCoreCallback.ResultCallback<IRongCoreEnum.PushLanguage> callback);

    /**
     * 获取是否 Push 消息提醒
     *
     * @param callback 获取状态后的回调
     */
    public abstract void getPushReceiveStatus(final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 从服务器端获取指定时间之前的历史消息记录。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param recordTime       起始时间戳。
     * @param count            要获取的消息数量。
     * @param callback         获取历史消息记录结果的回调。
     */
    public abstract void getRemoteHistoryMessages(final Conversation.ConversationType conversationType, final String targetId, final long recordTime, final int count, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * 从服务器端获取历史消息记录。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param option           远端消息获取参数配置类
     * @param callback         获取历史消息记录结果的回调。
     */
    public abstract void getRemoteHistoryMessages(final Conversation.ConversationType conversationType, final String targetId, final RemoteHistoryMsgOption option, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * 获取某条消息的发送时间。
     *
     * @param messageId 消息的 ID。
     * @return 发送时间。
     */
    public abstract long getSendTimeByMessageId(int messageId);

    /**
     * 获取标签列表信息。
     *
     * @param callback 获取标签信息的回调。
     */
    public abstract void getTags(final IRongCoreCallback.ResultCallback<List<TagInfo>> callback);

    /**
     * 获取会话所属的标签列表。
     *
     * @param identifier 会话标识。
     * @param callback   获取会话标签信息的回调。
     */
    public abstract void getTagsFromConversation(final ConversationIdentifier identifier, final IRongCoreCallback.ResultCallback<List<ConversationTagInfo>> callback);

    /**
     * 获取某个会话的草稿信息。
     *
     * @param conversationType  会话类型。
     * @param targetId          会话 ID。
     * @param callback          获取草稿信息的回调。
     */
    public abstract void getTextMessageDraft(final Conversation.ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<String> callback);

    /**
     * 根据会话类型和会话 ID，获取该会话中的第一条未读的消息信息。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param callback         获取第一条未读消息的回调。
     */
    public abstract void getTheFirstUnreadMessage(final Conversation.ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Message> callback);

    /**
     * 获取顶层Activity。
     *
     * @return return the top activity
     * @deprecated 接口已弃用
     */
    @Deprecated
    public abstract Activity getTopForegroundActivity();

    /**
     * 获取所有消息的未读数。
     *
     * @param callback 获取所有未读消息数的回调。
     */
    public abstract void getTotalUnreadCount(final IRongCoreCallback.ResultCallback<Integer> callback);

    /**
     * 获取指定会话的未读数。
     *
     * @param callback      获取未读消息数的回调。
     * @param conversations 指定的会话。
     */
    public abstract void getTotalUnreadCount(final IRongCoreCallback.ResultCallback<Integer> callback, final Conversation... conversations);

    /**
     * 获取会话中正在输入的用户列表。
     */
    public abstract Collection<TypingStatus> getTypingUserListFromConversation(Conversation.ConversationType conversationType, String targetId);

    /**
     * 根据会话类型和 ID 获取未读消息数
     *
     * @param conversationType 会话类型
     * @param targetId         会话 ID
     * @param callback         获取未读消息数的回调。
     */
    public abstract void getUnreadCount(final Conversation.ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Integer> callback);

    /**
     * 根据一组会话类型，获取所有消息的未读数。
     *
     * @param conversationTypes 会话类型的数组。
     * @param isContainBlocked  是否包含被屏蔽的会话。
     * @param callback          获取所有未读消息数的回调。
     */
    public abstract void getUnreadCount(final Conversation.ConversationType[] conversationTypes, final boolean isContainBlocked, final IRongCoreCallback.ResultCallback<Integer> callback);

    /**
     * 根据一组会话类型，获取所有消息的未读数。
     *
     * @param conversationTypes 会话类型的数组。
     * @param callback          获取所有未读消息数的回调。
     */
    public abstract void getUnreadCount(final Conversation.ConversationType[] conversationTypes, final IRongCoreCallback.ResultCallback<Integer> callback);

    /**
     * 根据一组会话类型，获取所有消息的未读数。
     *
     * @param callback          获取未读消息数的回调。
     * @param conversationTypes 会话类型的数组。
     */
    public abstract void getUnreadCount(final IRongCoreCallback.ResultCallback<Integer> callback, final Conversation.ConversationType... conversationTypes);

    /**
     * 获取数据库中未查看的 @ 消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         目标 ID。
     * @param callback         获取消息的回调。
     */
    public abstract void getUnreadMentionedMessages(final Conversation.ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * 获取未读的提及消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         目标 ID。
     * @param count            要获取的未读提及消息数量。
     * @param isIncludeRead    是否包含已读的。
     * @param callback         回调
     */
    public abstract void getUnreadMentionedMessages(final Conversation.ConversationType conversationType, final String targetId, final int count, final boolean isIncludeRead, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * 获取第三方推送的 Token。
     *
     * @param callback  回调。
     */
    public abstract void getVendorToken(final IRongCoreCallback.ResultCallback<String> callback);

    /**
     * 获取视频录制最长时间限制。
     *
     * @return Video 时间最大长度。
     */
    public abstract int getVideoLimitTime();

    /**
     * 向本地会话中插入一条消息。通过该方法插入的消息不会发送到服务器。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param senderUserId     发送者 ID。
     * @param status           消息的接收状态。
     * @param content          消息的内容。
     * @param callback         返回插入的消息。
     */
    public abstract void insertIncomingMessage(Conversation.ConversationType conversationType, String targetId, String senderUserId, Message.ReceivedStatus status, MessageContent content, final IRongCoreCallback.ResultCallback<Message> callback);

    /**
     * 向本地会话中插入一条消息。通过该方法插入的消息不会发送到服务器。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param senderUserId     发送者 ID。
     * @param status           消息的接收状态。
     * @param content          消息的内容。
     * @param sentTime         消息的发送时间。
     * @param callback         返回插入的消息。
     */
    public abstract void insertIncomingMessage(final Conversation.ConversationType conversationType, final String targetId, final String senderUserId, final Message.ReceivedStatus status, final MessageContent content, final long sentTime, final IRongCoreCallback.ResultCallback<Message> callback);

    /**
     * 向本地会话中插入一条消息。通过该方法插入的消息不会发送到服务器。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param sentStatus       消息的发送状态。
     * @param content          消息的内容。
     * @param callback         返回插入的消息。
     */
    public abstract void insertOutgoingMessage(Conversation.ConversationType conversationType, String targetId, Message.SentStatus sentStatus, MessageContent content, final IRongCoreCallback.ResultCallback<Message> callback);

    /**
     * 向本地会话中插入一条发送消息。通过该方法插入的消息不会发送到服务器。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param sentStatus       消息的发送状态。
     * @param content          消息的内容。
     * @param sentTime         消息的发送时间。
     * @param callback         返回插入的消息。
     */
    public abstract void insertOutgoingMessage(final Conversation.ConversationType conversationType, final String targetId, final Message.SentStatus sentStatus, final MessageContent content, final long sentTime, final IRongCoreCallback.ResultCallback<Message> callback);

    /**
     * 当前是否正在下载该文件。
     *
     * @param messageOrUrl 消息实例或者下载链接
     * @return 是否正在下载。
     */
    public abstract boolean isFileDownloading(Object messageOrUrl);

    /**
     * 暂停使用断点续传下载多媒体文件。
     *
     * @param mediaUrl 多媒体文件的下载地址。
     * @param callback 暂停下载的回调。
     */
    public abstract void pauseDownloadMediaFile(final String mediaUrl, final IRongCoreCallback.OperationCallback callback);

    /**
     * 暂停多媒体文件下载。
     *
     * @param message  指定的消息。
     * @param callback 成功失败的回调。
     */
    public abstract void pauseDownloadMediaMessage(final Message message, final IRongCoreCallback.OperationCallback callback);

    /**
     * 撤回消息。
     *
     * @param message      需要撤回的消息。
     * @param pushContent  push 里显示的内容。
     * @param callback     撤回消息的回调。
     */
    public abstract void recallMessage(final Message message, final String pushContent, final IRongCoreCallback.ResultCallback<RecallNotificationMessage> callback);

    /**
     * 根据会话类型和 ID 删除会话。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param callback         删除会话的回调。
     */
    public abstract void removeConversation(final Conversation.ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 从标签中删除指定会话。
     *
     * @param tag           标签值。
     * @param conversations 会话列表。
     * @param callback      执行结果回调。
     */
    public abstract void removeConversationsFromTag(final String tag, final List<ConversationIdentifier> conversations, final IRongCoreCallback.OperationCallback callback);

    /**
     * 把某个指定用户移除黑名单，使其可以向当前用户发送消息。
     *
     * @param userId   要移除黑名单的用户 ID。
     * @param callback 移除黑名单的回调。
     */
    public abstract void removeFromBlacklist(final String userId, final IRongCoreCallback.OperationCallback callback);

    /**
     * 移除消息扩展信息。
     *
     * @param keys       扩展信息的键值
     * @param messageUid 消息的 uid
     * @param callback   移除结果的回调。
     */
    public abstract void removeMessageExpansion(final List<String> keys, final String messageUid, final IRongCoreCallback.OperationCallback callback);

    /**
     * 取消消息免打扰时间。
     *
     * @param callback 取消免打扰时间段的回调。
     */
    public abstract void removeNotificationQuietHours(final IRongCoreCallback.OperationCallback callback);

    /**
     * 删除标签。
     *
     * @param tag      标签值。
     * @param callback 删除标签的回调。
     */
    public abstract void removeTag(final String tag, final IRongCoreCallback.OperationCallback callback);

    /**
     * 从会话中删除指定标签。
     *
     * @param identifier    会话信息。
     * @param tags          标签列表。
     * @param callback      执行结果回调。
     */
    public abstract void removeTagsFromConversation(final ConversationIdentifier identifier, final List<String> tags, final IRongCoreCallback.OperationCallback callback);

    /**
     * 保存某个会话的草稿信息。
     *
     * @param conversationType  会话类型。
     * @param targetId          会话 ID。
     * @param content           草稿信息。
     * @param callback          保存草稿信息的回调。
     */
    public abstract void saveTextMessageDraft(Conversation.ConversationType conversationType, String targetId, final String content, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 搜索本地包含指定关键字的会话。
     *
     * @param keyword           关键字。
     * @param conversationTypes 会话类型数组。
     * @param objectNames       要搜索的消息类型名数组。
     * @param callback          搜索本地包含指定关键字的会话回调。
     */
    public abstract void searchConversations(final String keyword, final Conversation.ConversationType[] conversationTypes, final String[] objectNames, final IRongCoreCallback.ResultCallback<List<SearchConversationResult>> callback);

    /**
     * 从数据库中查询消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         目标 Id
     * @param keyword          关键字
     * @param count            数量
     * @param beginTime        起始消息时间，为 0 时从最新消息开始搜索
     * @param callback         查询消息结果的回调
     */
    public abstract void searchMessages(final Conversation.ConversationType conversationType, final String targetId, final String keyword, final int count, final long beginTime, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * 根据消息搜索条件查询本地消息
     *
     * @param conversationType 会话类型
     * @param targetId 会话 Id
     * @param keyword 关键字
     * @param startTime 搜索起始的时间
     * @param endTime 搜索终止的时间
     * @param count 要获取的消息数量
     * @param offset 偏移量，用于分页查询
     * @param callback 查询消息结果的回调
     */
    public abstract void searchMessages(final Conversation.ConversationType conversationType, final String targetId, final String keyword,
                                        final long startTime, final long endTime, final int count, final int offset,
                                        final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * 在会话中从指定时间点开始往前搜索满足条件的历史消息。
     *
     * @param identifier 会话标识。
     * @param keyword 关键字
     * @param objectNames 消息类型
     * @param count 数量。
     * @param sentTime    发送时间。
     * @param callback         查询消息结果的回调。
     */
    public abstract void searchMessages(final ConversationIdentifier identifier, final String keyword, final String[] objectNames,
                                        final int count, final long sentTime, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * 根据用户 id 来查询会话中指定用户的历史消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param userId           用户的 ID。
     * @param count            消息数量。
     * @param dateTime         日期的时间戳。
     * @param callback         查询消息结果的回调。
     */
    public abstract void searchMessagesByUser(final Conversation.ConversationType conversationType, final String targetId, final String userId, final int count, final long dateTime, final IRongCoreCallback.ResultCallback<List<Message>> callback);

    /**
     * 向指定的接收人发送定向多媒体消息。
     *
     * @param message     待发送的消息
     * @param userIds     定向消息的接收人列表
     * @param pushContent 定义显示的 Push 内容。
     * @param pushData    Push 附加信息。
     * @param callback    发送媒体消息的回调。
     */
    public abstract void sendDirectionalMediaMessage(final Message message, final String[] userIds, final String pushContent, final String pushData, final IRongCoreCallback.ISendMediaMessageCallback callback);

    /**
     * 向会话中的指定接收人发送定向消息。
     *
     * @param conversationType 会话类型
     * @param targetId         会话 ID
     * @param content          消息的内容
     * @param userIds          定向消息的接收人列表
     * @param pushContent      定义显示的 Push 内容。
     * @param pushData         Push 附加信息。
     * @param callback         发送消息的回调。
     */
    public abstract void sendDirectionalMessage(Conversation.ConversationType conversationType, String targetId, MessageContent content, final String[] userIds, final String pushContent, final String pushData, final IRongCoreCallback.ISendMessageCallback callback);

    /**
     * 向会话中的指定接收人发送定向消息。
     *
     * @param sendMessage 待发送的消息
     * @param userIds     定向消息接收人列表
     * @param pushContent 定义显示的 Push 内容。
     * @param pushData    Push 附加信息。
     * @param callback    发送消息的回调。
     */

    public abstract void sendDirectionalMessage(final Message sendMessage, final String[] userIds, final String pushContent, final String pushData, final IRongCoreCallback.ISendMessageCallback callback);

    /**
     * 发送定向消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param content          消息的内容。
     * @param userIds          定向消息接收人列表。
     * @param pushContent      定义显示的 Push 内容。
     * @param pushData         Push 附加信息。
     * @param sendMessageOption 发送时的附属消息选项。
     * @param callback          发送消息的回调。
     */
    public abstract void sendDirectionalMessage(Conversation.ConversationType conversationType, String targetId, MessageContent content, final String[] userIds, final String pushContent, final String pushData, final SendMessageOption sendMessageOption, final IRongCoreCallback.ISendMessageCallback callback);

    /**
     * 发送定向消息。
     *
     * @param sendMessage 待发送的消息
     * @param userIds     定向消息接收人列表。
     * @param pushContent 定义显示的 Push 内容。
     * @param pushData    Push 附加信息。
     * @param sendMessageOption 发送时的附属消息选项。
     * @param callback     发送消息的回调。
     */
    public abstract void sendDirectionalMessage(final Message sendMessage, final String[] userIds, final String pushContent, final String pushData, final SendMessageOption sendMessageOption, final IRongCoreCallback.ISendMessageCallback callback);

    /**
     * 发送图片消息。<br>
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param content          消息内容，例如 {@link ImageMessage}。
     * @param pushContent      当下发 push 消息时，在通知栏里会显示这个字段。
     * @param pushData         push 附加信息。
     * @param callback         发送图片消息的回调。
     */
    public abstract void sendImageMessage(Conversation.ConversationType conversationType, String targetId, MessageContent content, String pushContent, String pushData, final IRongCoreCallback.SendImageMessageCallback callback);

    /**
     * 发送图片消息。
     *
     * @param message     待发送的消息，例如 {@link ImageMessage}。
     * @param pushContent 当下发 push 消息时，在通知栏里会显示这个字段。
     * @param pushData    push 附加信息。
     * @param callback    发送图片消息的回调。
     */
    public abstract void sendImageMessage(Message message, final String pushContent, final String pushData, final IRongCoreCallback.SendImageMessageCallback callback);

    /**
     * 发送图片消息。（可获取上传进度）
     *
     * @param message     待发送的消息，例如 {@link ImageMessage}。
     * @param pushContent 当下发 push 消息时，在通知栏里会显示这个字段。
     * @param pushData    push 附加信息。
     * @param callback    发送结果的回调，包含上传进度。
     */
    public abstract void sendImageMessage(final Message message, final String pushContent, final String pushData, final IRongCoreCallback.SendImageMessageWithUploadListenerCallback callback);

    /**
     * 发送多媒体消息
     *
     * @param message     发送的消息内容
     * @param pushContent 当下发 push 消息时，在通知栏里会显示这个字段。
     * @param pushData    push 附加信息。
     * @param callback    发送媒体消息的回调。
     */
    public abstract void sendMediaMessage(final Message message, final String pushContent, final String pushData, final IRongCoreCallback.ISendMediaMessageCallback callback);

    /**
     * 发送多媒体消息
     *
     * @param message                 发送的消息内容
     * @param pushContent             当下发 push 消息时，在通知栏里会显示这个字段。
     * @param pushData                push 附加信息。
     * @param sendMessageOption       消息属性参数。
     * @param callback                发送媒体消息的回调。
     */
    public abstract void sendMediaMessage(final Message message, final String pushContent, final String pushData, final SendMessageOption sendMessageOption, final IRongCoreCallback.ISendMediaMessageCallback callback);

    /**
     * 发送多媒体消息，由调用方负责上传文件。
     *
     * @param message     发送的消息内容 {@link Message}。
     * @param pushContent 当下发 push 消息时，在通知栏里会显示这个字段。
     * @param pushData    push 附加信息。
     * @param callback    发送媒体消息的回调。
     */
    public abstract void sendMediaMessage(final Message message, final String pushContent, final String pushData, final IRongCoreCallback.ISendMediaMessageCallbackWithUploader callback);

    /**
     * 发送多媒体消息，由调用方负责上传文件。
     *
     * @param message         发送的消息内容 {@link Message}。
     * @param pushContent     当下发 push 消息时，在通知栏里会显示这个字段。
     * @param pushData        push 附加信息。
     * @param sendMessageOption 消息属性参数。
     * @param callback        发送媒体消息的回调。
     */
    public abstract void sendMediaMessage(final Message message, final String pushContent, final String pushData, final SendMessageOption sendMessageOption, final IRongCoreCallback.ISendMediaMessageCallbackWithUploader callback);

    /**
     * 发送消息。<br>
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param content          消息内容，例如 {@link TextMessage}, {@link ImageMessage}。
     * @param pushContent      当下发 push 消息时，在通知栏里会显示这个字段。
     * @param pushData         push 附加信息。
     * @param callback         发送消息的回调。
     */
    public abstract void sendMessage(final Conversation.ConversationType conversationType, final String targetId, final MessageContent content, final String pushContent, final String pushData, IRongCoreCallback.ISendMessageCallback callback);

    /**
     * 发送消息。<br>
     *
     * @param message     消息实体。
     * @param pushContent 当下发 push 消息时，在通知栏里会显示这个字段。
     * @param pushData    push 附加信息。
     * @param callback     发送消息的回调。
     */
    public abstract void sendMessage(final Message message, final String pushContent, final String pushData, final IRongCoreCallback.ISendMessageCallback callback);

    /**
     * 发送消息。<br>
     *
     * @param message           消息实体。
     * @param pushContent       当下发 push 消息时，在通知栏里会显示这个字段。
     * @param pushData          push 附加信息。
     * @param sendMessageOption   发送消息选项
     * @param callback           发送消息的回调。
     */
    public abstract void sendMessage(final Message message, final String pushContent, final String pushData, final SendMessageOption sendMessageOption, final IRongCoreCallback.ISendMessageCallback callback);

    /**
     * 发送 Ping 消息。
     */
    public abstract void sendPing();

    /**
     * 发送阅读回执。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param timestamp 消息时间
     * @deprecated 请使用 {@link #sendReadReceiptMessage(Conversation.ConversationType, String, long, IRongCoreCallback.ISendMessageCallback)}
     */
    @Deprecated
    public abstract void sendReadReceiptMessage(Conversation.ConversationType conversationType, String targetId, long timestamp);

    /**
     * 发送阅读回执。
     * @param conversationType 会话类型
     * @param targetId 会话 ID
     * @param timestamp 需要发送已读回执的最后一条消息的时间戳
     * @param callback 发送结果的回调
     */

    public abstract void sendReadReceiptMessage(Conversation.ConversationType conversationType, String targetId, long timestamp, final IRongCoreCallback.ISendMessageCallback callback);

    /**
     * 发送已读回执请求。
     *
     * @param request  需要请求已读回执的消息。
     * @param callback 请求结果的回调函数。
     */
    public abstract void sendReadReceiptRequest(final Message request, final IRongCoreCallback.OperationCallback callback);

    /**
     * 发送已读回执响应。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 Id。
     * @param messages         需要响应已读回执的消息列表。
     * @param callback         请求结果的回调函数。
     */
    public abstract void sendReadReceiptResponse(Conversation.ConversationType conversationType, String targetId, final List<Message> messages, final IRongCoreCallback.OperationCallback callback);

    /**
     * 发送正在输入的状态。
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param typingContentType 正在输入的消息类型。
     */
    public abstract void sendTypingStatus(Conversation.ConversationType conversationType, String targetId, String typingContentType);

    /**
     * 设置会话状态监听器。
     *
     * @param listener 会话状态变化的监听器。
     */
    public abstract void setConversationStatusListener(final IRongCoreListener.ConversationStatusListener listener);

    /**
     * 设置新版已读回执监听器。
     *
     * @param listener 新版已读回执监听器。
     */
    public abstract void setReadReceiptV4Listener(final IRongCoreListener.ReadReceiptV4Listener listener);

    /**
     * 设置会话标签信息监听器。
     *
     * @param listener 会话标签监听器。
     */
    public abstract void setConversationTagListener(final IRongCoreListener.ConversationTagListener listener);

    /**
     * 设置会话在标签下的置顶状态。
     *
     * @param tag               标签值。
     * @param conversation      会话信息。
     * @param isTop             是否置顶。
     * @param callback          设置会话在标签下的置顶状态回调。
     */
    public abstract void setConversationToTopInTag(final String tag, final ConversationIdentifier conversation, final boolean isTop, final IRongCoreCallback.OperationCallback callback);

    /**
     * 设置某一会话为置顶或者取消置顶。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param isTop            是否置顶。
     * @param isPersistent     是否持久化置顶状态。
     * @param callback     是否成功回调。
     * @deprecated 接口已弃用，请使用 {@link #setConversationToTop(Conversation.ConversationType, String, boolean, boolean, boolean, IRongCoreCallback.ResultCallback)}
     */
    @Deprecated
    public abstract void setConversationToTop(final Conversation.ConversationType conversationType, final String targetId, final boolean isTop, final boolean isPersistent, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 设置某一会话为置顶或者取消置顶。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param isTop            是否置顶。
     * @param isPersistent     是否持久化置顶状态。
     * @param isSync           是否同步其他多端（true：同步, false：不同步）。
     * @param callback     是否成功回调。
     */
    public abstract void setConversationToTop(final Conversation.ConversationType conversationType, final String targetId, final boolean isTop, final boolean isPersistent, final boolean isSync, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 设置某一会话为置顶或者取消置顶。
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID。
     * @param isTop            是否置顶。
     * @param callback        是否成功回调。
     */
    public abstract void setConversationToTop(Conversation.ConversationType conversationType, String targetId, boolean isTop, IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 消息拦截监听器
     *
     * @param listener 消息拦截接收回调
     */
    public abstract void setMessageBlockListener(IRongCoreListener.MessageBlockListener listener);

    /**
     * 设置消息扩展信息更新的监听器。
     *
     * @param listener 扩展信息监听器
     */
    public abstract void setMessageExpansionListener(IRongCoreListener.MessageExpansionListener listener);

    /**
     * 给本地消息设置扩展信息。
     *
     * @param messageId 消息的 ID
     * @param value     扩展内容
     * @param callback  设置消息 extra 的回调。
     */
    public abstract void setMessageExtra(final int messageId, final String value, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 设置某条消息的阅读时间。
     *
     * @param messageId 消息的 ID。
     * @param sendTime  消息的发送时间。
     * @param callback  消息设置阅读时间的回调。
     */
    public abstract void setMessageReadTime(final long messageId, final long sendTime, final IRongCoreCallback.OperationCallback callback);

    /**
     * 设置消息的接收状态。
     *
     * @param messageId           消息的 ID。
     * @param receivedStatus 消息的接收状态。
     * @param callback       修改接收状态的回调，true 表示成功，false 表示失败。
     */
    public abstract void setMessageReceivedStatus(final int messageId, final Message.ReceivedStatus receivedStatus, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 设置消息的发送状态。
     *
     * @param message  消息实体
     * @param callback 设置发送状态的回调
     */
    public abstract void setMessageSentStatus(final Message message, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 设置免打扰的消息提醒时间。
     *
     * @param startTime 免打扰时段的起始时间。
     * @param spanMins  免打扰的时长，以分钟为单位。
     * @param callback  设置免打扰时间的回调。
     */
    public abstract void setNotificationQuietHours(final String startTime, final int spanMins, final IRongCoreCallback.OperationCallback callback);

    /**
     * 设置离线消息的缓存时间
     *
     * @param mins     离线消息缓存时间，单位为分钟。
     * @param callback 设置离线缓存消息的回调。
     */
    public abstract void setOfflineMessageDuration(final int mins, IRongCoreCallback.ResultCallback<Long> callback);

    /**
     * 设置 Push 是否显示消息详情。
     *
     * @param isShow   是否在通知栏显示消息内容，true 显示，false: 不显示。
     * @param callback 设置是否显示消息详情的回调。
     */
    public abstract void setPushContentShowStatus(final boolean isShow, final IRongCoreCallback.OperationCallback callback);

    /**
     * 设置推送消息语种属性。
     *
     * @param language 消息内容语言。
     * @param callback  执行回调函数。
     */
    public abstract void setPushLanguage(IRongCoreEnum.PushLanguage language, final IRongCoreCallback.OperationCallback callback);

    /**
     * 设置用户的 Push 语言。
     * @param languageCode 语言缩写，比如"en"。
     * @param callback     回调
     */
    public abstract void setPushLanguageCode(String languageCode, final IRongCoreCallback.OperationCallback callback);

    /**
     * 设置 Push 监听器，拦截并处理推送消息。
     *
     * @param listener 回调监听器。
     */
    public abstract void setPushNotificationListener(final IRongCoreListener.PushNotificationListener listener);

    /**
     * 设置是否接收推送通知。
     *
     * @param isReceive 是否接收推送通知, true 接受推送，false: 不接受。
     * @param callback 设置是否接受推送回调。
     */
    public abstract void setPushReceiveStatus(final boolean isReceive, final IRongCoreCallback.OperationCallback callback);

    /**
     * 设置重连时的踢出开关。
     *
     * @param enable 开启或关闭开关。
     */
    public abstract void setReconnectKickEnable(final boolean enable);

    /**
     * 设置 RLog 文件的最大值。
     *
     * @param logFileMaxSize RLog 文件的最大值，单位：Byte。
     */
    public abstract void setRLogFileMaxSize(long logFileMaxSize);

    /**
     * 设置 RLog 的日志等级。
     *
     * @param logLevel RLog 的日志等级。
     */
    public abstract void setRLogLevel(int logLevel);

    /**
     * 设置同步会话已读状态的监听器。
     *
     * @param listener 同步会话已读状态监听器。
     */
    public abstract void setSyncConversationReadStatusListener(IRongCoreListener.SyncConversationReadStatusListener listener);

    /**
     * 设置标签监听器，用于监听标签信息的变化。
     *
     * @param listener 监听器。
     */
    public abstract void setTagListener(final IRongCoreListener.TagListener listener);

    /**
     * 设置 rlog 日志上传回调监听器。
     *
     * @param uploadCallback 回调监听器。
     * @deprecated 日志统一使用 RongCoreClient#setRCLogInfoListener()
     */
    @Deprecated
    public abstract void setUploadCallback(RLogReporter.UploadCallback uploadCallback);

    /**
     * 停止焚毁阅后即焚消息的监听
     *
     * @param message 消息实体
     */
    public abstract void stopDestructMessage(Message message);

    /**
     * 查询文件是否支持断点续传
     *
     * @param mediaUrl 文件下载的地址。
     * @param callback 是否支持断点续传回调。
     */
    public abstract void supportResumeBrokenTransfer(final String mediaUrl, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 切换 Appkey。
     *
     * @param appKey 对应的 appkey.
     */
    public abstract void switchAppKey(final String appKey);

    /**
     * 同步会话已读状态。
     *
     * @param type            会话类型。
     * @param targetId        目标 Id。
     * @param recordTime      已读时间戳。
     * @param callback        同步结果的回调。
     */
    public abstract void syncConversationReadStatus(Conversation.ConversationType type, String targetId, long recordTime, final IRongCoreCallback.OperationCallback callback);

    /**
     * 更新会话。
     *
     * @param conversationType 会话类型
     * @param targetId         会话 ID
     * @param name             会话名称
     * @param portraitUrl      会话头像 URL
     * @param callback         回调
     */
    public abstract void updateConversationInfo(final Conversation.ConversationType conversationType, final String targetId, final String name, final String portraitUrl, final IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 更新消息扩展信息。
     *
     * @param expansion  要设置的扩展信息
     * @param messageUid 消息 uid
     * @param callback   设置消息扩展信息的回调。
     */
    public abstract void updateMessageExpansion(final Map<String, String> expansion, final String messageUid, final IRongCoreCallback.OperationCallback callback);

    /**
     * 把指定用户加入黑名单，该用户发送的消息，本用户将不能接收到。
     *
     * @param userId   要添加黑名单的用户 ID。
     * @param callback 添加黑名单的回调。
     */
    public abstract void addToBlacklist(final String userId, final IRongCoreCallback.OperationCallback callback);

    /**
     * 处理 SDK 的扩展方法。
     */
    public abstract Map doMethod(final String methodName, final String action, final Map extra) throws RemoteException;

    /**
     * 修改标签信息。
     *
     * @param tagInfo 标签信息。
     * @param callback 修改标签的回调。
     */
    public abstract void updateTag(TagInfo tagInfo, final IRongCoreCallback.OperationCallback callback);

    /**
     * 通过标签获取消息未读数。
     *
     * @param tag             标签值。
     * @param containBlocked  是否包含被屏蔽的会话。
     * @param callback        获取消息未读数的回调。
     */
    public abstract void getUnreadCountByTag(final String tag, final boolean containBlocked, final IRongCoreCallback.ResultCallback<Integer> callback);

    /**
     * 获取内部配置项
     * @return 配置项
     */
    public abstract RCConfiguration getRCConfiguration();

    /**
     * 更新内部配置项
     */
    public abstract void updateRcConfiguration(RCConfiguration rcConfiguration);

    /**
     * 消息是否支持翻译
     * @return 是否支持翻译
     */
    public abstract boolean isTextTranslationSupported();

    /**
     * 获取消息翻译结果
     * @param messageId 消息ID
     * @param language 消息翻译的目标语言
     * @return 消息翻译结果
     */
    public abstract TranslationInfo getTranslationInfo(int messageId, String language);

    /**
     * 保存消息翻译结果
     * @param messageId 消息ID
     * @param language 消息翻译的目标语言
     * @param translation 消息翻译的结果
     */
    public abstract void saveMessageTranslation(int messageId, String language, String translation);

    /**
     * 获取AI地址
     */
    public abstract String getAIAddress();

    /**
     * 设置应用版本号
     */
    public abstract void setAppVer(String appVer);

    /**
     * 设置心跳超时时间
     */
    public abstract void setPingTimeOut(int timeOut);

    /**
     * 是否开启单进程模式
     */
    public abstract void enableSingleProcess(boolean enable);

    /**
     * 设置 IM 代理
     */
    public abstract boolean setProxy(RCIMProxy proxy);

    /**
     * 获取应用 IM 代理设置
     */
    public abstract RCIMProxy getCurrentProxy();

    /**
     * 是否开启本地消息去重
     * @param enable 是否开启
     */
    public abstract void setCheckDuplicateMessage(boolean enable);

    /**
     * 获取Minio上传OSS域名
     * @return oss host
     */
    public abstract String getMinioOSSAddr();
    /**
     * 发送单聊、群聊的已读回执 v4 版本
     *
     * @param conversationType 会话类型。
     * @param targetId         会话 ID 。
     * @param beginTimestamp   消息的时间戳 开始
     * @param endTimestamp     消息的时间戳 结束
     * @param callback         该接口调用的回调。
     */
    public abstract void sendReadReceiptMessageV4(Conversation.ConversationType conversationType, String targetId, String beginTimestamp, String endTimestamp, IRongCoreCallback.OperationCallback callback);

    /**
     * 获取群消息已读回执信息
     *
     * @param uid       消息的 uid 。
     * @param targetId  会话 ID 。
     * @param callback  获取群已读回执信息或者失败的回调。
     */
    public abstract void getMessageReadReceiptV4(String uid, String targetId, IRongCoreCallback.ResultCallbackEx<Integer, Integer, List<GroupMessageReader>> callback);

    /**
     * 订阅业务事件
     * 通过请求信息，添加或订阅多个业务事件
     *
     * @param request    事件请求信息
     * @param callback   回调
     *
     */
    public abstract void subscribeEvent(SubscribeEventRequest request, IRongCoreCallback.SubscribeEventCallback<List<String>> callback);
    /**
     * 通过请求信息，删除或取消订阅多个业务事件
     *
     * @param request    事件请求信息
     * @param callback   回调
     *
     */
    public abstract void unSubscribeEvent(SubscribeEventRequest request, IRongCoreCallback.SubscribeEventCallback<List<String>> callback);

    /**
     * 添加事件响应监听
     * @param listener   事件监听器
     *
     */
    public abstract void addSubscribeEventListener(OnSubscribeEventListener listener);

    /**
     * 查询业务事件
     *
     * @param request    事件请求信息
     * @param callback   回调（成功后返回数据，失败返回对应错误码）
     *
     */
    public abstract void querySubscribeEvent(SubscribeEventRequest request, IRongCoreCallback.ResultCallback<List<SubscribeInfoEvent>> callback);

    /**
     * 分页查询业务事件
     *
     * @param request    事件请求信息
     * @param count      每页查询的数量
     * @param offset     偏移量
     * @param callback   回调（成功后返回数据，失败返回对应错误码）
     *
     */
    public abstract void querySubscribeEvent(SubscribeEventRequest request, int count, int offset, IRongCoreCallback.ResultCallback<List<SubscribeInfoEvent>> callback);

    /**
     * 设置个人基本用户信息
     *
     * @param userProfile 用户基本信息
     * @param callback    回调
     *
     */
    public abstract void updateMyUserProfile(UserProfile userProfile, IRongCoreCallback.UpdateUserProfileCallback callback);

    /**
     * 根据用户 ID 列表，批量获取用户基本信息
     *
     * @param userIds  用户 ID 列表
     * @param callback 回调（成功后返回对应的 List<UserProfile>，失败返回对应错误码）
     *
     */
    public abstract void getUserProfiles(List<String> userIds, IRongCoreCallback.ResultCallback<List<UserProfile>> callback);

    /**
     * 获取个人基本信息
     *
     * @param callback 回调（成功后返回个人的 UserProfile,失败返回对应错误码）
     *
     */
    public abstract void getMyUserProfile(IRongCoreCallback.ResultCallback<UserProfile> callback);

    /**
     * 设置个人「基本信息」隐私可见范围
     *
     * @param userProfileVisibility  可见范围设置属性
     * @param callback 回调
     *
     */
    public abstract void updateMyUserProfileVisibility(UserProfileVisibility userProfileVisibility, IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 获取个人「基本信息」隐私可见范围
     *
     * @param callback 回调（成功后返回隐私可见范围,失败返回对应错误码）
     *
     */
    public abstract void getMyUserProfileVisibility(IRongCoreCallback.ResultCallback<UserProfileVisibility> callback);

    /**
     * 设置数据库业务操作耗时阈值，用于日志上报
     *
     * @param duration 耗时阈值
     *
     */
    public abstract void setDatabaseOperationTimeThreshold(int duration);

    /**
     * 通过唯一 uniqueId 查询用户的基本信息
     *
     * @param uniqueId  uniqueId
     * @param callback 回调（成功后返回用户的 UserProfile,失败返回对应错误码）
     *
     */
    public abstract void searchUserProfileByUniqueId(String uniqueId, IRongCoreCallback.ResultCallback<UserProfile> callback);

    /**
     * 创建群组
     *
     * @param groupInfo 群组基本信息
     * @param memberIds 群成员 id 列表
     * @param callback  回调
     *
     */
    public abstract void createGroup(final GroupInfo groupInfo, final List<String> memberIds,
        final IRongCoreCallback.CreateGroupCallback callback);

    /**
     * 更新群组的基本信息
     *
     * @param groupInfo 指定的群组信息
     * @param callback  回调
     *
     */
    public abstract void updateGroupInfo(final GroupInfo groupInfo,
        final IRongCoreCallback.OperationCallbackEx<String> callback);

    /**
     * 根据 groupIds 获取群组的基本信息。
     *
     * @param groupIds 要获取信息的 groupId 列表。
     * @param callback 回调（成功返回 List<GroupInfo>. 失败返回对应错误码）
     *
     */
    public abstract void getGroupsInfo(final List<String> groupIds,
        final IRongCoreCallback.ResultCallback<List<GroupInfo>> callback);

    /**
     * 踢出群成员。
     *
     * @param groupId   群组 id。
     * @param memberIds 被踢人员的 Id 列表。
     * @param quitGroupConfig 退群配置。
     * @param callback  回调（成功返回null.失败返回对应错误码）
     *
     */
    public abstract void kickGroupMembers(final String groupId, final List<String> memberIds, final QuitGroupConfig quitGroupConfig,
                                          final IRongCoreCallback.OperationCallback callback);

    /**
     * 退出群组
     *
     * @param groupId        群组 Id。
     * @param quitGroupConfig 退群配置。
     * @param callback       回调（成功返回null.失败返回对应错误码）
     *
     */
    public abstract void quitGroup(final String groupId, final QuitGroupConfig quitGroupConfig,
                                   final IRongCoreCallback.OperationCallback callback);

    /**
     * 解散群组。
     *
     * @param groupId  要解散的群组 id。
     * @param callback 回调（成功返回null.失败返回对应错误码）
     *
     */
    public abstract void dismissGroup(final String groupId, final IRongCoreCallback.OperationCallback callback);

    /**
     * 转让群主
     *
     * @param groupId        群组 id。
     * @param newGroupOwnerId 转让的新群主 id。
     * @param needQuitGroup  转让后是否同时退出该群组。
     * @param quitGroupConfig 退群配置。
     * @param callback       回调（成功返回null.失败返回对应错误码）
     *
     */
    public abstract void transferGroupOwner(final String groupId, final String newGroupOwnerId,
                                            final boolean needQuitGroup, final QuitGroupConfig quitGroupConfig,
                                            final IRongCoreCallback.OperationCallback callback);

    /**
     * 添加群管理员。
     *
     *
     * @param groupId  群组id。
     * @param newGroupManagers    新的群管理员的 userId 列表
     * @param callback 回调（成功返回null.失败返回对应错误码）
     *
     */
    public abstract void addGroupManagers(final String groupId, final List<String> newGroupManagers, final IRongCoreCallback.OperationCallback callback);

    /**
     * 移除群管理员。
     *
     *
     * @param groupId  群组id。
     * @param groupManagerIds    需要移除群管理员的 userId 列表
     * @param callback 回调（成功返回null.失败返回对应错误码）
     *
     */
    public abstract void removeGroupManagers(final String groupId, final List<String> groupManagerIds, final IRongCoreCallback.OperationCallback callback);

    /**
     * 根据群成员类型，分页获取群成员
     *
     *
     * @param groupId  群组id。
     * @param role  群成员类型
     * @param pageQueryOption  分页查询参数
     * @param callback 回调（成功返回数据列表，失败返回对应错误码）
     *
     */
    public abstract void getGroupMembersByRole(final String groupId, final GroupMemberRole role,
        final PagingQueryOption pageQueryOption,
        final IRongCoreCallback.PageResultCallback<GroupMemberInfo> callback);

    /**
     * 根据 memberIds 获取特定的群成员。
     *
     *
     * @param groupId  群组id。
     * @param memberIds  memberId列表
     * @param callback 回调（成功返回群成员列表，失败返回对应错误码）
     *
     */
    public abstract void getGroupMembers(final String groupId, final List<String> memberIds, final IRongCoreCallback.ResultCallback<List<GroupMemberInfo>> callback);

    /**
     * 设置群组成员的信息。
     *
     *
     * @param groupId      群组 id。
     * @param groupMemberId  群成员 id。
     * @param groupNickname 群成员的私有昵称。
     * @param extension   扩展信息
     * @param callback     回调（成功返回null.失败返回对应错误码）
     *
     */
    public abstract void setGroupMemberInfo(final String groupId, final String groupMemberId,
        final String groupNickname, final String extension,
        final IRongCoreCallback.OperationCallback callback);

    /**
     * 通过昵称或 ID 查找群成员
     *
     *
     * @param groupId      群组 id。
     * @param matchParam  昵称或 ID
     * @param pageQueryOption 分页查询参数
     * @param callback     回调（成功返回搜索到的数据列表，失败返回对应错误码）
     *
     */
    public abstract void searchGroupMembers(final String groupId, final String matchParam,
        final PagingQueryOption pageQueryOption,
        final IRongCoreCallback.PageResultCallback<GroupMemberInfo> callback);

    /**
     * 申请加入群组
     *
     *
     * @param groupId      群组 id。
     * @param callback     回调（成功返回操作结果状态码.失败返回对应错误码）
     *
     */
    public abstract void joinGroup(final String groupId, final IRongCoreCallback.ResultCallback<IRongCoreEnum.CoreErrorCode> callback);

    /**
     * 邀请成员加入群组
     *
     *
     * @param groupId      群组 id。
     * @param inviteeIds   被邀请的用户 id 列表。
     * @param callback     回调（成功返回操作结果状态码.失败返回对应错误码）
     *
     */
    public abstract void inviteUsersToGroup(final String groupId, final List<String> inviteeIds,
        final IRongCoreCallback.ResultCallback<IRongCoreEnum.CoreErrorCode> callback);

    /**
     * 同意群聊邀请
     *
     *
     * @param groupId      群组 id
     * @param inviterId    邀请人 id
     * @param callback   回调（成功返回null，失败返回对应错误码）
     *
     */
    public abstract void acceptGroupInvite(final String groupId, final String inviterId,
        final IRongCoreCallback.OperationCallback callback);

    /**
     * 拒绝群聊邀请
     *
     *
     * @param groupId      群组 id
     * @param inviterId    邀请人 id
     * @param refuseReason 拒绝理由
     * @param callback   回调（成功返回null，失败返回对应错误码）
     *
     */
    public abstract void refuseGroupInvite(final String groupId, final String inviterId,
        final String refuseReason, final IRongCoreCallback.OperationCallback callback);

    /**
     * 同意加群申请
     *
     *
     * @param groupId      群组 id
     * @param applicantId  用户 id
     * @param extension    扩展信息
     * @param callback   回调（成功返回操作结果状态码.失败返回对应错误码）
     *
     */
    public abstract void acceptGroupApplication(final String groupId, final String applicantId,
                                                final String extension, final IRongCoreCallback.ResultCallback<IRongCoreEnum.CoreErrorCode> callback);

    /**
     * 拒绝加群申请
     *
     *
     * @param groupId      群组 id
     * @param applicantId  用户 id
     * @param extension    扩展信息
     * @param refuseReason 拒绝理由
     * @param callback   回调（成功返回null，失败返回对应错误码）
     *
     */
    public abstract void refuseGroupApplication(final String groupId, final String applicantId,
        final String extension, final String refuseReason,
        final IRongCoreCallback.OperationCallback callback);

    /**
     * 获取群组相关的申请记录
     *
     * @param pageQueryOption 分页查询参数
     * @param applicationDirections  申请方向，发出或者收到
     * @param applicationStatus     申请状态
     * @param callback   回调（成功返回群组申请数据列表，失败返回对应错误码）
     *
     */
    public abstract void getGroupApplications(final PagingQueryOption pageQueryOption,
        final GroupApplicationDirection[] applicationDirections, final GroupApplicationStatus[] applicationStatus,
        final IRongCoreCallback.PageResultCallback<GroupApplicationInfo> callback);

    /**
     * 分页获取当前用户以指定角色加入的群组
     *
     * @param memberRole 用户群角色
     * @param pageQueryOption   分页查询参数
     * @param callback   回调（成功返回群对象列表，失败返回对应错误码）
     *
     */
    public abstract void getJoinedGroupsByRole(final GroupMemberRole memberRole, final PagingQueryOption pageQueryOption,
        final IRongCoreCallback.PageResultCallback<GroupInfo> callback);

    /**
     * 通过名称查询当前已加入的群组
     *
     * @param matchParam 群名称
     * @param pageQueryOption   分页查询参数
     * @param callback   回调（成功返回群对象列表，失败返回对应错误码）
     *
     */
    public abstract void searchJoinedGroups(final String matchParam, final PagingQueryOption pageQueryOption,
        final IRongCoreCallback.PageResultCallback<GroupInfo> callback);


    /**
     * 获取已加入的群组信息
     *
     *
     * @param groupIds 群组 id 列表。
     * @param callback 回调（成功返回 List<GroupInfo>. 失败返回对应错误码）
     *
     */
    public abstract void getJoinedGroups(final List<String> groupIds,
        final IRongCoreCallback.ResultCallback<List<GroupInfo>> callback);

    /**
     * 设置群备注
     *
     *
     * @param groupId   群组 id
     * @param remark 备注内容
     * @param callback 回调（成功返回 null. 失败返回对应错误码）
     *
     */
    public abstract void setGroupRemark(final String groupId, final String remark,
        final IRongCoreCallback.OperationCallback callback);

    /**
     * 群添加关注
     *
     *
     * @param groupId 群组 id
     * @param followIds    被关注的目标ids
     * @param callback 回调（成功返回 null. 失败返回对应错误码）
     *
     */
    public abstract void addGroupFollows(final String groupId, final List<String> followIds,
        final IRongCoreCallback.OperationCallback callback);

    /**
     * 群取消关注
     *
     *
     * @param groupId 群组 id
     * @param followIds    取消关注的目标ids
     * @param callback 回调（成功返回 null. 失败返回对应错误码）
     *
     */
    public abstract void removeGroupFollows(final String groupId, final List<String> followIds,
        final IRongCoreCallback.OperationCallback callback);

    /**
     * 获取群关注信息集
     *
     *
     * @param groupId 群组 id
     * @param callback 回调（成功返回 List<FollowInfo>.  失败返回对应错误码）
     *
     */
    public abstract void getGroupFollows(final String groupId,
        final IRongCoreCallback.ResultCallback<List<FollowInfo>> callback);

    /**
     * 群内数据变动监听
     *
     *
     * @param listener  相关事件监听器
     *
     */
    public abstract void setGroupEventListener(final GroupEventListener listener);

    /**
     * 通过用户 id，添加好友
     *
     *
     * @param userId  用户 id
     * @param direction    好友添加方向
     * @param addMessage  添加好友时附带的信息
     * @param callback   回调（成功返回操作结果状态码.失败返回对应错误码）
     *
     */
    public abstract void addFriend(final String userId, final DirectionType direction, final String addMessage,
        final IRongCoreCallback.ResultCallback<IRongCoreEnum.CoreErrorCode> callback);

    /**
     * 删除指定方向好友(单向和双向)
     *
     *
     * @param userIds      用户id列表
     * @param direction    删除方向
     * @param completion  回调（成功返回 null. 失败返回对应错误码）
     *
     */
    public abstract void deleteFriends(final List<String> userIds, final DirectionType direction, final IRongCoreCallback.OperationCallback completion);

    /**
     * 接受对方的好友请求
     *
     *
     * @param userId 用户 id
     * @param completion 回调（成功返回 null. 失败返回对应错误码）
     *
     */
    public abstract void acceptFriendApplication(final String userId, final IRongCoreCallback.OperationCallback completion);

    /**
     * 拒绝对方的好友请求
     *
     *
     * @param userId   用户 id
     * @param completion 回调（成功返回 null. 失败返回对应错误码）
     *
     */
    public abstract void refuseFriendApplication(final String userId, final IRongCoreCallback.OperationCallback completion);

    /**
     * 设置好友备注，扩展信息
     *
     *
     * @param userId     用户 id
     * @param remark    好友备注
     * @param extra      扩展信息
     * @param completion  回调（成功返回 null. 失败返回对应错误码）
     *
     */
    public abstract void setFriendInfo(final String userId, final String remark,
        final Map<String, String> extra, final IRongCoreCallback.OperationCallback completion);

    /**
     * 查询当前用户与指定目标好友关系
     *
     *
     * @param userIds  用户id列表
     * @param direction    查询方向
     * @param callback 回调（成功返回 List<FriendRelationInfo>. 失败返回对应错误码）
     *
     */
    public abstract void checkFriends(final List<String> userIds, final DirectionType direction,
        final IRongCoreCallback.ResultCallback<List<FriendRelationInfo>> callback);

    /**
     * 获取当前用户的好友列表
     *
     *
     * @param queryFriendsDirectionType     查询方向
     * @param callback   回调（成功返回好友信息列表。失败返回对应错误码）
     *
     */
    public abstract void getFriends(final QueryFriendsDirectionType queryFriendsDirectionType,
                                    final IRongCoreCallback.ResultCallback<List<FriendInfo>> callback);



    /**
     * 获取满足条件的好友申请列表
     *
     *
     * @param pageQueryOption  分页查询参数
     * @param applicationType     好友请求的类型，发出或收到
     * @param applicationStatus     需要过滤的请求状态
     * @param completion 回调（成功返回数据列表，失败返回对应错误码）
     *
     */
    public abstract void getFriendApplications(final PagingQueryOption pageQueryOption,
        final FriendApplicationType[] applicationType, final FriendApplicationStatus[] applicationStatus,
        final IRongCoreCallback.PageResultCallback<FriendApplicationInfo> completion);

    /**
     * 获取指定用户的好友信息
     *
     *
     * @param userIds  用户id列表
     * @param callback   回调（成功返回 List<FriendInfo>. 失败返回对应错误码）
     *
     */
    public abstract void getFriendsInfo(final List<String> userIds, final IRongCoreCallback.ResultCallback<List<FriendInfo>> callback);


    /**
     * 搜索已有好友信息
     *
     *
     * @param matchString    搜索参数
     * @param callback    回调（搜索到的好友信息）
     *
     */
    public abstract void searchFriendsInfo(final String  matchString, final IRongCoreCallback.ResultCallback<List<FriendInfo>> callback);

    /**
     * 设置加好友的权限
     *
     *
     * @param permissionStatus     权限设置
     * @param callback    回调（成功返回 null. 失败返回对应错误码）
     *
     */
    public abstract void setFriendAddPermission(final FriendAddPermission permissionStatus,
        final IRongCoreCallback.OperationCallback callback);

    /**
     * 获取加好友的权限
     *
     *
     * @param completion    回调（成功返回加好友权限的枚举值.失败返回对应错误码）
     *
     */
    public abstract void getFriendAddPermission(final IRongCoreCallback.ResultCallback<FriendAddPermission> completion);

    /**
     * 好友变动监听
     *
     *
     * @param listener     相关事件监听器
     *
     */
    public abstract void setFriendEventListener(final FriendEventListener listener);

    /**
     * 删除指定数据库
     *
     * @param dbKey 数据库标识
     * @return 删除结果，参考{@link IRongCoreEnum.CoreErrorCode}
     */
    public abstract IRongCoreEnum.CoreErrorCode removeDatabase(final String dbKey);
}
