/*
 * Fetches a remote configuration by HTTP POST on a background thread pool and reports the outcome
 * to a listener. requestAsync returns at once if there is no app key; otherwise it queues a task,
 * and the atomic fetching flag lets only one task fetch at a time. doRequest runs the request:
 * getUrl picks the server, createUrlConnection sets the headers and writes the JSON body from
 * getBody, and the response is read, gunzipped when needed, and handed to notifySuccessIfNeed. A
 * data-center mismatch there updates the area code in the URLCenter and repeats doRequest on the
 * same thread. Results go to the listener set by config, and every result is also written to
 * FwLog.
 */
package io.rong.imlib.cloudcontroller;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.imlib.ConnectionService;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.model.InitOption;
import io.rong.imlib.thread.DownloadThreadPool;
import io.rong.imlib.thread.IAction;
import io.rong.imlib.url.URLCenter;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

final class CloudUpdater {
    private static final String TAG = CloudUpdater.class.getSimpleName();

    private static final String PATH = "v1/config";
    /**
     * Stays null until config is called, and the notify methods check for null, so a result that
     * arrives before then is only logged.
     */
    private CloudUpdaterListener mListener;
    /**
     * True while a worker runs doRequest, including any data-center retry. A queued task that
     * finds it already true returns without fetching, so a request made during a fetch is dropped,
     * not queued.
     */
    private final AtomicBoolean fetching = new AtomicBoolean(false);

    void config(@NonNull CloudUpdaterListener listener) {
        mListener = listener;
    }

    /**
     * A null or empty token means no RC-Token header is sent. The timestamp is sent unchanged in
     * the JSON body.
     */
    void requestAsync(@Nullable String token, long timestamp) {
        requestAsyncInternal(token, timestamp);
    }

    private void requestAsyncInternal(@Nullable String token, long timestamp) {
        RLog.d(TAG, "requestAsyncInternal");
        // Checked on the caller's thread before anything is queued. With an empty app key no task
        // runs and the listener gets no callback.
        if (isEnvInvalid()) {
            RLog.d(TAG, "requestAsyncInternal stop: isEnvInvalid");
            return;
        }
        DownloadThreadPool.getInstance().execute(new IAction() {
            @Override
            public void action() {
                if (fetching.compareAndSet(false, true)) {
                    doRequest(token, timestamp);
                    fetching.set(false);
                }
            }
        });
    }

    /**
     * The value can change right after it is read, since the flag is set and cleared on a pool
     * thread.
     */
    boolean isFetching() {
        return fetching.get();
    }

    private boolean isEnvInvalid() {
        return TextUtils.isEmpty(CloudController.getAppKey());
    }

