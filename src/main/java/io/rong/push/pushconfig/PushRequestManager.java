/*
 * Uploads the device's push tokens to the token server and routes the result to a caller callback
 * and to the global PushEventListener. reportToken first makes sure server info is cached,
 * fetching it through PushNaviClient if not. It then reads the registered types from the cache and
 * decides whether an upload is needed. The upload is a POST carrying signed headers and a body
 * encrypted with a key derived from the app key and the request timestamp. The reply's JSON code
 * is mapped to onSuccess, onFail or onError. The HTTP work runs on the calling thread.
 */
package io.rong.push.pushconfig;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import io.rong.common.fwlog.FwLog;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.common.EncryptUtil;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.common.SignatureUtils;
import io.rong.push.PushErrorCode;
import io.rong.push.PushEventListener;
import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.common.PushCacheHelper;
import io.rong.push.common.RLog;
import io.rong.push.core.PushNaviClient;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class PushRequestManager {
    private static final String TAG = "PushRequestClient";
    private Context mContext;
    private PushConfig mPushConfig;
    private PushNaviClient pushNaviClient;
    /**
     * Used only to draw the per-request nonce in createHeader.
     */
    private Random random = new Random();

    public PushRequestManager(Context context, PushConfig pushConfig) {
        this.mContext = context;
        this.mPushConfig = pushConfig;

        // Points the navigation client at the configured push domain, which getPushServerInfo
        // queries later.
        if (pushNaviClient == null) {
            this.pushNaviClient = new PushNaviClient(context);
            this.pushNaviClient.setPushNaviUrl(pushConfig.getPushDomain());
        }
    }

    /**
     * Appended to the cached token server address by NetUtils.formatServerAddress to form the
     * upload URL.
     */
    private static final String UP_TOKEN_SERVER_PATH = "setandroidpushtoken.json";

    /**
     * pushType is the name of the channel that produced the token. It is passed through only to
     * label the PushEventListener result, because the types actually sent come from the cached
     * register type.
     */
    public void reportToken(final String token, final String pushType, final ISetPushTokenResultCallback callback, final long configId) {
        if (!PushCacheHelper.getInstance().isCacheValid(mContext, mPushConfig.getAppKey())) {
            // When the cached server info is not valid for this app key, navigation runs first and
            // the upload continues only on success.
            getPushServerInfo(new IGetServerInfoCallback() {
                @Override
                public void onSuccess() {
                    RLog.i(TAG, "get token server info success !");
                    prepareTokenReport(token, pushType, callback, configId);
                }

                @Override
                public void onError(PushErrorCode errorCode) {
                    // On navigation failure, neither the caller's callback nor the event listener
                    // is told.
                    RLog.e(TAG, "error when config push. Will reConfig when network changed!");
                }
            }, configId);
        } else {
            prepareTokenReport(token, pushType, callback, configId);
        }
    }

    /**
     * Wraps the navigation request so that both outcomes are logged with configId before the
     * simpler IGetServerInfoCallback is invoked.
     */
    public void getPushServerInfo(final IGetServerInfoCallback callback, final long configId) {
        pushNaviClient.getPushServerInfo(mContext, mPushConfig.getAppKey(), false, new PushNaviObserver() {
            @Override
            public void onSuccess(ArrayList<String> addressList) {
                FwLog.info(FwLog.LogTag.L_PUSH_CONFIG_GET_NAVI_R, FwLog.param("id", configId)
                        .add("code", 0));

                callback.onSuccess();
            }

            @Override
            public void onError(PushErrorCode errorCode, String errorInfo) {
                FwLog.info(FwLog.LogTag.L_PUSH_CONFIG_GET_NAVI_R, FwLog.param("id", configId)
                        .add("code", errorCode.getCode())
                        .add("info", errorInfo));
                callback.onError(errorCode);
            }
        }, configId);
    }

    private void prepareTokenReport(final String token, final String pushType, final ISetPushTokenResultCallback callback, final long configId) {
        // The cached register type is a "|"-separated list. For example, "A|RONG" becomes ["A",
        // "RONG"]. When it is empty, nothing is uploaded and no callback runs.
        String cachedPushType = PushCacheHelper.getInstance().getRegisterType(mContext);
        // 缓存的注册类型为空时不上报
        if (!TextUtils.isEmpty(cachedPushType)) {
            uploadToken(mContext, token, cachedPushType.split("\\|"), callback, configId, PushType.getType(pushType));
        }
    }

    /**
     * Decides whether there is anything to send, then wraps the caller's callback so each outcome
     * also reaches PushEventListener.
     */
    private void uploadToken(final Context context, final String token, String[] registerTypesArray, final ISetPushTokenResultCallback callback, long configId, final PushType reportType) {
        Map<String, String> cacheTokenMap = PushCacheHelper.getInstance().getToken(context);
        String fcmToken = "";
        // The FCM token comes from the cache, preferring the GOOGLE_FCM entry and falling back to
        // GOOGLE_GCM. Otherwise it stays "".
        if (cacheTokenMap.containsKey(PushType.GOOGLE_FCM.getName())) {
            fcmToken = cacheTokenMap.get(PushType.GOOGLE_FCM.getName());
        } else if (cacheTokenMap.containsKey(PushType.GOOGLE_GCM.getName())) {
            fcmToken = cacheTokenMap.get(PushType.GOOGLE_GCM.getName());
        }

        boolean isReportRong = false;
        for (String registerType : registerTypesArray) {
            if (registerType.equals(PushType.RONG.getName())) isReportRong = true;
        }

        // An upload happens if RONG is among the registered types, even with both tokens empty, or
        // if either token is non-empty.
        if (isReportRong || !TextUtils.isEmpty(token) || !TextUtils.isEmpty(fcmToken)) {
            setAndroidPushToken(context, token, fcmToken, mPushConfig, new ISetPushTokenResultCallback() {
                @Override
                public void onSuccess(PushType pushType, String pushToken) {
                    if (callback != null)
                        callback.onSuccess(pushType, pushToken);
                    // Success is reported to the listener as code 200 along with the final type
                    // and token. onError and onFail report the error code with null type and
                    // token.
                    PushEventListener pushEventListener = RongPushClient.getPushEventListener();
                    if (pushEventListener != null)
                        pushEventListener.onTokenReportResult(reportType, 200, pushType, pushToken);
                }

                @Override
                public void onError(PushErrorCode code, String errorInfo) {
                    RLog.e(TAG, "setToken.onFailure.");
                    if (callback != null)
                        callback.onError(code, errorInfo);
                    PushEventListener pushEventListener = RongPushClient.getPushEventListener();
                    if (pushEventListener != null)
                        pushEventListener.onTokenReportResult(reportType, code.getCode(), null, null);
                }

                @Override
                public void onFail(PushType pushType, PushErrorCode code) {
                    RLog.e(TAG, "setToken.onFailure.");
                    if (callback != null)
                        callback.onFail(pushType, code);
                    PushEventListener pushEventListener = RongPushClient.getPushEventListener();
                    if (pushEventListener != null)
                        pushEventListener.onTokenReportResult(reportType, code.getCode(), null, null);
                }
            }, configId);
        } else {
            RLog.e(TAG, "no need report rong");
        }
    }

    /**
     * Reads the token server and register type from the cache, sends the request, and calls
     * exactly one method of resultCallback per path.
     */
    private void setAndroidPushToken(Context context, String token, String fcmToken, PushConfig pushConfig, ISetPushTokenResultCallback resultCallback, long configId) {
        String upPushTokenServer = PushCacheHelper.getInstance().getTokenServer(context);
        // Without a cached token server, the call fails with TOKEN_REPORT_SERVER_IS_NULL and no
        // connection is made.
        if (TextUtils.isEmpty(upPushTokenServer)) {
            RLog.i(TAG, "tokenServer is null");
            resultCallback.onError(PushErrorCode.TOKEN_REPORT_SERVER_IS_NULL, PushErrorCode.TOKEN_REPORT_SERVER_IS_NULL.getMsg());
            return;
        }

        String pushTypeParam = PushCacheHelper.getInstance().getRegisterType(context);
        FwLog.info(FwLog.LogTag.L_PUSH_CONFIG_REPORT_TOKEN_T, FwLog.param("id", configId)
                .add("pushType", pushTypeParam)
                .add("tokenServer", upPushTokenServer)
                .add("token", token)
                .add("fcmToken", fcmToken));

        ArrayMap<String, String> bodyMap = buildRequestParams(context, token, fcmToken, pushConfig.getAppKey(), pushTypeParam);

        BufferedInputStream responseStream = null;
        HttpURLConnection conn = null;

        upPushTokenServer = NetUtils.formatServerAddress(upPushTokenServer, UP_TOKEN_SERVER_PATH);
        conn = createConnection(context, bodyMap, upPushTokenServer, pushConfig, resultCallback);
        // A null connection means createConnection has already called onError, so the method
        // returns without a second callback.
        if (conn == null) {
            RLog.i(TAG, "HttpURLConnection is null");
            return;
        }
        // The body has already been written by createConnection, so this step only reads the
        // reply.
        try {
            RLog.i(TAG, "setAndroidPushToken url : " + upPushTokenServer);
            conn.connect();
            int responseCode = conn.getResponseCode();
            RLog.d(TAG, "setAndroidPushToken responseCode: " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                responseStream = new BufferedInputStream(conn.getInputStream());
                ByteArrayOutputStream responseData = new ByteArrayOutputStream(256);
                int c;
                // Reads the response byte by byte into memory until end of stream, then decodes it
                // as UTF-8 JSON.
                while ((c = responseStream.read()) != -1) {
                    responseData.write(c);
                }
                JSONObject responseDict = new JSONObject(responseData.toString("UTF-8"));

                int resultCode = responseDict.optInt("code");
                String resultMsg = responseDict.optString("msg");
                PushType finalPushType = PushType.getType(responseDict.optString("pushType"));
                RLog.e(TAG, "setAndroidPushToken response body:code=" + resultCode + " ;msg=" + resultMsg + " ;pushType=" + finalPushType);

                // 200 returns the token that belongs to the type chosen by the server. 10000 maps
                // to NOT_REGISTER_IN_ADMIN, 10001 to PARAMETER_ERROR, and any other code,
                // including a missing one read as 0, to UNKNOWN.
                if (resultCode == 200) {
                    resultCallback.onSuccess(finalPushType, getTokenToFinalPushType(bodyMap, finalPushType));
                } else if (resultCode == 10000) {
                    resultCallback.onFail(finalPushType, PushErrorCode.NOT_REGISTER_IN_ADMIN);
                } else if (resultCode == 10001) {
                    resultCallback.onFail(finalPushType, PushErrorCode.PARAMETER_ERROR);
                } else {
                    resultCallback.onFail(finalPushType, PushErrorCode.UNKNOWN);
                }
            } else {
                // A non-200 HTTP status is reported as CONNECT_EXCEPTION, with the status number
                // as text. For example, 503 gives "503".
                resultCallback.onError(PushErrorCode.CONNECT_EXCEPTION, String.valueOf(responseCode));
            }
        } catch (Exception e) {
            resultCallback.onError(PushErrorCode.CONNECT_EXCEPTION, e.getMessage());
            RLog.e(TAG, "Exception when set push token.Retry again.");
            e.printStackTrace();
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException closeException) {
                    RLog.e(TAG, "Exception when call responseStream.close()!");
                    closeException.printStackTrace();
                }
            }
            // conn is non-null here because the null case returned before the try block.
            conn.disconnect();
        }
    }

    /**
     * Builds the request body fields. Null or empty tokens are sent as "".
     */
    private ArrayMap<String, String> buildRequestParams(Context context, String token, String fcmToken, String appKey, String pushTypeParam) {
        ArrayMap<String, String> map;
        String deviceId;
        map = new ArrayMap();
        deviceId = DeviceUtils.getDeviceId(context);
        map.put("deviceId", deviceId);
        map.put("token", TextUtils.isEmpty(token) ? "" : token);
        map.put("fcmToken", TextUtils.isEmpty(fcmToken) ? "" : fcmToken);
        // Hyphens in the package name are replaced by underscores. For example, "com.a-b" becomes
        // "com.a_b".
        map.put("packageName", context.getPackageName().replace("-", "_"));
        map.put("pushType", pushTypeParam);
        // Despite the key name, this value is the manufacturer and model joined by "_".
        map.put("osVersion", Build.MANUFACTURER + "_" + Build.MODEL);
        map.put("sdkVersion", RongCoreClient.getVersion());
        map.put("os", DeviceUtils.getDeviceManufacturer());
        return map;
    }

    /**
     * Opens a POST connection with 5-second connect and read timeouts, sets the signed headers,
     * and writes the encrypted body. Any exception is reported as CONNECT_EXCEPTION, the
     * connection is dropped, and null is returned.
     */
    private HttpURLConnection createConnection(Context context, ArrayMap<String, String> bodyMap, String upPushTokenServer, PushConfig pushConfig, ISetPushTokenResultCallback resultCallback) {
        HttpURLConnection conn = null;
        try {
            conn = NetUtils.createURLConnection(upPushTokenServer);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            Map<String, String> headerMap = createHeader(pushConfig);
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            String originalBody = new JSONObject(bodyMap).toString();
            // The key is built from the same Timestamp value that is sent in the header.
            String key = createSecretkey(pushConfig.getAppKey(), headerMap.get("Timestamp"));
            String encryptBody = EncryptUtil.getInstance(context).encrypt(key, originalBody);
            // Content-Length is set to the encrypted string's character count.
            conn.setRequestProperty("Content-Length", "" + encryptBody.length());
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encryptBody);
            writer.flush();
            writer.close();
            os.close();
        } catch (Exception e) {
            // This also covers a too-short app key rejected by createSecretkey.
            RLog.e(TAG, "Exception when set push token.Retry again.");
            resultCallback.onError(PushErrorCode.CONNECT_EXCEPTION, e.getMessage());
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
        return conn;
    }

    /**
     * Chooses which sent token to return on success. RONG yields null, FCM and GCM yield the
     * fcmToken field, and every other type yields the token field.
     */
    private String getTokenToFinalPushType(ArrayMap<String, String> bodyMap, PushType finalPushType) {
        if (finalPushType == PushType.RONG) {
            return null;
        }
        if (finalPushType == PushType.GOOGLE_FCM || finalPushType == PushType.GOOGLE_GCM) {
            return bodyMap.get("fcmToken");
        } else {
            return bodyMap.get("token");
        }
    }


    /**
     * Builds the four auth headers. The signature is the hex SHA-1 of the reversed app key, the
     * nonce and the timestamp joined together. For example, app key "abc", nonce "42" and
     * timestamp "1000" sign "cba421000".
     */
    private Map<String, String> createHeader(PushConfig pushConfig) {
        Map<String, String> map = new HashMap(4);
        // The nonce is a decimal string between 0 and 9999.
        String nonce = Integer.toString(random.nextInt(10000));
        String timestamp = Long.toString(System.currentTimeMillis());
        StringBuffer sb = new StringBuffer(pushConfig.getAppKey());
        String reverseAppKey = sb.reverse().toString();
        String signature = SignatureUtils.hexSHA1(reverseAppKey + nonce + timestamp);
        map.put("App-Key", pushConfig.getAppKey());
        map.put("Nonce", nonce);
        map.put("Timestamp", timestamp);
        map.put("Signature", signature);
        return map;
    }

    /**
     * Produces a 16-character key from the first 8 characters of the app key and the last 8 digits
     * of the timestamp. For example, "abcdefghij" with a timestamp ending in "12345678" gives
     * "abcdefgh12345678". An app key shorter than 8 characters throws
     * StringIndexOutOfBoundsException.
     */
    private String createSecretkey(String appKey, String timestamp) {
        StringBuilder builder = new StringBuilder();
        builder.append(appKey.substring(0, 8)).append(timestamp.substring(timestamp.length() - 8));
        return builder.toString();
    }

    /**
     * onSuccess means the server returned code 200. onFail means the server answered with another
     * code and includes its push type. onError means the request could not be made or completed.
     */
    public interface ISetPushTokenResultCallback {
        void onSuccess(PushType pushType, String pushToken);

        void onError(PushErrorCode errorCode, String errorStr);

        void onFail(PushType pushType, PushErrorCode erorCode);
    }

    /**
     * Result of the navigation lookup that reportToken needs before uploading when the cached
     * server info is not valid.
     */
    public interface IGetServerInfoCallback {
        void onSuccess();

        void onError(PushErrorCode errorCode);
    }
}
