/*
 * Starts Xiaomi push registration using the app ID and app key from PushConfig. If either is
 * empty, an error is logged, PARAMETER_ERROR is reported to PushManager under "request_token", and
 * the method returns. Otherwise the credentials go to MiPushClient.registerPush.
 */
package io.rong.push.platform.mi;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.common.fwlog.FwLog;
import io.rong.push.PushErrorCode;
import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.common.RLog;
import io.rong.push.platform.IPush;
import io.rong.push.pushconfig.PushConfig;

public class MiPush implements IPush {
    private final String TAG = MiPush.class.getSimpleName();

    @Override
    public void register(Context context, PushConfig pushConfig, long id) {
        FwLog.info(
                FwLog.LogTag.L_PUSH_CONFIG_REGISTER_T,
                FwLog.param("id", id)
                        .add("pushType", PushType.XIAOMI.getName())
                        .add("info", "start register"));
        if (TextUtils.isEmpty(pushConfig.getMiAppId())
                || TextUtils.isEmpty(pushConfig.getMiAppKey())) {
            RLog.e(TAG, "appId or appKey can't be empty!");
            PushManager.getInstance()
                    .onErrorResponse(
                            context,
                            PushType.XIAOMI,
                            "request_token",
                            PushErrorCode.PARAMETER_ERROR.getCode());
            return;
        }
        // No token or error is reported to PushManager here; this call only starts registration.
        MiPushClient.registerPush(context, pushConfig.getMiAppId(), pushConfig.getMiAppKey());
    }
}
