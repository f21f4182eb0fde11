/*
 * Fetches a GCM token synchronously through InstanceID, using the sender id stored in the string
 * resource gcm_defaultSenderId, and reports either the token or an error code to PushManager. A
 * token is requested only when the Play Services check returns 0; any other code is reported as an
 * error and registration stops.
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
    public void register(Context context, PushConfig config, long configId) {
        FwLog.info(FwLog.LogTag.L_PUSH_CONFIG_REGISTER_T,
                FwLog.param("id", configId).add("pushType", PushType.GOOGLE_GCM.getName()).add("info", "start register"));
        long code = PushUtils.checkPlayServices(context);
        if (code != 0) {
            PushManager.getInstance().onErrorResponse(context, PushType.GOOGLE_GCM, "checkPlayServices", code);
        } else {
            InstanceID instanceID = InstanceID.getInstance(context);
            try {
                // getIdentifier returns 0 when the resource is absent, and getString(0) then
                // throws Resources.NotFoundException, which the IOException handler below does not
                // catch.
                int id = context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
                String senderId = context.getResources().getString(id);
                // Runs on the caller's thread and blocks until InstanceID returns a token or
                // throws.
                String token = instanceID.getToken(senderId, "GCM", null);
                PushManager.getInstance().onReceiveToken(context, PushType.GOOGLE_GCM, token, true);
            } catch (IOException e) {
                RLog.e(TAG, e.getMessage());
                // The IO failure is reported under the same "checkPlayServices" label,
                // distinguished only by the IO_EXCEPTION code.
                PushManager.getInstance().onErrorResponse(context, PushType.GOOGLE_GCM, "checkPlayServices", PushErrorCode.IO_EXCEPTION.getCode());
            }
        }

    }
}
