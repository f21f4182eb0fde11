/*
 * Implements the client API on the app side: it checks arguments, runs each request on a work
 * thread against the IHandler that the provider binds, and posts answers and events to the main
 * looper. initSDK must come first. It stores the context and app key, picks a single- or
 * multi-process provider, hooks the activity lifecycle and starts binding; bindData then registers
 * listeners on each newly bound handler and resumes a waiting or suspended connect. Connection
 * state (status, user id, last ConnectOption, pending connect, time-out) is shared by caller
 * threads, the work thread and engine callbacks, hence the volatile fields and copy-on-write
 * lists. Most calls go through ask, act, send or sendMedia: the callback is wrapped by
 * DataBuriedHelper, LibParamsVerify checks run in order, then runOnWorkThreadForIpc calls the
 * handler or reports IPC_DISCONNECT.
 */
package io.rong.imlib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import io.rong.common.rlog.RLog;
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
import io.rong.imlib.common.BuildVar;
import io.rong.common.ExpansionUtils;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.filetransfer.FtConst;
import io.rong.imlib.filetransfer.upload.FilePlatformInfo;
import io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo;
import io.rong.imlib.listener.FriendEventListener;
import io.rong.imlib.listener.GroupEventListener;
import io.rong.imlib.listener.OnReceiveMessageWrapperListener;
import io.rong.imlib.listener.OnSubscribeEventListener;
import io.rong.imlib.model.ConnectOption;
import io.rong.imlib.model.BlockedMessageInfo;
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
import io.rong.imlib.model.MessageBlockType;
import io.rong.imlib.model.Message.ReceivedStatus;
import io.rong.imlib.model.Message.SentStatus;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PagingQueryOption;
import io.rong.imlib.model.QueryFriendsDirectionType;
import io.rong.imlib.model.QuitGroupConfig;
import io.rong.imlib.model.RCIMProxy;
import io.rong.imlib.model.ReadReceiptInfoV5;
import io.rong.imlib.model.ReadReceiptResponseV5;
import io.rong.imlib.model.ReadReceiptUser;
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
import io.rong.imlib.navigation.NavigationCacheHelper;
import io.rong.imlib.navigation.NavigationClient;
import io.rong.imlib.navigation.SlowTaskConfig;
import io.rong.imlib.params.SearchMessageParams;
import io.rong.imlib.params.StreamMessageRequestParams;
import io.rong.imlib.statistics.DeviceInfo;
import io.rong.imlib.statistics.Statistics;
import io.rong.imlib.typingmessage.TypingMessageManager;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.GroupReadReceiptV2Message;
import io.rong.message.ReadReceiptMessage;
import io.rong.push.PushManager;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The client behind RongCoreClient. It keeps the session state on the app side and reaches the
 * engine through the ServiceProvider's IHandler; results come back to the app on the main looper.
 */
public class RongCoreClientImpl extends RongCoreClient {
    /**
     * Tag of every RLog line written here; it is also the tag handed to DataBuriedHelper.adapter
     * when a callback is wrapped.
     */
    private static final String TAG = "RongCoreClientImpl";

    /**
     * Static, so listeners added through the ForInterior statics before initSDK are kept.
     * Copy-on-write lets the main-looper loop in StatusListener iterate while another thread adds
     * or removes a listener, without a ConcurrentModificationException.
     */
    private static final List<ConnectionStatusListener> connectionStatusListeners =
            new CopyOnWriteArrayList<>();
    /**
     * Iterated on the main looper by the receiver that registerReceiver installs; copy-on-write so
     * that a listener removing itself during delivery does not disturb the loop.
     */
    private static final List<OnReceiveMessageWrapperListener> receiveMessageListeners =
            new CopyOnWriteArrayList<>();
    /**
     * Read on the main looper in onFeatureMessage when a RecallNotificationMessage arrives; when
     * it is null the recall is still consumed there and does not reach the receive listeners.
     */
    private static IRongCoreListener.OnRecallMessageListener recallMessageListener;
    /**
     * Kept alongside the forwarding that setRCLogInfoListenerForInterior installs in RLog.
     */
    private static IRongCoreListener.RCLogInfoListener logInfoListener;
    /**
     * Read by initSDK only, which hands it to ConnectionService.init; a value set after initSDK
     * has no effect on that call.
     */
    private static String naviServer;
    /**
     * Handed to each newly bound handler in bindData, so a change reaches the engine at its next
     * bind; null when setServerInfoForInterior was never called.
     */
    private static String fileServer;
    /**
     * Read by initSDK only, passed on to ConnectionService.init together with naviServer.
     */
    private static String statisticDomain;

