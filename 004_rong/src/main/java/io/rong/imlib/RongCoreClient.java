/*
 * Defines the messaging library's public entry point: static methods start the library, open
 * connections and register listeners, and the abstract instance methods are the operations reached
 * through getInstance. The static methods keep no state in this class; all but one forward to
 * RongCoreClientImpl, while typing-status registration goes to the TypingMessageManager singleton.
 * Every init overload ends in the four-argument form, which sets up RongCloudCrash before the SDK.
 * Both connect overloads build a ConnectOption and pass it to RongCoreClientImpl.connect. Most
 * instance operations give their result through an IRongCoreCallback type rather than a return
 * value, and a few deprecated overloads return data directly.
 */
package io.rong.imlib;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;

import cn.rongcloud.wrapper.RongCloudCrash;

import io.rong.common.rlog.RLogReporter;
import io.rong.imlib.IRongCoreCallback.DownloadMediaCallback;
import io.rong.imlib.IRongCoreCallback.GetBlacklistCallback;
import io.rong.imlib.IRongCoreCallback.GetNotificationQuietHoursCallback;
import io.rong.imlib.IRongCoreCallback.IDownloadMediaFileCallback;
import io.rong.imlib.IRongCoreCallback.IDownloadMediaMessageCallback;
import io.rong.imlib.IRongCoreCallback.IGetMessageCallback;
import io.rong.imlib.IRongCoreCallback.ISendMediaMessageCallback;
import io.rong.imlib.IRongCoreCallback.ISendMediaMessageCallbackWithUploader;
import io.rong.imlib.IRongCoreCallback.ISendMessageCallback;
import io.rong.imlib.IRongCoreCallback.OperationCallback;
import io.rong.imlib.IRongCoreCallback.ResultCallback;
import io.rong.imlib.IRongCoreCallback.SendImageMessageCallback;
import io.rong.imlib.IRongCoreCallback.SendImageMessageWithUploadListenerCallback;
import io.rong.imlib.IRongCoreEnum.BlacklistStatus;
import io.rong.imlib.IRongCoreEnum.MediaType;
import io.rong.imlib.IRongCoreEnum.PushLanguage;
import io.rong.imlib.IRongCoreListener.ConnectionStatusListener;
import io.rong.imlib.IRongCoreListener.ConversationStatusListener;
import io.rong.imlib.IRongCoreListener.ConversationTagListener;
import io.rong.imlib.IRongCoreListener.DestructCountDownTimerListener;
import io.rong.imlib.IRongCoreListener.MessageBlockListener;
import io.rong.imlib.IRongCoreListener.MessageExpansionListener;
import io.rong.imlib.IRongCoreListener.OnRecallMessageListener;
import io.rong.imlib.IRongCoreListener.OnReceiveDestructionMessageListener;
import io.rong.imlib.IRongCoreListener.OnReceiveMessageListener;
import io.rong.imlib.IRongCoreListener.PushNotificationListener;
import io.rong.imlib.IRongCoreListener.RCLogInfoListener;
import io.rong.imlib.IRongCoreListener.ReadReceiptListener;
import io.rong.imlib.IRongCoreListener.SyncConversationReadStatusListener;
import io.rong.imlib.IRongCoreListener.TagListener;
import io.rong.imlib.IRongCoreListener.TypingStatusListener;
import io.rong.imlib.RongCommonDefine.GetMessageDirection;
import io.rong.imlib.listener.OnReceiveMessageWrapperListener;
import io.rong.imlib.model.ConnectOption;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.ConversationTagInfo;
import io.rong.imlib.model.DownloadInfo;
import io.rong.imlib.model.HistoryMessageOption;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.RCIMProxy;
import io.rong.imlib.model.ReceivedProfile;
import io.rong.imlib.model.RemoteHistoryMsgOption;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.SendMessageOption;
import io.rong.imlib.model.TagInfo;
import io.rong.imlib.model.TranslationInfo;
import io.rong.imlib.typingmessage.TypingMessageManager;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.RecallNotificationMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

//IMLib 入口
public abstract class RongCoreClient {
    /**
     * Returns the object from RongCoreClientImpl.getInstanceForInterior(), and all the abstract
     * methods below are called on it, so its concrete class supplies their behavior. The object is
     * fetched again on each call rather than cached in this class.
     */
    public static RongCoreClient getInstance() {
        return RongCoreClientImpl.getInstanceForInterior();
    }

    //初始化
    public static void init(Context context) {
        // Forwards to the four-argument init with a literal empty string as appKey, enablePush
        // true and a null isMainProcess, so crash setup and SDK setup still run there.
        init(context, "", true, null);
    }

