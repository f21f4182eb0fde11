package io.rong.imlib.navigation;

import android.content.Context;
import android.content.SharedPreferences;

import io.rong.imlib.NativeClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the last navigation answer per app key (SharedPreferences) and reads its settings.
 * Minimal form: the members the file transfer code reads.
 */
public class NavigationCacheHelper {
    static final String PREFERENCES = "RongNavigation";
    private static final Map<String, String> IPS = new ConcurrentHashMap<>();

    private NavigationCacheHelper() {
    }

    /** The cached navigation answer of the current app key, or an empty one. */
    static JSONObject naviReply(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        try {
            return new JSONObject(preferences.getString(NativeClient.getInstance().getAppKey(), "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** True when the navigation answer says the app uses its private file server. */
    public static boolean getPrivateCloudConfig(Context context) {
        return naviReply(context).optInt("privateCloud") == 1;
    }

    /** The largest GIF the app may send, in KB: the answer's "gifSize", 2048 by default. */
    public static int getGifSizeLimit(Context context) {
        return naviReply(context).optInt("gifSize", 2048);
    }

    /** The longest video the app may send, in seconds: the answer's "videoTime", 120 by default. */
    public static int getVideoLimitTime(Context context) {
        return naviReply(context).optInt("videoTime", 120);
    }

    /** The address of host, looked up once; "" when it can't be found. */
    public static String queryRequestIP(String host) {
        if (host == null) {
            return "";
        }
        String ip = IPS.get(host);
        if (ip == null) {
            try {
                ip = InetAddress.getByName(host).getHostAddress();
            } catch (Exception e) {
                ip = "";
            }
            IPS.put(host, ip);
        }
        return ip;
    }
}