    /**
     * Failure codes passed to the listener: -1 when no connection could be built, -2 for any
     * exception, and otherwise the HTTP status or the server's code. An empty URL returns with no
     * callback at all.
     */
    private void doRequest(@Nullable String token, long timestamp) {
        String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            RLog.d(TAG, "doRequest stop: url is null");
            return;
        }
        HttpURLConnection huc = null;
        InputStream is = null;
        // Read before the request, so notifySuccessIfNeed compares the server's target region with
        // the region this attempt used.
        InitOption.AreaCode curCode = getAreaCode();
        logStart(token, timestamp, url, curCode);
        try {
            huc = createUrlConnection(url, token, timestamp);
            if (huc == null) {
                notifyFailed(-1);
                return;
            }
            // getOutputStream in createUrlConnection has already opened the connection, so this
            // call has no further effect.
            huc.connect();

            int responseCode = huc.getResponseCode();
            // Statuses from 200 to 300 inclusive go on to the body. For example, 404 becomes
            // notifyFailed(404).
            if (responseCode < 200 || responseCode > 300) {
                RLog.d(TAG, "request error " + responseCode);
                notifyFailed(responseCode);
                return;
            }
            InputStream in = huc.getInputStream();
            String ContentEncoding = huc.getHeaderField("Content-Encoding");
            // Only a header value of exactly "gzip" is decompressed; every other response is read
            // as it is.
            if (!TextUtils.isEmpty(ContentEncoding) && ContentEncoding.equals("gzip")) {
                is = new GZIPInputStream(in);
            } else {
                is = new BufferedInputStream(in);
            }
            // The whole response body is held in memory before it is decoded as UTF-8.
            ByteArrayOutputStream baos = getByteArrayOutputStream(is);
            String conf = new String(baos.toByteArray(), StandardCharsets.UTF_8).trim();
            RLog.d(TAG, "request result " + conf);
            // This runs inside the try, so an exception thrown from a listener callback is caught
            // below and also reported as -2.
            notifySuccessIfNeed(token, timestamp, conf, curCode);
        } catch (Exception e) {
            notifyFailed(-2);
            RLog.d(TAG, "request exception " + Arrays.toString(e.getStackTrace()));
        } finally {
            // Runs on every path, early returns included, and disconnects before closing the
            // stream.
            freeSafety(huc, is);
        }
    }

    @Nullable
    private String getUrl() {
        URLCenter uc = ConnectionService.getInstance().getUrlCenter();
        List<String> list = uc.getCouldConfigUrlList();
        String retUrl = null;
        // Takes the first non-empty entry. For example, ["", "a.example"] gives "a.example". An
        // empty list or all-empty entries give null.
        for (int i = 0; i < list.size(); i++) {
            String url = list.get(i);
            if (!TextUtils.isEmpty(url)) {
                retUrl = url;
                break;
            }
        }
        if (TextUtils.isEmpty(retUrl)) {
            return null;
        }
        // Joins the chosen base address with PATH.
        return NetUtils.formatServerAddress(retUrl, PATH);
    }

    /**
     * 创建 urlConnection.
     */
    @Nullable
    private HttpURLConnection createUrlConnection(@NonNull String url, @Nullable String token, long timestamp) {
        // Returns null on an empty URL or on any exception, and doRequest reports a null result as
        // -1.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        RLog.d(TAG, "createUrlConnection url " + url);
        HttpURLConnection connection = null;
        try {
            // 创建连接
            connection = NetUtils.createURLConnection(url);

            // 设置请求类型为POST
            connection.setRequestMethod("POST");

            // 设置连接超时时间和读取超时时间
            connection.setConnectTimeout(5000);
            // Connect and read each time out after 5000 ms, and the resulting exception is
            // reported as -2.
            connection.setReadTimeout(5000);

            // 设置请求头
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("RC-App-Key", CloudController.getAppKey());
            connection.setRequestProperty("Accept-Encoding", "gzip");
            if (!TextUtils.isEmpty(token)) {
                connection.setRequestProperty("RC-Token", token);
            }
            // the token header is left out of the log
            Map<String, List<String>> loggedHeaders = new HashMap<>(connection.getRequestProperties());
            loggedHeaders.remove("RC-Token");
            RLog.d(TAG, "createUrlConnection headers " + loggedHeaders.toString());

            // getOutputStream opens the connection, so every request header has to be set before
            // this line.
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            JSONObject param = getBody(timestamp);
            writer.write(param.toString());
            writer.flush();
            writer.close();
            os.close();
        } catch (Exception e) {
            // Any failure while the body is written disconnects the half-open connection and
            // returns null.
            e.printStackTrace();
            RLog.d(TAG, "createUrlConnection exception " + Arrays.toString(e.getStackTrace()));
            if (connection != null) {
                connection.disconnect();
            }
            connection = null;
        }
        return connection;
    }

    @NonNull
    private JSONObject getBody(long timestamp) {
        // A JSONException stops filling at the failing field, and the partly filled object is
        // still sent.
        JSONObject param = new JSONObject();
        try {
            Context ctx = CloudController.getContext();
            param.put("version", RongCoreClient.getVersion());
            param.put("platform", "Android");
            param.put("deviceId", DeviceUtils.getDeviceId(ctx));
            param.put("model", Build.MODEL);
            param.put("mccmnc", DeviceUtils.getTelephonyNetworkOperator(ctx));
            param.put("network", DeviceUtils.getNetworkType(ctx));
            param.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
            RLog.d(TAG, "getBody exception " + Arrays.toString(e.getStackTrace()));
        }
        RLog.d(TAG, "getBody " + param.toString());
        return param;
    }

    private ByteArrayOutputStream getByteArrayOutputStream(InputStream is) throws IOException {
        // Starts at 512 bytes and grows as needed. It reads one byte per call, which the buffered
        // or gzip stream around it serves from memory.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        int c;
        while ((c = is.read()) != -1) {
            baos.write(c);
        }
        return baos;
    }

    private void freeSafety(@Nullable HttpURLConnection huc, @Nullable InputStream is) {
        if (huc != null) {
            huc.disconnect();
            huc = null;
        }
        try {
            if (is != null) {
                is.close();
                is = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            RLog.d(TAG, "freeSafety exception " + Arrays.toString(e.getStackTrace()));
        }
    }

    @NonNull
    private InitOption.AreaCode getAreaCode() {
        // Also read again after updateAreaCode, so a retry compares against the new area code.
        URLCenter uc = ConnectionService.getInstance().getUrlCenter();
        return uc.getAreaCode();
    }

    /**
     * 数据中心不匹配才重试
     */
    private void notifySuccessIfNeed(@Nullable String token, long timestamp, @NonNull String conf, InitOption.AreaCode curAreaCode) {
        // An empty or blank body gives no callback, neither success nor failure.
        if (TextUtils.isEmpty(conf)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(conf);
            // Every code other than the data-center code, including an error code or a missing
            // code (read as 0), goes to notifySuccess as the raw string. The listener has to
            // inspect the code itself.
            int code = jsonObject.optInt("code");
            RLog.d(TAG, "notifySuccessIfNeed code=" + code);
            if (code != IRongCoreEnum.CoreErrorCode.CLOUD_DATA_CENTER_INVALID.getCode()) {
                notifySuccess(conf);
                return;
            }

            JSONObject dataObject = jsonObject.optJSONObject("data");
            // A mismatch response without a data object ends with no callback.
            if (dataObject == null) {
                return;
            }
            int region = dataObject.optInt("targetRegion");
            // A missing targetRegion reads as 0. A null result is reported as a failure below, the
            // same as a match.
            InitOption.AreaCode areaCode = InitOption.AreaCode.valueOf(region);
            RLog.d(TAG, "notifySuccessIfNeed areaCode is same");
            if (areaCode == null || areaCode.equals(curAreaCode)) {
                notifyFailed(code);
                return;
            }
            URLCenter uc = ConnectionService.getInstance().getUrlCenter();
            // The next fetch reads its area code from the URLCenter, so this update must happen
            // before the retry runs. The retry runs on this thread while the fetching flag is still
            // held and reuses the same token and timestamp.
            uc.updateAreaCode(areaCode);
            // Trace: the current area is A and the server names B, so B is stored and the request
            // repeats. If the server then names B again, it matches the current code and
            // notifyFailed(code) ends the loop. The retries continue for as long as each response
            // names a different region.
            doRequest(token, timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
            RLog.d(TAG, "notifySuccessIfNeed exception " + Arrays.toString(e.getStackTrace()));
        }
    }

    private void notifySuccess(@NonNull String conf) {
        // Code 0 marks a success in the result log.
        logResult(conf, 0);
        if (mListener != null) {
            mListener.onFetchCloudInfoSuccess(conf);
        }
    }

    private void notifyFailed(int code) {
        // conf is null in the failure log entry.
        logResult(null, code);
        if (mListener != null) {
            mListener.onFetchCloudInfoFailed(code);
        }
    }

    /**
     * The token value is replaced by a mask when present. The URL, timestamp and area code are
     * logged as given.
     */
    private void logStart(String token, long timestamp, String url, InitOption.AreaCode areaCode) {
        final String appKey = CloudController.getAppKey();
        Map<String, Object> map = new HashMap<>(5);
        map.put("appKey", appKey);
        // only whether a token is present is logged, never its value
        map.put("token", TextUtils.isEmpty(token) ? token : "***");
        map.put("timestamp", timestamp);
        map.put("uri", url);
        map.put("areaCode", areaCode);
        FwLog.write(-2, 0, FwLog.LogTag.L_CLOUD_INFO_FETCH_T.getTag(), "data", map);
    }

    private void logResult(String conf, int code) {
        final String appKey = CloudController.getAppKey();
        Map<String, Object> map = new HashMap<>(3);
        map.put("appKey", appKey);
        map.put("conf", conf);
        map.put("code", code);
        FwLog.write(-2, 0, FwLog.LogTag.L_CLOUD_INFO_FETCH_R.getTag(), "data", map);
    }

    /**
     * Pushes the fixed configuration from testGetConf through the normal success path to the
     * listener.
     */
    private void testNotifySuccess() {
        notifySuccess(testGetConf());
    }

    @NonNull
    private String testGetUrl() {
        String[] testUrls = {
                "http://cloudcontrol.example/v1/config",
        };
        return testUrls[0];
    }

    @NonNull
    private String testGetDataCenterNotMatchConf() {
        // A fixed response for the data-center mismatch branch of notifySuccessIfNeed.
        return "{\"code\": 20512, \"data\": { \"targetRegion\": 1}, \"msg\":\"\"}";
    }

    @NonNull
    private String testGetConf() {
        // A fixed sample configuration with a cc section and an uploadLog section of three tasks,
        // one for each objectName that CloudUploadLogModel accepts.
        return "{\n" +
                "\t\"code\": 200,\n" +
                "\t\"data\": {\n" +
                "\t\t\"timestamp\": 1685588802149,\n" +
                "\t\t\"cc\": {\n" +
                "\t\t\t\"temporary\": false,\n" +
                "\t\t\t\"expire\": 7200000,\n" +
                "\t\t\t\"enable\": true,\n" +
                "\t\t\t\"interval\": 600000\n" +
                "\t\t},\n" +
                "\t\t\"uploadLog\": {\n" +
                "\t\t\t\"temporary\": true,\n" +
                "\t\t\t\"tasks\": [{\n" +
                "\t\t\t\t\t\"objectName\": \"RC:LogCmdMsg\",\n" +
                "\t\t\t\t\t\"uri\": \"logcollection.example\\/upload\",\n" +
                "\t\t\t\t\t\"logId\": \"d010a239-76a7-450b-92d9-4b1cd098df1d\",\n" +
                "\t\t\t\t\t\"startTime\": 1690947322000,\n" +
                "\t\t\t\t\t\"endTime\": 1690949158000,\n" +
                "\t\t\t\t\t\"platform\": \"Android\",\n" +
                "\t\t\t\t\t\"packageName\": \"\",\n" +
                "\t\t\t\t\t\"logType\": \"NORMAL\"\n" +
                "\t\t\t\t},\n" +
                "\t\t\t\t{\n" +
                "\t\t\t\t\t\"objectName\": \"RC:QueryUidMsg\",\n" +
                "\t\t\t\t\t\"uri\": \"logcollection.example\\/upload\",\n" +
                "\t\t\t\t\t\"logId\": \"6cc9f592-a2b2-475c-b0a2-e5f441cde215\",\n" +
                "\t\t\t\t\t\"startTime\": 1689840000000,\n" +
                "\t\t\t\t\t\"endTime\": 1689843900000,\n" +
                "\t\t\t\t\t\"conversationType\": 1,\n" +
                "\t\t\t\t\t\"channelId\": \"\",\n" +
                "\t\t\t\t\t\"targetId\": \"lFVuoM7Jx\"\n" +
                "\t\t\t\t},\n" +
                "\t\t\t\t{\n" +
                "\t\t\t\t\t\"objectName\": \"RC:QueryContMsg\",\n" +
                "\t\t\t\t\t\"uri\": \"logcollection.example\\/upload\",\n" +
                "\t\t\t\t\t\"logId\": \"9fd62eee-5908-4704-8b8e-392d61933654\",\n" +
                "\t\t\t\t\t\"msgUids\": \"C9JF-UJN2-5VM4-K9TB\"\n" +
                "\t\t\t\t}\n" +
                "\t\t\t]\n" +
                "\t\t}\n" +
                "\t}\n" +
                "}";
    }
}