    /**
     * Created once by initSDK and reused by later calls. While it is null, runOnWorkThreadForIpc
     * and the synchronous getters treat the service as not bound.
     */
    ServiceProvider provider;
    private Context context;
    private String appKey;
    /**
     * Set only by enableSingleProcess and read once, when initSDK creates the provider.
     */
    private boolean singleProcess;
    /**
     * Stored by setPingTimeOut and handed out by getPingTimeout; nothing in this class sends it to
     * the engine.
     */
    private int pingTimeout;
    /**
     * Defaults to true. It is pushed to the handler at the start of each connect in
     * connectPending, so a change takes effect at the next connect.
     */
    private volatile boolean reconnectKick = true;
    /**
     * Pushed to the handler at each connect, and at once by setCheckDuplicateMessage when a
     * service is bound.
     */
    private volatile boolean checkDuplicateMessage;
    /** The resumed activity, while one is; and how many activities are started. */
    private volatile WeakReference<Activity> topActivity;
    /**
     * Touched only by the lifecycle callbacks, which Android calls on the main thread, so it is a
     * plain int.
     */
    private int startedActivities;
    /**
     * Registered on the Application by initSDK; its started-activity counting tells when the app
     * comes back to the foreground, which triggers appOnStart.
     */
    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment compares the old value, so only the 0 to 1 step calls appOnStart:
            // activity A starts (0 to 1, rebind), then B starts (1 to 2, nothing).
            if (startedActivities++ == 0) {
                appOnStart();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Held weakly so the client, which lives as long as the process, does not keep a
            // finished Activity in memory.
            topActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Clears the record only when the paused activity is still the recorded one; if
            // another activity was already recorded as resumed, that record stays.
            if (getTopForegroundActivity() == activity) {
                topActivity = null;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Pairs with onActivityStarted; once the count is back to 0, the next started activity
            // counts as a return to the foreground.
            startedActivities--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
    /**
     * Written by connectInner, the catch in connectPending, StatusListener, disconnect and logout,
     * and read from several threads, hence volatile.
     */
    private volatile ConnectionStatus connectionStatus = ConnectionStatus.UNCONNECTED;
    /**
     * Set when a connect succeeds and cleared only by logout, not by disconnect; attach,
     * insertOutgoingMessage and recall use it as the sender.
     */
    private volatile String currentUserId;
    /** The token last connected with, kept so a rebound service can reconnect; null after a disconnect. */
    private volatile ConnectOption connectOption;
    /** A connect waiting for the service to be bound. Read and written on the work thread. */
    private PendingConnect pending;
    /** The time limit of the last connect that has one, cancelled by a disconnect or logout. */
    private volatile Runnable connectTimeout;
    /**
     * Read on the main looper by the receipt and feature paths; set by
     * setReadReceiptListenerForInterior.
     */
    private IRongCoreListener.ReadReceiptListener readReceiptListener;
    /**
     * One instance for the life of the client; bindData wires it to each new handler's status
     * callback.
     */
    private final StatusListener statusListener = new StatusListener();

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, on first use of Holder,
     * without explicit locking.
     */
    private static class Holder {
        static final RongCoreClientImpl INSTANCE = new RongCoreClientImpl();
    }

    /**
     * Every static entry point (connect, hasInitialized) goes through this same instance.
     */
    public static RongCoreClientImpl getInstanceForInterior() {
        return Holder.INSTANCE;
    }

    /** The app key is not checked here: the server refuses an unknown one at connect. */
    public void initSDK(Context context, String appKey, InitOption option) {
        // A null context leaves all state untouched, so hasInitialized stays false if initSDK was
        // never called with a real context.
        if (context == null) {
            RLog.e(TAG, "initSDK: context is null");
            return;
        }
        // Keeps the application context, so that this process-wide singleton does not hold an
        // Activity; falls back to the given context if getApplicationContext returns null.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        // A repeated initSDK overwrites the key; switchAppKey also writes this field.
        this.appKey = appKey;
        // The provider is made on the first initSDK only; enableSingleProcess refuses changes once
        // it exists, so its flag must be set before this line first runs.
        if (provider == null) {
            provider = singleProcess ? new SingleProcessServiceProvider() : new MultiProcessServiceProvider();
        }
        // Unregistering first keeps repeated initSDK calls from registering the callbacks twice,
        // which would count each started activity twice.
        if (this.context instanceof Application) {
            ((Application) this.context).unregisterActivityLifecycleCallbacks(lifecycle);
            ((Application) this.context).registerActivityLifecycleCallbacks(lifecycle);
        }
        // Modules and ConnectionService get the context and key before bindService at the end, so
        // they are set up before bindData can call ModuleManager.onServiceConnected.
        ModuleManager.init(this.context, appKey);
        ConnectionService.getInstance().init(this.context, appKey, option, naviServer, statisticDomain);

        // Push starts with the PushConfig the app gave RongPushClient, or with no vendor channel;
        // the statistics it reports arrivals through start here unless navigation started them already.
        PushConfig pushConfig = RongPushClient.getPushConfig();
        // With no PushConfig from the app, an empty built config is used.
        if (pushConfig == null) {
            pushConfig = new PushConfig.Builder().build();
        }
        // Push starts only when enabled and the option does not say false for main process; a null
        // isMainProcess counts as the main process because Boolean.FALSE.equals(null) is false.
        if (option.isEnablePush() && !Boolean.FALSE.equals(option.isMainProcess())) {
            PushManager.getInstance().init(this.context, appKey, pushConfig);
            Statistics statistics = Statistics.sharedInstance();
            // Statistics start only when a server is given and they are not already running, so a
            // second initSDK does not initialize them again.
            if (option.getStatisticServer() != null && !statistics.isInitialized()) {
                statistics.init(this.context, option.getStatisticServer(), appKey, DeviceUtils.getDeviceId(this.context));
            }
        }

        // Binding comes last; once the service is up, the provider calls bindData, which registers
        // listeners and sends out any waiting connect.
        provider.bindService();
    }

    /**
     * The tag is ignored; the answer is whether initSDK has stored a context.
     */
    public static boolean hasInitialized(String tag) {
        return getInstanceForInterior().context != null;
    }

    /**
     * Compares a build constant, fixed for the library build.
     */
    public static boolean isPrivateSDK() {
        return BuildVar.RC_IS_PRIVATE_SDK == 1;
    }

    /**
     * Returns the singleton so calls can be chained; the connect's outcome arrives only through
     * the callback.
     */
    public static RongCoreClient connect(ConnectOption option, IRongCoreCallback.ConnectCallback callback) {
        getInstanceForInterior().connectInner(option, callback);
        return getInstanceForInterior();
    }

    private void connectInner(ConnectOption option, IRongCoreCallback.ConnectCallback callback) {
        // Checks run in order (initialized, token, existing connection) and each failure is
        // reported at once on the caller's thread through failConnect.
        if (!hasInitialized("")) {
            failConnect(callback, IRongCoreEnum.ConnectionErrorCode.RC_CLIENT_NOT_INIT);
            return;
        }
        // A null or empty token is refused with RC_CONN_TOKEN_INCORRECT before any state changes.
        if (TextUtils.isEmpty(option.getToken())) {
            failConnect(callback, IRongCoreEnum.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            return;
        }
        // A second connect while CONNECTED or CONNECTING gets RC_CONNECTION_EXIST; any other
        // status lets a new connect through.
        if (connectionStatus == ConnectionStatus.CONNECTED || connectionStatus == ConnectionStatus.CONNECTING) {
            failConnect(callback, IRongCoreEnum.ConnectionErrorCode.RC_CONNECTION_EXIST);
            return;
        }
        // Status is set on the caller's thread before any work is queued, so a second connect made
        // right after this one is refused by the check above.
        connectionStatus = ConnectionStatus.CONNECTING;
        final PendingConnect connect = new PendingConnect(option, callback);
        // The time limit is in seconds; zero or negative means no timer. With 5, the time-out runs
        // on the main looper after 5000 ms unless an answer came first.
        if (option.getTimeLimit() > 0) {
            final Runnable timeout = () -> {
                // The answered flag is shared with the success and failure callbacks;
                // compareAndSet lets exactly one of time-out, success or failure answer the
                // caller.
                if (connect.answered.compareAndSet(false, true)) {
                    // disconnect clears the kept option, the status and the waiting connect and
                    // asks the engine to drop the session, before the caller hears
                    // RC_CONNECT_TIMEOUT.
                    disconnect();
                    failConnect(callback, IRongCoreEnum.ConnectionErrorCode.RC_CONNECT_TIMEOUT);
                }
            };
            // Only the latest timed connect is kept, so disconnect and logout can remove its timer
            // from the main looper.
            connectTimeout = timeout;
            // Multiplying by 1000L makes the product a long, so a large time limit in seconds does
            // not wrap around as an int would.
            ExecutorFactory.getInstance().getMainHandler().postDelayed(timeout, option.getTimeLimit() * 1000L);
        }
        // pending is touched only from work-executor tasks, per its field rule; if no handler is
        // bound yet, connectPending leaves the connect waiting for bindData.
        ExecutorFactory.getInstance().getWorkExecutor().execute(() -> {
            pending = connect;
            connectPending();
        });
    }

    /**
     * Runs on whatever thread calls it (caller, main looper for the time-out, or engine callback);
     * a null callback is allowed and ignored.
     */
    private static void failConnect(IRongCoreCallback.ConnectCallback callback, IRongCoreEnum.ConnectionErrorCode code) {
        if (callback != null) {
            callback.onFail(code);
        }
    }

    /** A connect and whether its caller has had an answer (success, error or time-out). */
    private static class PendingConnect {
        /**
         * The options the connect was made with; kept whole so bindData can reconnect with them.
         */
        final ConnectOption option;
        /**
         * May be null: a reconnect started by bindData carries no callback.
         */
        final IRongCoreCallback.ConnectCallback callback;
        /**
         * Shared by the time-out, success and failure paths, and checked in connectPending so that
         * a connect that already timed out is not sent.
         */
        final AtomicBoolean answered = new AtomicBoolean(false);

        PendingConnect(ConnectOption option, IRongCoreCallback.ConnectCallback callback) {
            this.option = option;
            this.callback = callback;
        }
    }

    /** Runs on the work thread; a connect made before the service is bound waits for bindData. */
    private void connectPending() {
        // Without a handler the connect stays in pending and bindData retries; without a pending
        // connect there is nothing to do.
        final IHandler handler = provider.getService();
        final PendingConnect connect = pending;
        if (connect == null || handler == null) {
            return;
        }
        // Cleared before sending, so a later bindData does not send the same connect twice.
        pending = null;
        // The time-out may have fired while this connect waited for the bind; it has already
        // answered and disconnected, so nothing is sent.
        if (connect.answered.get()) {
            return;
        }
        final ConnectOption option = connect.option;
        final IRongCoreCallback.ConnectCallback callback = connect.callback;
        final AtomicBoolean answered = connect.answered;
        // Stored before the engine call, so that if the service drops mid-connect a rebind can
        // resume; the failure paths clear it again.
        connectOption = option;
        // ConnectionService hears the token before the engine starts connecting.
        ConnectionService.getInstance().onConnect(option.getToken());
        try {
            // Both settings are pushed before connect, so they hold for this session even if they
            // changed since the last one.
            handler.setReconnectKickEnable(reconnectKick);
            handler.setCheckDuplicateMessage(checkDuplicateMessage);
            // The engine answers through the string stub, giving the user id on success or an int
            // error code.
            handler.connect(option.getToken(), option.getUserId(), new IStringCallback.Stub() {
                @Override
                public void onComplete(String userId) {
                    // A success that arrives after the time-out answered is dropped; the time-out
                    // has already called disconnect.
                    if (!answered.compareAndSet(false, true)) {
                        return;
                    }
                    // Set even when there is no callback, as in a reconnect started by bindData.
                    currentUserId = userId;
                    // Modules hear the new user and token before the caller's callback runs.
                    ModuleManager.onLogin(userId, option.getToken());
                    if (callback != null) {
                        // onDatabaseOpened is posted to the main looper while onCallback runs
                        // directly on the thread that delivered onComplete, so the caller may hear
                        // onCallback before onDatabaseOpened.
                        ExecutorFactory.getInstance().getMainHandler().post(() ->
                                callback.onDatabaseOpened(IRongCoreEnum.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS));
                        callback.onCallback(userId);
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    // Cleared even when the time-out already answered, so bindData does not resume
                    // a session that failed.
                    connectOption = null;
                    if (answered.compareAndSet(false, true)) {
                        // The engine's int code is mapped to ConnectionErrorCode by valueOf.
                        failConnect(callback, IRongCoreEnum.ConnectionErrorCode.valueOf(errorCode));
                    }
                }
            });
        } catch (RemoteException e) {
            // The service died during the call. Status goes back to UNCONNECTED so a new connect
            // passes the check in connectInner, and the caller hears IPC_DISCONNECT unless the
            // time-out already answered.
            RLog.e(TAG, "connect", e);
            connectOption = null;
            connectionStatus = ConnectionStatus.UNCONNECTED;
            if (answered.compareAndSet(false, true)) {
                failConnect(callback, IRongCoreEnum.ConnectionErrorCode.IPC_DISCONNECT);
            }
        }
    }

    /**
     * Called by the provider once a service is bound: hands the new handler the file server and
     * registers the status listener and the modules on it, and reconnects when the previous service dropped a session.
     */
    void bindData() {
        // No handler means no bound service; nothing is registered and nothing is resumed.
        final IHandler handler = provider.getService();
        if (handler == null) {
            return;
        }
        try {
            // Listeners live on the handler object, so each newly bound handler needs them set
            // again; the receiver is set first.
            registerReceiver(handler);
            // May be null when setServerInfoForInterior was never called.
            handler.setFileServer(fileServer);
            // The engine reports status as an int, which ConnectionStatus.valueOf maps before
            // StatusListener fans it out.
            handler.setConnectionStatusListener(new IConnectionStatusListener.Stub() {
                @Override
                public void onChanged(int status) {
                    statusListener.onConnectionStatusChange(ConnectionStatus.valueOf(status));
                }
            });
        } catch (RemoteException e) {
            // A RemoteException here skips the remaining calls in this try block, but the user
            // event bridges and modules below are still set up.
            RLog.e(TAG, "bindData", e);
        }
        // Group, friend and subscription bridges must also be set again on each new handler.
        setUserEventListeners(handler);
        ModuleManager.onServiceConnected(context, handler);
        // Snapshot of the kept session, taken now and used later by the work task.
        final ConnectOption last = connectOption;
        ExecutorFactory.getInstance().getWorkExecutor().execute(() -> {
            // Resumes only when no connect is already waiting, a session was kept, and the last
            // status reported is SUSPEND; the resumed connect has no callback, so nobody is told
            // its outcome.
            if (pending == null && last != null && connectionStatus == ConnectionStatus.SUSPEND) {
                pending = new PendingConnect(last, null);
            }
            // Runs even when nothing was added above, so a connect made before the first bind is
            // sent out now.
            connectPending();
        });
    }

    public void runOnWorkThreadForIpc(final IIpcAction action) {
        ExecutorFactory.getInstance().getWorkExecutor().execute(() -> {
            // provider is null before initSDK; that case is reported like a lost service.
            IHandler handler = provider == null ? null : provider.getService();
            if (handler == null) {
                // onIpcError runs on the work thread; each action decides whether to post its
                // answer to the main looper.
                action.onIpcError(CoreErrorCode.IPC_DISCONNECT);
                return;
            }
            try {
                // Any exception from the action, a RemoteException or another one thrown inside
                // it, is logged and reported as IPC_DISCONNECT.
                action.onAction(handler);
            } catch (Exception e) {
                RLog.e(TAG, "runOnWorkThreadForIpc", e);
                action.onIpcError(CoreErrorCode.IPC_DISCONNECT);
            }
        });
    }

    /** Fans the engine's status out to the modules and, on the main looper, to the app's listeners. */
    class StatusListener {
        /**
         * Runs on the thread that delivers the engine's status callback; only the app listeners
         * are moved to the main looper.
         */
        void onConnectionStatusChange(final ConnectionStatus status) {
            RLog.d(TAG, "onConnectionStatusChange " + status);
            // Stored first, so getCurrentConnectionStatus shows the new status before any listener
            // runs.
            connectionStatus = status;
            // These four statuses end the session: clearing the kept option stops bindData from
            // resuming it and turns canConnectStatus false.
            if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT
                    || status == ConnectionStatus.TOKEN_INCORRECT
                    || status == ConnectionStatus.CONN_USER_BLOCKED
                    || status == ConnectionStatus.SIGN_OUT) {
                connectOption = null;
            }
            // Modules hear the change synchronously, before the app listeners, which run later on
            // the main looper.
            ModuleManager.onConnectStatusChanged(status);
            ExecutorFactory.getInstance().getMainHandler().post(() -> {
                // Iterates a snapshot of the copy-on-write list, so a listener that removes itself
                // during the loop does not stop the others from hearing the status.
                for (ConnectionStatusListener listener : connectionStatusListeners) {
                    listener.onChanged(status);
                }
            });
        }
    }

    /**
     * Lets the provider side report statuses through the same fan-out as the engine's callback.
     */
    StatusListener getStatusListener() {
        return statusListener;
    }

    /** True while a session is kept that a rebound service should resume. */
    boolean canConnectStatus() {
        // True from the moment connectPending stores an option until a disconnect, a logout, a
        // failed connect or a session-ending status clears it.
        return connectOption != null;
    }

    /**
     * Package-private read of the same volatile field that getCurrentConnectionStatus returns.
     */
    ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    Context getContext() {
        return context;
    }

    String getAppKey() {
        return appKey;
    }

    /**
     * The app's native library directory, read from the stored context.
     */
    String getSoDir() {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /**
     * The value last given to setPingTimeOut, 0 until then.
     */
    int getPingTimeout() {
        return pingTimeout;
    }

    /**
     * Returns false in every case.
     */
    boolean isBackupCorruptedDb() {
        return false;
    }

    boolean isInForeground() {
        // getMyMemoryState fills the record for this process. Lower importance values mean more
        // important, so both IMPORTANCE_FOREGROUND (100) and IMPORTANCE_VISIBLE (200) pass, while
        // background values fail.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    SlowTaskConfig getSlowTaskConfig() {
        // Taken from the navigation client on each call, so it follows the latest navigation data.
        return NavigationClient.getInstance().getSlowTaskConfig();
    }

    public static boolean addConnectionStatusListenerForInterior(ConnectionStatusListener listener) {
        // A null or already added listener returns false without adding; otherwise the result of
        // add, true for this list.
        return listener != null && !connectionStatusListeners.contains(listener) && connectionStatusListeners.add(listener);
    }

    public static boolean removeConnectionStatusListenerForInterior(ConnectionStatusListener listener) {
        // False when the listener was not in the list.
        return connectionStatusListeners.remove(listener);
    }

    /**
     * Same rule as the status listeners: null and duplicates are refused with false.
     */
    public static boolean addOnReceiveMessageListenerForInterior(OnReceiveMessageWrapperListener listener) {
        return listener != null && !receiveMessageListeners.contains(listener) && receiveMessageListeners.add(listener);
    }

    public static boolean removeOnReceiveMessageListenerForInterior(OnReceiveMessageWrapperListener listener) {
        return receiveMessageListeners.remove(listener);
    }

    /**
     * Both are static: the file server reaches a handler at its next bindData, the navigation
     * server only at the next initSDK.
     */
    public static void setServerInfoForInterior(String naviServer, String fileServer) {
        RongCoreClientImpl.naviServer = naviServer;
        RongCoreClientImpl.fileServer = fileServer;
    }

    /**
     * Read only by initSDK, so it must be set before initSDK to take effect.
     */
    public static void setStatisticDomainForInterior(String domain) {
        statisticDomain = domain;
    }

    public static void setOnRecallMessageListenerForInterior(IRongCoreListener.OnRecallMessageListener listener) {
        recallMessageListener = listener;
    }

    /**
     * RLog gets a method reference bound to this listener; null clears RLog's listener too.
     */
    public static void setRCLogInfoListenerForInterior(IRongCoreListener.RCLogInfoListener listener) {
        logInfoListener = listener;
        RLog.setListener(listener == null ? null : listener::onRCLogInfoOccurred);
    }

    /**
     * An instance field, unlike the static recall listener; read on the main looper by the receipt
     * paths.
     */
    public void setReadReceiptListenerForInterior(IRongCoreListener.ReadReceiptListener listener) {
        readReceiptListener = listener;
    }

    public void registerMessageTypeForInterior(List<Class<? extends MessageContent>> classes) {
        // Registration is done by NativeClient.
        NativeClient.getInstance().registerMessageType(classes);
    }

    void internalSendImageMessage(final Message message, String pushContent, String pushData,
            final IRongCoreCallback.SendImageMessageCallback callback) {
        // The image callback is wrapped by DataBuriedHelper, then adapted to a media callback by
        // image(), and the message goes through sendMedia with no directional users.
        sendMedia(message, pushContent, pushData, null, image(DataBuriedHelper.adapter(callback, "sendImageMessage", TAG, "sendImageMessage", false, null, false)));
    }

    // Messages and conversations: each call checks its arguments with LibParamsVerify, wraps its
    // callback with DataBuriedHelper, and asks the handler on the work thread.

    /** The page size of the calls whose option carries no count. */
    private static final int DEFAULT_PAGE = 20;
    /**
     * Set by setConversationListener and told, on the main looper, when getRemoteConversations
     * finished a sync.
     */
    private ConversationListener conversationListener;
    /**
     * Read by statusChanged each time a top or notification status is changed through this class.
     */
    private IRongCoreListener.ConversationStatusListener conversationStatusListener;

    /** One handler call that gives a value. */
    private interface HandlerCall<T> {
        /**
         * Declared to throw Exception so lambdas can call handler methods that throw
         * RemoteException; runOnWorkThreadForIpc turns any throw into IPC_DISCONNECT.
         */
        T call(IHandler handler) throws Exception;
    }

    /** Hands each received message to the modules first, then, unless one consumed it, to the app's listeners. */
    private void registerReceiver(IHandler handler) throws RemoteException {
        // The feature listener is set before the receive listener, so feature events from this
        // handler have a target from the start.
        handler.setMessageFeatureListener(featureListener);
        handler.setOnReceiveMessageListener(new IOnReceiveMessageListener.Stub() {
            @Override
            public void onReceived(final Message message, final int left, final boolean offline, final boolean hasPackage, int cmdLeft) {
                // onFeatureMessage runs first and consumes receipts, read receipts and recalls;
                // modules may consume what is left. Only messages neither consumed reach the app.
                if (onFeatureMessage(message) || ModuleManager.onReceiveMessage(message, left, offline, cmdLeft)) {
                    return;
                }
                // Delivery to the app listeners is posted, so they run on the main looper in the
                // order messages arrived.
                onMain(() -> {
                    // One profile per message, shared by all listeners, holding how many messages
                    // are left, the package flag and the offline flag.
                    ReceivedProfile profile = new ReceivedProfile(left, hasPackage, offline);
                    for (OnReceiveMessageWrapperListener listener : receiveMessageListeners) {
                        listener.onReceived(message, profile);
                        // For the last offline message each listener also hears sync completed
                        // right after its onReceived; an offline batch of three arriving with left
                        // 2, 1, 0 signals completion only after the third.
                        if (offline && left == 0) {
                            listener.onOfflineMessageSyncCompleted();
                        }
                    }
                });
            }
        });
    }

    /**
     * The single way this class posts to the main looper.
     */
    private static void onMain(Runnable runnable) {
        ExecutorFactory.getInstance().getMainHandler().post(runnable);
    }

    /**
     * When checkInvalid reports a failed check (initialization first, then the tasks in the given
     * order), the wrapped callback hears it and nothing is queued; otherwise the handler call runs
     * on the work thread.
     */
    private <T> void ask(IRongCoreCallback.ResultCallback<T> callback, String method, final HandlerCall<T> call, LibParamsVerify.Task... tasks) {
        // The code treats the wrapped callback as possibly null, and then nothing is reported.
        final IRongCoreCallback.ResultCallback<T> logged = DataBuriedHelper.adapter(callback, method, TAG, method, false, null, false);
        if (LibParamsVerify.obtain().addAll(LibParamsVerify::checkInit).addAll(tasks).checkInvalid(logged)) {
            return;
        }
        runOnWorkThreadForIpc(new IIpcAction() {
            @Override
            public void onAction(IHandler handler) throws Exception {
                // The value, null included, goes to onCallback from the work thread; a null result
                // counts as success here.
                T result = call.call(handler);
                if (logged != null) {
                    logged.onCallback(result);
                }
            }

            @Override
            public void onIpcError(CoreErrorCode errorCode) {
                if (logged != null) {
                    logged.onFail(errorCode);
                }
            }
        });
    }

    /** As ask, for an operation: false from the engine (nothing to act on) is a parameter error. */
    private void act(IRongCoreCallback.OperationCallback callback, String method, final HandlerCall<Boolean> call, LibParamsVerify.Task... tasks) {
        // Same check and queue steps as ask, for callbacks without a result value.
        final IRongCoreCallback.OperationCallback logged = DataBuriedHelper.adapter(callback, method, TAG, method, false, null, false);
        if (LibParamsVerify.obtain().addAll(LibParamsVerify::checkInit).addAll(tasks).checkInvalid(logged)) {
            return;
        }
        runOnWorkThreadForIpc(new IIpcAction() {
            @Override
            public void onAction(IHandler handler) throws Exception {
                // The Boolean is unboxed; a null from the call would throw here, and
                // runOnWorkThreadForIpc would report that as IPC_DISCONNECT.
                boolean done = call.call(handler);
                if (logged != null && done) {
                    logged.onCallback();
                } else if (logged != null) {
                    // False from the engine is reported as PARAMETER_ERROR, since the engine gives
                    // no reason.
                    logged.onFail(CoreErrorCode.PARAMETER_ERROR);
                }
            }

            @Override
            public void onIpcError(CoreErrorCode errorCode) {
                if (logged != null) {
                    logged.onFail(errorCode);
                }
            }
        });
    }

    private void send(final Message message, final String pushContent, final String pushData, final String[] userIds,
            ISendMessageCallback callback, String method) {
        // The wrapper is built from the method name, so a send reports under the public name it
        // came from.
        final ISendMessageCallback logged = DataBuriedHelper.adapter(callback, method, TAG, method, false, null, false);
        CoreErrorCode code = LibParamsVerify.checkInit();
        if (!LibParamsVerify.checkInvalid(code)) {
            // Each check runs only while the previous one passed, so the first failure is the one
            // reported.
            code = LibParamsVerify.checkSendMessage(message);
        }
        // The directional check depends on the method name, not on userIds being non-null;
        // sendMedia passes "sendDirectionalMessage" only when it has user ids.
        if (!LibParamsVerify.checkInvalid(code) && "sendDirectionalMessage".equals(method)) {
            code = LibParamsVerify.checkDirectionalUserIds(userIds, message.getConversationType());
        }
        // The failure is reported with the message, matching the send callback's onError.
        if (LibParamsVerify.checkInvalid(code, message, logged)) {
            return;
        }
        runOnWorkThreadForIpc(new IIpcAction() {
            @Override
            public void onAction(IHandler handler) throws Exception {
                // userIds is null for ordinary sends; the engine stores, sends and answers through
                // the stub.
                handler.sendMessage(message, pushContent, pushData, userIds, new IMessageSendCallback.Stub() {
                    @Override
                    public void onAttached(Message attached) {
                        if (logged != null) {
                            onMain(() -> logged.onAttached(attached));
                        }
                    }

                    @Override
                    public void onSuccess(Message sent) {
                        if (logged != null) {
                            onMain(() -> logged.onSuccess(sent));
                        }
                    }

                    @Override
                    public void onError(Message failed, int errorCode) {
                        if (logged != null) {
                            // The engine's int code is mapped by CoreErrorCode.valueOf before
                            // reaching the caller.
                            onMain(() -> logged.onError(failed, CoreErrorCode.valueOf(errorCode)));
                        }
                    }
                });
            }

            @Override
            public void onIpcError(CoreErrorCode errorCode) {
                // With no service, the error is reported with the original message, as the engine
                // never stored it.
                if (logged != null) {
                    onMain(() -> logged.onError(message, errorCode));
                }
            }
        });
    }

    /** The messages whose upload cancelSendMediaMessage stopped: their upload's failure is a cancel. */
    private final java.util.Set<Integer> canceledUploads = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Unlike send, the directional check here runs whenever userIds is non-null;
     * sendDirectionalMediaMessage passes an empty array for null so the check still runs.
     */
    private static CoreErrorCode sendCheck(Message message, String[] userIds) {
        CoreErrorCode code = LibParamsVerify.checkInit();
        if (!LibParamsVerify.checkInvalid(code)) {
            code = LibParamsVerify.checkSendMessage(message);
        }
        if (!LibParamsVerify.checkInvalid(code) && userIds != null) {
            code = LibParamsVerify.checkDirectionalUserIds(userIds, message.getConversationType());
        }
        return code;
    }

    /**
     * A media send: the message is stored as sending (onAttached), its local file goes up through
     * UploadMediaTask (progress), and the message, now carrying the remote URL, goes through the core
     * send. A content that carries its URL already (the app uploaded the file) is sent at once.
     */
    private void sendMedia(final Message message, final String pushContent, final String pushData, final String[] userIds,
            final ISendMediaMessageCallback logged) {
        // Checked before anything is stored, so a bad message never appears in the store.
        if (LibParamsVerify.checkInvalid(sendCheck(message, userIds), message, logged)) {
            return;
        }
        // The method name decides whether send checks the user ids again after the upload.
        final String method = userIds == null ? "sendMessage" : "sendDirectionalMessage";
        // A content that already has a remote URL skips storing and uploading; send stores and
        // sends it and reports onAttached itself.
        if (message.getContent() instanceof io.rong.message.MediaMessageContent
                && ((io.rong.message.MediaMessageContent) message.getContent()).getMediaUrl() != null) {
            send(message, pushContent, pushData, userIds, logged, method);
            return;
        }
        // attach stores a new message as sending and runs this block on the work thread with the
        // stored copy.
        attach(message, stored -> {
            if (logged != null) {
                onMain(() -> logged.onAttached(stored));
            }
            // Clears a cancel mark left from an earlier try with the same message id, so this
            // try's failure is not mistaken for a cancel.
            canceledUploads.remove(stored.getMessageId());
            // The upload runs from the work thread where attach handed over the stored message;
            // its callbacks come through IpcCallbackProxy.
            new UploadMediaTask(this, stored, new io.rong.imlib.ipc.IpcCallbackProxy<IRongCoreCallback.UploadMediaCallback>(
                    new IRongCoreCallback.UploadMediaCallback() {
                        @Override
                        public void onSuccess(Message uploaded) {
                            // The uploaded message now carries the remote URL and goes through
                            // send with the same users and method, which checks it once more.
                            send(uploaded, pushContent, pushData, userIds, new ISendMessageCallback() {
                                @Override
                                public void onAttached(Message message) {
                                }

                                @Override
                                public void onSuccess(Message sent) {
                                    // send already posts to the main looper, so this runs there.
                                    if (logged != null) {
                                        logged.onSuccess(sent);
                                    }
                                }

                                @Override
                                public void onError(Message failed, CoreErrorCode errorCode) {
                                    if (logged != null) {
                                        logged.onError(failed, errorCode);
                                    }
                                }
                            }, method);
                        }

                        @Override
                        public void onProgress(Message uploading, int progress) {
                            if (logged != null) {
                                // Progress is passed on from the thread the upload reports it on;
                                // it is not posted here.
                                logged.onProgress(uploading, progress);
                            }
                        }

                        @Override
                        public void onError(Message failed, CoreErrorCode errorCode) {
                            // remove returns true only when cancelSendMediaMessage marked this id,
                            // and clears the mark. Marked id 42: the error becomes null, so the
                            // message ends CANCELED and onCanceled is called.
                            uploadFailed(failed, canceledUploads.remove(failed.getMessageId()) ? null : errorCode, logged);
                        }

                        @Override
                        public void onError(CoreErrorCode errorCode) {
                            // An error without a message is reported with the stored copy.
                            uploadFailed(stored, errorCode, logged);
                        }
                    })).run();
        }, logged == null ? null : logged::onError);
    }

    /** Marks a media message whose upload failed, or was cancelled (error null), and tells the sender. */
    private void uploadFailed(Message message, CoreErrorCode error, ISendMediaMessageCallback logged) {
        // A null error marks the message CANCELED; any other marks it FAILED.
        message.setSentStatus(error == null ? SentStatus.CANCELED : SentStatus.FAILED);
        // The new status is written through ask with no callback, so its outcome is not reported.
        setMessageSentStatus(message, null);
        // Called on whatever thread the upload reported on; not posted to the main looper.
        if (logged != null && error == null) {
            logged.onCanceled(message);
        } else if (logged != null) {
            logged.onError(message, error);
        }
    }

    /**
     * Stores a media message as sending, unless it is stored already, and hands the stored one on,
     * on the work thread; fail hears why it could not be stored.
     */
    private void attach(final Message message, final java.util.function.Consumer<Message> then,
            final java.util.function.BiConsumer<Message, CoreErrorCode> fail) {
        // Runs on the work thread so that insertMessage and the next step follow each other.
        runOnWorkThreadForIpc(new IIpcAction() {
            @Override
            public void onAction(IHandler handler) throws Exception {
                Message stored = message;
                // An id of 0 or less means not yet stored: direction SEND, status SENDING and the
                // current user as sender are set, then it is inserted. A retry of stored message
                // 42 skips the insert.
                if (message.getMessageId() <= 0) {
                    message.setMessageDirection(Message.MessageDirection.SEND);
                    message.setSentStatus(SentStatus.SENDING);
                    message.setSenderUserId(getCurrentUserId());
                    stored = handler.insertMessage(message);
                }
                if (stored != null) {
                    // The stored copy gets the caller's content object rather than the one
                    // insertMessage returned, so later steps work on the content the caller holds.
                    stored.setContent(message.getContent());
                    then.accept(stored);
                } else {
                    // A null from the insert goes down the same failure path, reported as
                    // RC_NET_UNAVAILABLE.
                    onIpcError(CoreErrorCode.RC_NET_UNAVAILABLE);
                }
            }

            @Override
            public void onIpcError(CoreErrorCode errorCode) {
                if (fail != null) {
                    // The failure is posted to the main looper with the caller's original message.
                    onMain(() -> fail.accept(message, errorCode));
                }
            }
        });
    }

    /** An image send's callback heard as a media send's; a cancelled upload is a failed one. */
    private static ISendMediaMessageCallback image(final IRongCoreCallback.SendImageMessageCallback callback) {
        // A null callback stays null, so sendMedia's null checks skip every report.
        return callback == null ? null : new ISendMediaMessageCallback() {
            @Override
            public void onAttached(Message message) {
                callback.onAttached(message);
            }

            @Override
            public void onSuccess(Message message) {
                callback.onSuccess(message);
            }

            @Override
            public void onError(Message message, CoreErrorCode errorCode) {
                callback.onError(message, errorCode);
            }

            @Override
            public void onProgress(Message message, int progress) {
                callback.onProgress(message, progress);
            }

            @Override
            public void onCanceled(Message message) {
                // The image callback has no cancel event, so a cancelled upload is reported as
                // onError with RC_FILE_UPLOAD_FAILED.
                callback.onError(message, CoreErrorCode.RC_FILE_UPLOAD_FAILED);
            }
        };
    }

    private void insert(final Message message, IRongCoreCallback.ResultCallback<Message> callback, String method, LibParamsVerify.Task check) {
        // Checks run as type, target, content, then the caller's extra check;
        // insertOutgoingMessage passes one that always succeeds.
        ask(callback, method, handler -> handler.insertMessage(message),
                () -> LibParamsVerify.checkConversationType(message.getConversationType()), () -> LibParamsVerify.checkTargetId(message.getTargetId()),
                () -> LibParamsVerify.checkMessageContent(message.getContent()), check);
    }

    /**
     * baseId and baseTime give the anchor, before true reads older messages, and null object names
     * mean every type; the channel is always the empty string.
     */
    private void history(IRongCoreCallback.ResultCallback<List<Message>> callback, final ConversationType type, final String targetId,
            final List<String> objectNames, final long baseId, final long baseTime, final int count, final boolean before) {
        // Type, target, time and count (above 0) are checked in that order before the call is
        // queued.
        ask(callback, "getHistoryMessages", handler -> handler.getHistoryMessages(type.getValue(), targetId, "", objectNames, baseId, baseTime, count, before),
                () -> LibParamsVerify.checkConversationType(type), () -> LibParamsVerify.checkTargetId(targetId),
                () -> LibParamsVerify.checkTime(baseTime), () -> countCheck(count));
    }

    private List<Message> historyNow(ConversationType type, String targetId, List<String> objectNames, int oldestMessageId, int count) {
        // Runs synchronously on the caller's thread, unlike history; the call blocks until the
        // engine answers.
        IHandler handler = provider == null ? null : provider.getService();
        // Unbound service, a bad type or target, or a count of 0 or less gives null rather than an
        // empty list.
        if (handler == null || LibParamsVerify.checkInvalid(LibParamsVerify.checkConversationType(type))
                || LibParamsVerify.checkInvalid(LibParamsVerify.checkTargetId(targetId)) || count <= 0) {
            return null;
        }
        try {
            // Always reads older messages than oldestMessageId, with no time anchor.
            return handler.getHistoryMessages(type.getValue(), targetId, "", objectNames, oldestMessageId, 0, count, true);
        } catch (RemoteException e) {
            RLog.e(TAG, "getHistoryMessages", e);
            return null;
        }
    }

    private void listConversations(IRongCoreCallback.ResultCallback<List<Conversation>> callback, String method,
            final ConversationType[] types, final java.util.function.Predicate<Conversation> filter) {
        // Fetches every conversation of the types (count Integer.MAX_VALUE) and filters in this
        // process, so each call reads the whole list.
        ask(callback, method, handler -> {
            List<Conversation> conversations = new ArrayList<>();
            for (Conversation conversation : handler.getConversationList(typeValues(types), 0, Integer.MAX_VALUE, true)) {
                if (filter.test(conversation)) {
                    conversations.add(conversation);
                }
            }
            return conversations;
        }, () -> LibParamsVerify.checkConversationTypes(types));
    }

    private static CoreErrorCode countCheck(int count) {
        // Zero or negative gives INVALID_PARAMETER_COUNT; any positive count passes.
        return count <= 0 ? CoreErrorCode.INVALID_PARAMETER_COUNT : CoreErrorCode.SUCCESS;
    }

    private static int[] typeValues(ConversationType[] types) {
        // No types gives null, not an empty array; getConversationList(callback) also passes null
        // to the engine for the whole list.
        if (types == null || types.length == 0) {
            return null;
        }
        int[] values = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = types[i].getValue();
        }
        return values;
    }

    /** The unread count of the conversations, leaving out those that do not disturb when asked. */
    private static int unreadOf(List<Conversation> conversations, boolean skipBlocked) {
        // With conversations A (3 unread, NOTIFY) and B (5 unread, DO_NOT_DISTURB), skipBlocked
        // false gives 8 and true gives 3.
        int count = 0;
        for (Conversation conversation : conversations) {
            if (!skipBlocked || conversation.getNotificationStatus() != ConversationNotificationStatus.DO_NOT_DISTURB) {
                count += conversation.getUnreadMessageCount();
            }
        }
        return count;
    }

    @Override
    public void disconnect() {
        // The one-argument form keeps push registration (clearPush false).
        disconnect(false);
    }

    @Override
    public void disconnect(final boolean clearPush) {
        // State is reset on the caller's thread at once, so the status reads UNCONNECTED before
        // the engine acts; the user id is kept.
        connectOption = null;
        connectionStatus = ConnectionStatus.UNCONNECTED;
        final Runnable timeout = connectTimeout;
        // Removes the timer of a timed connect, so it cannot fire and answer after the disconnect.
        if (timeout != null) {
            ExecutorFactory.getInstance().getMainHandler().removeCallbacks(timeout);
        }
        // pending is cleared on the work executor, keeping its thread rule; a connect still
        // waiting for the bind is dropped unanswered.
        ExecutorFactory.getInstance().getWorkExecutor().execute(() -> pending = null);
        // Modules hear the disconnect before the engine gets the request.
        ModuleManager.onDisconnect();
        runOnWorkThreadForIpc(new IIpcAction() {
            @Override
            public void onAction(IHandler handler) throws Exception {
                // A failure of the engine call is only logged; the local state was already reset.
                handler.disconnect(clearPush);
            }

            @Override
            public void onIpcError(CoreErrorCode errorCode) {
                RLog.e(TAG, "disconnect " + errorCode);
            }
        });
    }

    @Override
    public void logout() {
        // Unlike disconnect, the user id is cleared and the status becomes SIGN_OUT.
        connectOption = null;
        currentUserId = null;
        connectionStatus = ConnectionStatus.SIGN_OUT;
        final Runnable timeout = connectTimeout;
        if (timeout != null) {
            ExecutorFactory.getInstance().getMainHandler().removeCallbacks(timeout);
        }
        ExecutorFactory.getInstance().getWorkExecutor().execute(() -> pending = null);
        // Modules hear onLogout rather than onDisconnect.
        ModuleManager.onLogout();
        runOnWorkThreadForIpc(new IIpcAction() {
            @Override
            public void onAction(IHandler handler) throws Exception {
                // Logout always asks the engine to disconnect with clearPush true.
                handler.disconnect(true);
            }

            @Override
            public void onIpcError(CoreErrorCode errorCode) {
                RLog.e(TAG, "logout " + errorCode);
            }
        });
    }

    @Override
    public ConnectionStatus getCurrentConnectionStatus() {
        // The last value set here or by StatusListener; it can trail the engine until the next
        // status callback arrives.
        return connectionStatus;
    }

    @Override
    public String getCurrentUserId() {
        return currentUserId;
    }

    @Override
    public void enableSingleProcess(boolean enable) {
        // Once initSDK has made the provider, the flag can no longer change; the call is logged
        // and ignored.
        if (provider != null) {
            RLog.w(TAG, "enableSingleProcess must be called before init");
            return;
        }
        singleProcess = enable;
    }

    @Override
    public void setPingTimeOut(int pingTime) {
        // Only stored; getPingTimeout hands it out.
        pingTimeout = pingTime;
    }

    @Override
    public Map doMethod(String className, String action, Map params) throws RemoteException {
        // Synchronous on the caller's thread; with no service a RemoteException is thrown to the
        // caller instead of calling back.
        IHandler handler = provider == null ? null : provider.getService();
        if (handler == null) {
            throw new RemoteException("service not bound");
        }
        return handler.doMethod(className, action, params);
    }

    @Override
    public RCConfiguration getRCConfiguration() {
        // Whatever RCConfiguration.update last set, or the default instance.
        return RCConfiguration.getInstance();
    }

    /**
     * The listener is not stored, so it hears nothing.
     */
    @Override
    public void addDatabaseStatusListener(IRongCoreListener.DatabaseUpgradeStatusListener listener) {
    }

    @Override
    public void removeDatabaseStatusListener(IRongCoreListener.DatabaseUpgradeStatusListener listener) {
    }

    // Conversation settings: tags, top and notification status, search, blacklist, push settings.

    /** The user's push settings kept by the server, by name. */
    private static final String PUSH_SHOW_CONTENT = "showContent";
    /**
     * Stored value is the push language code written by setPushLanguage or setPushLanguageCode.
     */
    private static final String PUSH_LANGUAGE = "language";
    /**
     * Stored as "true" or "false" by setPushReceiveStatus.
     */
    private static final String PUSH_RECEIVE = "receive";
    /**
     * Stored as the decimal day count by setOfflineMessageDuration.
     */
    private static final String OFFLINE_DAYS = "offlineDays";
    /**
     * Start time kept as the string the app gave to setNotificationQuietHours.
     */
    private static final String QUIET_START = "quietStart";
    /**
     * Span in minutes kept as a decimal string, parsed back by getNotificationQuietHours.
     */
    private static final String QUIET_SPAN = "quietSpan";
    /** The offline message duration, in days, until one is set. */
    private static final String DEFAULT_OFFLINE_DAYS = "7";
    /**
     * Read by pushChanged after each push setting succeeds.
     */
    private IRongCoreListener.PushNotificationListener pushNotificationListener;

    private void top(ConversationType type, String targetId, boolean isTop, IRongCoreCallback.ResultCallback<Boolean> callback) {
        // The engine is asked to create the conversation if needed and not to update its time,
        // matching setConversationsToTop's defaults for a null option; statusChanged runs only
        // after a true answer because && short-circuits.
        ask(callback, "setConversationToTop", handler -> handler.setConversationToTop(type.getValue(), targetId, "", isTop, true, false)
                        && statusChanged(type, targetId, "", io.rong.imlib.model.ConversationStatus.TOP_KEY, isTop ? "1" : "0"),
                () -> LibParamsVerify.checkConversationType(type), () -> LibParamsVerify.checkTargetId(targetId));
    }

    /** Tells the conversation status listener of a changed status; true. */
    private boolean statusChanged(ConversationType type, String targetId, String channelId, String key, String value) {
        // Copied once, so the null check and the posted call use the same listener.
        final IRongCoreListener.ConversationStatusListener listener = conversationStatusListener;
        if (listener != null) {
            io.rong.imlib.model.ConversationStatus status = new io.rong.imlib.model.ConversationStatus();
            status.setConversationType(type.getValue());
            status.setTargetId(targetId);
            status.setChannelId(channelId);
            java.util.HashMap<String, String> values = new java.util.HashMap<>();
            values.put(key, value);
            status.setStatus(values);
            // Delivered as a one-element array on the main looper.
            onMain(() -> listener.onStatusChanged(new io.rong.imlib.model.ConversationStatus[] {status}));
        }
        // Always true, so it can end an && chain without changing the result.
        return true;
    }

    /** Tells the push notification listener when the push settings changed; true. */
    private boolean pushChanged() {
        final IRongCoreListener.PushNotificationListener listener = pushNotificationListener;
        // The time is taken when the setting changed, on the work thread, not when the listener
        // runs.
        final long time = System.currentTimeMillis();
        if (listener != null) {
            // Posted to the main looper.
            onMain(() -> listener.OnPushNotificationChanged(time));
        }
        return true;
    }

    private static CoreErrorCode checkTagIds(List<String> tagIds) {
        // A null or empty list is refused, as is a list with any invalid id; e.g. ["a", ""] fails
        // if the empty id is invalid for checkTagId.
        if (tagIds == null || tagIds.isEmpty()) {
            return CoreErrorCode.RC_INVALID_PARAMETER_TAG_ID;
        }
        for (String tagId : tagIds) {
            if (LibParamsVerify.checkInvalid(LibParamsVerify.checkTagId(tagId))) {
                return CoreErrorCode.RC_INVALID_PARAMETER_TAG_ID;
            }
        }
        return CoreErrorCode.SUCCESS;
    }

    /** The conversation's messages that match, newest first. */
    private static List<Message> found(IHandler handler, ConversationType type, String targetId, String channelId,
            java.util.function.Predicate<Message> match) throws RemoteException {
        List<Message> found = new ArrayList<>();
        // Reads every message of the conversation (count Integer.MAX_VALUE, no anchor) and filters
        // in memory, so each search costs a full read of the conversation.
        for (Message message : handler.getHistoryMessages(type.getValue(), targetId, channelId, null, 0, 0, Integer.MAX_VALUE, true)) {
            if (match.test(message)) {
                found.add(message);
            }
        }
        return found;
    }

    /**
     * Whether one of the words that the content gives holds the keyword: the text values of its
     * JSON, or its whole text when it is not a JSON object.
     */
    private static boolean holds(Message message, String keyword) {
        // A null or empty keyword matches nothing, so each search that goes through this method
        // finds no message for it.
        if (TextUtils.isEmpty(keyword) || message.getContent() == null) {
            return false;
        }
        // The content's encoded bytes are read as UTF-8 text.
        String text = new String(message.getContent().encode(), java.nio.charset.StandardCharsets.UTF_8);
        try {
            org.json.JSONObject json = new org.json.JSONObject(text);
            // Only top-level string values are searched: with
            // {"content":"hi","extra":{"x":"hello"}} the keyword "ell" does not match, since the
            // nested object is skipped.
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                Object value = json.opt(keys.next());
                if (value instanceof String && ((String) value).contains(keyword)) {
                    return true;
                }
            }
        } catch (org.json.JSONException e) {
            // Text that is not a JSON object is searched whole, as a substring.
            return text.contains(keyword);
        }
        // A JSON object with no matching top-level string gives false.
        return false;
    }

    private static boolean ofNames(Message message, String[] objectNames) {
        // Null or empty names mean any type.
        return objectNames == null || objectNames.length == 0 || java.util.Arrays.asList(objectNames).contains(message.getObjectName());
    }

    private static List<Message> page(List<Message> messages, int offset, int count) {
        // Clamps to the list: with 10 messages, offset 8 and count 5 give items 8 and 9; offset -3
        // starts at 0; offset 20 or a negative count gives an empty page.
        int from = Math.min(Math.max(offset, 0), messages.size());
        // A copy, so the page does not share storage with the source list.
        return new ArrayList<>(messages.subList(from, Math.min(messages.size(), from + Math.max(count, 0))));
    }

    @Override
    public void addConversationsToTag(final String tagId, final List<ConversationIdentifier> conversationIdentifiers, final IRongCoreCallback.OperationCallback callback) {
        // The last flag adds the conversations to the tag; removeConversationsFromTag passes
        // false.
        act(callback, "addConversationsToTag", handler -> handler.tagConversations(tagId, conversationIdentifiers, true),
                () -> LibParamsVerify.checkTagId(tagId), () -> LibParamsVerify.checkConversationIdentifiersByTag(conversationIdentifiers));
    }

    @Override
    public void addTag(final TagInfo tagInfo, final IRongCoreCallback.OperationCallback callback) {
        // The last flag marks an add; updateTag passes false for the same call.
        act(callback, "addTag", handler -> handler.setTag(tagInfo.getTagId(), tagInfo.getTagName(), true), () -> LibParamsVerify.checkTagInfo(tagInfo));
    }

    /** Binds the service again if it is not bound: in the background its rebinding gives up. */
    @Override
    public void appOnStart() {
        // Before initSDK there is no provider and nothing happens; the lifecycle calls this when
        // the first activity starts.
        if (provider != null) {
            provider.bindService();
        }
    }

    @Override
    public void batchInsertMessage(final List<Message> messageList, final IRongCoreCallback.ResultCallback<Boolean> callBack) {
        // Keeps the messages already stored.
        batchInsertMessage(messageList, false, callBack);
    }

    @Override
    public void batchInsertMessage(final List<Message> messages, boolean isClearOldMessage, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        // Only the list is checked; isClearOldMessage goes to the engine as given.
        ask(callback, "batchInsertMessage", handler -> handler.batchInsertMessage(messages, isClearOldMessage),
                () -> LibParamsVerify.checkMessageList(messages));
    }

    @Override
    public void batchInsertOriginalMessage(final List<Message> messageList, final IRongCoreCallback.ResultCallback<Boolean> callBack) {
        // The same engine call as batchInsertMessage, without clearing old messages.
        ask(callBack, "batchInsertOriginalMessage", handler -> handler.batchInsertMessage(messageList, false),
                () -> LibParamsVerify.checkMessageList(messageList));
    }

    @Override
    public void batchFetchOriginalMessage(final ConversationIdentifier identifier, final long startMessageTime, final int count, final IRongCoreCallback.ResultCallback<List<Message>> callback) {
        // The channel comes from defaultChannelID; startMessageTime is the time anchor and before
        // false reads newer messages; count must be above 0.
        ask(callback, "batchFetchOriginalMessage", handler -> handler.getHistoryMessages(identifier.getType().getValue(),
                identifier.getTargetId(), LibParamsVerify.defaultChannelID(identifier), null, 0, startMessageTime, count, false),
                () -> LibParamsVerify.checkConversationIdentifier(identifier), () -> countCheck(count));
    }

    @Override
    public void beginDestructMessage(final Message message, final IRongCoreListener.DestructCountDownTimerListener listener) {
        // Starts only for a received burn-after-reading message with a listener and no countdown
        // already running for its UID; a second call for a running UID returns at once.
        if (message == null || message.getContent() == null || !message.getContent().isDestruct() || listener == null
                || message.getMessageDirection() != Message.MessageDirection.RECEIVE || destructTimers.containsKey(message.getUId())) {
            return;
        }
        final String uid = message.getUId();
        // A countdown stopped earlier resumes from the time it had left.
        final Long left = destructLeft.get(uid);
        Runnable tick = new Runnable() {
            // Starts from the content's destruct time in seconds, times 1000 for milliseconds,
            // unless a stored remainder exists.
            private long remaining = left != null ? left : message.getContent().getDestructTime() * 1000;

            @Override
            public void run() {
                // Reports, subtracts a second and posts itself again a second later. With 3 s:
                // ticks report 3000, 2000 and 1000; the fourth run finds 0 and destroys, 3 s after
                // the start.
                if (remaining > 0) {
                    listener.onTick(remaining, uid);
                    remaining -= 1000;
                    // Saved each tick, so stopDestructMessage followed by beginDestructMessage
                    // resumes from here.
                    destructLeft.put(uid, remaining);
                    ExecutorFactory.getInstance().getMainHandler().postDelayed(this, 1000);
                    return;
                }
                // Both entries go before the engine call, so a later begin for this UID starts
                // fresh.
                destructTimers.remove(uid);
                destructLeft.remove(uid);
                runOnWorkThreadForIpc(new IIpcAction() {
                    @Override
                    public void onAction(IHandler handler) throws Exception {
                        handler.destructMessage(uid);
                        // onStop reaches the main looper only after the engine destroyed the
                        // message; on an IPC error it is only logged and onStop is not called.
                        onMain(() -> listener.onStop(uid));
                    }

                    @Override
                    public void onIpcError(CoreErrorCode errorCode) {
                        RLog.e(TAG, "beginDestructMessage " + errorCode);
                    }
                });
            }
        };
        // Recorded before the first run, so a call made right after this one is refused by the
        // check above.
        destructTimers.put(uid, tick);
        // The first tick runs on the main looper, where the later ones run too.
        onMain(tick);
    }

    @Override
    public void cancelDownloadMediaMessage(final Message message, final IRongCoreCallback.OperationCallback callback) {
        // A null message gives id 0, which pauseDownload refuses; discard true is what makes this
        // a cancel rather than a pause.
        pauseDownload(message == null ? 0 : message.getMessageId(), null, true, callback);
    }

    @Override
    public void getMediaUploadAuthorInfo(final String mediaType, String extra, final IRongCoreCallback.ResultCallback<MediaUploadAuthorInfo> callback) {
        onMediaHandler(handler -> {
            // The type string is mapped by mediaTypeValue, so an unknown name falls back to FILE.
            MediaUploadAuthorInfo info = handler.getMediaUploadAuthorInfo(mediaTypeValue(mediaType), extra);
            if (callback != null) {
                // Code 0 is success; any other code goes to onFail. If the engine returned null,
                // the dereference throws and the caller hears IPC_DISCONNECT through onIpcError.
                if (info.getCode() == 0) {
                    callback.onCallback(info);
                } else {
                    callback.onFail(info.getCode());
                }
            }
        }, callback == null ? null : callback::onFail);
    }

    @Override
    public void getPrivateDownloadToken(String url, IRongCoreCallback.ResultCallback<String> callback) {
        // The token, or an int error code, arrives through the string stub on the engine's
        // callback thread.
        onMediaHandler(handler -> handler.getPrivateDownloadToken(url, new IStringCallback.Stub() {
            @Override
            public void onComplete(String token) {
                if (callback != null) {
                    callback.onCallback(token);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        }), callback == null ? null : callback::onFail);
    }

    /** Work of the media calls on the bound service; fail hears IPC_DISCONNECT when there is none. */
    private interface MediaCall {
        /**
         * No return value: each call reports to its own callback.
         */
        void run(IHandler handler) throws Exception;
    }

    /**
     * Unlike ask, no argument checks and no DataBuriedHelper wrapper; fail hears the error on the
     * work thread.
     */
    private void onMediaHandler(final MediaCall call, final java.util.function.Consumer<CoreErrorCode> fail) {
        runOnWorkThreadForIpc(new IIpcAction() {
            @Override
            public void onAction(IHandler handler) throws Exception {
                call.run(handler);
            }

            @Override
            public void onIpcError(CoreErrorCode errorCode) {
                if (fail != null) {
                    fail.accept(errorCode);
                }
            }
        });
    }

    /**
     * A null callback is allowed; the stub then drops both answers.
     */
    private static IOperationCallback.Stub operation(final OperationCallback callback) {
        return new IOperationCallback.Stub() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onCallback();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        };
    }

    /** The message id (above 0) or else the uid names the download. */
    private void download(final int messageId, final String uid, final String url, final String dir, final String fileName,
            final long length, final IDownloadMediaCallback callback) {
        // On an IPC error the code goes to the same stub's onFailure, so every download caller
        // handles failures in one place.
        onMediaHandler(handler -> handler.downloadMedia(messageId, uid, url, dir, fileName, length, callback),
                errorCode -> {
                    try {
                        // Calling a local stub method can declare RemoteException; it is only
                        // logged here.
                        callback.onFailure(errorCode.getValue());
                    } catch (RemoteException e) {
                        RLog.e(TAG, "download", e);
                    }
                });
    }

    private void pauseDownload(final int messageId, final String uid, final boolean discard, final OperationCallback callback) {
        // Neither a positive id nor a uid means nothing to name the download; PARAMETER_ERROR is
        // reported at once on the caller's thread.
        if (messageId <= 0 && TextUtils.isEmpty(uid)) {
            if (callback != null) {
                callback.onFail(CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        // discard true cancels, false pauses.
        onMediaHandler(handler -> handler.pauseDownloadMedia(messageId, uid, discard, operation(callback)),
                callback == null ? null : callback::onFail);
    }

    /** "1" to "4" or a name of IRongCoreEnum.MediaType; FILE otherwise. */
    private static int mediaTypeValue(String mediaType) {
        // Matches the name in any case or the decimal form of the value; anything else, null
        // included, gives FILE.
        for (IRongCoreEnum.MediaType type : IRongCoreEnum.MediaType.values()) {
            if (type.name().equalsIgnoreCase(mediaType) || String.valueOf(type.getValue()).equals(mediaType)) {
                return type.getValue();
            }
        }
        return IRongCoreEnum.MediaType.FILE.getValue();
    }

    /**
     * Does nothing.
     */
    @Override
    public void cancelSDKHeartBeat() {
    }

    @Override
    public void cancelSendMediaMessage(final Message message, final IRongCoreCallback.OperationCallback callback) {
        // Only a stored message (id above 0) has an upload to stop.
        if (message == null || message.getMessageId() <= 0) {
            if (callback != null) {
                callback.onFail(CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        // Marked before the engine call, so the upload's onError, which may come right after,
        // finds the mark and reports a cancel.
        canceledUploads.add(message.getMessageId());
        onMediaHandler(handler -> handler.cancelUploadMedia(message.getMessageId(), operation(callback)),
                callback == null ? null : callback::onFail);
    }

    @Override
    public void cleanHistoryMessages(final ConversationType conversationType, final String targetId, final long recordTime, final boolean clearRemote, final IRongCoreCallback.OperationCallback callback) {
        // The last two flags are local then remote, as clearMessages (true, false) and
        // cleanRemoteHistoryMessages (false, true) show; this call clears locally and remotely if
        // asked.
        act(callback, "cleanHistoryMessages", handler -> handler.cleanHistoryMessages(conversationType.getValue(), targetId, "", recordTime, true, clearRemote),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId), () -> LibParamsVerify.checkTime(recordTime));
    }

    @Override
    public void cleanRemoteHistoryMessages(final ConversationType conversationType, final String targetId, final long recordTime, final IRongCoreCallback.OperationCallback callback) {
        // Remote only, and it requires a connection, checked last.
        act(callback, "cleanRemoteHistoryMessages", handler -> handler.cleanHistoryMessages(conversationType.getValue(), targetId, "", recordTime, false, true),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId), () -> LibParamsVerify.checkTime(recordTime), LibParamsVerify::checkConnection);
    }

    @Override
    public void clearConversations(final IRongCoreCallback.ResultCallback<Boolean> callback, final ConversationType... conversationType) {
        ask(callback, "clearConversations", handler -> {
            // Each conversation of the types is removed in turn; the result is true whatever the
            // single removals returned.
            for (Conversation conversation : handler.getConversationList(typeValues(conversationType), 0, Integer.MAX_VALUE, false)) {
                handler.removeConversation(conversation.getConversationType().getValue(), conversation.getTargetId(), conversation.getChannelId(), true);
            }
            return true;
        }, () -> LibParamsVerify.checkConversationTypes(conversationType));
    }

    @Override
    public void clearConversationsByTag(final String tagId, final boolean clearRemote, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        ask(callback, "clearConversationsByTag", handler -> {
            // For each conversation in the tag, its messages are cleared (remotely too if asked)
            // before the conversation is removed.
            for (Conversation conversation : handler.getConversationsFromTag(tagId, 0, Integer.MAX_VALUE)) {
                int type = conversation.getConversationType().getValue();
                handler.cleanHistoryMessages(type, conversation.getTargetId(), conversation.getChannelId(), 0, true, clearRemote);
                handler.removeConversation(type, conversation.getTargetId(), conversation.getChannelId(), false);
            }
            return true;
        }, () -> LibParamsVerify.checkTagId(tagId));
    }

    @Override
    public void clearMessages(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        // Local only, with record time 0; deleteMessages(type, target) comes here too.
        ask(callback, "clearMessages", handler -> handler.cleanHistoryMessages(conversationType.getValue(), targetId, "", 0, true, false),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId));
    }

    @Override
    public void clearMessagesUnreadStatus(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        // Reported through ask, so a false from the engine is a success value false; the timestamp
        // overload uses act, where false is PARAMETER_ERROR.
        ask(callback, "clearMessagesUnreadStatus", handler -> handler.clearMessagesUnreadStatus(conversationType.getValue(), targetId, "", 0),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId));
    }

    @Override
    public void clearMessagesUnreadStatus(final ConversationType conversationType, final String targetId, final long timestamp, final IRongCoreCallback.OperationCallback callback) {
        act(callback, "clearMessagesUnreadStatus", handler -> handler.clearMessagesUnreadStatus(conversationType.getValue(), targetId, "", timestamp),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId), () -> LibParamsVerify.checkTime(timestamp));
    }

    @Override
    public void clearMessagesUnreadStatusByTag(final String tagId, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        ask(callback, "clearMessagesUnreadStatusByTag", handler -> {
            for (Conversation conversation : handler.getConversationsFromTag(tagId, 0, Integer.MAX_VALUE)) {
                handler.clearMessagesUnreadStatus(conversation.getConversationType().getValue(), conversation.getTargetId(), conversation.getChannelId(), 0);
            }
            return true;
        }, () -> LibParamsVerify.checkTagId(tagId));
    }

    @Override
    public void clearTextMessageDraft(ConversationType conversationType, String targetId, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        // Clearing a draft is saving a null draft.
        saveTextMessageDraft(conversationType, targetId, null, callback);
    }

    @Override
    public void deleteMessages(final int[] messageIds, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        // A null or empty id array is refused before the engine is asked.
        ask(callback, "deleteMessages", handler -> handler.deleteMessages(messageIds),
                () -> messageIds == null || messageIds.length == 0 ? CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE_ID : CoreErrorCode.SUCCESS);
    }

    @Override
    public void deleteMessages(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        // The same path as clearMessages, callback included.
        clearMessages(conversationType, targetId, callback);
    }

    @Override
    public void deleteRemoteMessages(final ConversationType conversationType, final String targetId, final Message[] messageArray, final IRongCoreCallback.OperationCallback callback) {
        act(callback, "deleteRemoteMessages", handler -> {
            List<String> uids = new ArrayList<>();
            // Runs only after the checks, so messageArray is known to be non-empty here.
            for (Message message : messageArray) {
                uids.add(message.getUId());
            }
            return handler.deleteRemoteMessages(conversationType.getValue(), targetId, "", uids);
        }, () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId),
                () -> messageArray == null || messageArray.length == 0 ? CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE_LIST : CoreErrorCode.SUCCESS,
                LibParamsVerify::checkConnection);
    }

    @Override
    public void downloadMedia(ConversationType conversationType, String targetId, final IRongCoreEnum.MediaType mediaType, final String mediaUrl, final IRongCoreCallback.DownloadMediaCallback downloadCallback) {
        // Checked synchronously; the failure is called on the caller's thread, not posted.
        if (TextUtils.isEmpty(mediaUrl) || mediaType == null) {
            if (downloadCallback != null) {
                downloadCallback.onFail(CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        // Locale.ROOT keeps the directory name the same on every device locale, e.g. IMAGE becomes
        // image even under a Turkish locale.
        String dir = io.rong.common.LibStorageUtils.getMediaDownloadDir(context, mediaType.name().toLowerCase(java.util.Locale.ROOT));
        // The URL is both uid and URL, so pauseDownloadMediaFile and isFileDownloading can find
        // this download by URL; the file name is the URL's last path segment and the length is
        // unknown (0).
        download(0, mediaUrl, mediaUrl, dir, android.net.Uri.parse(mediaUrl).getLastPathSegment(), 0, new IDownloadMediaCallback.Stub() {
            @Override
            public void onComplete(String path) {
                if (downloadCallback != null) {
                    downloadCallback.onCallback(path);
                }
            }

            @Override
            public void onProgress(int progress) {
                if (downloadCallback != null) {
                    downloadCallback.onProgressCallback(progress);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (downloadCallback != null) {
                    downloadCallback.onFail(errorCode);
                }
            }

            @Override
            public void onCanceled() {
                // A cancel is reported as a failure with RC_MEDIA_EXCEPTION, since this callback
                // has no cancel event.
                onFailure(CoreErrorCode.RC_MEDIA_EXCEPTION.getValue());
            }
        });
    }

    @Override
    public void downloadMediaMessage(final Message message, final IRongCoreCallback.IDownloadMediaMessageCallback downloadCallback) {
        // Needs media content with a remote URL; anything else is reported on the main looper as
        // PARAMETER_ERROR.
        if (message == null || !(message.getContent() instanceof io.rong.message.MediaMessageContent)
                || ((io.rong.message.MediaMessageContent) message.getContent()).getMediaUrl() == null) {
            if (downloadCallback != null) {
                onMain(() -> downloadCallback.onError(message, CoreErrorCode.PARAMETER_ERROR));
            }
            return;
        }
        final io.rong.message.MediaMessageContent content = (io.rong.message.MediaMessageContent) message.getContent();
        String url = content.getMediaUrl().toString();
        String name = android.net.Uri.parse(url).getLastPathSegment();
        // Only a FileMessage gives a size and a name; other media get length 0 and the URL's last
        // segment.
        long length = 0;
        if (content instanceof io.rong.message.FileMessage) {
            length = ((io.rong.message.FileMessage) content).getSize();
            if (!TextUtils.isEmpty(((io.rong.message.FileMessage) content).getName())) {
                name = ((io.rong.message.FileMessage) content).getName();
            }
        }
        // The folder depends on the content class: file, video for SightMessage, image otherwise.
        String type = content instanceof io.rong.message.FileMessage ? "file"
                : content instanceof io.rong.message.SightMessage ? "video" : "image";
        String dir = io.rong.common.LibStorageUtils.getMediaDownloadDir(context, type);
        // The message id names the download, so pause and cancel by message find it; the file name
        // is prefixed with the id, e.g. 42_report.pdf, so two messages with the same file name do
        // not share a file.
        download(message.getMessageId(), null, url, dir, message.getMessageId() + "_" + name, length, new IDownloadMediaCallback.Stub() {
            @Override
            public void onComplete(String path) {
                // The caller's content object gets the local path before onSuccess, so the message
                // the caller holds shows the file.
                content.setLocalPath(android.net.Uri.fromFile(new java.io.File(path)));
                if (downloadCallback != null) {
                    onMain(() -> downloadCallback.onSuccess(message));
                }
            }

            @Override
            public void onProgress(int progress) {
                if (downloadCallback != null) {
                    onMain(() -> downloadCallback.onProgress(message, progress));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (downloadCallback != null) {
                    onMain(() -> downloadCallback.onError(message, CoreErrorCode.valueOf(errorCode)));
                }
            }

            @Override
            public void onCanceled() {
                if (downloadCallback != null) {
                    onMain(() -> downloadCallback.onCanceled(message));
                }
            }
        });
    }

    @Override
    public void downloadMediaFile(final String mediaUrl, final String type, final String objectName, final String savePath, final IRongCoreCallback.IDownloadMediaFileCallback downloadCallback) {
        if (TextUtils.isEmpty(mediaUrl)) {
            if (downloadCallback != null) {
                onMain(() -> downloadCallback.onError(mediaUrl, CoreErrorCode.PARAMETER_ERROR));
            }
            return;
        }
        // A given save path wins; otherwise the folder is chosen by type, with "file" when none is
        // given.
        String dir = !TextUtils.isEmpty(savePath) ? savePath
                : io.rong.common.LibStorageUtils.getMediaDownloadDir(context, TextUtils.isEmpty(type) ? "file" : type);
        // As in downloadMedia, the URL is the uid, so this download can be paused by URL.
        download(0, mediaUrl, mediaUrl, dir, android.net.Uri.parse(mediaUrl).getLastPathSegment(), 0, new IDownloadMediaCallback.Stub() {
            @Override
            public void onComplete(String path) {
                if (downloadCallback != null) {
                    onMain(() -> downloadCallback.onSuccess(mediaUrl, path));
                }
            }

            @Override
            public void onProgress(int progress) {
                if (downloadCallback != null) {
                    onMain(() -> downloadCallback.onProgress(mediaUrl, progress));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (downloadCallback != null) {
                    onMain(() -> downloadCallback.onError(mediaUrl, CoreErrorCode.valueOf(errorCode)));
                }
            }

            @Override
            public void onCanceled() {
                if (downloadCallback != null) {
                    onMain(() -> downloadCallback.onCanceled(mediaUrl));
                }
            }
        });
    }

    @Override
    public void getBlacklist(final IRongCoreCallback.GetBlacklistCallback callback) {
        // The engine's list is turned into an array for this callback.
        ask(callback, "getBlacklist", handler -> handler.getBlacklist().toArray(new String[0]));
    }

    @Override
    public void getBlacklistStatus(final String userId, final IRongCoreCallback.ResultCallback<IRongCoreEnum.BlacklistStatus> callback) {
        // Membership is tested in this process on the whole list.
        ask(callback, "getBlacklistStatus", handler -> handler.getBlacklist().contains(userId)
                ? IRongCoreEnum.BlacklistStatus.IN_BLACK_LIST : IRongCoreEnum.BlacklistStatus.NOT_IN_BLACK_LIST, () -> LibParamsVerify.checkUserId(userId));
    }

    @Override
    public void getBlockedConversationList(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, ConversationType... conversationTypes) {
        // Keeps only conversations marked DO_NOT_DISTURB.
        listConversations(callback, "getBlockedConversationList", conversationTypes,
                conversation -> conversation.getNotificationStatus() == ConversationNotificationStatus.DO_NOT_DISTURB);
    }

    @Override
    public void getConversation(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Conversation> callback) {
        ask(callback, "getConversation", handler -> handler.getConversation(conversationType.getValue(), targetId, ""),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId));
    }

    @Override
    public void getConversations(final List<ConversationIdentifier> identifiers, final IRongCoreCallback.ResultCallback<List<Conversation>> resultCallback) {
        // Conversations the engine does not find are skipped, so the result can be shorter than
        // the identifier list.
        ask(resultCallback, "getConversations", handler -> {
            List<Conversation> conversations = new ArrayList<>();
            for (ConversationIdentifier identifier : identifiers) {
                Conversation conversation = handler.getConversation(identifier.getType().getValue(), identifier.getTargetId(), LibParamsVerify.defaultChannelID(identifier));
                if (conversation != null) {
                    conversations.add(conversation);
                }
            }
            return conversations;
        }, () -> identifiers == null || identifiers.isEmpty() ? CoreErrorCode.INVALID_PARAMETER_CONVERSATION_IDENTIFIER_LIST : CoreErrorCode.SUCCESS);
    }

    @Override
    public void getConversationList(final IRongCoreCallback.ResultCallback<List<Conversation>> callback) {
        // Null types: every conversation, with no check on types.
        ask(callback, "getConversationList", handler -> handler.getConversationList(null, 0, Integer.MAX_VALUE, true));
    }

    @Override
    public void getConversationList(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, ConversationType... conversationTypes) {
        listConversations(callback, "getConversationList", conversationTypes, conversation -> true);
    }

    @Override
    public void getTopConversationList(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, ConversationType... conversationTypes) {
        // Keeps conversations whose isTop is true.
        listConversations(callback, "getTopConversationList", conversationTypes, Conversation::isTop);
    }

    @Override
    public void getUnreadConversationList(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, ConversationType... conversationTypes) {
        // Keeps conversations with at least one unread message.
        listConversations(callback, "getUnreadConversationList", conversationTypes, conversation -> conversation.getUnreadMessageCount() > 0);
    }

    @Override
    public void getConversationListByPage(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, final long timeStamp, final int count, final ConversationType... conversationTypes) {
        getConversationListByPage(callback, timeStamp, count, false, conversationTypes);
    }

    @Override
    public void getConversationListByPage(final IRongCoreCallback.ResultCallback<List<Conversation>> callback, final long startTime, final int count, boolean isTop, final ConversationType... conversationTypes) {
        // Start time and count (above 0) are checked; isTop goes to the engine unchanged.
        ask(callback, "getConversationListByPage", handler -> handler.getConversationList(typeValues(conversationTypes), startTime, count, isTop),
                () -> LibParamsVerify.checkConversationTypes(conversationTypes), () -> LibParamsVerify.checkTime(startTime), () -> countCheck(count));
    }

    @Override
    public void getRemoteConversations(IRongCoreCallback.OperationCallback callback) {
        act(callback, "getRemoteConversations", handler -> {
            // A successful sync also tells the conversation listener, posted to the main looper.
            boolean synced = handler.getRemoteConversations();
            ConversationListener listener = conversationListener;
            if (synced && listener != null) {
                ExecutorFactory.getInstance().getMainHandler().post(listener::onConversationSync);
            }
            return synced;
        }, LibParamsVerify::checkConnection);
    }

    @Override
    public void setConversationListener(final ConversationListener listener) {
        conversationListener = listener;
    }

    @Override
    public void getConversationNotificationStatus(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<ConversationNotificationStatus> callback) {
        ask(callback, "getConversationNotificationStatus", handler -> {
            Conversation conversation = handler.getConversation(conversationType.getValue(), targetId, "");
            // An unknown conversation reads as NOTIFY.
            return conversation == null ? ConversationNotificationStatus.NOTIFY : conversation.getNotificationStatus();
        }, () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId));
    }

    @Override
    public void setConversationNotificationStatus(final ConversationType conversationType, final String targetId, final Conversation.ConversationNotificationStatus notificationStatus, final IRongCoreCallback.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        // On success the status listener hears the change and the status is returned; a false from
        // the engine gives null, which ask still reports as a success value.
        ask(callback, "setConversationNotificationStatus", handler -> handler.setConversationNotificationStatus(conversationType.getValue(), targetId, "", notificationStatus.getValue())
                        && statusChanged(conversationType, targetId, "", io.rong.imlib.model.ConversationStatus.NOTIFICATION_KEY,
                        notificationStatus == ConversationNotificationStatus.DO_NOT_DISTURB ? "1" : "0") ? notificationStatus : null,
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId));
    }

    @Override
    public void getConversationsFromTagByPage(final String tagId, final long startTime, int count, final IRongCoreCallback.ResultCallback<List<Conversation>> callback) {
        // The start time and count go to the engine as the page's anchor and size.
        ask(callback, "getConversationsFromTagByPage", handler -> handler.getConversationsFromTag(tagId, startTime, count),
                () -> LibParamsVerify.checkTagId(tagId), () -> LibParamsVerify.checkTime(startTime), () -> countCheck(count));
    }

    @Override
    public void setConversationsToTop(List<ConversationIdentifier> identifiers, boolean isTop, ConversationTopOption option, IRongCoreCallback.ResultCallback<Boolean> callback) {
        ask(callback, "setConversationsToTop", handler -> {
            boolean done = true;
            for (ConversationIdentifier identifier : identifiers) {
                // Every identifier is tried; &= makes one failure turn the result false. A null
                // option means create if needed and keep the time.
                done &= handler.setConversationToTop(identifier.getType().getValue(), identifier.getTargetId(), identifier.getChannelId(), isTop,
                        option == null || option.isNeedCreateConversation(), option != null && option.isNeedUpdateTime())
                        && statusChanged(identifier.getType(), identifier.getTargetId(), identifier.getChannelId(),
                        io.rong.imlib.model.ConversationStatus.TOP_KEY, isTop ? "1" : "0");
            }
            // The list is checked against the batch limit before any call.
            return done;
        }, () -> LibParamsVerify.checkConversationIdentifiersByBatch(identifiers, LibParamsVerify.MAX_LENGTH_FOR_BATCH_OPERATION));
    }

    @Override
    public void getConversationTopStatus(final String targetId, final ConversationType conversationType, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        ask(callback, "getConversationTopStatus", handler -> {
            Conversation conversation = handler.getConversation(conversationType.getValue(), targetId, "");
            // An unknown conversation reads as not on top.
            return conversation != null && conversation.isTop();
        }, () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId));
    }

    @Override
    public void getUnreadCount(String targetId, ConversationType conversationType, String[] types, IRongCoreCallback.ResultCallback<Integer> callback) {
        // Null types mean every message type.
        ask(callback, "getUnreadCount", handler -> handler.getUnreadCount(conversationType.getValue(), targetId, "", types == null ? null : java.util.Arrays.asList(types)),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId));
    }

    @Override
    public void getConversationTopStatusInTag(final ConversationIdentifier conversationIdentifier, final String tagId, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        ask(callback, "getConversationTopStatusInTag", handler -> {
            // Searches the conversation's tags linearly; a tag the conversation lacks gives false.
            for (ConversationTagInfo info : handler.getTagsFromConversation(conversationIdentifier.getType().getValue(),
                    conversationIdentifier.getTargetId(), conversationIdentifier.getChannelId())) {
                if (info.getTagInfo().getTagId().equals(tagId)) {
                    return info.isTop();
                }
            }
            return false;
        }, () -> LibParamsVerify.checkConversationIdentifier(conversationIdentifier), () -> LibParamsVerify.checkTagId(tagId));
    }

    @Override
    public long getDeltaTime() {
        // Synchronous; 0 when unbound or on a remote failure, the same value as a real zero delta.
        IHandler handler = provider == null ? null : provider.getService();
        try {
            return handler == null ? 0 : handler.getDeltaTime();
        } catch (RemoteException e) {
            RLog.e(TAG, "getDeltaTime", e);
            return 0;
        }
    }

    @Override
    public void getDownloadInfo(final String mediaUrl, final IRongCoreCallback.ResultCallback<DownloadInfo> downloadCallback) {
        onMediaHandler(handler -> {
            // The info goes to the callback even when it is null.
            DownloadInfo info = handler.getDownloadInfo(mediaUrl);
            if (downloadCallback != null) {
                downloadCallback.onCallback(info);
            }
        }, downloadCallback == null ? null : downloadCallback::onFail);
    }

    @Override
    public int getGIFLimitSize() {
        IHandler handler = provider == null ? null : provider.getService();
        try {
            // Synchronous; 0 when unbound or on a remote failure.
            return handler == null ? 0 : handler.getGIFLimitSize();
        } catch (RemoteException e) {
            RLog.e(TAG, "getGIFLimitSize", e);
            return 0;
        }
    }

    @Override
    public void getHistoryMessages(final ConversationType conversationType, final String targetId, final int oldestCount, final int count, final IRongCoreCallback.ResultCallback<List<Message>> callback) {
        // The oldestCount value is used as the anchor message id, reading older messages.
        history(callback, conversationType, targetId, null, oldestCount, 0, count, true);
    }

    @Override
    public void getHistoryMessages(final ConversationType conversationType, final String targetId, final List<String> objectNames, final long sentTime, final int count, final GetMessageDirection direction, final IRongCoreCallback.ResultCallback<List<Message>> callback) {
        // sentTime is the time anchor; FRONT or a null direction reads older messages, since only
        // BEHIND makes before false.
        history(callback, conversationType, targetId, objectNames, 0, sentTime, count, direction != GetMessageDirection.BEHIND);
    }

    @Override
    public void getHistoryMessages(final ConversationType conversationType, final String targetId, final String objectName, final int oldestCount, final int count, final GetMessageDirection direction, final IRongCoreCallback.ResultCallback<List<Message>> callback) {
        // Same anchor and direction rule, with one message type.
        history(callback, conversationType, targetId, Collections.singletonList(objectName), oldestCount, 0, count, direction != GetMessageDirection.BEHIND);
    }

    @Override
    public void getHistoryMessages(final ConversationType conversationType, final String targetId, final String objectName, final int oldestCount, final int count, final IRongCoreCallback.ResultCallback<List<Message>> callback) {
        history(callback, conversationType, targetId, Collections.singletonList(objectName), oldestCount, 0, count, true);
    }

    /** The messages around curMessageId, newest first: count newer ones, the message itself, oldestCount older ones. */
    @Override
    public void getHistoryMessages(final ConversationType conversationType, final String targetId, final long curMessageId, final int oldestCount, final int count, final IRongCoreCallback.ResultCallback<List<Message>> callback) {
        // curMessageId 100, count 2, oldestCount 3 gives up to 2 newer messages, message 100
        // itself, then up to 3 older: at most 6. Both counts must be above 0.
        ask(callback, "getHistoryMessages", handler -> {
            int type = conversationType.getValue();
            List<Message> messages = new ArrayList<>(handler.getHistoryMessages(type, targetId, "", null, curMessageId, 0, count, false));
            // The long id is cast to int for the engine; a missing message is left out of the
            // list.
            Message current = handler.getMessage((int) curMessageId);
            if (current != null) {
                messages.add(current);
            }
            messages.addAll(handler.getHistoryMessages(type, targetId, "", null, curMessageId, 0, oldestCount, true));
            return messages;
        }, () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId),
                () -> LibParamsVerify.checkMessageId(curMessageId), () -> countCheck(count), () -> countCheck(oldestCount));
    }

    @Override
    public List<Message> getHistoryMessages(ConversationType conversationType, String targetId, String objectName, int oldestMessageId, int count) {
        // Synchronous, on the caller's thread, filtered to one type.
        return historyNow(conversationType, targetId, Collections.singletonList(objectName), oldestMessageId, count);
    }

    @Override
    public List<Message> getHistoryMessages(ConversationType conversationType, String targetId, int oldestMessageId, int count) {
        return historyNow(conversationType, targetId, null, oldestMessageId, count);
    }

    @Override
    public void getLatestMessages(final ConversationType conversationType, final String targetId, final int count, final IRongCoreCallback.ResultCallback<List<Message>> callback) {
        // Anchor 0 and time 0 are the same values getMessages uses for its latest page.
        history(callback, conversationType, targetId, null, 0, 0, count, true);
    }

    @Override
    public void getMessage(final int messageId, final IRongCoreCallback.ResultCallback<Message> callback) {
        // The id is checked before the call is queued.
        ask(callback, "getMessage", handler -> handler.getMessage(messageId), () -> LibParamsVerify.checkMessageId(messageId));
    }

    @Override
    public void getMessageByUid(final String uid, final IRongCoreCallback.ResultCallback<Message> callback) {
        ask(callback, "getMessageByUid", handler -> handler.getMessageByUid(uid), () -> LibParamsVerify.checkMessageUid(uid));
    }

    @Override
    public void getMessageCount(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Integer> callback) {
        ask(callback, "getMessageCount", handler -> handler.getMessageCount(conversationType.getValue(), targetId, ""),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId));
    }

    /** The option carries no settings: the latest page of the conversation, newest first. */
    @Override
    public void getMessages(final ConversationType conversationType, final String targetId, final HistoryMessageOption option, final IRongCoreCallback.IGetMessageCallback callback) {
        CoreErrorCode code = LibParamsVerify.checkConversationType(conversationType);
        // Only type and target are checked, not initialization; a failure is reported through the
        // callback.
        if (LibParamsVerify.checkInvalid(LibParamsVerify.checkInvalid(code) ? code : LibParamsVerify.checkTargetId(targetId), callback)) {
            return;
        }
        runOnWorkThreadForIpc(new IIpcAction() {
            @Override
            public void onAction(IHandler handler) throws Exception {
                // Always one page of DEFAULT_PAGE messages, ignoring the option.
                List<Message> messages = handler.getHistoryMessages(conversationType.getValue(), targetId, "", null, 0, 0, DEFAULT_PAGE, true);
                // Posted to the main looper with SUCCESS.
                ExecutorFactory.getInstance().getMainHandler().post(() -> callback.onComplete(messages, CoreErrorCode.SUCCESS));
            }

            @Override
            public void onIpcError(CoreErrorCode errorCode) {
                ExecutorFactory.getInstance().getMainHandler().post(() -> callback.onComplete(null, errorCode));
            }
        });
    }

    @Override
    public void getNotificationQuietHours(final IRongCoreCallback.GetNotificationQuietHoursCallback callback) {
        // Only initialization is checked; there are no arguments.
        if (LibParamsVerify.obtain().addAll(LibParamsVerify::checkInit).checkInvalid(callback)) {
            return;
        }
        runOnWorkThreadForIpc(new IIpcAction() {
            @Override
            public void onAction(IHandler handler) throws Exception {
                // A missing span reads as 0 minutes; the start may be null. A stored span that is
                // not a number makes parseInt throw, reported as IPC_DISCONNECT.
                String span = handler.getPushSetting(QUIET_SPAN);
                if (callback != null) {
                    callback.onCallback(handler.getPushSetting(QUIET_START), span == null ? 0 : Integer.parseInt(span));
                }
            }

            @Override
            public void onIpcError(CoreErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    @Override
    public void getOfflineMessageDuration(final IRongCoreCallback.ResultCallback<String> callback) {
        ask(callback, "getOfflineMessageDuration", handler -> {
            String days = handler.getPushSetting(OFFLINE_DAYS);
            // Before any value is set, the answer is DEFAULT_OFFLINE_DAYS.
            return days == null ? DEFAULT_OFFLINE_DAYS : days;
        });
    }

    @Override
    public void getPushContentShowStatus(final IRongCoreCallback.ResultCallback<Boolean> callback) {
        // Anything but "false", including a setting never made, counts as showing the content.
        ask(callback, "getPushContentShowStatus", handler -> !"false".equals(handler.getPushSetting(PUSH_SHOW_CONTENT)));
    }

    @Override
    public void getPushLanguage(final IRongCoreCallback.ResultCallback<IRongCoreEnum.PushLanguage> callback) {
        // The stored string, possibly null, is mapped by PushLanguage.fromValue.
        ask(callback, "getPushLanguage", handler -> IRongCoreEnum.PushLanguage.fromValue(handler.getPushSetting(PUSH_LANGUAGE)));
    }

    @Override
    public void getPushReceiveStatus(final IRongCoreCallback.ResultCallback<Boolean> callback) {
        // Anything but "false" counts as receiving push.
        ask(callback, "getPushReceiveStatus", handler -> !"false".equals(handler.getPushSetting(PUSH_RECEIVE)));
    }

    @Override
    public void getRemoteHistoryMessages(final ConversationType conversationType, final String targetId, final long recordTime, final int count, final IRongCoreCallback.ResultCallback<List<Message>> callback) {
        // Requires a connection, checked after the arguments.
        ask(callback, "getRemoteHistoryMessages", handler -> handler.getRemoteHistoryMessages(conversationType.getValue(), targetId, "", recordTime, count),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId),
                () -> LibParamsVerify.checkTime(recordTime), () -> countCheck(count), LibParamsVerify::checkConnection);
    }

    /** The option carries no settings: the newest page on the server. */
    @Override
    public void getRemoteHistoryMessages(final Conversation.ConversationType conversationType, final String targetId, final RemoteHistoryMsgOption option, final IRongCoreCallback.ResultCallback<List<Message>> callback) {
        // Record time 0 and a page of DEFAULT_PAGE.
        getRemoteHistoryMessages(conversationType, targetId, 0, DEFAULT_PAGE, callback);
    }

    @Override
    public long getSendTimeByMessageId(int messageId) {
        IHandler handler = provider == null ? null : provider.getService();
        try {
            // 0 when unbound, when the message is unknown, or on a remote failure.
            Message message = handler == null ? null : handler.getMessage(messageId);
            return message == null ? 0 : message.getSentTime();
        } catch (RemoteException e) {
            RLog.e(TAG, "getSendTimeByMessageId", e);
            return 0;
        }
    }

    @Override
    public void getTags(final IRongCoreCallback.ResultCallback<List<TagInfo>> callback) {
        // The whole tag list from the engine.
        ask(callback, "getTags", IHandler::getTags);
    }

    @Override
    public void getTagsFromConversation(final ConversationIdentifier identifier, final IRongCoreCallback.ResultCallback<List<ConversationTagInfo>> callback) {
        ask(callback, "getTagsFromConversation", handler -> handler.getTagsFromConversation(identifier.getType().getValue(), identifier.getTargetId(), identifier.getChannelId()),
                () -> LibParamsVerify.checkConversationIdentifier(identifier));
    }

    @Override
    public void getTextMessageDraft(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<String> callback) {
        ask(callback, "getTextMessageDraft", handler -> {
            Conversation conversation = handler.getConversation(conversationType.getValue(), targetId, "");
            // An unknown conversation gives null, like a conversation with no draft.
            return conversation == null ? null : conversation.getDraft();
        }, () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId));
    }

    @Override
    public void getTheFirstUnreadMessage(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Message> callback) {
        // Type and target are checked before the call.
        ask(callback, "getTheFirstUnreadMessage", handler -> handler.getTheFirstUnreadMessage(conversationType.getValue(), targetId, ""),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId));
    }

    @Override
    public Activity getTopForegroundActivity() {
        // Read once so the null check and the get use the same reference.
        WeakReference<Activity> top = topActivity;
        return top == null ? null : top.get();
    }

    @Override
    public void getTotalUnreadCount(final IRongCoreCallback.ResultCallback<Integer> callback) {
        // Every conversation, with do-not-disturb ones counted too.
        ask(callback, "getTotalUnreadCount", handler -> unreadOf(handler.getConversationList(null, 0, Integer.MAX_VALUE, false), false));
    }

    @Override
    public void getTotalUnreadCount(final IRongCoreCallback.ResultCallback<Integer> callback, Conversation... conversationTypes) {
        ask(callback, "getTotalUnreadCount", handler -> {
            int count = 0;
            // Each Conversation names one conversation; their counts are summed, e.g. 2 and 5
            // unread give 7.
            for (Conversation conversation : conversationTypes) {
                count += handler.getUnreadCount(conversation.getConversationType().getValue(), conversation.getTargetId(),
                        LibParamsVerify.defaultChannelID(conversation), null);
            }
            return count;
        }, () -> conversationTypes == null || conversationTypes.length == 0 ? CoreErrorCode.INVALID_PARAMETER_CONVERSATION_IDENTIFIER_LIST : CoreErrorCode.SUCCESS);
    }

    @Override
    public Collection<TypingStatus> getTypingUserListFromConversation(ConversationType conversationType, String targetId) {
        // The typing state is kept by TypingMessageManager, which featureListener.onTyping feeds.
        return TypingMessageManager.getInstance().getTypingUserListFromConversation(conversationType, targetId);
    }

    @Override
    public void getUnreadCount(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Integer> callback) {
        // Null message types: unread count of every type.
        getUnreadCount(targetId, conversationType, null, callback);
    }

    /** With isTop false, conversations that do not disturb are left out of the count. */
    @Override
    public void getUnreadCount(final ConversationType[] conversationType, final boolean isTop, final IRongCoreCallback.ResultCallback<Integer> callback) {
        // isTop false leaves do-not-disturb conversations out; true counts them.
        ask(callback, "getUnreadCount", handler -> unreadOf(handler.getConversationList(typeValues(conversationType), 0, Integer.MAX_VALUE, false), !isTop),
                () -> LibParamsVerify.checkConversationTypes(conversationType));
    }

    @Override
    public void getUnreadCount(final ConversationType[] conversationTypes, final IRongCoreCallback.ResultCallback<Integer> callback) {
        // Goes to the varargs overload.
        getUnreadCount(callback, conversationTypes);
    }

    @Override
    public void getUnreadCount(final IRongCoreCallback.ResultCallback<Integer> callback, ConversationType... conversationTypes) {
        // Do-not-disturb conversations are counted.
        ask(callback, "getUnreadCount", handler -> unreadOf(handler.getConversationList(typeValues(conversationTypes), 0, Integer.MAX_VALUE, false), false),
                () -> LibParamsVerify.checkConversationTypes(conversationTypes));
    }

    /** Nothing in a message's content marks a mention, so no stored message is a mentioned one. */
    @Override
    public void getUnreadMentionedMessages(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<List<Message>> callback) {
        getUnreadMentionedMessages(conversationType, targetId, DEFAULT_PAGE, false, callback);
    }

    @Override
    public void getUnreadMentionedMessages(final ConversationType conversationType, final String targetId, final int count, final boolean isTop, final IRongCoreCallback.ResultCallback<List<Message>> callback) {
        // The checks still run, so bad arguments fail; valid ones get an empty list.
        ask(callback, "getUnreadMentionedMessages", handler -> new ArrayList<Message>(),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId), () -> countCheck(count));
    }

    @Override
    public void getVendorToken(final IRongCoreCallback.ResultCallback<String> callback) {
        ask(callback, "getVendorToken", handler -> {
            // The first non-empty vendor token in the cache's map, in the map's iteration order;
            // "" when there is none.
            for (String token : io.rong.push.common.PushCacheHelper.getInstance().getToken(context).values()) {
                if (!TextUtils.isEmpty(token)) {
                    return token;
                }
            }
            return "";
        });
    }

    @Override
    public int getVideoLimitTime() {
        IHandler handler = provider == null ? null : provider.getService();
        try {
            // Synchronous; 0 when unbound or on a remote failure.
            return handler == null ? 0 : handler.getVideoLimitTime();
        } catch (RemoteException e) {
            RLog.e(TAG, "getVideoLimitTime", e);
            return 0;
        }
    }

    @Override
    public void insertIncomingMessage(ConversationType conversationType, String targetId, String senderUserId, ReceivedStatus receivedStatus, MessageContent content, IRongCoreCallback.ResultCallback<Message> callback) {
        // sentTime 0 is passed to the full overload.
        insertIncomingMessage(conversationType, targetId, senderUserId, receivedStatus, content, 0, callback);
    }

    @Override
    public void insertIncomingMessage(final ConversationType type, final String targetId, final String senderUserId, final ReceivedStatus receivedStatus, final MessageContent content, final long sentTime, final IRongCoreCallback.ResultCallback<Message> callback) {
        // The message is built here; a null received status becomes an empty one and the sent
        // status is RECEIVED.
        Message message = Message.obtain(targetId, type, content);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSenderUserId(senderUserId);
        message.setReceivedStatus(receivedStatus == null ? new ReceivedStatus(0) : receivedStatus);
        message.setSentStatus(SentStatus.RECEIVED);
        message.setSentTime(sentTime);
        // The sender id is checked along with type, target and content.
        insert(message, callback, "insertIncomingMessage", () -> LibParamsVerify.checkUserId(senderUserId));
    }

    @Override
    public void insertOutgoingMessage(ConversationType conversationType, String targetId, SentStatus sentStatus, MessageContent content, final IRongCoreCallback.ResultCallback<Message> callback) {
        insertOutgoingMessage(conversationType, targetId, sentStatus, content, 0, callback);
    }

    @Override
    public void insertOutgoingMessage(final ConversationType type, final String targetId, final SentStatus sentStatus, final MessageContent content, final long sentTime, final IRongCoreCallback.ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setMessageDirection(Message.MessageDirection.SEND);
        // currentUserId may still be null before a connect; the extra check always succeeds, so
        // the insert still goes ahead.
        message.setSenderUserId(currentUserId);
        message.setReceivedStatus(new ReceivedStatus(0));
        // An outgoing message is stored as read.
        message.getReceivedStatus().setRead();
        // A null sent status is stored as SENT.
        message.setSentStatus(sentStatus == null ? SentStatus.SENT : sentStatus);
        message.setSentTime(sentTime);
        insert(message, callback, "insertOutgoingMessage", () -> CoreErrorCode.SUCCESS);
    }

    @Override
    public boolean isFileDownloading(final Object mediaMessage) {
        IHandler handler = provider == null ? null : provider.getService();
        try {
            // A Message is found by id; a String by uid, matching the URL uid of downloadMedia and
            // downloadMediaFile; any other object gives false.
            if (handler != null && mediaMessage instanceof Message) {
                return handler.isDownloading(((Message) mediaMessage).getMessageId(), null);
            }
            return handler != null && mediaMessage instanceof String && handler.isDownloading(0, (String) mediaMessage);
        } catch (RemoteException e) {
            RLog.e(TAG, "isFileDownloading", e);
            return false;
        }
    }

    @Override
    public void pauseDownloadMediaFile(final String mediaUrl, final IRongCoreCallback.OperationCallback callback) {
        // The URL names the download, as downloadMediaFile set it; discard false pauses.
        pauseDownload(0, mediaUrl, false, callback);
    }

    @Override
    public void pauseDownloadMediaMessage(final Message message, final IRongCoreCallback.OperationCallback callback) {
        // Same as cancelDownloadMediaMessage with discard false, so the download can resume.
        pauseDownload(message == null ? 0 : message.getMessageId(), null, false, callback);
    }

    @Override
    public void recallMessage(final Message message, final String pushContent, final ResultCallback<RecallNotificationMessage> callback) {
        // The recalled message's content is cast to RecallNotificationMessage, the content recall
        // gives it.
        recall(message, callback == null ? null : new ResultCallback<Message>() {
            @Override
            public void onSuccess(Message recalled) {
                callback.onSuccess((RecallNotificationMessage) recalled.getContent());
            }

            @Override
            public void onError(CoreErrorCode e) {
                callback.onError(e);
            }
        });
    }

    @Override
    public void recallMessage(final Message message, final RecallMessageOption option, final String extra, final ResultCallback<Message> callback) {
        // The same recall path as the other overload, answering with the recalled message.
        recall(message, callback);
    }

    // Message features: what one user does travels to the others as a message of the library's own
    // content types; the receiving side hands it to the feature's listener instead of the app's.

    /** A reader's receipt of the user's message reaches the receipt listeners, V1's with who read it when. */
    private void onReceiptResponse(final Message message, final GroupReadReceiptV2Message receipt) {
        // Read times by user id, filled only with users whose time is above 0.
        final HashMap<String, Long> readers = new HashMap<>();
        // A synchronous engine call on the thread that delivered the message.
        IHandler handler = provider == null ? null : provider.getService();
        try {
            // Without a handler or a receipt the map stays empty; the counts still come from the
            // received message.
            ReadReceiptResponseV5 read = handler == null ? null : handler.getReadReceipt(receipt.getMessageUId());
            for (ReadReceiptUser user : read == null ? Collections.<ReadReceiptUser>emptyList() : read.getUsers()) {
                if (user.getTimestamp() > 0) {
                    readers.put(user.getUserId(), user.getTimestamp());
                }
            }
        } catch (RemoteException e) {
            RLog.e(TAG, "getReadReceipt", e);
        }
        final ReadReceiptResponseV5 response = new ReadReceiptResponseV5();
        response.setIdentifier(ConversationIdentifier.obtain(message));
        response.setMessageUId(receipt.getMessageUId());
        response.setReadCount(receipt.getReadCount());
        response.setTotalCount(receipt.getTotalCount());
        // Unread is total minus read: 10 and 4 give 6.
        response.setUnreadCount(receipt.getTotalCount() - receipt.getReadCount());
        onMain(() -> {
            // Each receipt listener kind gets its own form: V1 the read times, V4 the counts, V5 a
            // one-element list.
            if (readReceiptListener != null) {
                readReceiptListener.onMessageReceiptResponse(message.getConversationType(), message.getTargetId(), receipt.getMessageUId(), readers);
            }
            if (readReceiptV4Listener != null) {
                readReceiptV4Listener.onMessageReceiptResponse(message.getConversationType(), message.getTargetId(),
                        receipt.getMessageUId(), receipt.getReadCount(), receipt.getTotalCount());
            }
            for (IRongCoreListener.MessageReadReceiptV5Listener listener : readReceiptV5Listeners) {
                listener.onMessageReceiptResponse(Collections.singletonList(response));
            }
        });
    }

    /** Recalls a message the user sent; another's message, or one not sent, is a parameter error. */
    private void recall(final Message message, ResultCallback<Message> callback) {
        final ResultCallback<Message> logged = DataBuriedHelper.adapter(callback, "recallMessage", TAG, "recallMessage", false, null, false);
        // A null message is refused before its UID is read.
        if (LibParamsVerify.obtain().addAll(LibParamsVerify::checkInit, () -> message == null ? CoreErrorCode.PARAMETER_ERROR
                : LibParamsVerify.checkMessageUid(message.getUId())).checkInvalid(logged)) {
            return;
        }
        runOnWorkThreadForIpc(new IIpcAction() {
            @Override
            public void onAction(IHandler handler) throws Exception {
                // The notification carries the current user, the current time and the recalled
                // message's type.
                Message recalled = handler.recallMessage(message.getUId(),
                        new RecallNotificationMessage(getCurrentUserId(), System.currentTimeMillis(), message.getObjectName()));
                // A null from the engine is reported as PARAMETER_ERROR.
                if (logged != null && recalled != null) {
                    logged.onCallback(recalled);
                } else if (logged != null) {
                    logged.onFail(CoreErrorCode.PARAMETER_ERROR);
                }
            }

            @Override
            public void onIpcError(CoreErrorCode errorCode) {
                if (logged != null) {
                    logged.onFail(errorCode);
                }
            }
        });
    }

    /**
     * One listener, replaced by each setReadReceiptV4Listener.
     */
    private volatile ReadReceiptV4Listener readReceiptV4Listener;
    /**
     * add does not check for duplicates, so the same listener added twice hears each response
     * twice.
     */
    private final List<IRongCoreListener.MessageReadReceiptV5Listener> readReceiptV5Listeners = new CopyOnWriteArrayList<>();

    /** Hands a received feature message to its listener; true when it was one. */
    private boolean onFeatureMessage(final Message message) {
        final MessageContent content = message.getContent();
        if (content instanceof GroupReadReceiptV2Message) {
            onReceiptResponse(message, (GroupReadReceiptV2Message) content);
            return true;
        }
        if (content instanceof ReadReceiptMessage) {
            // The user's sent messages up to the receipt's time become read; then the listener hears it.
            final Runnable hear = () -> onMain(() -> {
                if (readReceiptListener != null) {
                    readReceiptListener.onReadReceiptReceived(message);
                }
            });
            runOnWorkThreadForIpc(new IIpcAction() {
                @Override
                public void onAction(IHandler handler) throws Exception {
                    // The peer's receipt gives the send time up to which it has read.
                    long readTime = ((ReadReceiptMessage) content).getLastMessageSendTime();
                    // Scans the whole conversation on the receipt's channel.
                    for (Message sent : handler.getHistoryMessages(message.getConversationType().getValue(), message.getTargetId(),
                            message.getChannelId(), null, 0, 0, Integer.MAX_VALUE, true)) {
                        // Only sent messages still SENT change: with read time 1000, a message
                        // sent at 900 becomes READ, one sent at 1100 stays SENT.
                        if (sent.getMessageDirection() == Message.MessageDirection.SEND && sent.getSentTime() <= readTime
                                && sent.getSentStatus() == Message.SentStatus.SENT) {
                            handler.setMessageSentStatus(sent.getMessageId(), Message.SentStatus.READ.getValue());
                        }
                    }
                    hear.run();
                }

                @Override
                public void onIpcError(CoreErrorCode errorCode) {
                    hear.run();
                }
            });
            // Consumed at once, while the marking still runs on the work thread.
            return true;
        }
        if (content instanceof RecallNotificationMessage) {
            // The static recall listener is read on the main looper.
            onMain(() -> {
                if (recallMessageListener != null) {
                    recallMessageListener.onMessageRecalled(message, (RecallNotificationMessage) content);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void removeConversation(final ConversationType conversationType, final String targetId, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        // The last flag is false here; clearConversations passes true.
        ask(callback, "removeConversation", handler -> handler.removeConversation(conversationType.getValue(), targetId, "", false),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId));
    }

    @Override
    public void removeConversation(final ConversationType conversationType, final String targetId, final boolean clearRemote, final IRongCoreCallback.OperationCallback callback) {
        act(callback, "removeConversation", handler -> {
            // The removal's own result is ignored; with clearRemote false the answer is always
            // true, otherwise it is the remote clean's result.
            handler.removeConversation(conversationType.getValue(), targetId, "", false);
            return !clearRemote || handler.cleanHistoryMessages(conversationType.getValue(), targetId, "", 0, false, true);
        }, () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId));
    }

    @Override
    public void removeConversationsFromTag(final String tagId, final List<ConversationIdentifier> identifiers, final IRongCoreCallback.OperationCallback callback) {
        // The last flag false removes the conversations from the tag.
        act(callback, "removeConversationsFromTag", handler -> handler.tagConversations(tagId, identifiers, false),
                () -> LibParamsVerify.checkTagId(tagId), () -> LibParamsVerify.checkConversationIdentifiersByTag(identifiers));
    }

    @Override
    public void removeFromBlacklist(final String userId, final IRongCoreCallback.OperationCallback callback) {
        // The last flag false takes the user off the list; addToBlacklist passes true.
        act(callback, "removeFromBlacklist", handler -> handler.setBlacklist(userId, false), () -> LibParamsVerify.checkUserId(userId));
    }

    @Override
    public void removeMessageExpansion(final List<String> keys, final String messageUId, final IRongCoreCallback.OperationCallback callback) {
        // Removal goes through the expansion update with an empty update map; a null or empty key
        // list is refused.
        expand(Collections.<String, String>emptyMap(), keys, messageUId, callback, "removeMessageExpansion",
                () -> keys == null || keys.isEmpty() ? CoreErrorCode.PARAMETER_ERROR : CoreErrorCode.SUCCESS);
    }

    @Override
    public void removeNotificationQuietHours(final IRongCoreCallback.OperationCallback callback) {
        // Both keys are cleared; the push listener hears it only after both writes succeed.
        act(callback, "removeNotificationQuietHours", handler -> handler.setPushSetting(QUIET_START, null)
                && handler.setPushSetting(QUIET_SPAN, null) && pushChanged());
    }

    @Override
    public void removeTag(final String tagId, final IRongCoreCallback.OperationCallback callback) {
        // The id is checked before the call.
        act(callback, "removeTag", handler -> handler.removeTag(tagId), () -> LibParamsVerify.checkTagId(tagId));
    }

    @Override
    public void removeTagsFromConversation(final ConversationIdentifier identifier, final List<String> tagIds, final IRongCoreCallback.OperationCallback callback) {
        act(callback, "removeTagsFromConversation", handler -> {
            boolean done = true;
            // Each tag is removed on its own; any failure turns the result false, but every tag is
            // tried.
            for (String tagId : tagIds) {
                done &= handler.tagConversations(tagId, Collections.singletonList(identifier), false);
            }
            return done;
        }, () -> LibParamsVerify.checkConversationIdentifier(identifier), () -> checkTagIds(tagIds));
    }

    @Override
    public void saveTextMessageDraft(ConversationType conversationType, String targetId, final String content, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        // A null content clears the draft; clearTextMessageDraft relies on this.
        ask(callback, "saveTextMessageDraft", handler -> handler.saveTextMessageDraft(conversationType.getValue(), targetId, "", content),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId));
    }

    @Override
    public void searchConversations(final String keyword, final ConversationType[] conversationTypes, final String[] objectNames, final IRongCoreCallback.ResultCallback<List<SearchConversationResult>> callback) {
        ask(callback, "searchConversations", handler -> {
            List<SearchConversationResult> results = new ArrayList<>();
            // Every conversation of the types is scanned, reading all its messages; the match
            // count is how many of its messages matched.
            for (Conversation conversation : handler.getConversationList(typeValues(conversationTypes), 0, Integer.MAX_VALUE, true)) {
                int count = found(handler, conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId(),
                        message -> ofNames(message, objectNames) && holds(message, keyword)).size();
                // Conversations with no match are left out of the result.
                if (count > 0) {
                    SearchConversationResult result = new SearchConversationResult();
                    result.setConversation(conversation);
                    result.setMatchCount(count);
                    results.add(result);
                }
            }
            return results;
        }, () -> LibParamsVerify.checkConversationTypes(conversationTypes));
    }

    @Override
    public void searchMessages(final ConversationType conversationType, final String targetId, final String keyword, final int count, final long beginTime, final ResultCallback<List<Message>> callback) {
        // beginTime 0 or less means no limit; otherwise only messages sent strictly before it,
        // e.g. with 5000 one sent at 4999 is in and one at 5000 is out. The first count matches
        // are kept.
        ask(callback, "searchMessages", handler -> page(found(handler, conversationType, targetId, "",
                message -> (beginTime <= 0 || message.getSentTime() < beginTime) && holds(message, keyword)), 0, count),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId), () -> LibParamsVerify.checkTime(beginTime));
    }

    @Override
    public void searchMessages(final ConversationType conversationType, final String targetId, final String keyword, final long startTime, final long endTime, final int offset, final int count, final ResultCallback<List<Message>> callback) {
        // startTime is inclusive; endTime is inclusive unless it is 0 or less, which means no end;
        // offset and count then cut the page.
        ask(callback, "searchMessages", handler -> page(found(handler, conversationType, targetId, "",
                message -> message.getSentTime() >= startTime && (endTime <= 0 || message.getSentTime() <= endTime) && holds(message, keyword)), offset, count),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId),
                () -> LibParamsVerify.checkTime(startTime), () -> LibParamsVerify.checkTime(endTime));
    }

    @Override
    public void searchMessages(final ConversationIdentifier conversation, final String keyword, final String[] objectNames, final int count, final long beginTime, final ResultCallback<List<Message>> callback) {
        // Same time rule as the first searchMessages, plus a type filter, on the identifier's
        // channel.
        ask(callback, "searchMessages", handler -> page(found(handler, conversation.getType(), conversation.getTargetId(), conversation.getChannelId(),
                message -> (beginTime <= 0 || message.getSentTime() < beginTime) && ofNames(message, objectNames) && holds(message, keyword)), 0, count),
                () -> LibParamsVerify.checkConversationIdentifier(conversation), () -> LibParamsVerify.checkTime(beginTime));
    }

    @Override
    public void searchMessagesByUser(final ConversationType conversationType, final String targetId, final String userId, final int count, final long beginTime, final ResultCallback<List<Message>> callback) {
        // Matches by sender id instead of keyword; userId is checked before this runs.
        ask(callback, "searchMessagesByUser", handler -> page(found(handler, conversationType, targetId, "",
                message -> (beginTime <= 0 || message.getSentTime() < beginTime) && userId.equals(message.getSenderUserId())), 0, count),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId),
                () -> LibParamsVerify.checkUserId(userId), () -> LibParamsVerify.checkTime(beginTime));
    }

    @Override
    public void searchMessagesWithParams(SearchMessageParams params, ExResultCallback<List<Message>, Integer> callback) {
        final ExResultCallback<List<Message>, Integer> logged = DataBuriedHelper.adapter(callback, "searchMessagesWithParams", TAG, "searchMessagesWithParams", false, null, false);
        // Only initialization is checked before the work is queued; the params are read on the
        // work thread.
        if (LibParamsVerify.checkInvalid(LibParamsVerify.checkInit())) {
            if (logged != null) {
                logged.onFail(LibParamsVerify.checkInit());
            }
            return;
        }
        runOnWorkThreadForIpc(new IIpcAction() {
            @Override
            public void onAction(IHandler handler) throws Exception {
                io.rong.imlib.params.ConversationFilter where = params.getConversationFilter();
                io.rong.imlib.params.MessageFilter which = params.getMessageFilter();
                io.rong.imlib.params.TimeRange range = params.getTimeRange();
                List<Message> all = new ArrayList<>();
                int[] types = null;
                // Types filter the conversations only when the list is non-empty.
                if (where != null && where.getConversationTypes() != null && !where.getConversationTypes().isEmpty()) {
                    types = typeValues(where.getConversationTypes().toArray(new ConversationType[0]));
                }
                for (Conversation conversation : handler.getConversationList(types, 0, Integer.MAX_VALUE, false)) {
                    // A conversation is skipped when target ids are given and it is not among
                    // them, or channel ids are given and its channel is not among them.
                    if (where != null && ((where.getTargetIds() != null && !where.getTargetIds().isEmpty() && !where.getTargetIds().contains(conversation.getTargetId()))
                            || (where.getChannelIds() != null && !where.getChannelIds().isEmpty() && !where.getChannelIds().contains(conversation.getChannelId())))) {
                        continue;
                    }
                    // Each message must pass the time range (start inclusive, end inclusive unless
                    // 0 or less), the sender list, the type list and the keyword.
                    all.addAll(found(handler, conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId(), message ->
                            (range == null || (message.getSentTime() >= range.getStartTime() && (range.getEndTime() <= 0 || message.getSentTime() <= range.getEndTime())))
                            && (which == null || which.getSenderUserIds() == null || which.getSenderUserIds().isEmpty() || which.getSenderUserIds().contains(message.getSenderUserId()))
                            && (which == null || ofNames(message, which.getObjectNames() == null ? null : which.getObjectNames().toArray(new String[0])))
                            && holds(message, params.getKeyword())));
                }
                // Sorted by send time: ascending for ASC, descending for anything else, null order
                // included.
                all.sort((a, b) -> params.getOrder() == SearchMessageParams.Order.ASC ? Long.compare(a.getSentTime(), b.getSentTime())
                        : Long.compare(b.getSentTime(), a.getSentTime()));
                if (logged != null) {
                    // The page comes with the total before paging: 57 matches, offset 20 and limit
                    // 10 give items 20 to 29 and 57.
                    logged.onCallback(page(all, params.getOffset(), params.getLimit()), all.size());
                }
            }

            @Override
            public void onIpcError(CoreErrorCode errorCode) {
                if (logged != null) {
                    logged.onFail(errorCode);
                }
            }
        });
    }

    @Override
    public void sendDirectionalMediaMessage(final Message message, final String[] userIds, final String pushContent, final String pushData, final ISendMediaMessageCallback callback) {
        // A null list becomes an empty array, so sendCheck, which skips null, still runs the
        // directional check.
        sendMedia(message, pushContent, pushData, userIds == null ? new String[0] : userIds,
                DataBuriedHelper.adapter(callback, "sendDirectionalMediaMessage", TAG, "sendDirectionalMediaMessage", false, null, false));
    }

    @Override
    public void sendDirectionalMessage(ConversationType conversationType, String targetId, MessageContent messageContent, final String[] userIds, final String pushContent, final String pushData, final ISendMessageCallback callback) {
        // The message is built from its parts, then sent as directional.
        send(Message.obtain(targetId, conversationType, messageContent), pushContent, pushData, userIds, callback, "sendDirectionalMessage");
    }

    @Override
    public void sendDirectionalMessage(final Message message, final String[] userIds, final String pushContent, final String pushData, final ISendMessageCallback callback) {
        // The directional check runs in send because of the method name.
        send(message, pushContent, pushData, userIds, callback, "sendDirectionalMessage");
    }

    @Override
    public void sendDirectionalMessage(ConversationType conversationType, String targetId, MessageContent messageContent, final String[] userIds, final String pushContent, final String pushData, final SendMessageOption sendMessageOption, final ISendMessageCallback callback) {
        // Goes down the same send path as the overload without an option.
        send(Message.obtain(targetId, conversationType, messageContent), pushContent, pushData, userIds, callback, "sendDirectionalMessage");
    }

    @Override
    public void sendDirectionalMessage(final Message message, final String[] userIds, final String pushContent, final String pushData, final SendMessageOption sendMessageOption, final ISendMessageCallback callback) {
        send(message, pushContent, pushData, userIds, callback, "sendDirectionalMessage");
    }

    @Override
    public void sendImageMessage(final ConversationType conversationType, final String targetId, final MessageContent messageContent, final String pushContent, final String pushData, final IRongCoreCallback.SendImageMessageCallback callback) {
        // Built from parts and sent through the image path.
        internalSendImageMessage(Message.obtain(targetId, conversationType, messageContent), pushContent, pushData, callback);
    }

    @Override
    public void sendImageMessage(Message message, final String pushContent, final String pushData, final IRongCoreCallback.SendImageMessageCallback callback) {
        internalSendImageMessage(message, pushContent, pushData, callback);
    }

    @Override
    public void sendImageMessage(final Message message, final String pushContent, final String pushData, final IRongCoreCallback.SendImageMessageWithUploadListenerCallback uploadListenerCallback) {
        // The app uploads the image itself; this method only stores the message and hands over a
        // status listener.
        final IRongCoreCallback.SendImageMessageWithUploadListenerCallback logged =
                DataBuriedHelper.adapter(uploadListenerCallback, "sendImageMessage", TAG, "sendImageMessage", false, null, false);
        // Same checks as sendMedia, without user ids.
        if (LibParamsVerify.checkInvalid(sendCheck(message, null), message, logged)) {
            return;
        }
        // The app uploads the file and tells the watcher, whose success sends the message.
        attach(message, stored -> {
            if (logged != null) {
                // Called on the work thread where attach handed over the stored message, not
                // posted; the uploader variant below posts to the main looper.
                logged.onAttachedCallback(stored, new IRongCoreListener.UploadImageStatusListener(stored, pushContent, pushData, logged));
            }
        }, logged == null ? null : logged::onError);
    }

    @Override
    public void sendMediaMessage(final Message message, final String pushContent, final String pushData, final ISendMediaMessageCallback callback) {
        // The callback is wrapped once here; sendMedia does not wrap again.
        sendMedia(message, pushContent, pushData, null, DataBuriedHelper.adapter(callback, "sendMediaMessage", TAG, "sendMediaMessage", false, null, false));
    }

    @Override
    public void sendMediaMessage(final Message message, final String pushContent, final String pushData, final SendMessageOption sendMessageOption, final ISendMediaMessageCallback callback) {
        // Same path as the overload without an option.
        sendMediaMessage(message, pushContent, pushData, callback);
    }

    @Override
    public void sendMediaMessage(final Message message, final String pushContent, final String pushData, final ISendMediaMessageCallbackWithUploader uploaderCallback) {
        final ISendMediaMessageCallbackWithUploader logged =
                DataBuriedHelper.adapter(uploaderCallback, "sendMediaMessage", TAG, "sendMediaMessage", false, null, false);
        // The message is checked before it is stored.
        if (LibParamsVerify.checkInvalid(sendCheck(message, null), message, logged)) {
            return;
        }
        // The app uploads the file and tells the uploader, whose success sends the message.
        attach(message, stored -> {
            if (logged != null) {
                // Posted to the main looper, with an uploader bound to the stored message and the
                // push fields.
                onMain(() -> logged.onAttached(stored, new IRongCoreCallback.MediaMessageUploader(stored, pushContent, pushData, logged)));
            }
        }, logged == null ? null : logged::onError);
    }

    @Override
    public void sendMediaMessage(final Message message, final String pushContent, final String pushData, final SendMessageOption sendMessageOption, final ISendMediaMessageCallbackWithUploader uploaderCallback) {
        sendMediaMessage(message, pushContent, pushData, uploaderCallback);
    }

    @Override
    public void sendMessage(final ConversationType conversationType, final String targetId, final MessageContent content, final String pushContent, final String pushData, final ISendMessageCallback callback) {
        // Built from its parts; null user ids make it an ordinary send.
        send(Message.obtain(targetId, conversationType, content), pushContent, pushData, null, callback, "sendMessage");
    }

    @Override
    public void sendMessage(final Message message, final String pushContent, final String pushData, final ISendMessageCallback callback) {
        send(message, pushContent, pushData, null, callback, "sendMessage");
    }

    @Override
    public void sendMessage(final Message message, final String pushContent, final String pushData, final SendMessageOption sendMessageOption, final ISendMessageCallback callback) {
        // Same path as the overload without an option.
        send(message, pushContent, pushData, null, callback, "sendMessage");
    }

    @Override
    public void sendPing() {
        // Synchronous and silent: no service means no ping, and a remote failure is only logged.
        IHandler handler = provider == null ? null : provider.getService();
        try {
            if (handler != null) {
                handler.sendPing();
            }
        } catch (RemoteException e) {
            RLog.e(TAG, "sendPing", e);
        }
    }

    @Override
    public void sendReadReceiptMessage(ConversationType conversationType, String targetId, long timestamp) {
        // No callback, so the outcome is not reported.
        sendReadReceiptMessage(conversationType, targetId, timestamp, null);
    }

    /** Tells the private peer that what it sent up to the timestamp was read. */
    @Override
    public void sendReadReceiptMessage(ConversationType conversationType, String targetId, long timestamp, final IRongCoreCallback.ISendMessageCallback callback) {
        // The content is a ReadReceiptMessage with the timestamp; no push content or data.
        send(Message.obtain(targetId, conversationType, new ReadReceiptMessage(timestamp, null)), null, null, null, callback, "sendReadReceiptMessage");
    }

    @Override
    public void sendReadReceiptRequest(final Message message, final IRongCoreCallback.OperationCallback callback) {
        // The handler lambda reads message only after the null check above passed.
        act(callback, "sendReadReceiptRequest", handler -> handler.sendReadReceiptRequest(message.getUId()),
                () -> message == null ? CoreErrorCode.PARAMETER_ERROR : LibParamsVerify.checkMessageUid(message.getUId()));
    }

    @Override
    public void sendReadReceiptResponse(ConversationType conversationType, String targetId, final List<Message> messages, final IRongCoreCallback.OperationCallback callback) {
        act(callback, "sendReadReceiptResponse", handler -> {
            // The UIDs of the given messages go to the engine in one call.
            List<String> uids = new ArrayList<>();
            for (Message message : messages) {
                uids.add(message.getUId());
            }
            return handler.sendReadReceipts(uids);
        }, () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId),
                () -> messages == null || messages.isEmpty() ? CoreErrorCode.PARAMETER_ERROR : CoreErrorCode.SUCCESS);
    }

