/*
 * Registers the device with the Meizu push SDK and passes the outcome to the shared
 * io.rong.push.PushManager. It checks the configured app id and key first, then either reports a
 * push id the SDK already holds or starts a new registration.
 */
package io.rong.push.platform.meizu;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.PushManager;

import io.rong.common.fwlog.FwLog;
import io.rong.push.PushErrorCode;
import io.rong.push.PushType;
import io.rong.push.common.RLog;
import io.rong.push.platform.IPush;
import io.rong.push.pushconfig.PushConfig;

public class MeizuPush implements IPush {
    private final String TAG = MeizuPush.class.getSimpleName();

    @Override
    public void register(Context context, PushConfig pushConfig, long id) {
        FwLog.info(
                FwLog.LogTag.L_PUSH_CONFIG_REGISTER_T,
                FwLog.param("id", id)
                        .add("pushType", PushType.MEIZU.getName())
                        .add("info", "start register"));
        // Both the app id and the key are required. If either is null or empty, a PARAMETER_ERROR
        // is reported under "request_token" and the SDK is never called.
        if (TextUtils.isEmpty(pushConfig.getMzAppId()) || TextUtils.isEmpty(pushConfig.getMzAppKey())) {
            RLog.e(TAG, "appId or appKey can't be empty!");
            io.rong.push.PushManager.getInstance().onErrorResponse(context, PushType.MEIZU, "request_token", PushErrorCode.PARAMETER_ERROR.getCode());
            return;
        }
        String pushId = PushManager.getPushId(context);
        // An existing push id is reported straight away through onReceiveToken. Only when the SDK
        // has none is register called, and its result does not come back through this method.
        if (TextUtils.isEmpty(pushId)) {
            PushManager.register(context, pushConfig.getMzAppId(), pushConfig.getMzAppKey());
        } else {
            io.rong.push.PushManager.getInstance().onReceiveToken(context, PushType.MEIZU, pushId, true);
        }
    }
}
