package io.rong.imlib;

import android.content.Context;

import io.rong.common.rlog.RLog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.navigation.NavigationCacheHelper;
import io.rong.imlib.navigation.ServerAddressData;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadFactory;

/**
 * The service side's hold on the engine: it owns the NativeObject and the registry of message
 * content types by their tag.
 */
public class NativeClient {
    private static final String TAG = "NativeClient";
    private static final NativeClient INSTANCE = new NativeClient();
    private static Context applicationContext;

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

    public static ThreadFactory threadFactory(final String name, final boolean daemon) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(daemon);
            return thread;
        };
    }

    /** Starts the engine once for this process. */
    synchronized NativeObject init(Context context, String appKey) {
        if (nativeObject == null) {
            applicationContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
            nativeObject = new NativeObject();
        }
        this.appKey = appKey;
        nativeObject.InitClient(appKey);
        return nativeObject;
    }

    public String getAppKey() {
        return appKey;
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
            MessageTag tag = type == null ? null : type.getAnnotation(MessageTag.class);
            if (tag == null) {
                RLog.e(TAG, "registerMessageType: no MessageTag on " + type);
                continue;
            }
            try {
                contentTypes.put(tag.value(), type.getConstructor(byte[].class));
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
        message.setMessageId((int) nativeMessage.getMessageId());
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
        return message;
    }

    /** The content of an engine message, built by its registered type. */
    public MessageContent renderMessageContent(String objectName, byte[] content, String recognition, Message message) {
        return newMessageContent(objectName, content, false);
    }

    /** Builds the registered content for the tag, or an UnknownMessage. */
    public MessageContent newMessageContent(String objectName, byte[] content, boolean unused) {
        Constructor<? extends MessageContent> constructor = contentTypes.get(objectName);
        if (constructor != null) {
            try {
                return constructor.newInstance((Object) content);
            } catch (Exception e) {
                RLog.e(TAG, "newMessageContent " + objectName, e);
            }
        }
        return new UnknownMessage(content);
    }

    // ---- messages and conversations ----

    /** Hears every message this client's engine receives, for the extension modules. */
    public interface OnReceiveMessageListener {
        void onReceived(Message message, int left, boolean offline, boolean hasMsg, int cmdLeft);

        void onOfflineMessageSyncCompleted();
    }

    private volatile OnReceiveMessageListener moduleReceiveMessageListener;

    public void setModuleReceiveMessageListener(OnReceiveMessageListener listener) {
        moduleReceiveMessageListener = listener;
    }

    /** A message that reached an engine: handed to the module listener when it is this client's engine. */
    void onModuleMessage(NativeObject engine, NativeObject.Message nativeMessage) {
        OnReceiveMessageListener listener = moduleReceiveMessageListener;
        if (engine != nativeObject || listener == null) {
            return;
        }
        Message message = convertMessage(nativeMessage);
        message.setContent(renderMessageContent(nativeMessage.getObjectName(), nativeMessage.getContent(),
                nativeMessage.getContentRecognition(), message));
        listener.onReceived(message, 0, false, false, 0);
    }

    // ---- end of messages and conversations ----

    // ---- message features ----

    // ---- end of message features ----

    // ---- media files ----

    // ---- end of media files ----

    // ---- push ----

    // ---- end of push ----

    // ---- navigation, statistics and logs ----
    /** The stand-in server answers navigation V1 only. */
    public boolean isPrivateUseNaviV2() {
        return false;
    }

    public List<ServerAddressData> getUploadLogConfigAddressDataList() {
        return NavigationCacheHelper.getAddressList(applicationContext, "uploadLogConfig");
    }

    public List<ServerAddressData> getLogAddressDataFromNaviCache() {
        return NavigationCacheHelper.getAddressList(applicationContext, "log");
    }

    public List<ServerAddressData> getStatsAddressDataList() {
        return NavigationCacheHelper.getAddressList(applicationContext, "stats");
    }

    // ---- end of navigation, statistics and logs ----
}