    @Override
    public void sendTypingStatus(final ConversationType conversationType, final String targetId, final String messageName) {
        // Only type and target are checked; a failure is silent, as this method has no callback.
        if (LibParamsVerify.checkInvalid(LibParamsVerify.checkConversationType(conversationType))
                || LibParamsVerify.checkInvalid(LibParamsVerify.checkTargetId(targetId))) {
            return;
        }
        runOnWorkThreadForIpc(new IIpcAction() {
            @Override
            public void onAction(IHandler handler) throws Exception {
                // The typing type name goes to the engine on the empty channel.
                handler.sendTypingStatus(conversationType.getValue(), targetId, "", messageName);
            }

            @Override
            public void onIpcError(CoreErrorCode errorCode) {
                RLog.e(TAG, "sendTypingStatus " + errorCode);
            }
        });
    }

    @Override
    public void setConversationStatusListener(final IRongCoreListener.ConversationStatusListener listener) {
        // Read by statusChanged on each status change made here.
        conversationStatusListener = listener;
    }

    @Override
    public void setReadReceiptV4Listener(final ReadReceiptV4Listener listener) {
        // Read on the main looper when a receipt arrives.
        readReceiptV4Listener = listener;
    }

    @Override
    public void setConversationTagListener(final IRongCoreListener.ConversationTagListener listener) {
        // Read on the main looper when the engine reports conversation tag changes.
        conversationTagListener = listener;
    }

