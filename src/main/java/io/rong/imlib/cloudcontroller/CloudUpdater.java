/*
 * Fetches cloud configuration by POSTing device details as JSON to the first non-empty
 * cloud-config URL from the URL center. The work runs on the download thread pool, and an atomic
 * flag lets only one fetch run at a time. The response is decoded, gunzipped when the server says
 * so, and handed as a raw string to the listener set through `config`. When the server answers
 * with the data-center-invalid code, the updater switches the area code and repeats the request.
 * Each fetch writes a start record and a result record to the framework log.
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
    private static final String PATH = "v1/config";
    private static final String TAG = CloudUpdater.class.getSimpleName();
    /**
     * Set by the worker thread for the whole fetch, nested area-switch retries included. A request
     * that arrives while it is set is dropped without any listener call.
     */
    private final AtomicBoolean fetching = new AtomicBoolean(false);
    /**
     * Stays null until `config` is called. Until then, outcomes are only written to the log.
     */
    private CloudUpdaterListener mListener;

    void config(@NonNull CloudUpdaterListener listener) {
        this.mListener = listener;
    }

    void requestAsync(@Nullable String token, long timestamp) {
        requestAsyncInternal(token, timestamp);
    }

    private void requestAsyncInternal(@Nullable String token, long timestamp) {
        RLog.d(TAG, "requestAsyncInternal");
        // A missing app key stops the request before anything is scheduled, and the listener is
        // not told.
        if (isEnvInvalid()) {
            RLog.d(TAG, "requestAsyncInternal stop: isEnvInvalid");
            return;
        }

        DownloadThreadPool.getInstance().execute(new IAction() {
            @Override
            public void action() {
                // The compare-and-set is done on the pool thread, not the caller's. Two quick
                // calls therefore both queue a task, but the second does nothing if the first is
                // still running.
                if (fetching.compareAndSet(false, true)) {
                    doRequest(token, timestamp);
                    fetching.set(false);
                }
            }
        });
    }

    boolean isFetching() {
        return fetching.get();
    }

    private boolean isEnvInvalid() {
        return TextUtils.isEmpty(CloudController.getAppKey());
    }

    /**
     * Failure codes reported here are: -1 when no connection could be built, the HTTP status when
     * it falls outside the accepted range, and -2 for any exception while connecting or reading.
     * An empty URL returns without notifying anyone.
     */
    private void doRequest(@Nullable String token, long timestamp) {
        String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            RLog.d(TAG, "doRequest stop: url is null");
            return;
        }
        HttpURLConnection connection = null;
        InputStream responseStream = null;
        // The area code is captured before the request so that `notifySuccessIfNeed` can compare
        // the server's target region with the area actually used.
        InitOption.AreaCode curCode = getAreaCode();
        logStart(token, timestamp, url, curCode);
        try {
            connection = createUrlConnection(url, token, timestamp);
            if (connection == null) {
                notifyFailed(-1);
                return;
            }
            connection.connect();
            final int responseCode = connection.getResponseCode();
            // Statuses 200 through 300 inclusive are accepted. For example, 204 is read as a body,
            // while 301 or 199 is reported as a failure with that status.
            if ((responseCode < 200) || (responseCode > 300)) {
                RLog.d(TAG, "request error " + responseCode);
                notifyFailed(responseCode);
                return;
            } else {
                InputStream inputStream = connection.getInputStream();
                String ContentEncoding = connection.getHeaderField("Content-Encoding");
                // Only an exact "gzip" header value triggers decompression. Any other encoding is
                // read through as-is.
                if (!TextUtils.isEmpty(ContentEncoding) && ContentEncoding.equals("gzip")) {
                    responseStream = new GZIPInputStream(inputStream);
                } else {
                    responseStream = new BufferedInputStream(inputStream);
                }
                ByteArrayOutputStream responseData = getByteArrayOutputStream(responseStream);
                // Trimming turns a whitespace-only body into an empty string, which
                // `notifySuccessIfNeed` ignores without notifying the listener.
                String conf = new String(responseData.toByteArray(), StandardCharsets.UTF_8).trim();
                RLog.d(TAG, "request result " + conf);
                notifySuccessIfNeed(token, timestamp, conf, curCode);
            }
        } catch (Exception e) {
            notifyFailed(-2);
            RLog.d(TAG, "request exception " + Arrays.toString(e.getStackTrace()));
        } finally {
            // This runs on the early failure returns as well, so the connection is always
            // disconnected once it has been created.
            freeSafety(connection, responseStream);
        }
    }

    @Nullable
    private String getUrl() {
        String retUrl = null;
        URLCenter center = ConnectionService.getInstance().getUrlCenter();
        List<String> list = center.getCouldConfigUrlList();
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
        return NetUtils.formatServerAddress(retUrl, PATH);
    }

    @Nullable
    private HttpURLConnection createUrlConnection(@NonNull String url, @Nullable String token, long timestamp) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        RLog.d(TAG, "createUrlConnection url " + url);

        HttpURLConnection connection = null;
        try {
            connection = NetUtils.createURLConnection(url);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("RC-App-Key", CloudController.getAppKey());
            connection.setRequestProperty("Accept-Encoding", "gzip");
            // With a null or empty token, the RC-Token header is left out and only the app key
            // identifies the caller.
            if (!TextUtils.isEmpty(token)) {
                connection.setRequestProperty("RC-Token", token);
            }
            // Only header names are logged, the token value stays out of the log.
            RLog.d(TAG, "createUrlConnection headers " + connection.getRequestProperties().keySet());

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            JSONObject param = getBody(timestamp);
            writer.write(param.toString());
            writer.flush();
            writer.close();
            os.close();
        } catch (Exception e) {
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
        JSONObject param = new JSONObject();
        try {
            Context context = CloudController.getContext();
            param.put("version", RongCoreClient.getVersion());
            param.put("platform", "Android");
            param.put("deviceId", DeviceUtils.getDeviceId(context));
            param.put("model", Build.MODEL);
            param.put("mccmnc", DeviceUtils.getTelephonyNetworkOperator(context));
            param.put("network", DeviceUtils.getNetworkType(context));
            param.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
            RLog.d(TAG, "getBody exception " + Arrays.toString(e.getStackTrace()));
        }
        RLog.d(TAG, "getBody " + param.toString());
        return param;
    }

    /**
     * Reads one byte at a time until end of stream into a buffer that starts at 512 bytes and
     * grows as needed.
     */
    private ByteArrayOutputStream getByteArrayOutputStream(InputStream responseStream) throws IOException {
        ByteArrayOutputStream responseData = new ByteArrayOutputStream(512);
        int c;
        while ((c = responseStream.read()) != -1) {
            responseData.write(c);
        }
        return responseData;
    }

    /**
     * An `IOException` while closing is only logged. It cannot replace the outcome already
     * reported by `doRequest`.
     */
    private void freeSafety(@Nullable HttpURLConnection connection, @Nullable InputStream responseStream) {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        try {
            if (responseStream != null) {
                responseStream.close();
                responseStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            RLog.d(TAG, "freeSafety exception " + Arrays.toString(e.getStackTrace()));
        }
    }

    @NonNull
    private InitOption.AreaCode getAreaCode() {
        URLCenter center = ConnectionService.getInstance().getUrlCenter();
        return center.getAreaCode();
    }

    /**
     * An empty body reports nothing. Any `code` other than data-center-invalid is passed on as
     * success with the raw string. Because `optInt` yields 0 when the field is missing, a body
     * without `code` is also treated as success.
     */
    private void notifySuccessIfNeed(
            @Nullable String token, long timestamp, @NonNull String conf, InitOption.AreaCode curAreaCode) {
        if (TextUtils.isEmpty(conf)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(conf);
            int code = jsonObject.optInt("code");

            RLog.d(TAG, "notifySuccessIfNeed code=" + code);

            if (code != IRongCoreEnum.CoreErrorCode.CLOUD_DATA_CENTER_INVALID.getCode()) {
                notifySuccess(conf);
                return;
            }

            JSONObject dataObject = jsonObject.optJSONObject("data");
            // A data-center-invalid response without a `data` object ends the fetch with no
            // listener call.
            if (dataObject == null) {
                return;
            }

            // `optInt` gives 0 when `targetRegion` is absent, and that 0 is then mapped through
            // `valueOf` like any other region.
            int region = dataObject.optInt("targetRegion");
            // Handle the case when the area has not changed.
            InitOption.AreaCode areaCode = InitOption.AreaCode.valueOf(region);
            RLog.d(TAG, "notifySuccessIfNeed areaCode is same");
            // If the target area is unknown or equals the one used for this request, it is reported
            // as a failure with the server code.
            if (areaCode == null || areaCode.equals(curAreaCode)) {
                notifyFailed(code);
                return;
            }
            // After switching area, the request is repeated on this thread, while the fetching flag
            // is still held, with the same token and timestamp.
            ConnectionService.getInstance().getUrlCenter().updateAreaCode(areaCode);
            // The nested call reads the area code from the URL center again, so the new area
            // becomes its `curCode`.
            doRequest(token, timestamp);

        } catch (JSONException e) {
            e.printStackTrace();
            RLog.d(TAG, "notifySuccessIfNeed exception " + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Success is logged with code 0 together with the full configuration string.
     */
    private void notifySuccess(@NonNull String conf) {
        logResult(conf, 0);
        if (mListener != null) {
            mListener.onFetchCloudInfoSuccess(conf);
        }
    }

    /**
     * Failures are logged with a null configuration and the given code.
     */
    private void notifyFailed(int code) {
        logResult(null, code);
        if (mListener != null) {
            mListener.onFetchCloudInfoFailed(code);
        }
    }

    /**
     * The token entry only records whether a token was present, so the log never holds its value.
     */
    private void logStart(String token, long timestamp, String url, InitOption.AreaCode areaCode) {
        String appKey = CloudController.getAppKey();
        Map map = new HashMap(5);
        map.put("appKey", appKey);
        // Only whether a token is present is logged, never its value.
        map.put("token", TextUtils.isEmpty(token) ? "" : "***");
        map.put("timestamp", timestamp);
        map.put("uri", url);
        map.put("areaCode", areaCode);
        JSONObject json = new JSONObject(map);
        FwLog.write(
                -2,
                0,
                FwLog.LogTag.L_CLOUD_INFO_FETCH_T.getTag(),
                "data",
                json);
    }

    private void logResult(String conf, int code) {
        String appKey = CloudController.getAppKey();
        Map map = new HashMap(3);
        map.put("appKey", appKey);
        map.put("conf", conf);
        map.put("code", code);
        JSONObject json = new JSONObject(map);
        FwLog.write(
                -2,
                0,
                FwLog.LogTag.L_CLOUD_INFO_FETCH_R.getTag(),
                "data",
                json);
    }

    /**
     * Sends the canned configuration straight to the listener, bypassing the network, the fetching
     * flag and the area check.
     */
    private void testNotifySuccess() {
        notifySuccess(testGetConf());
    }

    /**
     * Returns a fixed config endpoint instead of one from the URL center.
     */
    @NonNull
    private String testGetUrl() {
        return "http://config-control.example/v1/config";
    }

    /**
     * A canned response shaped for the data-center branch: a top-level code plus
     * `data.targetRegion`.
     */
    @NonNull
    private String testGetDataCenterNotMatchConf() {
        return "{\"code\": 20512, \"data\": { \"targetRegion\": 1}, \"msg\":\"\"}";
    }

    @NonNull
    private String testGetConf() {
        // A canned success body with code 200 whose `data` carries a `cc` section and an
        // `uploadLog` task list. It is passed to the listener unparsed.
        String conf = "{\n"
                + "	\"code\": 200,\n"
                + "	\"data\": {\n"
                + "		\"timestamp\": 1685588802149,\n"
                + "		\"cc\": {\n"
                + "			\"temporary\": false,\n"
                + "			\"expire\": 7200000,\n"
                + "			\"enable\": true,\n"
                + "			\"interval\": 600000\n"
                + "		},\n"
                + "		\"uploadLog\": {\n"
                + "			\"temporary\": true,\n"
                + "			\"tasks\": [{\n"
                + "					\"objectName\": \"RC:LogCmdMsg\",\n"
                + "					\"uri\": \"log-upload.example\\/upload\",\n"
                + "					\"logId\": \"d010a239-76a7-450b-92d9-4b1cd098df1d\",\n"
                + "					\"startTime\": 1690947322000,\n"
                + "					\"endTime\": 1690949158000,\n"
                + "					\"platform\": \"Android\",\n"
                + "					\"packageName\": \"\",\n"
                + "					\"logType\": \"NORMAL\"\n"
                + "				},\n"
                + "				{\n"
                + "					\"objectName\": \"RC:QueryUidMsg\",\n"
                + "					\"uri\": \"log-upload.example\\/upload\",\n"
                + "					\"logId\": \"6cc9f592-a2b2-475c-b0a2-e5f441cde215\",\n"
                + "					\"startTime\": 1689840000000,\n"
                + "					\"endTime\": 1689843900000,\n"
                + "					\"conversationType\": 1,\n"
                + "					\"channelId\": \"\",\n"
                + "					\"targetId\": \"lFVuoM7Jx\"\n"
                + "				},\n"
                + "				{\n"
                + "					\"objectName\": \"RC:QueryContMsg\",\n"
                + "					\"uri\": \"log-upload.example\\/upload\",\n"
                + "					\"logId\": \"9fd62eee-5908-4704-8b8e-392d61933654\",\n"
                + "					\"msgUids\": \"C9JF-UJN2-5VM4-K9TB\"\n"
                + "				}\n"
                + "			]\n"
                + "		}\n"
                + "	}\n"
                + "}";
        return conf;
    }
}