    /**
     * Takes the same path with the caller's appKey, keeping push enabled and isMainProcess null.
     */
    public static void init(Context context, String appKey) {
        init(context, appKey, true, null);
    }

    /**
     * Leaves only isMainProcess unset (null) before reaching the full init.
     */
    public static void init(Context context, String appKey, boolean enablePush) {
        init(context, appKey, enablePush, null);
    }

    /**
     * All init overloads end here. isMainProcess is a boxed Boolean, so null reaches initSDK as a
     * third value, distinct from true and false.
     */
    public static void init(Context context, String appKey, boolean enablePush, Boolean isMainProcess) {
        // RongCloudCrash is initialized with the same context before initSDK runs, so crash setup
        // is already done when SDK setup starts.
        RongCloudCrash.getInstance().init(context);
        // initSDK is an instance call on the same object that getInstance returns, so init and
        // later instance calls share that object.
        RongCoreClientImpl.getInstanceForInterior().initSDK(context, appKey, enablePush, isMainProcess);
    }

    /**
     * Passes -1 as timeLimit to the three-argument connect, which carries it unchanged inside the
     * ConnectOption.
     */
    public static RongCoreClient connect(final String token, final IRongCoreCallback.ConnectCallback callback) {
        return connect(token, -1, callback);
    }

    /**
     * Packs token and timeLimit into a ConnectOption via ConnectOption.obtain and returns whatever
     * RongCoreClientImpl.connect returns. The callback is only passed along here, so it is
     * invoked, if at all, from within that call's handling.
     */
    public static RongCoreClient connect(final String token, final int timeLimit, final IRongCoreCallback.ConnectCallback callback) {
        return RongCoreClientImpl.connect(ConnectOption.obtain(token, timeLimit), callback);
    }

    /**
     * Returns a constant string held in this class; it does not query the running SDK and does not
     * need init first.
     */
    public static String getVersion() {
        return "5.3.1.50";
    }

    /**
     * Returns the boolean from RongCoreClientImpl unchanged; this class keeps no listener list of
     * its own.
     */
    public static boolean addConnectionStatusListener(final ConnectionStatusListener listener) {
        return RongCoreClientImpl.addConnectionStatusListenerForInterior(listener);
    }

    @Deprecated
    public static void setConnectionStatusListener(final ConnectionStatusListener listener) {
        addConnectionStatusListener(listener);
    }

    /**
     * Removal uses the same listener object the caller registered, and the result is
     * RongCoreClientImpl's answer.
     */
    public static boolean removeConnectionStatusListener(final ConnectionStatusListener listener) {
        return RongCoreClientImpl.removeConnectionStatusListenerForInterior(listener);
    }

    /**
     * Registers the wrapper listener type, whose callback receives both the Message and a
     * ReceivedProfile.
     */
    public static boolean addOnReceiveMessageListener(final OnReceiveMessageWrapperListener listener) {
        //增加接受消息的回调
        return RongCoreClientImpl.addOnReceiveMessageListenerForInterior(listener);
    }

    @Deprecated
    public static void setOnReceiveMessageListener(final OnReceiveMessageListener listener) {
        // A new anonymous wrapper is built on every call, so passing the same listener twice
        // creates two distinct wrapper objects.
        addOnReceiveMessageListener(new OnReceiveMessageWrapperListener() {
            @Override
            public void onReceivedMessage(Message message, ReceivedProfile profile) {
                // Forwards both arguments unchanged. The listener is only captured here, so if it
                // is null, the NullPointerException is raised when a message is delivered, not
                // when the listener is registered.
                listener.onReceived(message, profile);
            }
        });
    }

    public static boolean removeOnReceiveMessageListener(final OnReceiveMessageWrapperListener listener) {
        return RongCoreClientImpl.removeOnReceiveMessageListenerForInterior(listener);
    }

    /**
     * Passes both server addresses to RongCoreClientImpl as given, with no checking in this
     * method.
     */
    public static void setServerInfo(final String naviServer, final String fileServer) {
        RongCoreClientImpl.setServerInfoForInterior(naviServer, fileServer);
    }

    public static void setStatisticDomain(String domain) {
        RongCoreClientImpl.setStatisticDomainForInterior(domain);
    }

    @Deprecated
    public static void registerMessageType(final Class<? extends MessageContent> messageContentClass) {
        List<Class<? extends MessageContent>> list = new ArrayList<Class<? extends MessageContent>>();
        list.add(messageContentClass);
        registerMessageType(list);
    }

