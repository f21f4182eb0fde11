package io.rong.push.platform;

import android.content.Context;

import io.rong.push.pushconfig.PushConfig;

/** One vendor channel: starts its registration, which ends in PushManager.onReceiveToken or onErrorResponse. */
public interface IPush {
    void register(Context context, PushConfig pushConfig, long configId);
}
