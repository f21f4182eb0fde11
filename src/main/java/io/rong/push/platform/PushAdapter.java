/*
 * Maps the configured push channel to an enum constant whose handlePushIntent turns a
 * clicked-notification intent into a PushNotificationMessage. It forwards that message to
 * PushManager.onNotificationMessageClicked, tagged with the channel's PushType. getAdapter reads
 * the channel from PushCacheHelper's config and picks the constant, and callers then invoke
 * handlePushIntent on it. Each overriding constant first calls the base method, which only logs,
 * then builds the message with a channel-specific PushUtils transform or by reading the "message"
 * extra. A single static Handler, shared by all constants, is stored and read through setHandler
 * and getHandler.
 */
package io.rong.push.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.common.PushCacheHelper;
import io.rong.push.common.RLog;
import io.rong.push.core.PushUtils;
import io.rong.push.notification.PushNotificationMessage;

/**
 * 用来区分推送的回调类型
 */
public enum PushAdapter {
    /**
     * Keeps the base handlePushIntent, so for a channel with no matching constant the intent is
     * only logged and nothing reaches PushManager.
     */
    DefaultAdapter,

    VivoAdapter {
        @Override
        public void handlePushIntent(Context context, Intent intent) {
            super.handlePushIntent(context, intent);
            // When transformVivo yields null the click is dropped without a log entry, as are the
            // Xiaomi, HuaWei and Oppo cases below.
            PushNotificationMessage pushNotificationMessage = PushUtils.transformVivo(intent);
            if (pushNotificationMessage != null) {
                PushManager.getInstance().onNotificationMessageClicked(context, intent, PushType.VIVO, pushNotificationMessage);
            }
        }
    },
    /**
     * 推送回调到 app 层
     * 1、解析 intent 为 PushNotificationMessage 类型
     * 2、调用 PushManager.onNotificationMessageClicked 传递给开发者
     */
    MeiZuAdapter {
        @Override
        public void handlePushIntent(Context context, Intent intent) {
            super.handlePushIntent(context, intent);
            PushNotificationMessage pushNotificationMessage = PushUtils.transformMeizu(intent);
            if (pushNotificationMessage != null) {
                PushManager.getInstance().onNotificationMessageClicked(context, intent, PushType.MEIZU, pushNotificationMessage);
            } else {
                // MeiZu is the only transform-based constant that logs a failed conversion, which
                // helps tell a bad intent apart from a missing callback.
                RLog.d("PushAdapter", "handlePushIntent: pushNotificationMessage is null");
            }
        }
    },