    /**
     * The list goes to RongCoreClientImpl as is; this method checks neither an empty list nor
     * null.
     */
    public static void registerMessageType(final List<Class<? extends MessageContent>> messageContentList) {
        RongCoreClientImpl.registerMessageTypeForInterior(messageContentList);
    }

    /**
     * Unlike the add-style registrations above, this is a set call with no boolean result.
     */
    public static void setOnRecallMessageListener(final OnRecallMessageListener listener) {
        //用于消息撤回
        RongCoreClientImpl.setOnRecallMessageListenerForInterior(listener);
    }

    /**
     * Routes to TypingMessageManager's singleton instead of RongCoreClientImpl, unlike the other
     * listener registrations in this class.
     */
    public static void setTypingStatusListener(final TypingStatusListener listener) {
        //正在输入监听
        TypingMessageManager.getInstance().setTypingMessageStatusListener(listener);
    }

    /**
     * Unlike the nearby static forwards, this calls an instance method on the object that
     * getInstanceForInterior returns.
     */
    public static void setReadReceiptListener(final ReadReceiptListener listener) {
        //已读回执监听
        RongCoreClientImpl.getInstanceForInterior().setReadReceiptListenerForInterior(listener);
    }

    /**
     * Passes the listener straight through, with no return value to say whether it took effect.
     */
    public static void setRCLogInfoListener(final RCLogInfoListener listener) {
        RongCoreClientImpl.setRCLogInfoListenerForInterior(listener);
    }

    /**
     * The abstract operations start here. Most take their inputs plus a callback and report
     * through it rather than a return value. Tag operations identify conversations by
     * ConversationIdentifier and tags by tagId or TagInfo.
     */
    public abstract void addConversationsToTag(final String tagId, final List<ConversationIdentifier> list, final OperationCallback operationCallback);

    public abstract void addTag(final TagInfo tagInfo, final OperationCallback operationCallback);

    public abstract void appOnStart();

    /**
     * Takes a whole list of messages and reports a single Boolean for the batch.
     */
    public abstract void batchInsertMessage(final List<Message> list, final ResultCallback<Boolean> callback);

    /**
     * Pairs with stopDestructMessage, which takes the same Message but no listener.
     */
    public abstract void beginDestructMessage(final Message message, final DestructCountDownTimerListener listener);

    /**
     * Cancel, pause and download of media messages take the Message itself, while the file-level
     * download methods identify a file by a fileUniqueId string.
     */
    public abstract void cancelDownloadMediaMessage(final Message message, final OperationCallback operationCallback);

    public abstract void getPrivateDownloadToken(final String url, ResultCallback<String> resultCallback);

    /**
     * Heartbeat and ping controls, here and in sendPing, take no arguments and return nothing.
     */
    public abstract void cancelSDKHeartBeat();

    public abstract void cancelSendMediaMessage(final Message message, final OperationCallback operationCallback);

    /**
     * Takes recordTime and a cleanRemote flag in one call; cleanRemoteHistoryMessages takes the
     * same arguments without the flag.
     */
    public abstract void cleanHistoryMessages(final ConversationType conversationType, final String targetId, final long recordTime, final boolean cleanRemote, final OperationCallback operationCallback);

    public abstract void cleanRemoteHistoryMessages(final ConversationType conversationType, final String targetId, final long recordTime, final OperationCallback operationCallback);

    /**
     * The callback is a raw ResultCallback with no type argument. The conversation types are
     * varargs after it, so a call with no types passes an empty array.
     */
    public abstract void clearConversations(final ResultCallback callback, final ConversationType... conversationTypes);

    public abstract void clearConversationsByTag(final String tagId, final boolean deleteMessage, final ResultCallback<Boolean> callback);

    public abstract void clearMessages(final ConversationType conversationType, final String targetId, final ResultCallback<Boolean> callback);

    public abstract void clearMessagesUnreadStatus(final ConversationType conversationType, final String targetId, final ResultCallback<Boolean> callback);

    public abstract void clearMessagesUnreadStatus(final ConversationType conversationType, final String targetId, final long timestamp, final OperationCallback operationCallback);

    public abstract void clearMessagesUnreadStatusByTag(final String tagId, final ResultCallback<Boolean> callback);

    public abstract void clearTextMessageDraft(final ConversationType conversationType, final String targetId, final ResultCallback<Boolean> callback);

    /**
     * deleteMessages has two forms: one takes an int array of message ids, the other a
     * conversation type and target id.
     */
    public abstract void deleteMessages(final int[] messageIds, final ResultCallback<Boolean> callback);

