/*
 * Decides which push channels to use and whether a token must be reported again, based on values
 * persisted through PushCacheHelper. getPreferPushType reuses a cached choice while the config is
 * unchanged and any cached FCM choice is still fresh. Otherwise it wipes the cache, saves the new
 * config, and matches the enabled types against the device manufacturer. isNeedReportToken
 * compares a new token with the cached one and writes it to the cache whenever it decides a report
 * is due.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushConfigCenter {
    private static final String TAG = "PushConfigCenter";

    /**
     * 1000 * 3600 * 2 = 7,200,000 ms, which is two hours. A cached GOOGLE_FCM choice older than
     * this counts as expired.
     */
    private static final long FCM_EXPIRED_TIME = 1000 * 3600 * 2; //fcm 失效判断时间

    /**
     * Returns the ordered list of channels to register. RONG is added only as a fallback, and
     * GOOGLE_FCM is added whenever it is enabled and the channel is not picked by the
     * manufacturer.
     */
    public List<PushType> getPreferPushType(Context context, PushConfig pushConfig) {
        PushType cachedPushType = PushCacheHelper.getInstance().getConfigPushType(context);
        boolean isConfigDone = PushCacheHelper.getInstance().isConfigDone(context);
        List<PushType> result = new ArrayList<>();

        // 已经配置过，未变更(未配置过，存在本地缓存为null字符串)，fcm 缓存有效，直接返回已配置结果
        if (isConfigDone && !isConfigChange(context, pushConfig) && isFcmCacheValid(context)) {
            // Fast path: the list holds the cached type, plus GOOGLE_FCM if it is enabled and is
            // not that cached type. Nothing is rewritten to the cache on this path.
            result.add(cachedPushType);
            if (!result.contains(PushType.GOOGLE_FCM) && pushConfig.getEnabledPushTypes().contains(PushType.GOOGLE_FCM)) {
                result.add(PushType.GOOGLE_FCM);
            }
            return result;
        }

        // 未配置过，已变更配置或 fcm 缓存失效，缓存配置信息，更新push type
        PushCacheHelper.getInstance().clearAll(context);
        // clearAll runs before saveConfig, so the freshly saved domain, device id and enabled
        // types survive while older tokens and choices are dropped.
        saveConfig(context, pushConfig);

        Set<PushType> configSet = pushConfig.getEnabledPushTypes();
        String os = DeviceUtils.getDeviceManufacturer().toLowerCase();

        if (configSet != null && !configSet.isEmpty()) {
            Iterator<PushType> iterator = configSet.iterator();
            // GOOGLE_FCM is added without any manufacturer check. Every other type must match the
            // lowercased manufacturer against one of its "|"-separated os names, using a substring
            // test. For example, getOs() "foo|bar" matches the manufacturer "barco" on "bar".
            // Entries keep the set's iteration order.
            while (iterator.hasNext()) {
                PushType pushType = iterator.next();
                if (pushType == PushType.GOOGLE_FCM) {
                    result.add(pushType);
                    continue;
                }

                String[] osArray = pushType.getOs().split("\\|");
                for (String osStr : osArray) {
                    if (os.contains(osStr)) {
                        result.add(pushType);
                        break;
                    }
                }
            }
        }

        // 没有匹配的厂商通道时，走融云通道
        if (result.isEmpty() || (result.size() == 1 && result.contains(PushType.GOOGLE_FCM))) {
            // RONG is appended when nothing matched or only FCM matched, so the result is never
            // empty.
            result.add(PushType.RONG);
        }
        return result;
    }

    // 是否配置过变更
    private boolean isConfigChange(Context context, PushConfig pushConfig) {
        String cachedEnablePush = PushCacheHelper.getInstance().getCachedEnablePushTypes(context);
        String cachedPushNavi = PushCacheHelper.getInstance().getCachedPushDomain(context);
        String cachedDeviceId = PushCacheHelper.getInstance().getCachedDeviceId(context);

        // A changed push domain also clears the push server cached in the IM token, even on calls
        // where the method returns false.
        if (!pushConfig.getPushDomain().equals(cachedPushNavi)) {
            PushCacheHelper.getInstance().setPushServerInIMToken(context, null);
        }

        // With no cached enabled types, this reports no change. Otherwise a difference in enabled
        // types, push domain or device id counts as a change.
        boolean isConfigChanged = !TextUtils.isEmpty(cachedEnablePush) && (!pushConfig.getEncodedEnabledPushTypes().equals(cachedEnablePush) || !pushConfig.getPushDomain().equals(cachedPushNavi)
                || !cachedDeviceId.equals(DeviceUtils.getDeviceId(context)));
        RLog.d(TAG, "isConfigChanged:" + isConfigChanged + "; cachedEnablePush:" + cachedEnablePush);
        return isConfigChanged;
    }

    // 缓存 pushConfig 配置内容
    public void saveConfig(Context context, PushConfig pushConfig) {
        PushCacheHelper.getInstance().savePushDomain(context, pushConfig.getPushDomain());
        PushCacheHelper.getInstance().cacheRongDeviceId(context, DeviceUtils.getDeviceId(context));
        PushCacheHelper.getInstance().saveEnablePushTypes(context, pushConfig.getEncodedEnabledPushTypes());
    }

    // fcm 是否有效，true 有效
    public boolean isFcmCacheValid(Context context) {
        PushType cacheType = PushCacheHelper.getInstance().getConfigPushType(context);
        long configDoneTime = PushCacheHelper.getInstance().getConfigDoneTime(context);
        long currentTime = System.currentTimeMillis();
        // Non-FCM choices never expire. An FCM choice made 3 hours ago gives 10,800,000 ms, which
        // is not below 7,200,000, so it returns false and getPreferPushType rebuilds the list.
        return cacheType != PushType.GOOGLE_FCM || currentTime - configDoneTime < FCM_EXPIRED_TIME;
    }

    // 是否需要续报当前 token
    public boolean isNeedReportToken(Context context, final PushType pushType, final String token) {
        // Tokens are kept in a single map keyed by push type name, so each channel's cached token
        // is compared and stored separately.
        Map<String, String> tokenMap = PushCacheHelper.getInstance().getToken(context);
        String cachedToken = tokenMap.get(pushType.getName());
        boolean isConfigDone = PushCacheHelper.getInstance().isConfigDone(context);
        boolean isSdkVersionChange =
                !TextUtils.equals(
                        PushCacheHelper.getInstance().getReportedPushSdkVersion(context),
                        RongCoreClient.getVersion());
        PushType configPushType = PushCacheHelper.getInstance().getConfigPushType(context);
        // A report is needed when the configured type is RONG, setup is not done, the token
        // differs, or the stored SDK version differs from the current one. A repeat call with the
        // same token returns false unless one of the other conditions holds.
        boolean isNeedReportToken = configPushType.equals(PushType.RONG) ||
                !isConfigDone ||
                !token.equals(cachedToken)
                || isSdkVersionChange;
        if (isNeedReportToken) {
            // The cache is updated at decision time, before any upload happens.
            updateCacheToken(context, tokenMap, pushType, token);
        } else {
            RLog.d(TAG, "token is same with cached, do nothing!");
        }
        return isNeedReportToken;
    }

    // 缓存最新 token
    private void updateCacheToken(Context context, Map<String, String> tokenMap, final PushType pushType, final String token) {
        // 缓存到本地
        tokenMap.put(pushType.getName(), token);
        // Stores the whole token map together with the current SDK version, so the next
        // isNeedReportToken call sees both as already reported.
        PushCacheHelper.getInstance().saveToken(context, tokenMap);
        PushCacheHelper.getInstance().saveReportedPushSdkVersion(context, RongCoreClient.getVersion());
    }
}
