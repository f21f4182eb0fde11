/*
 * Registers the device with Firebase Cloud Messaging and hands the resulting token, or an error,
 * to the push manager. register works in order: it checks that the Firebase options resource
 * loads, initializes FirebaseApp, enables auto-init, checks Play Services, then requests the token
 * asynchronously. The completion listener forwards the fresh token, or falls back to a cached one
 * when the request fails. Every failure is reported through IPush.onGetTokenError under the
 * GOOGLE_FCM type, mostly with code -1.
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

import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.common.PushCacheHelper;
import io.rong.push.core.PushUtils;
import io.rong.push.platform.IPush;
import io.rong.push.pushconfig.PushConfig;
import io.rong.push.pushconfig.PushConfigCenter;

/**
 * FCM 推送通道
 */
public class FCMPush implements IPush {
    @Override
    public void register(final Context context, PushConfig config, long id) {
        FwLog.info(FwLog.LogTag.L_PUSH_CONFIG_REGISTER_T,
                FwLog.param("id", id).add("pushType", PushType.GOOGLE_FCM.getName()).add("info", "start register"));

        // A null result means the app resources carry no usable Firebase configuration, so
        // registration stops before FirebaseApp is touched.
        FirebaseOptions option = FirebaseOptions.fromResource(context);
        if (option == null) {
            FwLog.info(FwLog.LogTag.L_PUSH_CONFIG_REGISTER_R,
                    FwLog.param("id", id).add("pushType", PushType.GOOGLE_FCM.getName()).add("info", "load fcm sdk applicationId failed, please check."));
            IPush.onGetTokenError(PushType.GOOGLE_FCM, -1L, "load fcm sdk applicationId failed, please check config.");
            return;
        }
        try {
            FirebaseApp.initializeApp(context);
        } catch (Exception e) {
            FwLog.info(FwLog.LogTag.L_PUSH_CONFIG_REGISTER_R,
                    FwLog.param("id", id).add("pushType", PushType.GOOGLE_FCM.getName()).add("info", "FirebaseApp initializeApp failed，e:" + e.getMessage()));
            IPush.onGetTokenError(PushType.GOOGLE_FCM, -1L, "FirebaseApp initializeApp failed，e:" + e.getMessage());
            return;
        }
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);

            long result = PushUtils.checkPlayServices(context);
            // A non-zero Play Services result is reported, but execution does not return here, so
            // the token is still requested and a token may arrive after this error.
            if (result != 0) {
                IPush.onGetTokenError(PushType.GOOGLE_FCM, result, "checkPlayServices failed, result:" + result);
            }
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // The cached token is read before the task outcome is checked, so a failed
                    // request can fall back to it.
                    String cachedToken = PushConfigCenter.getToken(PushCacheHelper.getInstance().getToken(context), PushType.GOOGLE_FCM);

                    if (!task.isSuccessful()) {
                        FwLog.info(FwLog.LogTag.L_PUSH_CONFIG_S,
                                FwLog.param("cachedToken", cachedToken).add("pushType", PushType.GOOGLE_FCM.getName()).add("info", "get fcm token error "));

                        // On failure with a non-empty cache, the cached token is delivered as
                        // though freshly received and no error is reported; only an empty cache
                        // produces an error, using the task exception message or a fixed text when
                        // the exception is null.
                        if (!TextUtils.isEmpty(cachedToken)) {
                            PushManager.getInstance().onReceiveToken(context, PushType.GOOGLE_FCM, cachedToken, null, true);
                        } else {
                            Exception exception = task.getException();
                            IPush.onGetTokenError(getPushType(), -1L, exception == null ? "get fcm token error" : exception.getMessage());
                        }

                    } else {
                        String token = task.getResult();
                        PushManager.getInstance().onReceiveToken(context, PushType.GOOGLE_FCM, token, null, true);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception thrown while getting the FirebaseMessaging instance, enabling
            // auto-init, checking Play Services or requesting the token lands here and is reported
            // with code -1.
            RLog.e("FCMPush", "getInstance() is null", e);
            IPush.onGetTokenError(PushType.GOOGLE_FCM, -1L, "getInstance() is null, please check fcm sdk config.");
        }
    }

    @Override
    public PushType getPushType() {
        return PushType.GOOGLE_FCM;
    }
}