    public abstract void deleteMessages(final ConversationType conversationType, final String targetId, final ResultCallback<Boolean> callback);

    public abstract void deleteRemoteMessages(final ConversationType conversationType, final String targetId, final Message[] messages, final OperationCallback operationCallback);

    /**
     * disconnect() and disconnect(isReceivePush) are separate abstract methods, and this class
     * does not link them; logout is a third, separate method.
     */
    public abstract void disconnect();

    public abstract void disconnect(final boolean isReceivePush);

    public abstract void logout();

    public abstract void downloadMedia(final ConversationType conversationType, final String targetId, final MediaType mediaType, final String imageUrl, final DownloadMediaCallback callback);

    public abstract void downloadMediaMessage(final Message message, final IDownloadMediaMessageCallback callback);

    /**
     * Addresses a file by fileUniqueId, URL, name and destination path; getDownloadInfo and
     * pauseDownloadMediaFile use the same fileUniqueId.
     */
    public abstract void downloadMediaFile(final String fileUniqueId, final String fileUrl, final String fileName, final String path, final IDownloadMediaFileCallback iDownloadMediaFileCallback);

    /**
     * Blacklist operations: read the whole list, query one user's BlacklistStatus, and add or
     * remove by user id.
     */
    public abstract void getBlacklist(final GetBlacklistCallback callback);

    public abstract void getBlacklistStatus(final String userId, final ResultCallback<BlacklistStatus> callback);

    /**
     * Conversation types are varargs placed after the callback, as in the other list queries here.
     */
    public abstract void getBlockedConversationList(final ResultCallback<List<Conversation>> listResultCallback, final ConversationType... conversationTypes);

    public abstract void getConversation(final ConversationType conversationType, final String targetId, final ResultCallback<Conversation> callback);

    public abstract void getConversationList(final ResultCallback<List<Conversation>> listResultCallback);

    public abstract void getConversationList(final ResultCallback<List<Conversation>> callback, final ConversationType... conversationTypes);

    public abstract void getTopConversationList(final ResultCallback<List<Conversation>> callback, final ConversationType... conversationTypes);

    /**
     * Paged listing: timestamp and count come before the varargs types.
     */
    public abstract void getConversationListByPage(final ResultCallback<List<Conversation>> listResultCallback, final long timestamp, final int count, final ConversationType... conversationTypes);

    public abstract void getConversationNotificationStatus(final ConversationType conversationType, final String targetId, final ResultCallback<Conversation.ConversationNotificationStatus> resultCallback);

    public abstract void setConversationNotificationStatus(final ConversationType conversationType, final String targetId, final Conversation.ConversationNotificationStatus conversationNotificationStatus, final ResultCallback<Conversation.ConversationNotificationStatus> resultCallback);

    public abstract void getConversationsFromTagByPage(final String tagId, final long timestamp, int count, final ResultCallback<List<Conversation>> listResultCallback);

    public abstract void getConversationTopStatus(final String targetId, final ConversationType conversationType, final ResultCallback<Boolean> callback);

    /**
     * This getUnreadCount form takes targetId before conversationType, the reverse order of the
     * form further down, and adds an array of objectNames.
     */
    public abstract void getUnreadCount(String targetId, ConversationType conversationType, String[] objectNames, ResultCallback<Integer> resultCallback);

    public abstract void getConversationTopStatusInTag(final ConversationIdentifier conversationIdentifier, final String tagId, final ResultCallback<Boolean> resultCallback);

    /**
     * Synchronous getters: each returns its value directly to the caller, without a callback.
     */
    public abstract ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus();

    public abstract String getCurrentUserId();

    public abstract long getDeltaTime();

    public abstract void getDownloadInfo(final String fileUniqueId, final ResultCallback<DownloadInfo> resultCallback);

    public abstract int getGIFLimitSize();

    /**
     * getHistoryMessages has five callback forms: by oldest message id; by timestamp with a list
     * of object names and a direction; by base message id with one object name and a direction; by
     * oldest id with one object name; and by timestamp with before and after counts.
     */
    public abstract void getHistoryMessages(final ConversationType conversationType, final String targetId, final int oldestMessageId, final int count, final ResultCallback<List<Message>> listResultCallback);

    public abstract void getHistoryMessages(final ConversationType conversationType, final String targetId, final List<String> objectNames, final long timestamp, final int count, final GetMessageDirection getMessageDirection, final ResultCallback<List<Message>> listResultCallback);

    public abstract void getHistoryMessages(final ConversationType conversationType, final String targetId, final String objectName, final int baseMessageId, final int count, final GetMessageDirection getMessageDirection, final ResultCallback<List<Message>> listResultCallback);

