/*
 * Chooses which push channels to register and whether a token must be reported, based on state
 * persisted by PushCacheHelper. getPreferPushType returns the single cached channel when three
 * things hold: configuration was completed, the config is unchanged, and any FCM choice is still
 * fresh. Otherwise it wipes the cache, saves the current config, and builds a list from the
 * enabled types that suit the device maker, adding RONG as a fallback. isNeedReportToken compares
 * a token with the cached map and the last reported SDK version. It updates the cache whenever it
 * answers true.
 */
package io.rong.push.pushconfig;

import android.content.Context;
import android.text.TextUtils;

import io.rong.imlib.RongCoreClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.push.PushType;
import io.rong.push.common.PushCacheHelper;
import io.rong.push.common.RLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushConfigCenter {

    private static final String TAG = "PushConfigCenter";
    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms, that is two hours, the lifetime of a cached FCM choice.
     */
    private final long FCM_EXPIRED_TIME = 2 * 60 * 60 * 1000L;

    public List<PushType> getPreferPushType(Context context, PushConfig pushConfig) {
        PushType cachedPushType = PushCacheHelper.getInstance().getConfigPushType(context);
        boolean isConfigDone = PushCacheHelper.getInstance().isConfigDone(context);
        List<PushType> result = new ArrayList<>();
        // The fast path returns a list holding exactly the one cached type.
        if (isConfigDone && !isConfigChange(context, pushConfig) && isFcmCacheValid(context)) {
            result.add(cachedPushType);
            return result;
        }
        // The cache is wiped first and the current config written afterwards. The next
        // isConfigChange therefore compares against this config.
        PushCacheHelper.getInstance().clearAll(context);
        saveConfig(context, pushConfig);
        Set<PushType> configSet = pushConfig.getEnabledPushTypes();
        // Manufacturer and os strings are matched with contains after lowercasing only the
        // manufacturer, so os entries match only if they are lowercase.
        String os = DeviceUtils.getDeviceManufacturer().toLowerCase();
        if (configSet != null && !configSet.isEmpty()) {
            for (PushType pushType : configSet) {
                // FCM is added on any manufacturer, skipping the os match.
                if (pushType == PushType.GOOGLE_FCM) {
                    result.add(pushType);
                    continue;
                }
                // The bar is escaped because split takes a regex. With the os string "x|y", the
                // types are added for a manufacturer containing "x" or "y", and break prevents a
                // duplicate entry.
                String[] osArray = pushType.getOs().split("\\|");
                for (String osStr : osArray) {
                    if (os.contains(osStr)) {
                        result.add(pushType);
                        break;
                    }
                }
            }
        }
        // Examples: enabled {FCM} gives [FCM, RONG]; no match gives [RONG]; FCM plus one matched
        // vendor type gets no RONG.
        if (result.isEmpty() || (result.size() == 1 && result.contains(PushType.GOOGLE_FCM))) {
            result.add(PushType.RONG);
        }
        return result;
    }

    /**
     * Returns false when no enabled types are cached, as on a first run. It also clears the
     * IM-token push server whenever the domain differs, whatever it returns.
     */
    private boolean isConfigChange(Context context, PushConfig pushConfig) {
        String cachedEnablePush = PushCacheHelper.getInstance().getCachedEnablePushTypes(context);
        String cachedPushNavi = PushCacheHelper.getInstance().getCachedPushDomain(context);
        String cachedDeviceId = PushCacheHelper.getInstance().getCachedDeviceId(context);
        if (!pushConfig.getPushDomain().equals(cachedPushNavi)) {
            PushCacheHelper.getInstance().setPushServerInIMToken(context, null);
        }
        // cachedDeviceId is dereferenced only when the cached types are nonempty and both types
        // and domain match.
        boolean isConfigChanged =
                !TextUtils.isEmpty(cachedEnablePush)
                        && (!pushConfig.getEncodedEnabledPushTypes().equals(cachedEnablePush)
                                || !pushConfig.getPushDomain().equals(cachedPushNavi)
                                || !cachedDeviceId.equals(DeviceUtils.getDeviceId(context)));
        RLog.d(
                TAG,
                "isConfigChanged:"
                        + isConfigChanged
                        + "; cachedEnablePush:"
                        + cachedEnablePush);
        return isConfigChanged;
    }

    /**
     * Writes the three values that isConfigChange later reads back: domain, device ID and encoded
     * enabled types.
     */
    public void saveConfig(Context context, PushConfig pushConfig) {

        PushCacheHelper.getInstance().savePushDomain(context, pushConfig.getPushDomain());
        PushCacheHelper.getInstance()
                .cacheRongDeviceId(context, DeviceUtils.getDeviceId(context));
        PushCacheHelper.getInstance()
                .saveEnablePushTypes(context, pushConfig.getEncodedEnabledPushTypes());
    }

    /**
     * Non-FCM types are always valid. For FCM done at time t, a check at t+7,199,999 ms passes and
     * one at t+7,200,000 ms fails.
     */
    public boolean isFcmCacheValid(Context context) {
        PushType cacheType = PushCacheHelper.getInstance().getConfigPushType(context);
        long configDoneTime = PushCacheHelper.getInstance().getConfigDoneTime(context);
        long currentTime = System.currentTimeMillis();
        return !(cacheType == PushType.GOOGLE_FCM)
                || currentTime - configDoneTime < FCM_EXPIRED_TIME;
    }

    /**
     * token must be non-null because of token.equals. A missing cached entry is null, so it counts
     * as changed and is reported.
     */
    public boolean isNeedReportToken(Context context, final PushType pushType, final String token) {
        Map<String, String> tokenMap = PushCacheHelper.getInstance().getToken(context);
        String cachedToken = tokenMap.get(pushType.getName());
        boolean isConfigDone = PushCacheHelper.getInstance().isConfigDone(context);
        boolean isSdkVersionChange =
                !TextUtils.equals(
                        PushCacheHelper.getInstance().getReportedPushSdkVersion(context),
                        RongCoreClient.getVersion());
        // Report when config is not done, the token changed, or the SDK version changed.
        boolean isNeedReportToken =
                !isConfigDone || !token.equals(cachedToken) || isSdkVersionChange;
        // The cache is updated before returning true, so a repeat call with the same token and
        // version returns false once configuration is done.
        if (isNeedReportToken) {
            updateCacheToken(context, tokenMap, pushType, token);
        } else {
            RLog.d(TAG, "token is same with cached, do nothing!");
        }
        return isNeedReportToken;
    }

    /**
     * Writes the token into the map read from the cache and saves the whole map, so other types'
     * tokens are kept. The current SDK version is recorded so the version check passes next time.
     */
    private void updateCacheToken(
            Context context, Map<String, String> tokenMap, PushType pushType, String token) {

        tokenMap.put(pushType.getName(), token);
        PushCacheHelper.getInstance().saveToken(context, tokenMap);
        PushCacheHelper.getInstance().saveReportedPushSdkVersion(context, RongCoreClient.getVersion());
    }
}
