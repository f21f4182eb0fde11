/*
 * Holds the service side's single engine object and converts its messages into app-side messages
 * and back. The conversion uses a registry that maps each content tag to the content class's
 * byte[] constructor. Types registered before init keep their flags, which are replayed into the
 * engine once init creates it. Each received message goes first to the modules' listeners and then
 * to the single app listener. The rest wraps the engine's file transfer: uploads, downloads
 * tracked by a tag made from the message id or uid, pauses, and upload credentials.
 */
package io.rong.imlib;

import android.content.Context;

import io.rong.common.rlog.RLog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.navigation.NavigationCacheHelper;
import io.rong.imlib.navigation.ServerAddressData;
import io.rong.imlib.stats.StatsDataManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadFactory;

/**
 * The service side's hold on the engine: it owns the NativeObject and the registry of message
 * content types by their tag.
 */
public class NativeClient {
    private static final String TAG = "NativeClient";
    /**
     * Created when the class loads; this runs the instance initializers below, which register the
     * built-in content types while nativeObject is still null.
     */
    private static final NativeClient INSTANCE = new NativeClient();
    /**
     * Set by init and read by getSaveCacheDir, the download methods and the navigation lists, so
     * all of these need init to have run first.
     */
    private static Context applicationContext;

    /**
     * Field initializers run in text order, so this map and messageFlags must stay above the
     * initializer blocks that fill them, or those blocks would find them null.
     */
    private final Map<String, Constructor<? extends MessageContent>> contentTypes =
            new ConcurrentHashMap<>();
    private NativeObject nativeObject;
    private String appKey;

    /** Engine results that the modules read. */
    public interface IResultCallback<T> {
        void onSuccess(T t);

        void onError(int errorCode);
    }