    public abstract void getHistoryMessages(final ConversationType conversationType, final String targetId, final String objectName, final int oldestMessageId, final int count, final ResultCallback<List<Message>> listResultCallback);

    public abstract void getHistoryMessages(final ConversationType conversationType, final String targetId, final long timestamp, final int before, final int after, final ResultCallback<List<Message>> listResultCallback);

    /**
     * The two deprecated getHistoryMessages forms return the List directly instead of through a
     * callback, so the caller waits on its own thread for the result.
     */
    @Deprecated
    public abstract List<Message> getHistoryMessages(final ConversationType conversationType, final String targetId, final String objectName, final int oldestMessageId, final int count);

    @Deprecated
    public abstract List<Message> getHistoryMessages(final ConversationType conversationType, final String targetId, final int oldestMessageId, final int count);

    public abstract void getLatestMessages(final ConversationType conversationType, final String targetId, final int count, final ResultCallback<List<Message>> resultCallback);

    /**
     * Two lookups of a single message: by local int id here, and by uid string in getMessageByUid.
     */
    public abstract void getMessage(final int messageId, final ResultCallback<Message> resultCallback);

    public abstract void getMessageByUid(final String messageUid, final ResultCallback<Message> resultCallback);

    public abstract void getMessageCount(final ConversationType conversationType, final String targetId, final ResultCallback<Integer> resultCallback);

    /**
     * Takes a HistoryMessageOption and reports through IGetMessageCallback rather than
     * ResultCallback.
     */
    public abstract void getMessages(ConversationType conversationType, String targetId, final HistoryMessageOption option, final IGetMessageCallback callback);

    public abstract void getNotificationQuietHours(final GetNotificationQuietHoursCallback callback);

    public abstract void getOfflineMessageDuration(final ResultCallback<String> callback);

    public abstract void getPushContentShowStatus(final ResultCallback<Boolean> booleanResultCallback);

    public abstract void getPushLanguage(final ResultCallback<PushLanguage> resultCallback);

    public abstract void getPushReceiveStatus(final ResultCallback<Boolean> callback);

    /**
     * Remote history comes in two forms: a dateTime plus a count, or a RemoteHistoryMsgOption.
     */
    public abstract void getRemoteHistoryMessages(final ConversationType conversationType, final String targetId, final long dateTime, final int count, final ResultCallback<List<Message>> listResultCallback);

    public abstract void getRemoteHistoryMessages(final ConversationType conversationType, final String targetId, final RemoteHistoryMsgOption remoteHistoryMsgOption, final ResultCallback<List<Message>> listResultCallback);

    /**
     * Returns a long directly for an int message id, with no callback.
     */
    public abstract long getSendTimeByMessageId(final int messageId);

    public abstract void getTags(final ResultCallback<List<TagInfo>> listResultCallback);

    public abstract void getTagsFromConversation(final ConversationIdentifier conversationIdentifier, final ResultCallback<List<ConversationTagInfo>> resultCallback);

    public abstract void getTextMessageDraft(final ConversationType conversationType, final String targetId, final ResultCallback<String> callback);

    public abstract void getTheFirstUnreadMessage(final ConversationType conversationType, final String targetId, final ResultCallback<Message> callback);

    /**
     * Deprecated; returns an Activity directly.
     */
    @Deprecated
    public abstract Activity getTopForegroundActivity();

    public abstract void getTotalUnreadCount(final ResultCallback<Integer> resultCallback);

    /**
     * Counts only over the Conversation objects passed as varargs.
     */
    public abstract void getTotalUnreadCount(final ResultCallback<Integer> resultCallback, final Conversation... conversations);

    /**
     * Returns a Collection of TypingStatus directly. It pairs with sendTypingStatus and with the
     * listener set through setTypingStatusListener.
     */
    public abstract Collection<TypingStatus> getTypingUserListFromConversation(ConversationType conversationType, String targetId);

    public abstract void getUnreadCount(final ConversationType conversationType, final String targetId, final ResultCallback<Integer> resultCallback);

    /**
     * Of the unread-count overloads, two take an array of types, one of them with a containBlocked
     * flag, and one takes varargs after the callback.
     */
    public abstract void getUnreadCount(final ConversationType[] conversationTypes, final boolean containBlocked, final ResultCallback<Integer> resultCallback);

    public abstract void getUnreadCount(final ConversationType[] conversationTypes, final ResultCallback<Integer> resultCallback);

