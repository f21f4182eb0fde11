package io.rong.push.pushconfig;

import android.text.TextUtils;

import io.rong.push.PushType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The app's push settings: the enabled channels, the Xiaomi and Meizu ids and the push navigation
 * domain. The vivo and Google ids come from the app's manifest and resources.
 */
public class PushConfig {
    private final Set<PushType> enabledPushTypes = EnumSet.noneOf(PushType.class);
    private String miAppId;
    private String miAppKey;
    private String mzAppId;
    private String mzAppKey;
    private String pushDomain = "";
    private String appKey = "";

    private PushConfig() {}

    public String getMiAppId() {
        return miAppId;
    }

    public String getMiAppKey() {
        return miAppKey;
    }

    public String getMzAppId() {
        return mzAppId;
    }

    public String getMzAppKey() {
        return mzAppKey;
    }

    public Set<PushType> getEnabledPushTypes() {
        return Collections.unmodifiableSet(enabledPushTypes);
    }

    /** The enabled channels' names, "|"-joined in a fixed order. */
    public String getEncodedEnabledPushTypes() {
        StringBuilder sb = new StringBuilder();
        for (PushType type : enabledPushTypes) {
            sb.append(sb.length() == 0 ? "" : "|").append(type.getName());
        }
        return sb.toString();
    }

    public String getPushDomain() {
        return pushDomain;
    }

    public String getAppKey() {
        return appKey;
    }

    /** Set by push's start from the app key given to init. */
    public void setAppKey(String appKey) {
        this.appKey = appKey == null ? "" : appKey;
    }

    public static class Builder {
        private final PushConfig config = new PushConfig();

        public Builder enableMiPush(String appId, String appKey) {
            config.miAppId = appId;
            config.miAppKey = appKey;
            config.enabledPushTypes.add(PushType.XIAOMI);
            return this;
        }

        public Builder enableMeiZuPush(String appId, String appKey) {
            config.mzAppId = appId;
            config.mzAppKey = appKey;
            config.enabledPushTypes.add(PushType.MEIZU);
            return this;
        }

        /** Enables a channel whose ids come from the manifest or resources (vivo, FCM, GCM, ...). */
        public Builder enablePushType(PushType type) {
            config.enabledPushTypes.add(type);
            return this;
        }

        /** The push navigation server, "http(s)://host[:port]". */
        public Builder setPushDomain(String pushDomain) {
            config.pushDomain = TextUtils.isEmpty(pushDomain) ? "" : pushDomain;
            return this;
        }

        public PushConfig build() {
            return config;
        }
    }
}
