/*
 * Obtains a Google Cloud Messaging token through InstanceID and reports the outcome to
 * PushManager. After logging, it checks Play Services; any nonzero result is reported and ends the
 * attempt. Otherwise it requests a token on the calling thread, using the sender ID read from the
 * app's "gcm_defaultSenderId" string resource and the scope "GCM". The token goes to
 * onReceiveToken. An IOException is logged and reported with the IO_EXCEPTION code.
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

public class GCMPush implements IPush {
    private final String TAG = GCMPush.class.getSimpleName();

    @Override
    public void register(Context context, PushConfig pushConfig, long id) {
        FwLog.info(
                FwLog.LogTag.L_PUSH_CONFIG_REGISTER_T,
                FwLog.param("id", id)
                        .add("pushType", PushType.GOOGLE_GCM.getName())
                        .add("info", "start register"));
        long resultCode = PushUtils.checkPlayServices(context);
        if (resultCode != 0) {
            PushManager.getInstance()
                    .onErrorResponse(context, PushType.GOOGLE_GCM, "checkPlayServices", resultCode);
        } else {
            InstanceID instanceID = InstanceID.getInstance(context);
            try {
                // InstanceID.getToken blocks, so register does not return until the token request
                // finishes or throws. The resource is looked up by name at runtime. If it is
                // absent, getIdentifier returns 0 and getString throws
                // Resources.NotFoundException, which this catch does not handle.
                String token =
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
                PushManager.getInstance().onReceiveToken(context, PushType.GOOGLE_GCM, token);
            } catch (IOException e) {
                RLog.e(TAG, e.getMessage());
                // The error reuses the step name "checkPlayServices" but carries IO_EXCEPTION's
                // code, not a Play Services result.
                PushManager.getInstance()
                        .onErrorResponse(
                                context,
                                PushType.GOOGLE_GCM,
                                "checkPlayServices",
                                PushErrorCode.IO_EXCEPTION.getCode());
            }
        }
    }
}