    public abstract void getUnreadCount(final ResultCallback<Integer> resultCallback, final ConversationType... conversationTypes);

    public abstract void getUnreadMentionedMessages(final ConversationType conversationType, final String targetId, final ResultCallback<List<Message>> resultCallback);

    /**
     * Adds a count and a desc flag to the plain form above.
     */
    public abstract void getUnreadMentionedMessages(final ConversationType conversationType, final String targetId, final int count, final boolean desc, final ResultCallback<List<Message>> resultCallback);

    public abstract void getVendorToken(final ResultCallback<String> stringResultCallback);

    public abstract int getVideoLimitTime();

    /**
     * insertIncomingMessage and insertOutgoingMessage each have a form without sentTime and a form
     * with an explicit long sentTime. The incoming forms take a sender id and a ReceivedStatus;
     * the outgoing forms take a SentStatus.
     */
    public abstract void insertIncomingMessage(ConversationType conversationType, String targetId, String senderUserId, Message.ReceivedStatus receivedStatus, MessageContent content, ResultCallback<Message> callback);

    public abstract void insertIncomingMessage(final ConversationType conversationType, final String targetId, final String senderUserId, final Message.ReceivedStatus receivedStatus, final MessageContent messageContent, final long sentTime, final ResultCallback<Message> resultCallback);

    public abstract void insertOutgoingMessage(ConversationType conversationType, String targetId, Message.SentStatus sentStatus, MessageContent content, ResultCallback<Message> callback);

    public abstract void insertOutgoingMessage(final ConversationType conversationType, final String targetId, final Message.SentStatus sentStatus, final MessageContent messageContent, final long sentTime, final ResultCallback<Message> resultCallback);

    /**
     * Takes an Object tag rather than a typed key.
     */
    public abstract boolean isFileDownloading(final Object tag);

    public abstract void pauseDownloadMediaFile(final String fileUniqueId, final OperationCallback operationCallback);

    public abstract void pauseDownloadMediaMessage(final Message message, final OperationCallback operationCallback);

    /**
     * Delivers its result as a RecallNotificationMessage.
     */
    public abstract void recallMessage(final Message message, final String pushContent, final ResultCallback<RecallNotificationMessage> resultCallback);

    public abstract void removeConversation(final ConversationType conversationType, final String targetId, final ResultCallback<Boolean> callback);

    public abstract void removeConversationsFromTag(final String tagId, final List<ConversationIdentifier> list, final OperationCallback operationCallback);

    public abstract void removeFromBlacklist(final String userId, final OperationCallback operationCallback);

    /**
     * Removes expansion entries by a list of key strings and a message uid; updateMessageExpansion
     * sets a key-value Map for the same kind of uid.
     */
    public abstract void removeMessageExpansion(final List<String> keyArray, final String messageUid, final OperationCallback operationCallback);

    public abstract void removeNotificationQuietHours(final OperationCallback operationCallback);

    public abstract void removeTag(final String tagId, final OperationCallback operationCallback);

    public abstract void removeTagsFromConversation(final ConversationIdentifier conversationIdentifier, final List<String> list, final OperationCallback operationCallback);

    public abstract void saveTextMessageDraft(final ConversationType conversationType, final String targetId, final String content, final ResultCallback<Boolean> booleanResultCallback);

    /**
     * Filters by both an array of conversation types and an array of object names.
     */
    public abstract void searchConversations(final String keyword, final ConversationType[] conversationTypes, final String[] objectNames, final ResultCallback<List<SearchConversationResult>> listResultCallback);

    /**
     * There are two keyword searches: one bounded by count and beginTime, the other by a startTime
     * to endTime window, with offset and limit for paging.
     */
    public abstract void searchMessages(final ConversationType conversationType, final String targetId, final String keyword, final int count, final long beginTime, final ResultCallback<List<Message>> resultCallback);

    public abstract void searchMessages(final ConversationType conversationType, final String targetId, final String keyword, final long startTime, final long endTime, final int offset, final int limit, final ResultCallback<List<Message>> resultCallback);

    public abstract void searchMessagesByUser(final ConversationType conversationType, final String targetId, final String userId, final int count, final long beginTime, final ResultCallback<List<Message>> resultCallback);

    /**
     * Directional sends take a userIds array alongside pushContent and pushData. Both the
     * Message-based form and the type-plus-target form have a variant with SendMessageOption.
     */
    public abstract void sendDirectionalMediaMessage(final Message message, final String[] userIds, final String pushContent, final String pushData, final ISendMediaMessageCallback iSendMediaMessageCallback);