    XiaomiAdapter {
        @Override
        public void handlePushIntent(Context context, Intent intent) {
            super.handlePushIntent(context, intent);
            PushNotificationMessage pushNotificationMessage = PushUtils.transformXiaomi(intent);
            if (pushNotificationMessage != null) {
                PushManager.getInstance().onNotificationMessageClicked(context, intent, PushType.XIAOMI, pushNotificationMessage);
            }
        }
    },
    HuaWeiAdapter {
        @Override
        public void handlePushIntent(Context context, Intent intent) {
            super.handlePushIntent(context, intent);
            PushNotificationMessage pushNotificationMessage = PushUtils.transformHuaWei(intent);
            if (pushNotificationMessage != null) {
                PushManager.getInstance().onNotificationMessageClicked(context, intent, PushType.HUAWEI, pushNotificationMessage);
            }
        }
    },
    /**
     * 推送回调到 app 层
     * 1、从 intent 的 extras 中取出 message（字符串或 PushNotificationMessage）
     * 2、调用 PushManager.onNotificationMessageClicked 传递给开发者
     */
    GoogleAdapter {
        @Override
        public void handlePushIntent(Context context, Intent intent) {
            super.handlePushIntent(context, intent);
            Bundle bundle = intent.getExtras();
            // Null extras or a missing "message" key both land in the log branch; the value is
            // then read a second time for the type checks.
            if (bundle != null && bundle.get("message") != null) {
                PushNotificationMessage pushNotificationMessage;
                Object obj = bundle.get("message");
                // A String payload is parsed by transformToPushMessage and forwarded only if the
                // result is non-null and its intent field is non-empty. A ready
                // PushNotificationMessage is forwarded with no such check, and a value of any
                // other type is ignored silently.
                if (obj instanceof String) {
                    pushNotificationMessage = PushUtils.transformToPushMessage(obj.toString());
                    if (pushNotificationMessage != null && !TextUtils.isEmpty(pushNotificationMessage.getIntent())) {
                        PushManager.getInstance().onNotificationMessageClicked(context, intent, PushType.GOOGLE_FCM, pushNotificationMessage);
                    }
                } else if (obj instanceof PushNotificationMessage) {
                    pushNotificationMessage = (PushNotificationMessage) obj;
                    PushManager.getInstance().onNotificationMessageClicked(context, intent, PushType.GOOGLE_FCM, pushNotificationMessage);
                }
            } else {
                RLog.d("PushAdapter", "GoogleAdapter handlePushIntent: message is null");
            }
        }
    },
    /**
     * 推送回调到 app 层
     * 1、调用 PushManager.onNotificationMessageClicked 传递给开发者
     */
    OppoAdapter {
        @Override
        public void handlePushIntent(Context context, Intent intent) {
            super.handlePushIntent(context, intent);
            PushNotificationMessage pushNotificationMessage = PushUtils.transformOppo(intent);
            if (pushNotificationMessage != null) {
                PushManager.getInstance().onNotificationMessageClicked(context, intent, PushType.OPPO, pushNotificationMessage);
            }
        }
    },
    /**
     * 融云推送：从 intent 的 extras 中取出 PushNotificationMessage 后回调
     */
    RongAdapter {
        @Override
        public void handlePushIntent(Context context, Intent intent) {
            super.handlePushIntent(context, intent);
            // A null intent or one without extras does nothing here. Only a
            // PushNotificationMessage stored under "message" is forwarded, so a String payload,
            // which GoogleAdapter would parse, is ignored for this channel.
            if (intent != null && intent.getExtras() != null) {
                Bundle mBundle = intent.getExtras();
                Object obj = mBundle.get("message");
                if (obj instanceof PushNotificationMessage) {
                    PushNotificationMessage pushNotificationMessage = (PushNotificationMessage) obj;
                    PushManager.getInstance().onNotificationMessageClicked(context, intent, PushType.RONG, pushNotificationMessage);
                }
            }
        }
    };

    private static final String TAG = "PushAdapter";
    /**
     * Static, so one instance is shared by every constant; it stays null until setHandler is
     * called.
     */
    private static Handler handler;

    /**
     * Base behaviour is a verbose log only; every overriding constant calls it through super
     * before doing its own conversion.
     */
    public void handlePushIntent(Context context, Intent intent) {
        RLog.v(TAG, "handlePushIntent");
    }

    /**
     * Same cached lookup that getAdapter performs, returned without choosing an adapter.
     */
    public static PushType getPushType(Context context) {
        return PushCacheHelper.getInstance().getConfigPushType(context);
    }

    public static PushAdapter getAdapter(Context context) {
        PushAdapter pushAdapter;
        PushType pushType = PushCacheHelper.getInstance().getConfigPushType(context);
        // Switching on an enum dereferences it, so a null config type would throw a
        // NullPointerException here instead of reaching the default branch.
        switch (pushType) {
            case OPPO:
                pushAdapter = OppoAdapter;
                break;
            case VIVO:
                pushAdapter = VivoAdapter;
                break;
            case MEIZU:
                pushAdapter = MeiZuAdapter;
                break;
            case HUAWEI:
                pushAdapter = HuaWeiAdapter;
                break;
            case XIAOMI:
                pushAdapter = XiaomiAdapter;
                break;
            // Both Google types share one adapter, and that adapter always reports
            // PushType.GOOGLE_FCM to PushManager, even when GCM was configured.
            case GOOGLE_FCM:
            case GOOGLE_GCM:
                pushAdapter = GoogleAdapter;
                break;
            case RONG:
                pushAdapter = RongAdapter;
                break;
            // Any type not listed above, for example one added to PushType later, falls back to
            // DefaultAdapter, which only logs.
            default:
                pushAdapter = DefaultAdapter;
        }
        RLog.d(TAG, "getAdapter: " + pushAdapter);

        return pushAdapter;
    }

    public interface Handler {
        /**
         * Takes the channel type along with the context and intent that handlePushIntent receives.
         */
        boolean handlePushIntent(PushType pushType, Context context, Intent intent);
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * Replaces the shared static reference for all constants; passing null clears it. No
     * synchronization guards the write.
     */
    public static void setHandler(Handler handler) {
        PushAdapter.handler = handler;
    }
}