    @Override
    public void setConversationToTopInTag(final String tagId, final ConversationIdentifier identifier, final boolean isTop, final IRongCoreCallback.OperationCallback callback) {
        // Tag id and identifier are checked before the call.
        act(callback, "setConversationToTopInTag", handler -> handler.setConversationToTopInTag(tagId, identifier.getType().getValue(),
                identifier.getTargetId(), identifier.getChannelId(), isTop), () -> LibParamsVerify.checkTagId(tagId), () -> LibParamsVerify.checkConversationIdentifier(identifier));
    }

    /**
     * All three overloads end in top with the same engine flags, whatever isFromRemote and isSync
     * are.
     */
    @Override
    public void setConversationToTop(final ConversationType conversationType, final String targetId, final boolean isTop, final boolean isFromRemote, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        top(conversationType, targetId, isTop, callback);
    }

    @Override
    public void setConversationToTop(final ConversationType conversationType, final String targetId, final boolean isTop, final boolean isFromRemote, final boolean isSync, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        top(conversationType, targetId, isTop, callback);
    }

    @Override
    public void setConversationToTop(ConversationType conversationType, String targetId, boolean isTop, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        top(conversationType, targetId, isTop, callback);
    }

    @Override
    public void setMessageBlockListener(MessageBlockListener listener) {
        // Read on the main looper when the engine reports a blocked message.
        messageBlockListener = listener;
    }