    public abstract void sendDirectionalMessage(final ConversationType conversationType, final String targetId, final MessageContent messageContent, final String[] userIds, final String pushContent, final String pushData, final ISendMessageCallback iSendMessageCallback);

    public abstract void sendDirectionalMessage(final Message message, final String[] userIds, final String pushContent, final String pushData, final ISendMessageCallback iSendMessageCallback);

    public abstract void sendDirectionalMessage(final ConversationType conversationType, final String targetId, final MessageContent messageContent, final String[] userIds, final String pushContent, final String pushData, final SendMessageOption sendMessageOption, final ISendMessageCallback iSendMessageCallback);

    public abstract void sendDirectionalMessage(final Message message, final String[] userIds, final String pushContent, final String pushData, final SendMessageOption sendMessageOption, final ISendMessageCallback iSendMessageCallback);

    /**
     * The image sends differ in their inputs (type, target and content, or a prebuilt Message) and
     * in callback type, one of which also takes upload listening.
     */
    public abstract void sendImageMessage(ConversationType conversationType, String targetId, MessageContent content, String pushContent, String pushData, SendImageMessageCallback callback);

    public abstract void sendImageMessage(final Message message, final String pushContent, final String pushData, final SendImageMessageCallback sendImageMessageCallback);

    public abstract void sendImageMessage(final Message message, final String pushContent, final String pushData, final SendImageMessageWithUploadListenerCallback sendImageMessageWithUploadListenerCallback);

    /**
     * sendMediaMessage is split by callback type; the second type adds an uploader.
     */
    public abstract void sendMediaMessage(final Message message, final String pushContent, final String pushData, final ISendMediaMessageCallback iSendMediaMessageCallback);

    public abstract void sendMediaMessage(final Message message, final String pushContent, final String pushData, final ISendMediaMessageCallbackWithUploader iSendMediaMessageCallbackWithUploader);

    /**
     * Three plain sends: by type, target and content; by a prebuilt Message; and by a Message with
     * a SendMessageOption.
     */
    public abstract void sendMessage(final ConversationType conversationType, final String targetId, final MessageContent messageContent, final String pushContent, final String pushData, final ISendMessageCallback iSendMessageCallback);

    public abstract void sendMessage(final Message message, final String pushContent, final String pushData, final ISendMessageCallback iSendMessageCallback);

    public abstract void sendMessage(final Message message, final String pushContent, final String pushData, final SendMessageOption sendMessageOption, final ISendMessageCallback iSendMessageCallback);

    public abstract void sendPing();

    /**
     * The deprecated form has no callback, so the caller gets no result; the next overload adds an
     * ISendMessageCallback.
     */
    @Deprecated
    public abstract void sendReadReceiptMessage(ConversationType conversationType, String targetId, long timestamp);

    public abstract void sendReadReceiptMessage(ConversationType conversationType, String targetId, long timestamp, final ISendMessageCallback sendMessageCallback);

    /**
     * A receipt request takes one Message; a receipt response takes a list of messages within one
     * conversation.
     */
    public abstract void sendReadReceiptRequest(final Message message, final OperationCallback operationCallback);

    public abstract void sendReadReceiptResponse(ConversationType conversationType, String targetId, final List<Message> messages, final OperationCallback operationCallback);

    public abstract void sendTypingStatus(ConversationType conversationType, String targetId, String typingContentType);

    /**
     * The listener registrations below use set rather than add and return nothing.
     */
    public abstract void setConversationStatusListener(final ConversationStatusListener conversationStatusListener);

    public abstract void setConversationTagListener(final ConversationTagListener conversationTagListener);

    public abstract void setConversationToTopInTag(final String tagId, final ConversationIdentifier conversationIdentifier, final boolean top, final OperationCallback operationCallback);

    /**
     * There are two setConversationToTop forms, and only this five-argument one takes
     * isSyncRemote.
     */
    public abstract void setConversationToTop(final ConversationType conversationType, final String targetId, final boolean isTop, final boolean isSyncRemote, final ResultCallback<Boolean> callback);

    public abstract void setConversationToTop(ConversationType conversationType, String targetId, boolean isTop, ResultCallback<Boolean> callback);

    public abstract void setMessageBlockListener(final MessageBlockListener messageBlockListener);

    public abstract void setMessageExpansionListener(final MessageExpansionListener messageExpansionListener);

    /**
     * Message-level setters: setMessageReadTime takes a long id, setMessageExtra and
     * setMessageReceivedStatus take an int id, and setMessageSentStatus takes the Message itself.
     */
    public abstract void setMessageExtra(final int messageId, final String extra, final ResultCallback<Boolean> callback);

