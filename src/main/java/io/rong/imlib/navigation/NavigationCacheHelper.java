package io.rong.imlib.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.rong.common.rlog.RLog;
import io.rong.imlib.NativeClient;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the last navigation reply of each app key, and the resolved IP of each host. */
public class NavigationCacheHelper {
    private static final String TAG = "NavigationCacheHelper";
    private static final String SP_NAME = "RongNavigation";
    private static final Map<String, String> REQUEST_IPS = new ConcurrentHashMap<>();

    private NavigationCacheHelper() {}

    /** The IP the host resolves to, looked up once per host; "" when it cannot be resolved. */
    public static String queryRequestIP(String host) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        String ip = REQUEST_IPS.get(host);
        if (ip == null) {
            try {
                ip = InetAddress.getByName(host).getHostAddress();
                REQUEST_IPS.put(host, ip);
            } catch (Exception e) {
                RLog.e(TAG, "queryRequestIP " + host + ": " + e);
                return "";
            }
        }
        return ip;
    }

    static void cacheNavigation(Context context, String appKey, String reply) {
        preferences(context).edit().putString(appKey, reply).apply();
    }

    /** The cached reply of the current app key; an empty object when there is none. */
    static JSONObject getNavigation(Context context) {
        String appKey = NativeClient.getInstance().getAppKey();
        String reply = context == null || appKey == null ? null : preferences(context).getString(appKey, null);
        try {
            return reply == null ? new JSONObject() : new JSONObject(reply);
        } catch (JSONException e) {
            RLog.e(TAG, "getNavigation", e);
            return new JSONObject();
        }
    }

    /** The addresses of a list in the cached reply, each {addr, protocol, weight}. */
    public static List<ServerAddressData> getAddressList(Context context, String key) {
        List<ServerAddressData> list = new ArrayList<>();
        JSONArray array = getNavigation(context).optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && !TextUtils.isEmpty(item.optString("addr"))) {
                list.add(new ServerAddressData(item.optString("addr"), item.optInt("protocol"), item.optInt("weight")));
            }
        }
        return list;
    }

    public static String getUserId(Context context) {
        return getNavigation(context).optString("userId");
    }

    public static boolean isJoinMChatroomEnabled(Context context) {
        return getNavigation(context).optInt("joinMChrm") == 1;
    }

    public static boolean isKvStorageEnabled(Context context) {
        return getNavigation(context).optInt("kvStorage") == 1;
    }

    static boolean isChatroomHistoryEnabled(Context context) {
        return getNavigation(context).optInt("chatroomMsg") == 1;
    }

    /** The AI server of the answer's "aiAddr"; null when it names none. */
    public static String getAIAddress(Context context) {
        return getNavigation(context).optString("aiAddr", null);
    }

    public static boolean getPrivateCloudConfig(Context context) {
        return getNavigation(context).optInt("privateCloud") == 1;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** The largest GIF the app may send, in KB: the answer's "gifSize", 2048 by default. */
    public static int getGifSizeLimit(Context context) {
        return getNavigation(context).optInt("gifSize", 2048);
    }

    /** The longest video the app may send, in seconds: the answer's "videoTime", 120 by default. */
    public static int getVideoLimitTime(Context context) {
        return getNavigation(context).optInt("videoTime", 120);
    }
}