    @Override
    public void setMessageExpansionListener(IRongCoreListener.MessageExpansionListener listener) {
        // Read on the main looper for each expansion change.
        expansionListener = listener;
    }

    @Override
    public void setMessageExtra(final int messageId, final String extra, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        // The id is checked before the call.
        ask(callback, "setMessageExtra", handler -> handler.setMessageExtra(messageId, extra), () -> LibParamsVerify.checkMessageId(messageId));
    }

    /** Marks the message read from readTime on. */
    @Override
    public void setMessageReadTime(final long messageId, final long readTime, final IRongCoreCallback.OperationCallback callback) {
        act(callback, "setMessageReadTime", handler -> {
            // The stored received status is marked read and written back as its flag; an unknown
            // message gives false, reported as PARAMETER_ERROR by act.
            Message message = handler.getMessage((int) messageId);
            if (message != null) {
                message.getReceivedStatus().setRead();
            }
            return message != null && handler.setMessageReceivedStatus((int) messageId, message.getReceivedStatus().getFlag());
        }, () -> LibParamsVerify.checkMessageId(messageId), () -> LibParamsVerify.checkTimeContainZero(readTime));
    }

    @Override
    public void setMessageReceivedStatus(final int messageId, final ReceivedStatus receivedStatus, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        // A null status is refused before the lambda reads its flag.
        ask(callback, "setMessageReceivedStatus", handler -> handler.setMessageReceivedStatus(messageId, receivedStatus.getFlag()),
                () -> LibParamsVerify.checkMessageId(messageId), () -> receivedStatus == null ? CoreErrorCode.PARAMETER_ERROR : CoreErrorCode.SUCCESS);
    }

