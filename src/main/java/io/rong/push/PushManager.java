/*
 * Runs the app's push setup through one shared instance. init stores the config and a fresh
 * configId, then on a single background thread picks the channels, saves their names and registers
 * each one. Channels hand back tokens through onReceiveToken, which queues a report to the push
 * server on the same thread, while onErrorResponse only logs. Arrivals become delivery statistics
 * and clicks open an activity. init must run first, because without a config every token is
 * dropped.
 */
package io.rong.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import io.rong.common.fwlog.FwLog;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.statistics.Statistics;
import io.rong.imlib.statistics.delivery.PushDeliveryBean;
import io.rong.push.common.PushCacheHelper;
import io.rong.push.common.RLog;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.platform.IPush;
import io.rong.push.platform.google.FCMPush;
import io.rong.push.platform.google.GCMPush;
import io.rong.push.platform.meizu.MeizuPush;
import io.rong.push.platform.mi.MiPush;
import io.rong.push.platform.vivo.VivoPush;
import io.rong.push.pushconfig.PushConfig;
import io.rong.push.pushconfig.PushConfigCenter;
import io.rong.push.pushconfig.PushRequestManager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push controller: picks the channels, registers each, reports the tokens they give to the
 * push server and hands notification arrivals and clicks on.
 */
public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    /**
     * One worker thread runs tasks one at a time in the order they were queued. A token report
     * queued from inside init's registration loop therefore starts only after that loop has
     * registered every channel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(ExecutorFactory.threadFactory("Push"));
    private volatile PushConfig pushConfig;
    /**
     * Set to the wall-clock time at each init and passed with every registration and token report,
     * tying them to the init that started them.
     */
    private volatile long configId;

    private PushManager() {}

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts push for the app key given to init: chooses the channels and registers each. */
    public void init(final Context context, String appKey, final PushConfig config) {
        // Adds the app key to the caller's own config object, which then serves every later
        // register and report.
        config.setAppKey(appKey);
        pushConfig = config;
        configId = System.currentTimeMillis();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<PushType> types = new PushConfigCenter().getPreferPushType(context, config);
                List<String> names = new ArrayList<>();
                for (PushType type : types) {
                    names.add(type.getName());
                }
                // Saves the chosen channel names joined with '|' before any of them registers; for
                // example, channels named a and b become a|b.
                PushCacheHelper.getInstance().saveRegisterType(context, TextUtils.join("|", names));
                for (PushType type : types) {
                    register(context, type);
                }
            }
        });
    }

    /**
     * RONG needs no vendor SDK, so it goes straight to onReceiveToken with an empty token.
     * Unlisted types are logged with code -3. A RuntimeException from a vendor register is logged
     * as code 10001 and does not stop the remaining channels in init's loop.
     */
    private void register(Context context, PushType type) {
        IPush push;
        switch (type) {
            case RONG:
                onReceiveToken(context, type, "", true);
                return;
            case XIAOMI:
                push = new MiPush();
                break;
            case MEIZU:
                push = new MeizuPush();
                break;
            case VIVO:
                push = new VivoPush();
                break;
            case GOOGLE_FCM:
                push = new FCMPush();
                break;
            case GOOGLE_GCM:
                push = new GCMPush();
                break;
            default:
                onErrorResponse(context, type, "request_token", PushErrorCode.NOT_SUPPORT_BY_OFFICIAL_PUSH.getCode());
                return;
        }
        try {
            push.register(context, pushConfig, configId);
        } catch (RuntimeException e) {
            RLog.e(TAG, "register " + type, e);
            onErrorResponse(context, type, "request_token", PushErrorCode.PARAMETER_ERROR.getCode());
        }
    }

    /** A channel's token: reported to the push server unless it was reported already. */
    public void onReceiveToken(final Context context, final PushType type, final String token, boolean isFinal) {
        // Reads the volatile config once, so the whole report uses one config even if init runs
        // again meanwhile.
        final PushConfig config = pushConfig;
        // Drops the token when init has not run, when the token is null, or when PushConfigCenter
        // says no report is needed. An empty token, as RONG sends, passes this check.
        if (config == null || token == null || !new PushConfigCenter().isNeedReportToken(context, type, token)) {
            return;
        }
        // Captures configId now, so the report carries the init it belongs to even if a later init
        // runs first.
        final long id = configId;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                new PushRequestManager(context, config).reportToken(token, type.getName(), new PushRequestManager.ISetPushTokenResultCallback() {
                    @Override
                    public void onSuccess(PushType pushType, String pushToken) {
                        // Records the type passed back by the callback rather than the type that
                        // was reported.
                        PushCacheHelper.getInstance().saveConfigDone(context, pushType);
                    }

                    @Override
                    public void onError(PushErrorCode errorCode, String errorStr) {
                        RLog.e(TAG, "token report: " + errorCode + " " + errorStr);
                    }

                    @Override
                    public void onFail(PushType pushType, PushErrorCode errorCode) {
                        RLog.e(TAG, "token report: " + errorCode + " " + pushType);
                    }
                }, id);
            }
        });
    }

    /** A channel could not register; action is "request_token", "checkPlayServices" or "push_initialize". */
    public void onErrorResponse(Context context, PushType type, String action, long code) {
        // Only logs the failure with the current configId, the channel name, the action and the
        // code; nothing is retried here.
        FwLog.info(FwLog.LogTag.L_PUSH_CONFIG_REGISTER_R, FwLog.param("id", configId)
                .add("pushType", type.getName()).add("action", action).add("code", code));
    }

    /** A notification arrived through a channel: reported to the push server and kept until it accepts it. */
    public void onNotificationMessageArrived(Context context, PushType type, PushNotificationMessage message) {
        PushConfig config = pushConfig;
        PushDeliveryBean bean = new PushDeliveryBean();
        // Uses an empty app key when init has not run, so the arrival is still recorded.
        bean.setAppKey(config == null ? "" : config.getAppKey());
        bean.setTokenServer(PushCacheHelper.getInstance().getTokenServer(context));
        bean.setFromId(message.getSenderId());
        bean.setGroupId(message.getTargetId());
        bean.setReceiverId(RongCoreClient.getInstance().getCurrentUserId());
        bean.setConversationType(message.getConversationType());
        bean.setPid(message.getPushId());
        bean.setPushType(type.getName());
        bean.setSdkVersion(RongCoreClient.getVersion());
        bean.setOsName("Android");
        bean.setDeviceId(DeviceUtils.getDeviceId(context));
        bean.setDeliveryTime(System.currentTimeMillis());
        bean.setObjectName(message.getObjectName());
        Statistics.sharedInstance().uploadPushEvent(context, bean);
    }

    /**
     * A notification was clicked: opens the message's intent, or the app's launch activity, with
     * the message as the "message" extra.
     */
    public void onNotificationMessageClicked(Context context, Intent intent, PushType type, PushNotificationMessage message) {
        Intent open;
        try {
            // An empty intent string falls back to the app's launch activity; otherwise the string
            // is parsed as an intent URI with no flags.
            open = TextUtils.isEmpty(message.getIntent())
                    ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                    : Intent.parseUri(message.getIntent(), 0);
        } catch (URISyntaxException e) {
            RLog.e(TAG, "onNotificationMessageClicked", e);
            return;
        }
        // getLaunchIntentForPackage returns null when the app has no launcher activity, so nothing
        // is started then.
        if (open == null) {
            RLog.e(TAG, "onNotificationMessageClicked: no activity for " + context.getPackageName());
            return;
        }
        // Pins the intent to this app's package, so an intent parsed from the notification can
        // only open a component of this app.
        open.setPackage(context.getPackageName());
        open.putExtra("message", message).putExtra("pushType", type.getName());
        // Needed because starting an activity from a context that is not an Activity requires a
        // new task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }
}
