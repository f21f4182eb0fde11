/*
 * Fetches the navigation reply by POSTing the app key, the token and the SDK version to each
 * navigation URL in turn, stopping at the first 200 or at a 401. A 200 reply is parsed, cached
 * under its app key, and used to refresh the slow task config and the log upload policy before
 * onNaviSuccess and notifyNaviUpdate run. Every attempt is timed and recorded in the stats, and
 * every failed one goes to onNaviError. getMediaServerConfigs later reads the file platform list
 * back from the cached reply.
 */
package io.rong.imlib.navigation;

import android.content.Context;
import android.os.SystemClock;

import io.rong.common.rlog.RLog;
import io.rong.imlib.ConnectionService;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.stats.StatsDataManager;
import io.rong.rtslog.RtsLogUploadManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.imlib.filetransfer.FtConst;
import io.rong.imlib.filetransfer.upload.FilePlatformInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the navigation reply (the user's server addresses, feature flags and log policy) from
 * the navigation servers, in the order URLCenter gives, and caches it.
 */
public class NavigationClient extends BaseNavigationClient {
    private static final String TAG = "NavigationClient";
    private static final int TIMEOUT_MS = 5000;
    private static final NavigationClient INSTANCE = new NavigationClient();
    /**
     * Written by the thread that runs requestNavi and read by other threads, hence volatile; it is
     * replaced on every successful reply.
     */
    private volatile SlowTaskConfig slowTaskConfig;

    /** Told when a navigation reply has been stored. */
    public interface NaviUpdateListener {
        void onNaviUpdate();
    }

    public static NavigationClient getInstance() {
        return INSTANCE;
    }

    public List<String> getNaviUrlList() {
        return ConnectionService.getInstance().getUrlCenter().getNaviUrlList();
    }

    public boolean isChatroomHistoryEnabled(Context context) {
        return NavigationCacheHelper.isChatroomHistoryEnabled(context);
    }

    /** The slow task config of the last reply, or null before one arrived. */
    public SlowTaskConfig getSlowTaskConfig() {
        return slowTaskConfig;
    }

    /**
     * Asks each navigation server in turn until one answers; blocks. Returns the HTTP status of
     * the last answer (200 once the reply is cached, 401 for a refused token), or -1 when no
     * server could be reached.
     */
    public int requestNavi(Context context, String appKey, String token) {
        // Stays -1 when the URL list is empty, so the caller sees that no server was reached.
        int code = -1;
        for (String naviUrl : getNaviUrlList()) {
            long start = SystemClock.elapsedRealtime();
            String host = hostOf(naviUrl);
            HttpURLConnection conn = null;
            try {
                conn = NetUtils.createURLConnection(naviUrl);
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // All headers must be set here, before getOutputStream opens the connection,
                // because HttpURLConnection refuses request properties once it is connected.
                NavigationConstant.adapterV2Connection(conn, appKey);
                // A form-encoded body; a null app key or token becomes an empty value through
                // encode.
                String body = "appId=" + encode(appKey) + "&token=" + encode(token)
                        + "&v=" + encode(RongCoreClient.getVersion()) + "&p=Android";
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                code = conn.getResponseCode();
                int duration = (int) (SystemClock.elapsedRealtime() - start);
                if (code == HttpURLConnection.HTTP_OK) {
                    // If the reply is not valid JSON, onReply throws, the catch records a failure,
                    // and the loop moves on to the next URL.
                    onReply(context, appKey, naviUrl, host, read(conn.getInputStream()));
                    StatsDataManager.getInstance().recordNavi(true, host, duration);
                    return code;
                }
                StatsDataManager.getInstance().recordNavi(false, host, duration);
                onNaviError(naviUrl, code);
                // A refused token ends the loop at once. Any other non-200 status moves on to the
                // next URL, and its code is returned only if that URL is the last one.
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    return code;
                }
            } catch (Exception e) {
                RLog.e(TAG, "requestNavi " + naviUrl + ": " + e);
                // Reset so that a failure on the last URL returns -1 even when an earlier server
                // answered with an HTTP error code.
                code = -1;
                StatsDataManager.getInstance().recordNavi(false, host, (int) (SystemClock.elapsedRealtime() - start));
                onNaviError(naviUrl, -1);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return code;
    }

    private void onReply(Context context, String appKey, String naviUrl, String host, String reply) throws Exception {
        // Parsing comes first, so a malformed reply is never stored in the cache.
        JSONObject json = new JSONObject(reply);
        NavigationCacheHelper.cacheNavigation(context, appKey, reply);
        slowTaskConfig = SlowTaskConfig.fromJson(json.optString(SlowTaskConfig.KEY_SLOW_TASK_TRACKER, null));
        JSONObject logPolicy = json.optJSONObject("logPolicy");
        if (logPolicy != null) {
            RtsLogUploadManager.getInstance().updateRtsConfig(logPolicy.toString());
        }
        onNaviSuccess(naviUrl, host);
        notifyNaviUpdate();
    }

    private static String hostOf(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return url;
        }
    }

    private static String encode(String value) throws Exception {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop. The bytes are decoded
            // only after all of them are collected, so a UTF-8 character split between two reads
            // stays intact.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The file platforms of the answer's "media" list, [{"type":"MINIO","host":"...","order":"0"}],
     * in their order; unknown types are left out.
     */
    public List<FilePlatformInfo> getMediaServerConfigs(Context context) {
        List<FilePlatformInfo> platforms = new ArrayList<>();
        JSONArray media = NavigationCacheHelper.getNavigation(context).optJSONArray("media");
        for (int i = 0; media != null && i < media.length(); i++) {
            JSONObject item = media.optJSONObject(i);
            try {
                // A null item, a missing host or type, or a type name unknown to
                // FtConst.ServiceType throws, and the catch drops just that entry. A missing order
                // defaults to the entry's index.
                platforms.add(new FilePlatformInfo(item.getString("host"), item.optString("order", String.valueOf(i)),
                        FtConst.ServiceType.valueOf(item.getString("type"))));
            } catch (Exception e) {
                // Not a platform this client knows.
            }
        }
        // Sorted stably by numeric order. For example, orders "1", "0" and "x" give the "0" entry
        // first, then "1", with "x" last, since order maps text it cannot parse to
        // Integer.MAX_VALUE.
        Collections.sort(platforms, (a, b) -> Integer.compare(order(a), order(b)));
        return platforms;
    }

    private static int order(FilePlatformInfo platform) {
        try {
            return Integer.parseInt(platform.getOrder());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