    @Override
    public void setMessageSentStatus(final Message message, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        // A null message or sent status is refused before the lambda reads them.
        ask(callback, "setMessageSentStatus", handler -> handler.setMessageSentStatus(message.getMessageId(), message.getSentStatus().getValue()),
                () -> message == null || message.getSentStatus() == null ? CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE : LibParamsVerify.checkMessageId(message.getMessageId()));
    }

    @Override
    public void setNotificationQuietHours(final String startTime, final int spanMinutes, final IRongCoreCallback.OperationCallback callback) {
        // Start as given, span as a decimal string; the listener hears it only after both writes
        // succeed.
        act(callback, "setNotificationQuietHours", handler -> handler.setPushSetting(QUIET_START, startTime)
                && handler.setPushSetting(QUIET_SPAN, String.valueOf(spanMinutes)) && pushChanged());
    }

    @Override
    public void setOfflineMessageDuration(final int dayCount, IRongCoreCallback.ResultCallback<Long> callback) {
        // The answer is the time of the change in milliseconds, or null when the engine refused,
        // which ask still reports as success.
        ask(callback, "setOfflineMessageDuration", handler -> handler.setPushSetting(OFFLINE_DAYS, String.valueOf(dayCount)) ? System.currentTimeMillis() : null);
    }

    @Override
    public void setOnReceiveDestructionMessageListener(IRongCoreListener.OnReceiveDestructionMessageListener listener) {
        // Read on the main looper when the engine reports a destructed message.
        destructionListener = listener;
    }

    /**
     * volatile because the feature listener reads it from the main looper.
     */
    private volatile IRongCoreListener.OnReceiveDestructionMessageListener destructionListener;
    /** The running countdowns of burn-after-reading messages, and what a stopped one has left, by UID. */
    private final Map<String, Runnable> destructTimers = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * An entry stays after a stop so a later begin resumes; it goes when the countdown ends.
     */
    private final Map<String, Long> destructLeft = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public void setPushContentShowStatus(boolean isShow, IRongCoreCallback.OperationCallback callback) {
        // Stored as "true" or "false"; the getter treats anything but "false" as true.
        act(callback, "setPushContentShowStatus", handler -> handler.setPushSetting(PUSH_SHOW_CONTENT, String.valueOf(isShow)) && pushChanged());
    }

    @Override
    public void setPushLanguage(IRongCoreEnum.PushLanguage pushLanguage, IRongCoreCallback.OperationCallback callback) {
        // The enum's value is stored and read back by PushLanguage.fromValue.
        act(callback, "setPushLanguage", handler -> handler.setPushSetting(PUSH_LANGUAGE, pushLanguage.getValue()) && pushChanged());
    }

    @Override
    public void setPushLanguageCode(String languageCode, IRongCoreCallback.OperationCallback callback) {
        // The raw code is stored under the same key as setPushLanguage.
        act(callback, "setPushLanguageCode", handler -> handler.setPushSetting(PUSH_LANGUAGE, languageCode) && pushChanged());
    }

