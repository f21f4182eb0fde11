/*
 * Registers the app with Xiaomi push through MiPushClient, using the app id and key from
 * PushConfig, and schedules one delayed retry. When either value is empty, the attempt stops after
 * reporting a PARAMETER_ERROR both to PushManager and through IPush.onGetTokenError. The retry
 * runs on its own Timer thread eight seconds later. It checks the cached tokens from
 * PushCacheHelper for a XIAOMI entry and registers once more only when none is found. Exceptions
 * thrown by registerPush are logged and not reported as errors.
 */
package io.rong.push.platform.mi;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.common.fwlog.FwLog;
import io.rong.push.PushErrorCode;
import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.TokenBean;
import io.rong.push.common.PushCacheHelper;
import io.rong.push.common.RLog;
import io.rong.push.platform.IPush;
import io.rong.push.pushconfig.PushConfig;
import io.rong.push.pushconfig.PushConfigCenter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MiPush implements IPush {
    private final String TAG = MiPush.class.getSimpleName();

    @Override
    public void register(Context context, PushConfig pushConfig, long id) {
        // The retry is scheduled whatever the first attempt does, so an empty id or key is
        // reported a second time when the retry fires.
        registerMiPush(context, pushConfig, id);
        retryRegisterMiPush(context, pushConfig, id);
    }

    private void registerMiPush(final Context context, final PushConfig pushConfig, final long id) {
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
            IPush.onGetTokenError(
                    getPushType(),
                    PushErrorCode.PARAMETER_ERROR.getCode(),
                    "Mi Push register error");
            return;
        }

        try {
            // The token is not read here; the retry judges success only by whether a XIAOMI token
            // has reached the cache.
            MiPushClient.registerPush(context, pushConfig.getMiAppId(), pushConfig.getMiAppKey());
        } catch (Exception e) {
            FwLog.info(
                    FwLog.LogTag.L_PUSH_CONFIG_REGISTER_R,
                    FwLog.param("id", id)
                            .add("pushType", PushType.XIAOMI.getName())
                            .add("error", FwLog.stackToString(e)));
        }
    }

    private void retryRegisterMiPush(
            final Context context, final PushConfig pushConfig, final long id) {
        // Delay in milliseconds: 8 * 1000 = 8000, so the check runs eight seconds after register.
        long retryTime = 8 * 1000;
        final Timer timer = new Timer();
        TimerTask task =
                new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling first ends the timer's thread after this single run, since
                        // the task is never rescheduled.
                        timer.cancel();
                        List<TokenBean> tokenMap =
                                PushCacheHelper.getInstance().getToken(context);
                        if (PushConfigCenter.containsType(tokenMap, PushType.XIAOMI)) {
                            RLog.e(TAG, "xiaomi push has registered");
                            RLog.e(TAG, "xiaomi push has registered  " + tokenMap);
                            return;
                        }
                        RLog.e(TAG, "retry register xiaomi push");
                        // A second failure schedules nothing further, because registerMiPush
                        // itself does not retry.
                        registerMiPush(context, pushConfig, id);
                    }
                };
        timer.schedule(task, retryTime);
    }

    @Override
    public PushType getPushType() {
        return PushType.XIAOMI;
    }
}
