/*
 * Registers the device with Firebase Cloud Messaging and passes the resulting token to the shared
 * PushManager. register logs the start and enables Firebase auto-init. It runs a Play Services
 * check whose failure is reported, and then requests a token whatever the check returned. The
 * token arrives later in a completion listener. On failure the listener falls back to the FCM
 * token cached by PushCacheHelper; on success it forwards the new token.
 */
package io.rong.push.platform.google;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import io.rong.common.fwlog.FwLog;
import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.common.PushCacheHelper;
import io.rong.push.core.PushUtils;
import io.rong.push.platform.IPush;
import io.rong.push.pushconfig.PushConfig;

public class FCMPush implements IPush {

    @Override
    public void register(final Context context, PushConfig pushConfig, long id) {
        FwLog.info(
                FwLog.LogTag.L_PUSH_CONFIG_REGISTER_T,
                FwLog.param("id", id)
                        .add("pushType", PushType.GOOGLE_FCM.getName())
                        .add("info", "start register"));
        // Enables Firebase's automatic token generation before the token request below.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        long resultCode = PushUtils.checkPlayServices(context);
        // A nonzero result is reported under the "checkPlayServices" step, but there is no return,
        // so getToken is still called.
        if (resultCode != 0) {
            PushManager.getInstance()
                    .onErrorResponse(context, PushType.GOOGLE_FCM, "checkPlayServices", resultCode);
        }

        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener(
                        new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                // The cache map is keyed by the push type's name. A missing entry
                                // yields null, which TextUtils.isEmpty treats as empty. The value
                                // is used only on the failure path.
                                String cachedToken =
                                        PushCacheHelper.getInstance()
                                                .getToken(context)
                                                .get(PushType.GOOGLE_FCM.getName());
                                if (!task.isSuccessful()) {
                                    FwLog.info(
                                            FwLog.LogTag.L_PUSH_CONFIG_S,
                                            FwLog.param("cachedToken", cachedToken));
                                    // Only a nonempty cached token is re-reported. With no cached
                                    // token, a failed request ends after the log entry and no
                                    // onErrorResponse is sent.
                                    if (!TextUtils.isEmpty(cachedToken)) {
                                        PushManager.getInstance()
                                                .onReceiveToken(
                                                        context, PushType.GOOGLE_FCM, cachedToken);
                                    }
                                    return;
                                }
                                // On success the fresh token is forwarded as is, with no
                                // comparison against the cached value here.
                                String token = task.getResult();
                                PushManager.getInstance()
                                        .onReceiveToken(context, PushType.GOOGLE_FCM, token);
                            }
                        });
    }
}
