/*
 * Registers the app with Firebase Cloud Messaging and passes the resulting token to PushManager.
 * register checks that Firebase options can be read from resources, initializes FirebaseApp,
 * enables auto-init, checks Play Services, then requests the token asynchronously. Each early
 * failure is logged through FwLog with the configId and ends registration. The token arrives in an
 * OnCompleteListener, where a failed task falls back to the token cached by PushCacheHelper.
 */
package io.rong.push.platform.google;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import io.rong.common.RLog;
import io.rong.common.fwlog.FwLog;
import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.common.PushCacheHelper;
import io.rong.push.core.PushUtils;
import io.rong.push.platform.IPush;
import io.rong.push.pushconfig.PushConfig;

public class FCMPush implements IPush {
    @Override
    public void register(final Context context, PushConfig config, long configId) {
        FwLog.info(FwLog.LogTag.L_PUSH_CONFIG_REGISTER_T,
                FwLog.param("id", configId).add("pushType", PushType.GOOGLE_FCM.getName()).add("info", "start register"));
        // A null result means Firebase settings could not be loaded from the app resources, so
        // registration stops before initializeApp is attempted.
        if (FirebaseOptions.fromResource(context) == null) {
            FwLog.info(FwLog.LogTag.L_PUSH_CONFIG_REGISTER_R,
                    FwLog.param("id", configId).add("pushType", PushType.GOOGLE_FCM.getName()).add("info", "load fcm sdk applicationId failed, please check."));
            return;
        }
        try {
            FirebaseApp.initializeApp(context);
        } catch (Exception e) {
            FwLog.info(FwLog.LogTag.L_PUSH_CONFIG_REGISTER_R,
                    FwLog.param("id", configId).add("pushType", PushType.GOOGLE_FCM.getName()).add("info", "FirebaseApp initializeApp failed，e:" + e.getMessage()));
            return;
        }

        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            // A non-zero Play Services code is reported as an error but does not stop
            // registration; the token request below still runs.
            long code = PushUtils.checkPlayServices(context);
            if (code != 0) {
                PushManager.getInstance().onErrorResponse(context, PushType.GOOGLE_FCM, "checkPlayServices", code);
            }
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // Read on every completion, but used only when the task fails, so a stale
                    // token can be re-reported as the current one.
                    String cachedToken = PushCacheHelper.getInstance().getToken(context).get(PushType.GOOGLE_FCM.getName());
                    if (!task.isSuccessful()) {
                        FwLog.info(FwLog.LogTag.L_PUSH_CONFIG_S,
                                FwLog.param("cachedToken", cachedToken).add("pushType", PushType.GOOGLE_FCM.getName()).add("info", "get fcm token error "));
                        // With no cached token, a failed request produces only the log entry and
                        // no token callback.
                        if (!TextUtils.isEmpty(cachedToken)) {
                            PushManager.getInstance().onReceiveToken(context, PushType.GOOGLE_FCM, cachedToken, true);
                        }
                        return;
                    }
                    String token = task.getResult();
                    PushManager.getInstance().onReceiveToken(context, PushType.GOOGLE_FCM, token, true);
                }
            });
        } catch (Exception e) {
            // Any exception from the FirebaseMessaging calls or from registering the listener is
            // only logged; PushManager gets no error callback for it.
            RLog.e("FCMPush", "getInstance() is null", e);
        }
    }
}