    @Override
    public void setPushNotificationListener(final IRongCoreListener.PushNotificationListener listener) {
        // Read by pushChanged.
        pushNotificationListener = listener;
    }

    @Override
    public void setPushReceiveStatus(boolean status, IRongCoreCallback.OperationCallback callback) {
        // Stored as "true" or "false".
        act(callback, "setPushReceiveStatus", handler -> handler.setPushSetting(PUSH_RECEIVE, String.valueOf(status)) && pushChanged());
    }

    @Override
    public void setReconnectKickEnable(final boolean enable) {
        // Sent to the engine at the next connect in connectPending, not at once.
        reconnectKick = enable;
    }

    /**
     * Does nothing.
     */
    @Override
    public void setRLogFileMaxSize(long maxSize) {
    }

    @Override
    public void setRLogLevel(int level) {
        // Level is set in RLog directly.
        RLog.setLevel(level);
    }

    @Override
    public void setSyncConversationReadStatusListener(IRongCoreListener.SyncConversationReadStatusListener listener) {
        // Read on the main looper when another device syncs a read state.
        syncReadStatusListener = listener;
    }

    @Override
    public void setTagListener(final IRongCoreListener.TagListener listener) {
        // Read on the main looper when tags change.
        tagListener = listener;
    }

    private volatile IRongCoreListener.SyncConversationReadStatusListener syncReadStatusListener;
    private volatile IRongCoreListener.TagListener tagListener;
    private volatile IRongCoreListener.ConversationTagListener conversationTagListener;

    /**
     * Does nothing.
     */
    @Override
    public void setUploadCallback(RLogReporter.UploadCallback uploadCallback) {
    }

    @Override
    public void stopDestructMessage(Message message) {
        // Removing the timer cancels the posted tick; the remainder stays in destructLeft. Started
        // at 10 s, after ticks 10000, 9000 and 8000 it holds 7000, where a later begin resumes.
        Runnable tick = message == null ? null : destructTimers.remove(message.getUId());
        if (tick != null) {
            ExecutorFactory.getInstance().getMainHandler().removeCallbacks(tick);
        }
    }

    @Override
    public void supportResumeBrokenTransfer(final String fileUrl, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        // The answer arrives through the boolean stub; an IPC error goes to onFail.
        onMediaHandler(handler -> handler.supportResumeBrokenTransfer(fileUrl, new IBooleanCallback.Stub() {
            @Override
            public void onComplete(boolean value) {
                if (callback != null) {
                    callback.onCallback(value);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        }), callback == null ? null : callback::onFail);
    }

    @Override
    public void switchAppKey(final String appKey) {
        // An empty key or the current key is ignored.
        if (TextUtils.isEmpty(appKey) || appKey.equals(this.appKey)) {
            return;
        }
        // The session ends under the old key before the key changes.
        logout();
        this.appKey = appKey;
        // ConnectionService switches first, then the engine is asked on the work thread.
        ConnectionService.getInstance().switchAppKey(appKey);
        runOnWorkThreadForIpc(new IIpcAction() {
            @Override
            public void onAction(IHandler handler) throws Exception {
                handler.switchAppKey(appKey);
            }

            @Override
            public void onIpcError(CoreErrorCode errorCode) {
                RLog.e(TAG, "switchAppKey " + errorCode);
            }
        });
    }

    /** The read state lives in the user's store, which each of the user's engines reads. */
    @Override
    public void syncConversationReadStatus(ConversationType conversationType, String targetId, long timestamp, final IRongCoreCallback.OperationCallback callback) {
        // Clears unread up to the timestamp and needs a connection, checked last.
        act(callback, "syncConversationReadStatus", handler -> handler.clearMessagesUnreadStatus(conversationType.getValue(), targetId, "", timestamp),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId),
                () -> LibParamsVerify.checkTime(timestamp), LibParamsVerify::checkConnection);
    }

    @Override
    public void updateConversationInfo(final ConversationType conversationType, final String targetId, final String name, final String portraitUrl, final IRongCoreCallback.ResultCallback<Boolean> callback) {
        // The name is sent on the empty channel.
        ask(callback, "updateConversationInfo", handler -> handler.updateConversationInfo(conversationType.getValue(), targetId, "", name),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId));
    }

    @Override
    public void updateMessageExpansion(final Map<String, String> expansion, final String messageUId, final IRongCoreCallback.OperationCallback resultCallback) {
        // Checks in order: a non-empty map, the size limit, then legal keys and values.
        expand(expansion, Collections.<String>emptyList(), messageUId, resultCallback, "updateMessageExpansion",
                () -> expansion == null || expansion.isEmpty() ? CoreErrorCode.PARAMETER_ERROR : CoreErrorCode.SUCCESS,
                () -> ExpansionUtils.judgeKVExceedLimit(expansion) ? CoreErrorCode.RC_MSG_EXPANSION_SIZE_LIMIT_EXCEED : CoreErrorCode.SUCCESS,
                () -> ExpansionUtils.judgeKVIllegality(expansion) ? CoreErrorCode.PARAMETER_ERROR : CoreErrorCode.SUCCESS);
    }

    /** Changes a message's expansion; the engine's error code (not the user's, or sent without expansion) is answered. */
    private void expand(final Map<String, String> updated, final List<String> removed, final String messageUId,
            IRongCoreCallback.OperationCallback callback, String method, LibParamsVerify.Task... checks) {
        final IRongCoreCallback.OperationCallback logged = DataBuriedHelper.adapter(callback, method, TAG, method, false, null, false);
        // Initialization and the UID are checked before the caller's checks.
        if (LibParamsVerify.obtain().addAll(LibParamsVerify::checkInit, () -> LibParamsVerify.checkMessageUid(messageUId))
                .addAll(checks).checkInvalid(logged)) {
            return;
        }
        runOnWorkThreadForIpc(new IIpcAction() {
            @Override
            public void onAction(IHandler handler) throws Exception {
                // The engine gives an int: 0 is success, any other value is mapped by
                // CoreErrorCode.valueOf.
                int code = handler.updateMessageExpansion(messageUId, updated, removed);
                if (logged != null && code == 0) {
                    logged.onCallback();
                } else if (logged != null) {
                    logged.onFail(CoreErrorCode.valueOf(code));
                }
            }

            @Override
            public void onIpcError(CoreErrorCode errorCode) {
                if (logged != null) {
                    logged.onFail(errorCode);
                }
            }
        });
    }

    private volatile IRongCoreListener.MessageExpansionListener expansionListener;

    /**
     * What other users do beside messages: expansion changes reach the app's listener, typing the
     * TypingMessageManager; what the user's other devices change reaches the app's sync listeners.
     */
    private final IHandler.IMessageFeatureListener featureListener = new IHandler.IMessageFeatureListener() {
        @Override
        public void onExpansion(final Message message, final Map<String, String> updated, final List<String> removed) {
            // Both events can fire for one change, update first; an empty side is skipped.
            onMain(() -> {
                IRongCoreListener.MessageExpansionListener listener = expansionListener;
                if (listener != null && !updated.isEmpty()) {
                    listener.onMessageExpansionUpdate(updated, message);
                }
                if (listener != null && !removed.isEmpty()) {
                    listener.onMessageExpansionRemove(removed, message);
                }
            });
        }

        @Override
        public void onTyping(int type, String targetId, String userId, String typingObjectName, long time) {
            // The int type becomes an enum through ConversationType.setValue before
            // TypingMessageManager gets it.
            TypingMessageManager.getInstance().onTyping(ConversationType.setValue(type), targetId, userId, typingObjectName, time);
        }

        @Override
        public void onBlocked(Message message, int blockType, String word) {
            // The info is built on the arrival thread; the listener is read on the main looper.
            final BlockedMessageInfo info = BlockedMessageInfo.obtain(message.getConversationType(), message.getTargetId(),
                    message.getUId(), MessageBlockType.valueOf(blockType), message.getChannelId(), word);
            onMain(() -> {
                MessageBlockListener listener = messageBlockListener;
                if (listener != null) {
                    listener.onMessageBlock(info);
                }
            });
        }

        @Override
        public void onStreamInit(String uid) {
            onMain(() -> {
                // Every stream listener hears it, in the order added.
                for (StreamMessageRequestEventListener listener : streamListeners) {
                    listener.onRequestInit(uid);
                }
            });
        }

        @Override
        public void onStreamDelta(Message message, String piece) {
            onMain(() -> {
                for (StreamMessageRequestEventListener listener : streamListeners) {
                    listener.onRequestDelta(message, piece);
                }
            });
        }

        @Override
        public void onReceiptRequest(int type, String targetId, String uid) {
            onMain(() -> {
                // The int type is mapped by setValue before the listener gets it.
                if (readReceiptListener != null) {
                    readReceiptListener.onMessageReceiptRequest(ConversationType.setValue(type), targetId, uid);
                }
            });
        }

        @Override
        public void onDestructed(final Message message) {
            onMain(() -> {
                IRongCoreListener.OnReceiveDestructionMessageListener listener = destructionListener;
                // Read on the main looper; a null listener drops the event.
                if (listener != null) {
                    listener.onReceive(message);
                }
            });
        }

        @Override
        public void onStreamComplete(String uid, int code) {
            onMain(() -> {
                for (StreamMessageRequestEventListener listener : streamListeners) {
                    // The int code is mapped by CoreErrorCode.valueOf.
                    listener.onRequestComplete(uid, CoreErrorCode.valueOf(code));
                }
            });
        }

        @Override
        public void onSyncReadStatus(int type, String targetId) {
            onMain(() -> {
                IRongCoreListener.SyncConversationReadStatusListener listener = syncReadStatusListener;
                if (listener != null) {
                    // The int type is mapped by setValue.
                    listener.onSyncConversationReadStatus(ConversationType.setValue(type), targetId);
                }
            });
        }

        @Override
        public void onTagsChanged() {
            onMain(() -> {
                IRongCoreListener.TagListener listener = tagListener;
                if (listener != null) {
                    listener.onTagChanged();
                }
            });
        }

        @Override
        public void onConversationTagsChanged() {
            onMain(() -> {
                IRongCoreListener.ConversationTagListener listener = conversationTagListener;
                if (listener != null) {
                    listener.onConversationTagChanged();
                }
            });
        }
    };

    /**
     * volatile because the arrival thread and the main looper both reach it.
     */
    private volatile MessageBlockListener messageBlockListener;
    /**
     * Copy-on-write, iterated on the main looper; duplicates are allowed.
     */
    private final List<StreamMessageRequestEventListener> streamListeners = new CopyOnWriteArrayList<>();

    @Override
    public void addToBlacklist(final String userId, final IRongCoreCallback.OperationCallback callback) {
        // The last flag true puts the user on the list.
        act(callback, "addToBlacklist", handler -> handler.setBlacklist(userId, true), () -> LibParamsVerify.checkUserId(userId));
    }

    @Override
    public void updateTag(final TagInfo tagInfo, final IRongCoreCallback.OperationCallback callback) {
        // Same call as addTag with false.
        act(callback, "updateTag", handler -> handler.setTag(tagInfo.getTagId(), tagInfo.getTagName(), false), () -> LibParamsVerify.checkTagInfo(tagInfo));
    }

    @Override
    public void updateRcConfiguration(RCConfiguration configuration) {
        // A null configuration is ignored by RCConfiguration.update.
        RCConfiguration.update(configuration);
    }

    @Override
    public void getUnreadCountByTag(final String tagId, final boolean isIncludeTop, final ResultCallback<Integer> callback) {
        ask(callback, "getUnreadCountByTag", handler -> {
            int count = 0;
            for (Conversation conversation : handler.getConversationsFromTag(tagId, 0, Integer.MAX_VALUE)) {
                // isIncludeTop false leaves top conversations out: 3 unread on top and 4 not give
                // 7 or 4.
                count += isIncludeTop || !conversation.isTop() ? conversation.getUnreadMessageCount() : 0;
            }
            return count;
        }, () -> LibParamsVerify.checkTagId(tagId));
    }

    @Override
    public boolean isTextTranslationSupported() {
        // True only while a service is bound and a user id is set.
        return provider != null && provider.getService() != null && getCurrentUserId() != null;
    }

    @Override
    public TranslationInfo getTranslationInfo(int messageId, String targetLanguage) {
        IHandler handler = provider == null ? null : provider.getService();
        try {
            // Null when unbound, when no translation is stored, or on a remote failure.
            String text = handler == null ? null : handler.getTranslation(messageId, targetLanguage);
            return text == null ? null : new TranslationInfo(messageId, targetLanguage, text);
        } catch (RemoteException e) {
            RLog.e(TAG, "getTranslationInfo", e);
            return null;
        }
    }

    @Override
    public void saveMessageTranslation(int messageId, String targetLanguage, String translatedText) {
        IHandler handler = provider == null ? null : provider.getService();
        try {
            // An empty language or a false from the engine is only logged.
            if (handler == null || TextUtils.isEmpty(targetLanguage) || !handler.saveTranslation(messageId, targetLanguage, translatedText)) {
                RLog.e(TAG, "saveMessageTranslation: no message " + messageId);
            }
        } catch (RemoteException e) {
            RLog.e(TAG, "saveMessageTranslation", e);
        }
    }

    @Override
    public String getAIAddress() {
        // Read from the navigation cache with the stored context.
        return NavigationCacheHelper.getAIAddress(context);
    }

    @Override
    public void setAppVer(String appVer) {
        // Stored by DeviceInfo.
        DeviceInfo.setAppVer(appVer);
    }

    @Override
    public boolean setProxy(RCIMProxy proxy) {
        // A null proxy is accepted and clears the current one; an invalid one is refused and the
        // current one kept.
        if (proxy != null && !proxy.isValid()) {
            return false;
        }
        currentProxy = proxy;
        return true;
    }

    private volatile RCIMProxy currentProxy;

    @Override
    public RCIMProxy getCurrentProxy() {
        return currentProxy;
    }

    @Override
    public void setCheckDuplicateMessage(boolean check) {
        // Stored first, so the next connect pushes it even when no service is bound now.
        checkDuplicateMessage = check;
        IHandler handler = provider == null ? null : provider.getService();
        try {
            if (handler != null) {
                handler.setCheckDuplicateMessage(check);
            }
        } catch (RemoteException e) {
            RLog.e(TAG, "setCheckDuplicateMessage", e);
        }
    }

    @Override
    public String getMinioOSSAddr() {
        // The first MINIO platform's host; null when the configs hold none.
        for (FilePlatformInfo platform : NavigationClient.getInstance().getMediaServerConfigs(context)) {
            if (platform.getType() == FtConst.ServiceType.MINIO) {
                return platform.getHost();
            }
        }
        return null;
    }

    @Override
    public void sendReadReceiptMessageV4(final ConversationType conversationType, final String targetId, final String messageUid, final String extra, final IRongCoreCallback.OperationCallback callback) {
        // The UID is sent through the same engine call as the V5 response.
        act(callback, "sendReadReceiptMessageV4", handler -> handler.sendReadReceipts(Collections.singletonList(messageUid)),
                () -> LibParamsVerify.checkConversationType(conversationType), () -> LibParamsVerify.checkTargetId(targetId),
                () -> LibParamsVerify.checkMessageUid(messageUid));
    }

    @Override
    public void getMessageReadReceiptV4(final String targetId, final String messageUid, final IRongCoreCallback.ResultCallbackEx<Integer, Integer, List<GroupMessageReader>> callback) {
        final IRongCoreCallback.ResultCallbackEx<Integer, Integer, List<GroupMessageReader>> logged =
                DataBuriedHelper.adapter(callback, "getMessageReadReceiptV4", TAG, "getMessageReadReceiptV4", false, null, false);
        // A group identifier is built from the target; the readers are read users in ascending
        // read time.
        receipt(ConversationIdentifier.obtainGroup(targetId), messageUid, new ResultCallback<ReadReceiptResponseV5>() {
            @Override
            public void onSuccess(ReadReceiptResponseV5 receipt) {
                List<GroupMessageReader> readers = new ArrayList<>();
                for (ReadReceiptUser user : readersOf(receipt, ReadReceiptUsersOption.Order.ASCEND.getValue(), true)) {
                    readers.add(new GroupMessageReader(user.getUserId(), user.getTimestamp()));
                }
                // The counts come from the receipt, the readers from readersOf.
                logged.onSuccess(receipt.getReadCount(), receipt.getTotalCount(), readers);
            }

            @Override
            public void onError(CoreErrorCode e) {
                logged.onError(e);
            }
        });
    }

    /** A message's receipts from the handler; a message the user does not hold is a parameter error. */
    private void receipt(final ConversationIdentifier identifier, final String messageUid, ResultCallback<ReadReceiptResponseV5> callback) {
        final ResultCallback<ReadReceiptResponseV5> logged = DataBuriedHelper.adapter(callback, "getReadReceipt", TAG, "getReadReceipt", false, null, false);
        // A null identifier is refused before its target id is read.
        if (LibParamsVerify.obtain().addAll(LibParamsVerify::checkInit, () -> identifier == null ? CoreErrorCode.PARAMETER_ERROR
                : LibParamsVerify.checkTargetId(identifier.getTargetId()), () -> LibParamsVerify.checkMessageUid(messageUid)).checkInvalid(logged)) {
            return;
        }
        runOnWorkThreadForIpc(new IIpcAction() {
            @Override
            public void onAction(IHandler handler) throws Exception {
                // A null receipt is reported as PARAMETER_ERROR.
                ReadReceiptResponseV5 receipt = handler.getReadReceipt(messageUid);
                if (receipt != null) {
                    // The identifier is set on the receipt so later steps know the conversation.
                    receipt.setIdentifier(identifier);
                    logged.onCallback(receipt);
                } else {
                    logged.onFail(CoreErrorCode.PARAMETER_ERROR);
                }
            }

            @Override
            public void onIpcError(CoreErrorCode errorCode) {
                logged.onFail(errorCode);
            }
        });
    }

