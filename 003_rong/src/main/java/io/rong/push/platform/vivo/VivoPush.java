/*
 * Registers with vivo push in two steps, initialize and then turnOnPush, and maps the asynchronous
 * state callback onto PushManager. If initialization throws, the exception's code is reported
 * under "push_initialize" and turnOnPush is never called. State 0 reads the registration ID from
 * the client and reports it as the token. State 101 is reported as NOT_SUPPORT_BY_OFFICIAL_PUSH;
 * any other state is forwarded as the raw error code.
 */
package io.rong.push.platform.vivo;

import android.content.Context;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

import io.rong.common.fwlog.FwLog;
import io.rong.push.PushErrorCode;
import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.common.RLog;
import io.rong.push.platform.IPush;
import io.rong.push.pushconfig.PushConfig;

public class VivoPush implements IPush {

    private final String TAG = VivoPush.class.getSimpleName();

    @Override
    public void register(final Context context, PushConfig pushConfig, long id) {
        FwLog.info(
                FwLog.LogTag.L_PUSH_CONFIG_REGISTER_T,
                FwLog.param("id", id)
                        .add("pushType", PushType.VIVO.getName())
                        .add("info", "start register"));
        try {
            // Each PushClient lookup here passes the application context, not the caller's
            // context.
            PushClient.getInstance(context.getApplicationContext()).initialize();
        } catch (VivoPushException e) {
            RLog.d(TAG, "Vivo push initialize VivoPushException code=" + e.getCode());
            PushManager.getInstance().onErrorResponse(context, PushType.VIVO, "push_initialize", e.getCode());
            return;
        }
        PushClient.getInstance(context.getApplicationContext())
                .turnOnPush(
                        new IPushActionListener() {
                            @Override
                            public void onStateChanged(int state) {
                                RLog.d(TAG, "Vivo push onStateChanged:" + state);
                                // The registration ID is read from the client when the callback
                                // fires, not passed in by it.
                                if (state == 0) {
                                    PushManager.getInstance().onReceiveToken(context, PushType.VIVO, PushClient.getInstance(context.getApplicationContext()).getRegId());
                                } else if (state == 101) {
                                    // Only 101 is translated to a Rong error code; the else branch
                                    // forwards every other nonzero state unchanged.
                                    PushManager.getInstance().onErrorResponse(context, PushType.VIVO, "request_token", PushErrorCode.NOT_SUPPORT_BY_OFFICIAL_PUSH.getCode());
                                } else {
                                    PushManager.getInstance().onErrorResponse(context, PushType.VIVO, "request_token", state);
                                }
                            }
                        });
    }
}
