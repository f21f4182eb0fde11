/*
 * Keeps push state between runs in one private SharedPreferences file, reached through a single
 * shared instance. It stores the channel the server chose and when, the enabled and registered
 * channel lists, the push domain, device id, reported SDK version, the per-channel tokens as one
 * JSON object, and the navigation token server with its app key and save time. Every write goes
 * through commit, so it is on disk when the call returns. clearAll wipes every key at once, the
 * token server included, so isCacheValid is false afterwards.
 */
package io.rong.push.common;

import android.content.Context;
import android.content.SharedPreferences;

import io.rong.push.PushType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** What push keeps between runs, in SharedPreferences. */
public class PushCacheHelper {
    private static final String SP_NAME = "RongPushCache";
    private static final String CONFIG_DONE = "configDone";
    private static final String CONFIG_DONE_TIME = "configDoneTime";
    private static final String CONFIG_PUSH_TYPE = "configPushType";
    private static final String ENABLE_PUSH_TYPES = "enablePushTypes";
    private static final String PUSH_DOMAIN = "pushDomain";
    private static final String DEVICE_ID = "deviceId";
    private static final String TOKEN = "token";
    private static final String SDK_VERSION = "reportedSdkVersion";
    private static final String REGISTER_TYPE = "registerType";
    private static final String TOKEN_SERVER = "tokenServer";
    private static final String TOKEN_SERVER_APP_KEY = "tokenServerAppKey";
    private static final String TOKEN_SERVER_TIME = "tokenServerTime";
    private static final String PUSH_SERVER_IN_IM_TOKEN = "pushServerInIMToken";
    /** How long a token server from the push navigation is used before it is asked again. */
    private static final long TOKEN_SERVER_VALID_TIME = 24 * 3600 * 1000L;

    /**
     * Created eagerly; the helper keeps no per-instance state, and each call opens the file
     * through the Context it is given.
     */
    private static final PushCacheHelper INSTANCE = new PushCacheHelper();

    private PushCacheHelper() {}

    public static PushCacheHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private void put(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public boolean isConfigDone(Context context) {
        return sp(context).getBoolean(CONFIG_DONE, false);
    }

    public long getConfigDoneTime(Context context) {
        return sp(context).getLong(CONFIG_DONE_TIME, 0);
    }

    /** The channel the server chose; RONG until one was chosen. */
    public PushType getConfigPushType(Context context) {
        // The stored name is mapped back through PushType.getType, so a missing entry and a name
        // no type has both give RONG: a stored "HW" gives HUAWEI, a stored "XX" gives RONG.
        return PushType.getType(sp(context).getString(CONFIG_PUSH_TYPE, PushType.RONG.getName()));
    }

    /** Keeps the server's chosen channel and marks the configuration done now. */
    public void saveConfigDone(Context context, PushType pushType) {
        // The type, the done flag and its time go through one editor and one commit, so they are
        // written together.
        sp(context).edit().putString(CONFIG_PUSH_TYPE, pushType.getName()).putBoolean(CONFIG_DONE, true)
                .putLong(CONFIG_DONE_TIME, System.currentTimeMillis()).commit();
    }

    public void clearAll(Context context) {
        sp(context).edit().clear().commit();
    }

    public String getCachedEnablePushTypes(Context context) {
        return sp(context).getString(ENABLE_PUSH_TYPES, "");
    }

    public void saveEnablePushTypes(Context context, String types) {
        put(context, ENABLE_PUSH_TYPES, types);
    }

    public String getCachedPushDomain(Context context) {
        return sp(context).getString(PUSH_DOMAIN, "");
    }

    public void savePushDomain(Context context, String domain) {
        put(context, PUSH_DOMAIN, domain);
    }

    public String getCachedDeviceId(Context context) {
        return sp(context).getString(DEVICE_ID, "");
    }

    public void cacheRongDeviceId(Context context, String deviceId) {
        put(context, DEVICE_ID, deviceId);
    }

    public void setPushServerInIMToken(Context context, String server) {
        put(context, PUSH_SERVER_IN_IM_TOKEN, server);
    }

    /** The reported token of each channel, by channel name; a copy the caller may change. */
    public Map<String, String> getToken(Context context) {
        Map<String, String> map = new HashMap<>();
        try {
            // The whole map is one JSON string. A missing entry parses as "{}" and gives an empty
            // map; an unparsable value is logged and also gives an empty map, because only the
            // constructor can throw here.
            JSONObject json = new JSONObject(sp(context).getString(TOKEN, "{}"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            RLog.e("PushCacheHelper", "getToken", e);
        }
        return map;
    }

    public void saveToken(Context context, Map<String, String> tokens) {
        // The given map replaces the stored one whole, so changing one token means reading with
        // getToken, editing that copy and saving it back.
        put(context, TOKEN, new JSONObject(tokens).toString());
    }

    public String getReportedPushSdkVersion(Context context) {
        return sp(context).getString(SDK_VERSION, "");
    }

    public void saveReportedPushSdkVersion(Context context, String version) {
        put(context, SDK_VERSION, version);
    }

    /** The chosen channels' names, "|"-joined. */
    public String getRegisterType(Context context) {
        return sp(context).getString(REGISTER_TYPE, "");
    }

    public void saveRegisterType(Context context, String types) {
        put(context, REGISTER_TYPE, types);
    }

    public String getTokenServer(Context context) {
        return sp(context).getString(TOKEN_SERVER, "");
    }

    /** Keeps the token server that the push navigation gave for the app key. */
    public void saveTokenServer(Context context, String appKey, String server) {
        // Server, app key and current time are written in one commit, and isCacheValid needs all
        // three.
        sp(context).edit().putString(TOKEN_SERVER, server).putString(TOKEN_SERVER_APP_KEY, appKey)
                .putLong(TOKEN_SERVER_TIME, System.currentTimeMillis()).commit();
    }

    /** Whether a token server for this app key is kept and still fresh. */
    public boolean isCacheValid(Context context, String appKey) {
        SharedPreferences sp = sp(context);
        // All three must hold: a non-empty server, a non-null app key equal to the one saved with
        // it, and less than 86,400,000 ms since the save. A server saved at time 1,000 is used up
        // to 86,400,999 and asked for again from 86,401,000. Switching app keys makes the cache
        // invalid at once.
        return !getTokenServer(context).isEmpty()
                && appKey != null && appKey.equals(sp.getString(TOKEN_SERVER_APP_KEY, null))
                && System.currentTimeMillis() - sp.getLong(TOKEN_SERVER_TIME, 0) < TOKEN_SERVER_VALID_TIME;
    }
}