    /** The receipt's users who read (or have not), by read time in the order (ReadReceiptUsersOption.Order). */
    private static List<ReadReceiptUser> readersOf(ReadReceiptResponseV5 receipt, int order, boolean read) {
        List<ReadReceiptUser> users = new ArrayList<>();
        for (ReadReceiptUser user : receipt.getUsers()) {
            // read true keeps users with a time above 0; false keeps the rest.
            if ((user.getTimestamp() > 0) == read) {
                users.add(user);
            }
        }
        // Ascending by time; DESCEND reverses it. Times 30, 10, 20 give 10, 20, 30 or 30, 20, 10.
        // The sort is stable, so unread users (time 0) keep their order.
        users.sort((a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
        if (order == ReadReceiptUsersOption.Order.DESCEND.getValue()) {
            Collections.reverse(users);
        }
        return users;
    }

    /**
     * Created with the client instance; user calls are handed to it.
     */
    private final io.rong.imlib.internal.manager.UserManager userManager = new UserManagerImpl();
    /**
     * Created with the client instance; group calls are handed to it.
     */
    private final io.rong.imlib.internal.manager.GroupManager groupManager = new GroupManagerImpl();
    /**
     * Created with the client instance; friend calls are handed to it.
     */
    private final io.rong.imlib.internal.manager.FriendManager friendManager = new FriendManagerImpl();
    /**
     * Read by the group bridge on each event; null drops the event.
     */
    private volatile GroupEventListener groupEventListener;
    /**
     * Read by the friend bridge on each event; null drops the event.
     */
    private volatile FriendEventListener friendEventListener;
    /**
     * Copy-on-write, iterated on the main looper by the subscription bridge.
     */
    private final List<OnSubscribeEventListener> subscribeEventListeners = new CopyOnWriteArrayList<>();
    /** The last info seen of each group, the old info that a GroupEventExListener is given. */
    private final Map<String, GroupInfo> knownGroups = new java.util.concurrent.ConcurrentHashMap<>();

    /** Hears the engine's group events and hands them, as the app's types, to the app's listener. */
    private final IGroupEventListener.Stub groupEventBridge = new IGroupEventListener.Stub() {
        @Override
        public void onGroupOperation(String groupId, GroupMemberInfo operator, GroupInfo groupInfo, int operation, List<GroupMemberInfo> members, long time) {
            // Remembered so a later info change can give the old info.
            knownGroups.put(groupId, groupInfo);
            final GroupEventListener listener = groupEventListener;
            if (listener != null) {
                // The int is an ordinal into GroupOperation.values().
                onMain(() -> listener.onGroupOperation(groupId, operator, groupInfo,
                        io.rong.imlib.model.GroupOperation.values()[operation], members, time));
            }
        }

        @Override
        public void onGroupInfoChanged(GroupMemberInfo operator, GroupInfo groupInfo, List<String> updateKeys, long time) {
            // put returns the earlier info. Old info is that earlier object, or a blank GroupInfo
            // with only the id when the group was not seen before.
            GroupInfo known = knownGroups.put(groupInfo.getGroupId(), groupInfo);
            final GroupInfo old = known != null ? known : new GroupInfo();
            old.setGroupId(groupInfo.getGroupId());
            final List<io.rong.imlib.model.GroupInfoKeys> keys = new ArrayList<>();
            for (String key : updateKeys) {
                // Each key name is mapped by GroupInfoKeys.valueOf.
                keys.add(io.rong.imlib.model.GroupInfoKeys.valueOf(key));
            }
            final GroupEventListener listener = groupEventListener;
            if (listener != null) {
                onMain(() -> {
                    listener.onGroupInfoChanged(operator, groupInfo, keys, time);
                    // An ex listener hears both forms, the key list first.
                    if (listener instanceof io.rong.imlib.listener.GroupEventExListener) {
                        ((io.rong.imlib.listener.GroupEventExListener) listener).onGroupInfoChanged(operator, groupInfo, old, time);
                    }
                });
            }
        }

        @Override
        public void onGroupMemberInfoChanged(String groupId, GroupMemberInfo operator, GroupMemberInfo member, long time) {
            final GroupEventListener listener = groupEventListener;
            if (listener != null) {
                // Passed as given, on the main looper.
                onMain(() -> listener.onGroupMemberInfoChanged(groupId, operator, member, time));
            }
        }

        @Override
        public void onGroupApplicationEvent(GroupApplicationInfo info) {
            final GroupEventListener listener = groupEventListener;
            if (listener != null) {
                // Passed as given, on the main looper.
                onMain(() -> listener.onGroupApplicationEvent(info));
            }
        }

        @Override
        public void onGroupRemarkChangedSync(String groupId, int type, String remark, long time) {
            final GroupEventListener listener = groupEventListener;
            if (listener != null) {
                // The int is an ordinal into GroupOperationType.values().
                onMain(() -> listener.onGroupRemarkChangedSync(groupId,
                        io.rong.imlib.model.GroupOperationType.values()[type], remark, time));
            }
        }

        @Override
        public void onGroupFollowsChangedSync(String groupId, int type, List<String> followIds, long time) {
            final GroupEventListener listener = groupEventListener;
            if (listener != null) {
                // The int is an ordinal into GroupOperationType.values().
                onMain(() -> listener.onGroupFollowsChangedSync(groupId,
                        io.rong.imlib.model.GroupOperationType.values()[type], followIds, time));
            }
        }
    };

    /** Hands the engine's friend events to the app's listener on the main looper. */
    private final FriendEventListener friendEventBridge = new FriendEventListener() {
        @Override
        public void onFriendAdded(DirectionType directionType, String userId, String name, String portraitUri, long time) {
            final FriendEventListener listener = friendEventListener;
            if (listener != null) {
                // Passed on the main looper; a null listener drops the event.
                onMain(() -> listener.onFriendAdded(directionType, userId, name, portraitUri, time));
            }
        }

        @Override
        public void onFriendDeleted(DirectionType directionType, List<String> userIds, long time) {
            final FriendEventListener listener = friendEventListener;
            if (listener != null) {
                // Passed on the main looper; a null listener drops the event.
                onMain(() -> listener.onFriendDeleted(directionType, userIds, time));
            }
        }

        @Override
        public void onFriendApplicationStatusChanged(String userId, FriendApplicationType type, FriendApplicationStatus status,
                DirectionType directionType, long time, String extra) {
            final FriendEventListener listener = friendEventListener;
            if (listener != null) {
                // Passed on the main looper; a null listener drops the event.
                onMain(() -> listener.onFriendApplicationStatusChanged(userId, type, status, directionType, time, extra));
            }
        }

        @Override
        public void onFriendInfoChangedSync(String userId, String remark, Map<String, String> extProfile, long time) {
            final FriendEventListener listener = friendEventListener;
            if (listener != null) {
                // Passed on the main looper; a null listener drops the event.
                onMain(() -> listener.onFriendInfoChangedSync(userId, remark, extProfile, time));
            }
        }
    };

    /** Hands the engine's subscription events to every listener the app added. */
    private final OnSubscribeEventListener subscribeEventBridge = events -> onMain(() -> {
        // Each listener gets the same event list, in the order added.
        for (OnSubscribeEventListener listener : subscribeEventListeners) {
            listener.onEventChange(events);
        }
    });

    /** Registers the bridges on a newly bound handler. */
    private void setUserEventListeners(IHandler handler) {
        try {
            // The bridges are set on each new handler, since bindData runs again after each bind.
            handler.setGroupEventListener(groupEventBridge);
            handler.setFriendEventListener(friendEventBridge);
            handler.setSubscribeEventListener(subscribeEventBridge);
        } catch (RemoteException e) {
            // A failure skips the remaining bridges of this call.
            RLog.e(TAG, "setUserEventListeners", e);
        }
    }

    @Override
    public void subscribeEvent(SubscribeEventRequest request, SubscribeEventCallback<List<String>> callback) {
        // Handled by the user manager.
        userManager.subscribeEvent(request, callback);
    }

    @Override
    public void unSubscribeEvent(SubscribeEventRequest request, SubscribeEventCallback<List<String>> callback) {
        userManager.unSubscribeEvent(request, callback);
    }

    @Override
    public void addSubscribeEventListener(OnSubscribeEventListener listener) {
        // Null and duplicates are not added.
        if (listener != null && !subscribeEventListeners.contains(listener)) {
            subscribeEventListeners.add(listener);
        }
    }

    @Override
    public void querySubscribeEvent(SubscribeEventRequest request, ResultCallback<List<SubscribeInfoEvent>> callback) {
        userManager.querySubscribeEvent(request, callback);
    }

    @Override
    public void querySubscribeEvent(SubscribeEventRequest request, int offset, int limit, final ResultCallback<List<SubscribeInfoEvent>> callback) {
        userManager.querySubscribeEvent(request, offset, limit, callback);
    }

    @Override
    public void updateMyUserProfile(UserProfile userProfile, ExamineOperationCallback callback) {
        // DefaultExamineCallback wraps the caller's callback for the manager.
        userManager.updateMyUserProfile(userProfile, new IRongCoreCallback.DefaultExamineCallback(callback));
    }

    @Override
    public void updateMyUserProfile(UserProfile userProfile, UpdateUserProfileCallback callback) {
        // Wrapped the same way as the other profile update.
        userManager.updateMyUserProfile(userProfile, new IRongCoreCallback.DefaultExamineCallback(callback));
    }

    @Override
    public void getUserProfiles(List<String> uniqueIds, ResultCallback<List<UserProfile>> callback) {
        userManager.getUserProfiles(uniqueIds, callback);
    }

    @Override
    public void getMyUserProfile(ResultCallback<UserProfile> callback) {
        userManager.getMyUserProfile(callback);
    }

    @Override
    public void updateMyUserProfileVisibility(UserProfileVisibility visibility, ResultCallback<Boolean> callback) {
        userManager.updateMyUserProfileVisibility(visibility, callback);
    }

    @Override
    public void getMyUserProfileVisibility(ResultCallback<UserProfileVisibility> callback) {
        userManager.getMyUserProfileVisibility(callback);
    }

    @Override
    public void setDatabaseOperationTimeThreshold(int threshold) {
    }

    @Override
    public void searchUserProfileByUniqueId(String uniqueId, final ResultCallback<UserProfile> callback) {
        userManager.searchUserProfileByUniqueId(uniqueId, callback);
    }

    @Override
    public void createGroup(GroupInfo info, List<String> userIds, CreateGroupCallback callback) {
        // DefaultExamineCallback wraps the caller's callback for the group manager.
        groupManager.createGroup(info, userIds, new IRongCoreCallback.DefaultExamineCallback(callback));
    }

    @Override
    public void createGroup(GroupInfo info, List<String> userIds, ExamineCreateGroupCallback callback) {
        groupManager.createGroup(info, userIds, new IRongCoreCallback.DefaultExamineCallback(callback));
    }

    @Override
    public void updateGroupInfo(GroupInfo info, OperationCallbackEx<String> callback) {
        // Wrapped the same way as group creation.
        groupManager.updateGroupInfo(info, new IRongCoreCallback.DefaultExamineCallback(callback));
    }

    @Override
    public void updateGroupInfo(GroupInfo info, ExamineOperationCallback callback) {
        groupManager.updateGroupInfo(info, new IRongCoreCallback.DefaultExamineCallback(callback));
    }

    @Override
    public void getGroupsInfo(List<String> groupIds, ResultCallback<List<GroupInfo>> callback) {
        groupManager.getGroupsInfo(groupIds, callback);
    }

    @Override
    public void kickGroupMembers(String groupId, List<String> memberIds, QuitGroupConfig config, OperationCallback callback) {
        groupManager.kickGroupMembers(groupId, memberIds, config, callback);
    }

    @Override
    public void quitGroup(String groupId, QuitGroupConfig config, OperationCallback callback) {
        groupManager.quitGroup(groupId, config, callback);
    }

    @Override
    public void dismissGroup(String groupId, OperationCallback callback) {
        groupManager.dismissGroup(groupId, callback);
    }

    @Override
    public void transferGroupOwner(String groupId, String newOwnerId, boolean keepOriginAdmin, QuitGroupConfig config, OperationCallback callback) {
        groupManager.transferGroupOwner(groupId, newOwnerId, keepOriginAdmin, config, callback);
    }

    @Override
    public void addGroupManagers(String groupId, List<String> memberIds, OperationCallback callback) {
        groupManager.addGroupManagers(groupId, memberIds, callback);
    }

    @Override
    public void removeGroupManagers(String groupId, List<String> memberIds, OperationCallback callback) {
        groupManager.removeGroupManagers(groupId, memberIds, callback);
    }

    @Override
    public void getGroupMembersByRole(String groupId, GroupMemberRole role, final PagingQueryOption option, final PageResultCallback<GroupMemberInfo> callback) {
        groupManager.getGroupMembersByRole(groupId, role, option, callback);
    }

    @Override
    public void getGroupMembers(String groupId, List<String> memberIds, ResultCallback<List<GroupMemberInfo>> callback) {
        groupManager.getGroupMembers(groupId, memberIds, callback);
    }

    @Override
    public void setGroupMemberInfo(String groupId, String userId, String nickName, String extra, OperationCallback callback) {
        // Wrapped by DefaultExamineCallback before the group manager gets it.
        groupManager.setGroupMemberInfo(groupId, userId, nickName, extra, new IRongCoreCallback.DefaultExamineCallback(callback));
    }

    @Override
    public void setGroupMemberInfo(String groupId, String userId, String nickName, String extra, ExamineOperationCallback callback) {
        groupManager.setGroupMemberInfo(groupId, userId, nickName, extra, new IRongCoreCallback.DefaultExamineCallback(callback));
    }

    @Override
    public void searchGroupMembers(String groupId, String keyword, PagingQueryOption option, final PageResultCallback<GroupMemberInfo> callback) {
        groupManager.searchGroupMembers(groupId, keyword, option, callback);
    }

    @Override
    public void joinGroup(String groupId, ResultCallback<IRongCoreEnum.CoreErrorCode> callback) {
        groupManager.joinGroup(groupId, callback);
    }

    @Override
    public void inviteUsersToGroup(String groupId, List<String> userIds, ResultCallback<IRongCoreEnum.CoreErrorCode> callback) {
        groupManager.inviteUsersToGroup(groupId, userIds, callback);
    }

    @Override
    public void acceptGroupInvite(String groupId, String inviterId, OperationCallback callback) {
        groupManager.acceptGroupInvite(groupId, inviterId, callback);
    }

    @Override
    public void refuseGroupInvite(String groupId, String inviterId, String reason, OperationCallback callback) {
        groupManager.refuseGroupInvite(groupId, inviterId, reason, callback);
    }

    /** userId is the member who invited the applicant, if any; applyCodeWord the applicant. */
    @Override
    public void acceptGroupApplication(String groupId, String userId, String applyCodeWord, ResultCallback<IRongCoreEnum.CoreErrorCode> callback) {
        groupManager.acceptGroupApplication(groupId, userId, applyCodeWord, callback);
    }

    @Override
    public void refuseGroupApplication(String groupId, String userId, String applyCodeWord, String reason, OperationCallback callback) {
        groupManager.refuseGroupApplication(groupId, userId, applyCodeWord, reason, callback);
    }

    @Override
    public void getGroupApplications(final PagingQueryOption option, GroupApplicationDirection[] directions, GroupApplicationStatus[] statuses, final PageResultCallback<GroupApplicationInfo> callback) {
        groupManager.getGroupApplications(option, directions, statuses, callback);
    }

    @Override
    public void getJoinedGroupsByRole(GroupMemberRole role, final PagingQueryOption option, final PageResultCallback<GroupInfo> callback) {
        groupManager.getJoinedGroupsByRole(role, option, callback);
    }

    @Override
    public void searchJoinedGroups(String keyword, PagingQueryOption option, final PageResultCallback<GroupInfo> callback) {
        groupManager.searchJoinedGroups(keyword, option, callback);
    }

    @Override
    public void getJoinedGroups(List<String> groupIds, final ResultCallback<List<GroupInfo>> callback) {
        groupManager.getJoinedGroups(groupIds, callback);
    }

    @Override
    public void setGroupRemark(String groupId, String remark, final OperationCallback callback) {
        groupManager.setGroupRemark(groupId, remark, callback);
    }

    @Override
    public void addGroupFollows(String groupId, List<String> userIds, OperationCallback callback) {
        groupManager.addGroupFollows(groupId, userIds, callback);
    }

    @Override
    public void removeGroupFollows(String groupId, List<String> userIds, OperationCallback callback) {
        groupManager.removeGroupFollows(groupId, userIds, callback);
    }

    @Override
    public void getGroupFollows(String groupId, ResultCallback<List<FollowInfo>> callback) {
        groupManager.getGroupFollows(groupId, callback);
    }

    @Override
    public void setGroupEventListener(GroupEventListener listener) {
        // Read by the group bridge on each event.
        groupEventListener = listener;
    }

    @Override
    public void addFriend(String userId, DirectionType direction, String remark, final ResultCallback<IRongCoreEnum.CoreErrorCode> callback) {
        friendManager.addFriend(userId, direction, remark, callback);
    }

    @Override
    public void deleteFriends(List<String> userIds, DirectionType direction, OperationCallback callback) {
        friendManager.deleteFriends(userIds, direction, callback);
    }

    @Override
    public void acceptFriendApplication(String userId, OperationCallback callback) {
        friendManager.acceptFriendApplication(userId, callback);
    }

    @Override
    public void refuseFriendApplication(String userId, OperationCallback callback) {
        // The reason is always the empty string.
        friendManager.refuseFriendApplication(userId, "", callback);
    }

    @Override
    public void setFriendInfo(String userId, String remark, Map<String, String> extra, OperationCallback callback) {
        // Wrapped by DefaultExamineCallback before the friend manager gets it.
        friendManager.setFriendInfo(userId, remark, extra, new IRongCoreCallback.DefaultExamineCallback(callback));
    }

    @Override
    public void setFriendInfo(String userId, String remark, Map<String, String> extra, ExamineOperationCallback callback) {
        friendManager.setFriendInfo(userId, remark, extra, new IRongCoreCallback.DefaultExamineCallback(callback));
    }

    @Override
    public void checkFriends(List<String> uniqueIds, DirectionType direction, ResultCallback<List<FriendRelationInfo>> callback) {
        friendManager.checkFriends(uniqueIds, direction, callback);
    }

    @Override
    public void getFriends(QueryFriendsDirectionType direction, ResultCallback<List<FriendInfo>> callback) {
        friendManager.getFriends(direction, callback);
    }

    @Override
    public void getFriendApplications(PagingQueryOption option, FriendApplicationType[] types, FriendApplicationStatus[] status, PageResultCallback<FriendApplicationInfo> callback) {
        friendManager.getFriendApplications(option, types, status, callback);
    }

    @Override
    public void getFriendsInfo(List<String> uniqueIds, ResultCallback<List<FriendInfo>> callback) {
        friendManager.getFriendsInfo(uniqueIds, callback);
    }

    @Override
    public void searchFriendsInfo(String keyword, ResultCallback<List<FriendInfo>> callback) {
        friendManager.searchFriendsInfo(keyword, callback);
    }

    @Override
    public void setFriendAddPermission(FriendAddPermission friendAddPermission, OperationCallback callback) {
        friendManager.setFriendAddPermission(friendAddPermission, callback);
    }

    @Override
    public void getFriendAddPermission(ResultCallback<FriendAddPermission> callback) {
        friendManager.getFriendAddPermission(callback);
    }

    @Override
    public void setFriendEventListener(FriendEventListener listener) {
        // Read by the friend bridge on each event.
        friendEventListener = listener;
    }

    @Override
    public CoreErrorCode removeDatabase(String dbName) {
        IHandler handler = provider == null ? null : provider.getService();
        try {
            // Unbound gives IPC_DISCONNECT, an empty name PARAMETER_ERROR, otherwise the engine's
            // code mapped by valueOf.
            return handler == null ? CoreErrorCode.IPC_DISCONNECT
                    : TextUtils.isEmpty(dbName) ? CoreErrorCode.PARAMETER_ERROR : CoreErrorCode.valueOf(handler.removeDatabase(dbName));
        } catch (RemoteException e) {
            RLog.e(TAG, "removeDatabase", e);
            return CoreErrorCode.IPC_DISCONNECT;
        }
    }

    @Override
    public void requestStreamMessageContent(final StreamMessageRequestParams params, OperationCallback callback) {
        final OperationCallback logged = DataBuriedHelper.adapter(callback, "requestStreamMessageContent", TAG, "requestStreamMessageContent", false, null, false);
        // Initialization and stream params are checked before the call is queued.
        if (LibParamsVerify.obtain().addAll(LibParamsVerify::checkInit, () -> LibParamsVerify.checkStreamParams(params)).checkInvalid(logged)) {
            return;
        }
        runOnWorkThreadForIpc(new IIpcAction() {
            @Override
            public void onAction(IHandler handler) throws Exception {
                // 0 is success; any other code is mapped by CoreErrorCode.valueOf.
                int code = handler.requestStreamMessageContent(params.getMessageUid());
                if (logged != null && code == 0) {
                    logged.onCallback();
                } else if (logged != null) {
                    logged.onFail(CoreErrorCode.valueOf(code));
                }
            }

            @Override
            public void onIpcError(CoreErrorCode errorCode) {
                if (logged != null) {
                    logged.onFail(errorCode);
                }
            }
        });
    }

    @Override
    public boolean addStreamMessageRequestEventListener(StreamMessageRequestEventListener listener) {
        // No duplicate check; the answer is add's result.
        return listener != null && streamListeners.add(listener);
    }

    @Override
    public void removeStreamMessageRequestEventListener(StreamMessageRequestEventListener listener) {
        streamListeners.remove(listener);
    }

    @Override
    public void sendReadReceiptResponseV5(final ConversationIdentifier conversationIdentifier, final List<String> messageUids, final OperationCallback callback) {
        // A null identifier is refused; the UIDs must be non-empty.
        act(callback, "sendReadReceiptResponseV5", handler -> handler.sendReadReceipts(messageUids),
                () -> conversationIdentifier == null ? CoreErrorCode.PARAMETER_ERROR : LibParamsVerify.checkTargetId(conversationIdentifier.getTargetId()),
                () -> messageUids == null || messageUids.isEmpty() ? CoreErrorCode.PARAMETER_ERROR : CoreErrorCode.SUCCESS);
    }

    @Override
    public void getMessageReadReceiptInfoV5(final ConversationIdentifier conversationIdentifier, final List<String> messageUids, final ResultCallback<List<ReadReceiptInfoV5>> callback) {
        ask(callback, "getMessageReadReceiptInfoV5", handler -> {
            List<ReadReceiptInfoV5> infos = new ArrayList<>();
            // UIDs with no receipt are skipped, so the list can be shorter than the request.
            for (String uid : messageUids) {
                ReadReceiptResponseV5 receipt = handler.getReadReceipt(uid);
                if (receipt != null) {
                    ReadReceiptInfoV5 info = new ReadReceiptInfoV5();
                    info.setMessageUId(uid);
                    info.setReadCount(receipt.getReadCount());
                    info.setUnreadCount(receipt.getUnreadCount());
                    info.setTotalCount(receipt.getTotalCount());
                    infos.add(info);
                }
            }
            return infos;
        }, () -> conversationIdentifier == null ? CoreErrorCode.PARAMETER_ERROR : LibParamsVerify.checkTargetId(conversationIdentifier.getTargetId()),
                () -> messageUids == null || messageUids.isEmpty() ? CoreErrorCode.PARAMETER_ERROR : CoreErrorCode.SUCCESS);
    }

    /** The most users a page of read receipt users holds. */
    private static final int RECEIPT_USERS_PAGE = 100;

    /** A page of the users who read (or have not), the page token being the index of the page's first user. */
    @Override
    public void getMessagesReadReceiptUsersByPageV5(final ConversationIdentifier conversationIdentifier, final String messageUid, final ReadReceiptUsersOption option, final ResultCallback<ReadReceiptUsersResult> callback) {
        // The option is checked against the page maximum RECEIPT_USERS_PAGE.
        CoreErrorCode code = LibParamsVerify.checkReadReceiptUsersOption(option, RECEIPT_USERS_PAGE);
        // A token must be digits only: "abc" is refused, "" means the first page.
        if (code == CoreErrorCode.SUCCESS && !TextUtils.isEmpty(option.getPageToken()) && !TextUtils.isDigitsOnly(option.getPageToken())) {
            code = CoreErrorCode.PARAMETER_ERROR;
        }
        if (code != CoreErrorCode.SUCCESS) {
            if (callback != null) {
                callback.onFail(code);
            }
            return;
        }
        receipt(conversationIdentifier, messageUid, adapt(callback, receipt -> {
            List<ReadReceiptUser> users = readersOf(receipt, option.getOrder(), option.getReadStatus() == ReadReceiptUsersOption.ReadStatus.READ.getValue());
            // The start is clamped to the list. With 250 users and a page of 100, token "100"
            // gives users 100 to 199 and next token "200"; token "200" gives 200 to 249 and next
            // "".
            int from = TextUtils.isEmpty(option.getPageToken()) ? 0 : Math.min(users.size(), Integer.parseInt(option.getPageToken()));
            int to = Math.min(users.size(), from + option.getPageCount());
            // The total is the size of the filtered list, not of all receivers.
            return new ReadReceiptUsersResult(to < users.size() ? String.valueOf(to) : "", users.size(), new ArrayList<>(users.subList(from, to)));
        }));
    }

    /** The asked users among the message's receivers, each with its read time, 0 when it has not read. */
    @Override
    public void getMessagesReadReceiptByUsersV5(ConversationIdentifier conversationIdentifier, String messageUid, List<String> uniqueIds, final ResultCallback<ReadReceiptUsersResult> callback) {
        // An empty or null list is refused before the engine is asked.
        if (uniqueIds == null || uniqueIds.isEmpty()) {
            if (callback != null) {
                callback.onFail(CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        receipt(conversationIdentifier, messageUid, adapt(callback, receipt -> {
            List<ReadReceiptUser> users = new ArrayList<>();
            for (ReadReceiptUser user : receipt.getUsers()) {
                // Asked ids not among the receipt's users are absent from the result.
                if (uniqueIds.contains(user.getUserId())) {
                    users.add(user);
                }
            }
            return new ReadReceiptUsersResult("", users.size(), users);
        }));
    }

    /**
     * Maps a success value and passes errors on unchanged; a null callback gets nothing.
     */
    private static <T, R> ResultCallback<T> adapt(final ResultCallback<R> callback, final java.util.function.Function<T, R> map) {
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                if (callback != null) {
                    callback.onSuccess(map.apply(t));
                }
            }

            @Override
            public void onError(CoreErrorCode e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        };
    }

    @Override
    public boolean addMessageReadReceiptV5Listener(IRongCoreListener.MessageReadReceiptV5Listener listener) {
        // No duplicate check; a listener added twice hears each response twice.
        return listener != null && readReceiptV5Listeners.add(listener);
    }

    @Override
    public void removeMessageReadReceiptV5Listener(IRongCoreListener.MessageReadReceiptV5Listener listener) {
        // Removes one occurrence of the listener.
        readReceiptV5Listeners.remove(listener);
    }
}
