/*
 * Obtains a Google Cloud Messaging token synchronously through InstanceID and passes it to the
 * push manager. register first checks Play Services; a non-zero result is reported both to
 * PushManager.onErrorResponse and IPush.onGetTokenError, and no token is requested. Otherwise the
 * sender ID comes from the string resource named gcm_defaultSenderId, and the token obtained with
 * scope "GCM" is forwarded as a GOOGLE_GCM token.
 */
package io.rong.push.platform.google;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

import io.rong.common.fwlog.FwLog;
import io.rong.push.PushErrorCode;
import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.common.RLog;
import io.rong.push.core.PushUtils;
import io.rong.push.platform.IPush;
import io.rong.push.pushconfig.PushConfig;

import java.io.IOException;

/**
 * GCM 推送通道
 */
public class GCMPush implements IPush {
    private final String TAG = GCMPush.class.getSimpleName();

    @Override
    public void register(Context context, PushConfig config, long id) {
        FwLog.info(
                FwLog.LogTag.L_PUSH_CONFIG_REGISTER_T,
                FwLog.param("id", id)
                        .add("pushType", PushType.GOOGLE_GCM.getName())
                        .add("info", "start register"));
        long result = PushUtils.checkPlayServices(context);
        if (result != 0) {
            PushManager.getInstance()
                    .onErrorResponse(
                            context,
                            PushType.GOOGLE_GCM,
                            "checkPlayServices",
                            result);
            IPush.onGetTokenError(
                    getPushType(),
                    result,
                    "checkPlayServices failed, result:" + result);
        } else {
            String token;
            InstanceID instanceID = InstanceID.getInstance(context);
            try {
                // InstanceID.getToken blocks the calling thread until the token returns. If the
                // sender ID resource is absent, getIdentifier returns 0 and getString throws a
                // resource exception rather than an IOException, so it leaves register uncaught.
                token =
                        instanceID.getToken(
                                context.getResources()
                                        .getString(
                                                context.getResources()
                                                        .getIdentifier(
                                                                "gcm_defaultSenderId",
                                                                "string",
                                                                context.getPackageName())),
                                "GCM",
                                null);
                PushManager.getInstance()
                        .onReceiveToken(context, PushType.GOOGLE_GCM, token, null, true);
            } catch (IOException e) {
                RLog.e(TAG, e.getMessage());
                // An I/O failure is reported under the same "checkPlayServices" label as the Play
                // Services check, told apart only by the IO_EXCEPTION code.
                PushManager.getInstance()
                        .onErrorResponse(
                                context,
                                PushType.GOOGLE_GCM,
                                "checkPlayServices",
                                PushErrorCode.IO_EXCEPTION.getCode());
                IPush.onGetTokenError(
                        getPushType(),
                        PushErrorCode.IO_EXCEPTION.getCode(),
                        "get token failed, e:" + e.getMessage());
            }
        }
    }

    @Override
    public PushType getPushType() {
        return PushType.GOOGLE_GCM;
    }
}
