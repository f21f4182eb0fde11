/*
 * Fetches the token server list for an app key from the push domain, synchronously on the calling
 * thread, and reports the list or an error code to the given observer. On success it also saves
 * the first server through PushCacheHelper with the app key and time, which is what isCacheValid
 * later checks. setPushNaviUrl has to be called first; until then every request fails with
 * PARAMETER_ERROR.
 */
package io.rong.push.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.common.NetUtils;
import io.rong.push.PushErrorCode;
import io.rong.push.common.PushCacheHelper;
import io.rong.push.common.RLog;
import io.rong.push.pushconfig.PushNaviObserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * The push navigation: asks the push domain for the token servers of the app
 * (GET pushnavi.json?appKey=&deviceId=, answer {"code":200,"servers":[...]}) and keeps the first.
 */
public class PushNaviClient {
    private static final String TAG = "PushNaviClient";
    private static final String NAVI_PATH = "pushnavi.json";
    private final Context context;
    private String pushNaviUrl = "";

    public PushNaviClient(Context context) {
        this.context = context;
    }

    public void setPushNaviUrl(String pushDomain) {
        // A null domain is kept as empty, so the emptiness check in getPushServerInfo rejects it
        // before any request.
        pushNaviUrl = pushDomain == null ? "" : pushDomain;
    }

    /** Blocks on the request, then answers the observer. */
    public void getPushServerInfo(Context context, String appKey, boolean force, PushNaviObserver observer, long configId) {
        if (TextUtils.isEmpty(pushNaviUrl) || TextUtils.isEmpty(appKey)) {
            observer.onError(PushErrorCode.PARAMETER_ERROR, "push domain or app key is empty");
            return;
        }
        HttpURLConnection conn = null;
        try {
            // The Uri builder percent-encodes the app key and device id as query values. The
            // context parameter, not the field, supplies the device id and the cache.
            String url = Uri.parse(NetUtils.formatServerAddress(pushNaviUrl, NAVI_PATH)).buildUpon()
                    .appendQueryParameter("appKey", appKey)
                    .appendQueryParameter("deviceId", DeviceUtils.getDeviceId(context)).build().toString();
            conn = NetUtils.createURLConnection(url);
            // A timeout throws and ends in the catch below as IO_EXCEPTION.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            int status = conn.getResponseCode();
            // Any status but 200 is reported as CONNECT_EXCEPTION, with the status number as its
            // text, such as "503".
            if (status != HttpURLConnection.HTTP_OK) {
                observer.onError(PushErrorCode.CONNECT_EXCEPTION, String.valueOf(status));
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            JSONArray servers = json.optJSONArray("servers");
            ArrayList<String> list = new ArrayList<>();
            // A missing "servers" array leaves the list empty, which the next check reports as an
            // error.
            for (int i = 0; servers != null && i < servers.length(); i++) {
                list.add(servers.getString(i));
            }
            // A missing code reads as 0, so {"servers":["a"]} fails, and so does
            // {"code":200,"servers":[]}; the error text is the whole answer.
            if (json.optInt("code") != 200 || list.isEmpty()) {
                observer.onError(PushErrorCode.UNKNOWN, json.toString());
                return;
            }
            // Only the first address is cached; the observer still gets all of them, in their
            // order.
            PushCacheHelper.getInstance().saveTokenServer(context, appKey, list.get(0));
            observer.onSuccess(list);
        } catch (Exception e) {
            RLog.e(TAG, "getPushServerInfo", e);
            observer.onError(PushErrorCode.IO_EXCEPTION, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