    public abstract void setMessageReadTime(final long messageId, final long readTime, final OperationCallback operationCallback);

    public abstract void setMessageReceivedStatus(final int messageId, final Message.ReceivedStatus receivedStatus, final ResultCallback<Boolean> resultCallback);

    public abstract void setMessageSentStatus(final Message message, final ResultCallback<Boolean> resultCallback);

    /**
     * Quiet hours are set as a start-time string plus a span in minutes; getNotificationQuietHours
     * and removeNotificationQuietHours read and clear them.
     */
    public abstract void setNotificationQuietHours(final String startTime, final int spanMinutes, final OperationCallback operationCallback);

    /**
     * The duration goes in as an int and the result comes back as a Long, while
     * getOfflineMessageDuration reports a String.
     */
    public abstract void setOfflineMessageDuration(final int duration, ResultCallback<Long> resultCallback);

    public abstract void setOnReceiveDestructionMessageListener(final OnReceiveDestructionMessageListener onReceiveDestructionMessageListener);

    public abstract void setPushContentShowStatus(final boolean showStatus, final OperationCallback operationCallback);

    /**
     * Push language can be set either as the PushLanguage enum or, in the next method, as a raw
     * code string.
     */
    public abstract void setPushLanguage(final PushLanguage pushLanguage, final OperationCallback operationCallback);

    public abstract void setPushLanguageCode(final String languageCode, final OperationCallback operationCallback);

    public abstract void setPushNotificationListener(final PushNotificationListener pushNotificationListener);

    public abstract void setPushReceiveStatus(final boolean receiveStatus, final OperationCallback operationCallback);

    public abstract void setReconnectKickEnable(final boolean enable);

    /**
     * Log settings take a long maximum file size and an int level, and neither has a callback or a
     * result.
     */
    public abstract void setRLogFileMaxSize(final long value);

    public abstract void setRLogLevel(final int value);

    public abstract void setSyncConversationReadStatusListener(final SyncConversationReadStatusListener syncConversationReadStatusListener);

    public abstract void setTagListener(final TagListener tagListener);

    /**
     * Deprecated; takes RLogReporter's UploadCallback.
     */
    @Deprecated
    public abstract void setUploadCallback(final RLogReporter.UploadCallback uploadCallback);

    public abstract void stopDestructMessage(final Message message);

    public abstract void supportResumeBrokenTransfer(final String url, final ResultCallback<Boolean> resultCallback);

    /**
     * Takes only the new appKey, with no callback.
     */
    public abstract void switchAppKey(final String appKey);

    public abstract void syncConversationReadStatus(final ConversationType conversationType, final String targetId, final long timestamp, final OperationCallback operationCallback);

    public abstract void updateConversationInfo(final ConversationType conversationType, final String targetId, final String title, final String portrait, final ResultCallback<Boolean> callback);

    public abstract void updateMessageExpansion(final Map<String, String> expansion, final String messageUid, final OperationCallback operationCallback);

    public abstract void addToBlacklist(final String userId, final OperationCallback operationCallback);

    /**
     * A generic call by class name, method name and a raw Map of parameters, returning a raw Map.
     * It declares android.os.RemoteException, the checked exception used for Binder IPC failures,
     * so every caller must catch it or declare it.
     */
    public abstract Map doMethod(final String className, final String methodName, final Map params) throws RemoteException;

    public abstract void updateTag(final TagInfo tagInfo, final OperationCallback operationCallback);

    public abstract void getUnreadCountByTag(final String tagId, final boolean containBlocked, final ResultCallback<Integer> resultCallback);

    /**
     * Configuration is read, and replaced by updateRcConfiguration, as a whole RCConfiguration
     * object.
     */
    public abstract RCConfiguration getRCConfiguration();

    public abstract void updateRcConfiguration(RCConfiguration configuration);

    /**
     * Translation support: a support check, then get and save, each keyed by an int message id and
     * a language string.
     */
    public abstract boolean isTextTranslationSupported();

    public abstract TranslationInfo getTranslationInfo(int messageId, String language);

    public abstract void saveMessageTranslation(int messageId, String language, String translation);

    public abstract String getAIAddress();

    /**
     * Plain setters with no callback or result, except setProxy, which returns a boolean;
     * getCurrentProxy reads the proxy back.
     */
    public abstract void setAppVer(String value);

    public abstract void setPingTimeOut(int value);

    public abstract void enableSingleProcess(boolean enable);

    public abstract boolean setProxy(RCIMProxy rcimProxy);

    public abstract RCIMProxy getCurrentProxy();
}
