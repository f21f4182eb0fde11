/*
 * Collects certain connection and message-timeout errors as JSON log entries and posts them in
 * batches to an online log server. log runs on a single-threaded scheduled executor and turns four
 * known error codes into a level, a type bit and a tag. internalLog then adds the formatted entry
 * to a bounded cache and schedules at most one pending upload, five seconds out. upload runs on
 * that same executor and checks connectivity. It then moves the cache into a snapshot, which a
 * separate thread POSTs as a JSON array; with no connectivity the cache is discarded.
 */
package io.rong.imlib.onlinelog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import io.rong.common.RLog;
import io.rong.imlib.NativeClient;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.navigation.NavigationCacheHelper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Vector;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeLogUploader {
    private final static String TAG = "RealTimeLogUploader";
    private Context mContext;
    /**
     * Cap on cached entries; when the cache is full, internalLog drops the oldest entry before
     * adding a new one.
     */
    public static final int MAX_SIZE = 100;
    /**
     * Static, so every uploader instance shares this time window; upload sets it and the upload
     * thread reads it when building its request headers.
     */
    private static long startLogTime;
    private static long endLogTime;
    /**
     * Entries waiting for the next upload, each one a complete JSON object string built by
     * formatMetaJson.
     */
    private Vector<String> cacheLog = new Vector<>();
    private ScheduledThreadPoolExecutor executorService = getExecutorService();
    /**
     * Pending upload task; internalLog checks it so that a burst of errors leads to one scheduled
     * upload, not one per entry.
     */
    private Future uploadFuture;

    /**
     * Only these four codes are logged; log ignores any other code.
     */
    public static final int RC_MSG_RESP_TIMEOUT = 30003;
    public static final int RC_NODE_NOT_FOUND = 30008;
    public static final int RC_CONN_ACK_TIMEOUT = 31000;
    public static final int RC_SOCKET_NOT_CREATED = 30010;

    public RealTimeLogUploader(Context context) {
        this.mContext = context;
    }

    /**
     * Runs from the field initializer, while executorService is still null, so it builds the
     * single worker thread here.
     */
    private ScheduledThreadPoolExecutor getExecutorService() {
        if (executorService == null) {
            executorService = new ScheduledThreadPoolExecutor(1, threadFactory("Upload Dispatcher", false));
            executorService.setKeepAliveTime(60, TimeUnit.SECONDS);
            // Lets the worker thread end after 60 seconds idle instead of keeping the process busy
            // between bursts.
            executorService.allowCoreThreadTimeOut(true);
        }
        return executorService;
    }

    private ThreadFactory threadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread result = new Thread(runnable, name);
                result.setDaemon(daemon);
                return result;
            }
        };
    }


    /**
     * Returns at once; all formatting and caching happen on the executor thread, so cacheLog and
     * uploadFuture are only changed there.
     */
    public void log(final RealTimeLogInfo logInfo) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // With no log server set in the navigation cache, the entry is dropped before
                // anything is cached.
                String uploadUrl = NavigationCacheHelper.getOnlineLogServer(mContext);
                if (TextUtils.isEmpty(uploadUrl)) {
                    return;
                }

                int code = logInfo.getCode();
                int nativeCode = logInfo.getNativeCode();
                int seqId = logInfo.getSeqId();
                String sessionId = logInfo.getSessionId();
                String method = logInfo.getMethod();
                logInfo.getType();
                logInfo.getTag();
                RLog.i(TAG, "code = " + code);
                // Example: code 30003 becomes level 2, type 1<<7 = 128 and tag P-rtmsg-E. 31000
                // and 30008 share level 5, type 16 and tag P-rtcon-E.
                switch (code) {
                    case RC_MSG_RESP_TIMEOUT:
                        internalLog(2, 1 << 7, "P-rtmsg-E", "code|method|nativeCode|sessionId|seq_id", code, method, nativeCode, sessionId, seqId);
                        break;
                    case RC_CONN_ACK_TIMEOUT:
                        internalLog(5, 1 << 4, "P-rtcon-E", "code|method|nativeCode|sessionId|seq_id", code, method, nativeCode, sessionId, seqId);
                        break;
                    case RC_SOCKET_NOT_CREATED:
                        internalLog(5, 1 << 4, "P-rttcp-E", "code|method|nativeCode|sessionId|seq_id", code, method, nativeCode, sessionId, seqId);
                        break;
                    case RC_NODE_NOT_FOUND:
                        internalLog(5, 1 << 4, "P-rtcon-E", "code|method|nativeCode|sessionId|seq_id", code, method, nativeCode, sessionId, seqId);
                        break;
                }
            }
        });
    }

    private void internalLog(int level, int type, String tag, String keys, Object... value) {
        String metaJson = formatMetaJson(level, type, tag, keys, value);

        // Removing index 0 keeps the cache at 100 entries, losing the oldest one first.
        if (cacheLog.size() == MAX_SIZE) {
            cacheLog.remove(0);
        }
        cacheLog.add(metaJson);

        // A new upload is scheduled only when none is pending or the last one has finished, so
        // entries logged within the interval go out together.
        if (uploadFuture == null || uploadFuture.isDone()) {
            uploadFuture = executorService.schedule(
                    new Runnable() {
                        @Override
                        public void run() {
                            upload();
                        }
                    }, getOnlineimeInterval(), TimeUnit.SECONDS);
        }
    }


    /**
     * Builds one entry such as
     * {"time":<ms>,"level":"2","type":"128","tag":"P-rtmsg-E","meta":{"code":30003,...}}, pairing
     * each pipe-separated key with the value at the same position.
     */
    protected static String formatMetaJson(int level, int type, String tag, String keys, Object... value) {
        String[] keyArray = keys != null ? keys.split("\\|") : new String[0];
        String jsonStr = "";
        // When the key count differs from the value count, the returned string stays empty.
        if (keyArray.length != value.length) {
            StringBuilder valueStr = new StringBuilder();
            for (Object o : value) {
                valueStr.append(o != null ? o.toString() : "null").append("|");
            }
            if (value.length > 0) {
                valueStr.deleteCharAt(valueStr.length() - 1);
            }
        } else {
            try {
                JSONObject json = new JSONObject();
                for (int i = 0; i < keyArray.length; i++) {
                    // Null values are written as the text "null", not as JSON null.
                    json.put(keyArray[i], value[i] != null ? value[i] : "null");
                }
                // Undoes the JSON escaping of forward slashes so values such as paths appear as
                // plain text.
                String metaStr = json.toString().replace("\\/", "/");
                String timestamp = String.valueOf(System.currentTimeMillis());
                // Drops the object's opening brace and adds it back, so for five keys the meta
                // text is the same as json.toString().
                jsonStr = (keyArray.length > 0 ? "{" : "") + metaStr.substring(1, metaStr.length());
                // Level and type are written as JSON strings, while time is a bare number of
                // milliseconds.
                jsonStr = "{\"time\":" + timestamp + ",\"level\":\"" + level + "\",\"type\":\""
                        + type + "\",\"tag\":\"" + tag + "\",\"meta\":"
                        + jsonStr + "}";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonStr;
    }


    private void upload() {
        startLogTime = System.currentTimeMillis();
        // The window sent to the server runs from now to 5,000,000 ms later.
        endLogTime = startLogTime + 5000000;
        if (isNetworkConnected(mContext) && isNetworkOnline()) {
            // Copies the cache before clearing it, so entries logged during the HTTP request go
            // into the next batch.
            final Vector<String> tmpLog = new Vector<String>(cacheLog);
            cacheLog.clear();
            // The POST runs on its own thread, leaving the executor free to accept new log calls.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadOnlineLog(tmpLog, startLogTime, endLogTime);
                }
            }).start();
        } else {
            // Without a connection the cached entries are lost and the time window is reset to
            // zero.
            RLog.i(TAG, "Network is disConnected");
            cacheLog.clear();
            startLogTime = 0;
            endLogTime = 0;
        }
    }

    /**
     * Sends one POST whose headers carry the app key, user ID, token and time window, and whose
     * body is the JSON array of entries.
     */
    private void uploadOnlineLog(Vector<String> tmpLog, long startLogTime, long endLogTime) {
        HttpURLConnection conn = null;
        try {
            conn = NetUtils.createURLConnection(NavigationCacheHelper.getOnlineLogServer(mContext));
            RLog.i(TAG, "conn =   " + conn);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("RC-App-Key", NativeClient.getInstance().getAppKey());
            conn.setRequestProperty("RC-User-ID", NativeClient.getInstance().getCurrentUserId());
            conn.setRequestProperty("RC-SDK-Version", "2.9.14");
            conn.setRequestProperty("RC-Platform", "Android");
            conn.setRequestProperty("RC-Start-Time", String.valueOf(startLogTime));
            conn.setRequestProperty("RC-End-Time", String.valueOf(endLogTime));
            conn.setRequestProperty("RC-User-Token", NativeClient.getInstance().getToken());

            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");

            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            JSONArray jsonArray = new JSONArray();
            int size = tmpLog.size();
            for (int i = 0; i < size; i++) {
                try {
                    // An entry that fails to parse is skipped, and the rest of the batch is still
                    // sent.
                    JSONObject jsonObject = new JSONObject(tmpLog.get(i));
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    RLog.e(TAG, "JSONException" + e);
                    e.printStackTrace();
                }
            }
            RLog.e(TAG, "jsonArray " + jsonArray.toString());
            os.write(jsonArray.toString().getBytes("UTF-8"));

            // Reading the response code is what sends the request and waits for the reply; the
            // code is only logged.
            int code = conn.getResponseCode();
            RLog.e(TAG, "code =   " + code);

            os.flush();
            os.close();

        } catch (IOException e) {
            RLog.e(TAG, "IOException " + e);
            e.printStackTrace();
        } finally {
            // The connection is closed on both success and IOException.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Needs an active network that reports both available and connected; a null context or no
     * active network gives false.
     */
    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                RLog.i(TAG,"Network isAvailable " + mNetworkInfo.isAvailable());
                RLog.i(TAG,"Network isConnected " + mNetworkInfo.isConnected());
                // Both flags must be true.
                return mNetworkInfo.isAvailable() && mNetworkInfo.isConnected();
            }
        }
        return false;
    }

    private boolean isNetworkOnline() {
        Runtime runtime = Runtime.getRuntime();
        Process ipProcess = null;
        try {
            // Blocks until three pings to an external host finish; exit value 0 counts as online,
            // and any exception or interrupt counts as offline.
            ipProcess = runtime.exec("ping -c 3 www.baidu.com");
            int exitValue = ipProcess.waitFor();
            RLog.i(TAG, "exitValue =  " + exitValue);
            return (exitValue == 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (ipProcess != null) {
                ipProcess.destroy();
            }
        }
        return false;
    }

    /**
     * Delay in seconds between the first cached entry and its upload; internalLog passes it to
     * schedule in TimeUnit.SECONDS.
     */
    public long getOnlineimeInterval() {
        return 5;
    }


}