    public static NativeClient getInstance() {
        return INSTANCE;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Every thread the returned factory makes gets the same name and daemon flag.
     */
    public static ThreadFactory threadFactory(final String name, final boolean daemon) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(daemon);
            return thread;
        };
    }

    /** Starts the engine once for this process. */
    synchronized NativeObject init(Context context, String appKey) {
        // Only the first call creates the engine and wires its listener; every call still records
        // the key and calls InitClient with it.
        if (nativeObject == null) {
            // Falls back to the given context when it has no application context, so the static
            // field is set either way.
            applicationContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
            nativeObject = new NativeObject();
            startReceiving(nativeObject);
        }
        this.appKey = appKey;
        nativeObject.InitClient(appKey);
        return nativeObject;
    }

    public String getAppKey() {
        return appKey;
    }

    /** The engine, the navigation cache and the file platforms take the new key. */
    void switchAppKey(String appKey) {
        this.appKey = appKey;
        // Needs init to have run, because nativeObject is created only there.
        nativeObject.SwitchAppKey(appKey);
    }

    public String getCurrentUserId() {
        return nativeObject == null ? null : nativeObject.GetCurrentUserId();
    }

    public String getToken() {
        return nativeObject == null ? null : nativeObject.GetToken();
    }

    /** The stand-in server opens no default ultra group channel. */
    public boolean isOpenDefaultChannel() {
        return false;
    }

    void registerMessageType(List<Class<? extends MessageContent>> classes) {
        if (classes == null) {
            return;
        }
        for (Class<? extends MessageContent> type : classes) {
            // A null entry or a class without MessageTag is logged and skipped; the rest of the
            // list still registers.
            MessageTag tag = type == null ? null : type.getAnnotation(MessageTag.class);
            if (tag == null) {
                RLog.e(TAG, "registerMessageType: no MessageTag on " + type);
                continue;
            }
            try {
                // getConstructor throws before anything is stored, so a class without a public
                // (byte[]) constructor leaves no entry. Registering a tag again replaces the
                // earlier class and flag.
                contentTypes.put(tag.value(), type.getConstructor(byte[].class));
                messageFlags.put(tag.value(), tag.flag());
                // Before init there is no engine yet; the flag kept in messageFlags reaches it
                // later through startReceiving.
                if (nativeObject != null) {
                    nativeObject.RegisterMessageType(tag.value(), tag.flag());
                }
            } catch (NoSuchMethodException e) {
                RLog.e(TAG, "registerMessageType: no (byte[]) constructor on " + type, e);
            }
        }
    }

    /** The app-side message for an engine message; its content is left to renderMessageContent. */
    public static Message convertMessage(NativeObject.Message nativeMessage) {
        Message message = new Message();
        message.setConversationType(Conversation.ConversationType.setValue(nativeMessage.getConversationType()));
        message.setTargetId(nativeMessage.getTargetId());
        message.setChannelId(nativeMessage.getChannelId());
        // The engine's id is narrowed to int here; toNativeMessage hands the int back.
        message.setMessageId((int) nativeMessage.getMessageId());
        // The engine stores direction as a boolean: true maps to RECEIVE and false to SEND,
        // matching toNativeMessage.
        message.setMessageDirection(nativeMessage.getMessageDirection()
                ? Message.MessageDirection.RECEIVE : Message.MessageDirection.SEND);
        message.setSenderUserId(nativeMessage.getSenderUserId());
        message.setReceivedStatus(new Message.ReceivedStatus(nativeMessage.getReadStatus()));
        message.setSentStatus(Message.SentStatus.setValue(nativeMessage.getSentStatus()));
        message.setReceivedTime(nativeMessage.getReceivedTime());
        message.setSentTime(nativeMessage.getSentTime());
        message.setObjectName(nativeMessage.getObjectName());
        message.setExtra(nativeMessage.getExtra());
        message.setUId(nativeMessage.getUId());
        message.setCanIncludeExpansion(nativeMessage.isExtSupport());
        message.setExpansion(expansionOf(nativeMessage.getExtMsg()));
        return message;
    }

    /** The content of an engine message, built by its registered type. */
    public MessageContent renderMessageContent(String objectName, byte[] content, String recognition, Message message) {
        return newMessageContent(objectName, content, false);
    }

    /** Builds the registered content for the tag, or an UnknownMessage. */
    public MessageContent newMessageContent(String objectName, byte[] content, boolean unused) {
        // A tag with no registered class, and a constructor that throws, both fall through to an
        // UnknownMessage holding the raw bytes, so the result is never null.
        Constructor<? extends MessageContent> constructor = contentTypes.get(objectName);
        if (constructor != null) {
            try {
                // The cast to Object makes the array the single constructor argument instead of
                // being spread out as the varargs array.
                return constructor.newInstance((Object) content);
            } catch (Exception e) {
                RLog.e(TAG, "newMessageContent " + objectName, e);
            }
        }
        return new UnknownMessage(content);
    }

    /** Receives each message the engine hands on, already built for the app. */
    public interface OnReceiveMessageListener {
        /**
         * With offline true, a left of 0 marks the last offline message, which is how
         * startReceiving treats it.
         */
        void onReceived(Message message, int left, boolean offline, boolean hasMsg, int cmdLeft);

        /** After the last offline message was handed on. */
        default void onOfflineMessageSyncCompleted() {}
    }

    /**
     * Tag-to-flag pairs kept so that types registered before the engine exists can be replayed
     * into it.
     */
    private final Map<String, Integer> messageFlags = new ConcurrentHashMap<>();
    private final List<OnReceiveMessageListener> moduleReceiveListeners = new CopyOnWriteArrayList<>();
    private volatile OnReceiveMessageListener receiveMessageListener;

    /** A service-side module's listener; it sees each message before the app's side does. */
    public void setModuleReceiveMessageListener(OnReceiveMessageListener listener) {
        // Listeners are only added, never removed here, and they are called in the order they were
        // added.
        moduleReceiveListeners.add(listener);
    }

    void setReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    private void startReceiving(NativeObject engine) {
        // Replays each flag registered before this engine existed, such as the built-in types from
        // the instance initializers.
        for (Map.Entry<String, Integer> flag : messageFlags.entrySet()) {
            engine.RegisterMessageType(flag.getKey(), flag.getValue());
        }
        engine.SetMessageListener((nativeMessage, left, offline, hasPackage, cmdLeft) -> {
            // Each engine message is converted once, and all listeners share the same Message
            // object.
            Message message = messageOf(nativeMessage);
            StatsDataManager.getInstance().recordReceiveMessage(message);
            for (OnReceiveMessageListener listener : moduleReceiveListeners) {
                listener.onReceived(message, left, offline, hasPackage, cmdLeft);
                // When offline is true and left is 0, the last offline message has just been
                // passed on, so each module listener is told the sync is complete right after that
                // message. The app listener gets no such call here.
                if (offline && left == 0) {
                    listener.onOfflineMessageSyncCompleted();
                }
            }
            // Read into a local once, so a concurrent setReceiveMessageListener can't leave a null
            // between the check and the call.
            OnReceiveMessageListener listener = receiveMessageListener;
            if (listener != null) {
                listener.onReceived(message, left, offline, hasPackage, cmdLeft);
            }
        });
    }

    /** The app-side message for an engine message, content included; null for null. */
    public Message messageOf(NativeObject.Message nativeMessage) {
        if (nativeMessage == null) {
            return null;
        }
        Message message = convertMessage(nativeMessage);
        // newMessageContent never returns null, so getContent below always has an object to take
        // the destruct time.
        message.setContent(renderMessageContent(nativeMessage.getObjectName(), nativeMessage.getContent(),
                nativeMessage.getContentRecognition(), message));
        message.getContent().setDestructTime(nativeMessage.getDestructTime());
        return message;
    }

    public List<Message> messagesOf(List<NativeObject.Message> nativeMessages) {
        List<Message> messages = new ArrayList<>();
        // A null element becomes a null entry and positions are kept; the list itself must not be
        // null.
        for (NativeObject.Message nativeMessage : nativeMessages) {
            messages.add(messageOf(nativeMessage));
        }
        return messages;
    }

    /** The engine message for an app-side one: its content encoded under its tag. */
    public static NativeObject.Message toNativeMessage(Message message) {
        NativeObject.Message nativeMessage = new NativeObject.Message();
        MessageContent content = message.getContent();
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        // The content class's tag takes precedence; the stored object name is used only when there
        // is no content or the class has no tag.
        nativeMessage.setObjectName(tag != null ? tag.value() : message.getObjectName());
        nativeMessage.setContent(content == null ? null : content.encode());
        nativeMessage.setConversationType(message.getConversationType().getValue());
        nativeMessage.setTargetId(message.getTargetId());
        // A missing channel id becomes an empty string, and missing read or sent statuses below
        // become 0.
        nativeMessage.setChannelId(message.getChannelId() == null ? "" : message.getChannelId());
        nativeMessage.setMessageDirection(message.getMessageDirection() == Message.MessageDirection.RECEIVE);
        nativeMessage.setSenderUserId(message.getSenderUserId());
        nativeMessage.setReadStatus(message.getReceivedStatus() == null ? 0 : message.getReceivedStatus().getFlag());
        nativeMessage.setSentStatus(message.getSentStatus() == null ? 0 : message.getSentStatus().getValue());
        nativeMessage.setSentTime(message.getSentTime());
        nativeMessage.setReceivedTime(message.getReceivedTime());
        nativeMessage.setExtra(message.getExtra());
        nativeMessage.setUId(message.getUId());
        nativeMessage.setMessageId(message.getMessageId());
        nativeMessage.setExtSupport(message.isCanIncludeExpansion());
        nativeMessage.setDestructTime(content == null ? 0 : content.getDestructTime());
        // The expansion map is written as one JSON object, which is the form expansionOf reads
        // back.
        nativeMessage.setExtMsg(message.getExpansion() == null ? null : new org.json.JSONObject(message.getExpansion()).toString());
        return nativeMessage;
    }

    public Conversation conversationOf(NativeObject.Conversation stored) {
        if (stored == null) {
            return null;
        }
        Conversation conversation = Conversation.obtain(
                Conversation.ConversationType.setValue(stored.getConversationType()), stored.getTargetId(), stored.getTitle());
        conversation.setChannelId(stored.getChannelId());
        conversation.setUnreadMessageCount(stored.getUnreadCount());
        conversation.setTop(stored.isTop());
        conversation.setNotificationStatus(Conversation.ConversationNotificationStatus.setValue(stored.getNotificationStatus()));
        conversation.setDraft(stored.getDraft());
        // The operation time stays as the sent time only when there is no latest message;
        // otherwise the latest message's times replace it.
        conversation.setSentTime(stored.getOperationTime());
        Message latest = messageOf(stored.getLatestMessage());
        if (latest != null) {
            conversation.setLatestMessage(latest.getContent());
            conversation.setLatestMessageId(latest.getMessageId());
            conversation.setObjectName(latest.getObjectName());
            conversation.setSentTime(latest.getSentTime());
            conversation.setReceivedTime(latest.getReceivedTime());
            conversation.setSenderUserId(latest.getSenderUserId());
        }
        return conversation;
    }

    /** The content types that the library's own features send. */
    {
        registerMessageType(java.util.Arrays.asList(io.rong.message.ReadReceiptMessage.class,
                io.rong.message.RecallNotificationMessage.class, io.rong.message.GroupReadReceiptV2Message.class, io.rong.message.StreamMessage.class));
    }

    /** A message's expansion from the engine's JSON; null for none. */
    static java.util.HashMap<String, String> expansionOf(String json) {
        // Null JSON gives null rather than an empty map, and convertMessage passes that straight
        // to setExpansion.
        if (json == null) {
            return null;
        }
        java.util.HashMap<String, String> expansion = new java.util.HashMap<>();
        try {
            org.json.JSONObject object = new org.json.JSONObject(json);
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                expansion.put(key, object.getString(key));
            }
        } catch (org.json.JSONException e) {
            // On bad JSON the error is logged and the map built so far is returned; it is empty
            // when the text was not a JSON object.
            RLog.e(TAG, "expansionOf", e);
        }
        return expansion;
    }

    /** The media content types that the media sends carry. */
    {
        registerMessageType(java.util.Arrays.asList(io.rong.message.ImageMessage.class, io.rong.message.GIFMessage.class,
                io.rong.message.FileMessage.class, io.rong.message.SightMessage.class));
    }

    /** Results of an upload or download: the URL or path, or an error, with progress. */
    public interface IResultProgressCallback<T> {
        void onSuccess(T t);

        void onError(int errorCode);

        void onProgress(int progress);

        void onCanceled(Integer messageId);
    }

    /** Lets an app replace a media message before its file is uploaded; none is set by default. */
    public interface MessageInterceptor {
        Message onUploadMediaMessage(Message message);
    }

    private MessageInterceptor messageInterceptor;
    /** The callbacks of the downloads in progress, by tag. */
    private final Map<String, IResultProgressCallback<String>> downloads = new ConcurrentHashMap<>();
    /** The private file server given by setServerInfo, if any. */
    private volatile String fileServer;

    public boolean hasIPCMessageInterceptor() {
        return messageInterceptor != null;
    }

    public MessageInterceptor getMessageInterceptor() {
        return messageInterceptor;
    }

    /** Where the engine keeps its working files, per app key. */
    public String getSaveCacheDir() {
        // The layout is filesDir/appKey/cache; mkdirs creates it when needed, and the path is
        // returned either way.
        java.io.File dir = new java.io.File(applicationContext.getFilesDir(), appKey + java.io.File.separator + "cache");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    void setFileServer(String fileServer) {
        this.fileServer = fileServer;
    }

    public void getUploadToken(int mediaType, String key, String httpMethod, String query, String unused,
            String extra, long sizeKB, NativeObject.FileTokenListener listener) {
        nativeObject.GetUploadToken(mediaType, key, httpMethod, query, unused, extra, sizeKB, listener);
    }

    public void getDownloadUrl(int mediaType, String key, String localName, int pri, String extra, long sizeKB,
            NativeObject.TokenListener listener) {
        nativeObject.GetDownloadUrl(mediaType, key, localName, pri, extra, sizeKB, listener);
    }

    void getPrivateDownloadToken(String url, NativeObject.TokenListener listener) {
        nativeObject.GetPrivateDownloadToken(url, listener);
    }

    /** Uploads the media message's file, trying each platform in turn. */
    void uploadMedia(Message message, IResultProgressCallback<String> callback) {
        // Only a MediaMessageContent with a local path can be uploaded; anything else fails at
        // once with RC_MEDIA_EXCEPTION, and the upload engine is not called.
        android.net.Uri local = message.getContent() instanceof io.rong.message.MediaMessageContent
                ? ((io.rong.message.MediaMessageContent) message.getContent()).getLocalPath() : null;
        if (local == null) {
            callback.onError(IRongCoreEnum.CoreErrorCode.RC_MEDIA_EXCEPTION.getValue());
            return;
        }
        io.rong.imlib.filetransfer.upload.MediaUploadEngine.getInstance().uploadMedia(nativeObject, message, local,
                fileServer, appKey, getCurrentUserId(), callback);
    }

    /**
     * Downloads url into a file named fileName under dir, under the tag of its message id (above 0)
     * or else of its uid; a download of the same tag resumes from what an earlier one left.
     */
    void downloadMedia(final int messageId, final String uid, String url, final String dir, final String fileName,
            long length, final IResultProgressCallback<String> callback) {
        final io.rong.imlib.filetransfer.download.MediaDownloadEngine engine =
                io.rong.imlib.filetransfer.download.MediaDownloadEngine.getInstance();
        io.rong.imlib.filetransfer.RequestCallBack requestCallBack = new io.rong.imlib.filetransfer.RequestCallBack() {
            @Override
            public int doAuth(io.rong.imlib.filetransfer.Request request) {
                // Returns 0 for every request and adds no auth step of its own.
                return 0;
            }

            @Override
            public void onProgress(io.rong.imlib.filetransfer.Request request, int progress) {
                callback.onProgress(progress);
            }

            @Override
            public void onComplete(String tmpPath) {
                // done() runs first in every ending, so the tag is freed before the caller learns
                // the result and can start the same download again.
                done();
                java.io.File target = new java.io.File(dir, fileName);
                target.getParentFile().mkdirs();
                // Any file already at the target is deleted first so the rename can take its
                // place; a failed rename is reported as RC_MEDIA_EXCEPTION.
                target.delete();
                if (new java.io.File(tmpPath).renameTo(target)) {
                    callback.onSuccess(target.getAbsolutePath());
                } else {
                    callback.onError(IRongCoreEnum.CoreErrorCode.RC_MEDIA_EXCEPTION.getValue());
                }
            }

            @Override
            public void onError(io.rong.imlib.filetransfer.Request request, int errorCode) {
                done();
                callback.onError(errorCode);
            }

            @Override
            public void onCanceled(String tag) {
                done();
                callback.onCanceled(messageId);
            }

            private void done() {
                // The two-argument remove drops the entry only while it still maps to this
                // callback, so if a newer download of the same tag has replaced it, that entry
                // stays. Tag example: messageId 42 gives "42", and messageId 0 gives the uid.
                downloads.remove(messageId > 0 ? String.valueOf(messageId) : uid, callback);
                if (messageId > 0) {
                    engine.removeFromFileDownloadMap(messageId);
                } else {
                    engine.removeFromFileDownloadMap(uid);
                }
            }
        };
        io.rong.imlib.filetransfer.RequestOption option = new io.rong.imlib.filetransfer.RequestOption(fileName,
                io.rong.imlib.filetransfer.FtUtilities.getMimeType(fileName), messageId, requestCallBack);
        // Stored before the download starts, so an ending reported at once still finds its entry
        // and clears it.
        downloads.put(messageId > 0 ? String.valueOf(messageId) : uid, callback);
        if (messageId > 0) {
            // A message id above 0 uses the sized download keyed by that id; otherwise the uid is
            // the key and no length is passed.
            engine.addToFileDownloadMap(messageId, true);
            engine.download(messageId, url, length, option);
        } else {
            engine.addToFileDownloadMap(uid, true);
            engine.download(uid, url, option);
        }
    }

    /** Stops a download and keeps its part; with discard, the part is dropped and it reports cancelled. */
    void pauseDownload(final int messageId, final String uid, final boolean discard,
            final io.rong.imlib.filetransfer.PauseCallback callback) {
        final io.rong.imlib.filetransfer.download.MediaDownloadEngine engine =
                io.rong.imlib.filetransfer.download.MediaDownloadEngine.getInstance();
        // The temp path comes from the same tag as the download, so a discard deletes the part
        // that download wrote.
        final String tmpPath = messageId > 0 ? io.rong.common.FileUtils.getTempFilePath(applicationContext, messageId)
                : io.rong.common.FileUtils.getTempFilePath(applicationContext, uid);
        io.rong.imlib.filetransfer.PauseCallback paused = new io.rong.imlib.filetransfer.PauseCallback() {
            @Override
            public void onPaused(String tag) {
                if (messageId > 0) {
                    engine.removeFromFileDownloadMap(messageId);
                } else {
                    engine.removeFromFileDownloadMap(uid);
                }
                // The callback is removed under the tag the engine reports. Without discard it is
                // dropped without being told, and the part stays on disk.
                IResultProgressCallback<String> download = downloads.remove(tag);
                if (discard) {
                    new java.io.File(tmpPath).delete();
                    if (download != null) {
                        download.onCanceled(messageId);
                    }
                }
                // The pause caller is told last, after the map entries are cleared and any part is
                // deleted.
                callback.onPaused(tag);
            }

            @Override
            public void onError(int code) {
                callback.onError(code);
            }
        };
        if (messageId > 0) {
            engine.pause(messageId, paused);
        } else {
            engine.pause(uid, paused);
        }
    }

    boolean isDownloading(int messageId, String uid) {
        io.rong.imlib.filetransfer.download.MediaDownloadEngine engine =
                io.rong.imlib.filetransfer.download.MediaDownloadEngine.getInstance();
        // Looked up by the same tag rule as downloadMedia: the id when it is above 0, otherwise
        // the uid.
        return messageId > 0 ? engine.getDownloadingFromMap(applicationContext, messageId)
                : engine.getDownloadingFromMap(applicationContext, uid);
    }

    /** Credentials for an upload of a new key, named by the path; the code is set on failure. */
    io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo getMediaUploadAuthorInfo(int mediaType, String extra) {
        final io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo info =
                new io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo();
        final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        // Each call makes a fresh key from the app key and the current user id.
        String key = io.rong.imlib.filetransfer.FtUtilities.generateKey(appKey, getCurrentUserId());
        nativeObject.GetUploadToken(mediaType, key, "", "", "", extra, 0,
                (code, token, alternative, date, path, ossToken, ossPolicy, ossSignature, ossBucketName,
                        s3Credential, s3Algorithm, s3Date, s3Policy, s3Signature, s3BucketName,
                        stcAuthorization, stcContentSha256, stcDate, stcBucketName, minioAuthorization,
                        minioContentSha256, minioDate, minioBucketName, downloadAuthInfo, ossConfig) -> {
                    // The listener copies each credential into info and then releases the waiting
                    // caller.
                    info.setCode(code);
                    info.setToken(token);
                    info.setAlternative(alternative);
                    info.setDate(date);
                    info.setPath(path);
                    info.setOssAccessKeyId(ossToken);
                    info.setOssPolicy(ossPolicy);
                    info.setOssSignature(ossSignature);
                    info.setBucketName(ossBucketName);
                    info.setS3Credential(s3Credential);
                    info.setS3Algorithm(s3Algorithm);
                    info.setS3Date(s3Date);
                    info.setS3Policy(s3Policy);
                    info.setS3Signature(s3Signature);
                    info.setS3BucketName(s3BucketName);
                    info.setStcAuthorization(stcAuthorization);
                    info.setStcContentSha256(stcContentSha256);
                    info.setStcDate(stcDate);
                    info.setStcBucketName(stcBucketName);
                    info.setMinioAuthorization(minioAuthorization);
                    info.setMinioContentSha256(minioContentSha256);
                    info.setMinioDate(minioDate);
                    info.setMinioBucketName(minioBucketName);
                    info.setDownloadAuthInfo(downloadAuthInfo);
                    latch.countDown();
                });
        try {
            // Blocks the calling thread for up to 10 seconds. On timeout, or on interrupt (whose
            // flag is restored), the code is set to RC_NET_UNAVAILABLE, and the fields hold
            // whatever had arrived.
            if (!latch.await(10, java.util.concurrent.TimeUnit.SECONDS)) {
                info.setCode(IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            info.setCode(IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue());
        }
        return info;
    }

    /** What has arrived of the download of url so far. */
    io.rong.imlib.model.DownloadInfo getDownloadInfo(String url) {
        String tmpPath = io.rong.common.FileUtils.getTempFilePath(applicationContext, url);
        // File.length gives 0 when no part exists yet, so a download that never started reports 0
        // bytes.
        return new io.rong.imlib.model.DownloadInfo(url, tmpPath, new java.io.File(tmpPath).length());
    }

    /** The stand-in server answers navigation V1 only. */
    public boolean isPrivateUseNaviV2() {
        return false;
    }

    public List<ServerAddressData> getUploadLogConfigAddressDataList() {
        // Each address list is read from the navigation cache under its own key.
        return NavigationCacheHelper.getAddressList(applicationContext, "uploadLogConfig");
    }

    public List<ServerAddressData> getLogAddressDataFromNaviCache() {
        return NavigationCacheHelper.getAddressList(applicationContext, "log");
    }

    public List<ServerAddressData> getStatsAddressDataList() {
        return NavigationCacheHelper.getAddressList(applicationContext, "stats");
    }

}
