package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

/**
 * Where the app gives its push settings, before RongCoreClient.init: init starts push with this
 * config when its InitOption enables push.
 */
public class RongPushClient {
    private static volatile PushConfig pushConfig;
    private static volatile PushEventListener pushEventListener;

    private RongPushClient() {}

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }

    public static PushConfig getPushConfig() {
        return pushConfig;
    }

    public static void setPushEventListener(PushEventListener listener) {
        pushEventListener = listener;
    }

    public static PushEventListener getPushEventListener() {
        return pushEventListener;
    }
}
