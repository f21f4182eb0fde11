/*
 * Uploads push arrival records to a server over HTTP POST, and drops them from local statistics
 * storage once the server answers 200. The public upload calls only queue work on one background
 * HandlerThread, so requests run one at a time off the caller's thread. For each request,
 * createConnection builds signed headers from the app key, a random nonce and the current time. It
 * then turns the record or records into JSON, encrypts that text with a key built from the app key
 * and the same timestamp, and writes the result as the body. A single record goes to the arrive
 * path as a JSON object; a list goes to the delivery path as a JSON array and takes its server
 * address and app key from its first element.
 */
package io.rong.imlib.statistics.delivery;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.ArrayMap;

import io.rong.common.rlog.RLog;
import io.rong.imlib.common.EncryptUtil;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.common.SignatureUtils;
import io.rong.imlib.statistics.Statistics;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushDeliveryUpload {

    private static final String TAG = "PushDeliveryUpload";
    /**
     * Appended to the bean's token server for single-record uploads; the list upload uses the
     * delivery path below instead.
     */
    private static final String UP_PUSH_ARRIVE_PATH = "pusharrived.json";
    private static final String UP_PUSH_DELIVERY_PATH = "pushdelivery.json";

    /**
     * Bound to the looper of the thread started in the constructor; every upload Runnable runs
     * there, in the order it was posted.
     */
    private final Handler workHandler;

    public PushDeliveryUpload() {
        // Each instance starts its own thread, and nothing in this class ever quits it.
        HandlerThread pushWorkThread = new HandlerThread("Push_Delivery");
        pushWorkThread.start();
        workHandler = new Handler(pushWorkThread.getLooper());
    }

    /**
     * 构造 header 信息
     */
    private Map<String, String> createHeader(PushDeliveryBean pushDeliveryBean) {
        Map<String, String> map = new HashMap<>(4);
        // Nonce is a random integer from 0 to 9999 as decimal text; the nonce and timestamp
        // strings signed here are the same ones put into the headers.
        String nonce = Integer.toString(new Random().nextInt(10000));
        String timestamp = Long.toString(System.currentTimeMillis());
        // Signature is the hex SHA-1 of the reversed app key followed by nonce and timestamp, e.g.
        // app key "abc", nonce "42" and timestamp "100" sign the text "cba42100"; a null app key
        // throws here.
        String reverseAppKey = new StringBuffer(pushDeliveryBean.getAppKey()).reverse().toString();
        String signature = SignatureUtils.hexSHA1(reverseAppKey + nonce + timestamp);

        // createConnection copies every entry onto the request and later reads Timestamp back from
        // this map to build the body key.
        map.put("App-Key", pushDeliveryBean.getAppKey());
        map.put("Nonce", nonce);
        map.put("Timestamp", timestamp);
        map.put("Signature", signature);
        map.put("Content-Type", "application/json");
        return map;
    }

    /**
     * 构造单条数据请求 body
     *
     * @param pushDeliveryBean 数据内容
     */
    private ArrayMap<String, Object> buildRequestParams(PushDeliveryBean pushDeliveryBean) {
        // Keys are the JSON field names sent to the server; targetId is filled from the group id.
        ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        paramsMap.put("fromId", pushDeliveryBean.getFromId());
        paramsMap.put("targetId", pushDeliveryBean.getGroupId());
        paramsMap.put("receiverId", pushDeliveryBean.getReceiverId());
        paramsMap.put("conversationType", pushDeliveryBean.getConversationType());
        paramsMap.put("busChannel", pushDeliveryBean.getBusChannel());
        paramsMap.put("pId", pushDeliveryBean.getPid());
        paramsMap.put("msgId", pushDeliveryBean.getMsgId());
        paramsMap.put("pushType", pushDeliveryBean.getPushType());
        paramsMap.put("sourceType", pushDeliveryBean.getSourceType());
        paramsMap.put("sdkVersion", pushDeliveryBean.getSdkVersion());
        paramsMap.put("osName", pushDeliveryBean.getOsName());
        paramsMap.put("deviceId", pushDeliveryBean.getDeviceId());
        paramsMap.put("voip", pushDeliveryBean.getVoip());
        paramsMap.put("deliveryTime", pushDeliveryBean.getDeliveryTime());
        paramsMap.put("objectName", pushDeliveryBean.getObjectName());
        return paramsMap;
    }

    /**
     * 构造多条数据请求 body
     *
     * @param list 数据内容
     */
    private List<ArrayMap<String, Object>> buildRequestParams(List<PushDeliveryBean> list) {
        // Gives each bean the same key set as the single-record overload, one map per element in
        // list order; an empty list yields an empty array.
        List<ArrayMap<String, Object>> mapList = new ArrayList<>();
        for (PushDeliveryBean pushDeliveryBean : list) {
            ArrayMap<String, Object> paramsMap = new ArrayMap<>();
            paramsMap.put("fromId", pushDeliveryBean.getFromId());
            paramsMap.put("targetId", pushDeliveryBean.getGroupId());
            paramsMap.put("receiverId", pushDeliveryBean.getReceiverId());
            paramsMap.put("conversationType", pushDeliveryBean.getConversationType());
            paramsMap.put("busChannel", pushDeliveryBean.getBusChannel());
            paramsMap.put("pId", pushDeliveryBean.getPid());
            paramsMap.put("msgId", pushDeliveryBean.getMsgId());
            paramsMap.put("pushType", pushDeliveryBean.getPushType());
            paramsMap.put("sourceType", pushDeliveryBean.getSourceType());
            paramsMap.put("sdkVersion", pushDeliveryBean.getSdkVersion());
            paramsMap.put("osName", pushDeliveryBean.getOsName());
            paramsMap.put("deviceId", pushDeliveryBean.getDeviceId());
            paramsMap.put("voip", pushDeliveryBean.getVoip());
            paramsMap.put("deliveryTime", pushDeliveryBean.getDeliveryTime());
            paramsMap.put("objectName", pushDeliveryBean.getObjectName());
            mapList.add(paramsMap);
        }
        return mapList;
    }

    private HttpURLConnection createConnection(Context context, PushDeliveryBean pushDeliveryBean) {
        // With no server address there is nowhere to send; returning null makes the caller log and
        // skip without touching stored records.
        if (TextUtils.isEmpty(pushDeliveryBean.getTokenServer())) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn =
                    NetUtils.createURLConnection(
                            NetUtils.formatServerAddress(
                                    pushDeliveryBean.getTokenServer(), UP_PUSH_ARRIVE_PATH));
            // Three-second connect and read limits bound how long one request can hold the single
            // worker thread.
            conn.setConnectTimeout(3 * 1000);
            conn.setReadTimeout(3 * 1000);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            Map<String, String> headerMap = createHeader(pushDeliveryBean);
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            // The plain JSON is never sent, only its encrypted form below.
            String originalBody = new JSONObject(buildRequestParams(pushDeliveryBean)).toString();
            // Uses the Timestamp value already placed in the header, so header and key come from
            // one clock reading.
            String key = encryptKey(pushDeliveryBean.getAppKey(), headerMap.get("Timestamp"));
            String encryptBody =
                    EncryptUtil.getInstance(context).encrypt(key, originalBody);
            conn.setRequestProperty("Content-Length", "" + encryptBody.length());
            conn.setRequestProperty("Content-Type", "application/json");

            // Getting the output stream opens the connection, and the body is written here; the
            // caller's later connect() then has no further effect.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(encryptBody);
            writer.flush();
            writer.close();
            os.close();
        } catch (Exception e) {
            RLog.e(TAG, "Exception when createConnection.");
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }
            return null;
        }
        return conn;
    }

    private HttpURLConnection createConnection(
            Context context, List<PushDeliveryBean> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        // The whole batch is sent to the first element's token server and signed with its app key;
        // other elements' values for these are not read.
        PushDeliveryBean pushDeliveryBean = list.get(0);
        if (TextUtils.isEmpty(pushDeliveryBean.getTokenServer())) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn =
                    NetUtils.createURLConnection(
                            NetUtils.formatServerAddress(
                                    pushDeliveryBean.getTokenServer(), UP_PUSH_DELIVERY_PATH));
            conn.setConnectTimeout(3 * 1000);
            conn.setReadTimeout(3 * 1000);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            Map<String, String> headerMap = createHeader(pushDeliveryBean);
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // A JSON array with one object per bean, in list order.
            String originalBody = new JSONArray(buildRequestParams(list)).toString();
            String key = encryptKey(pushDeliveryBean.getAppKey(), headerMap.get("Timestamp"));
            String encryptBody =
                    EncryptUtil.getInstance(context).encrypt(key, originalBody);

            conn.setRequestProperty("Content-Length", "" + encryptBody.length());
            conn.setRequestProperty("Content-Type", "application/json");

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(encryptBody);
            writer.flush();
            writer.close();
            os.close();
        } catch (Exception e) {
            RLog.e(TAG, "Exception when createConnection.");
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }
            return null;
        }
        return conn;
    }

    public final void uploadPushArriveEvent(
            final Context context, final PushDeliveryBean pushDeliveryBean) {
        // The network work happens on the worker thread; this method returns at once and reports
        // no outcome to the caller.
        workHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection conn = createConnection(context, pushDeliveryBean);
                        if (conn == null) {
                            RLog.i(TAG, "HttpURLConnection is null");
                            return;
                        }
                        try {
                            conn.connect();
                            int responseCode = conn.getResponseCode();
                            // Only an HTTP 200 removes the record from stored statistics; other
                            // codes or an exception leave it stored.
                            if (responseCode == 200) {
                                Statistics.removeArrived(context, pushDeliveryBean);
                            }
                            RLog.d(TAG, "uploadPushArriveEvent responseCode: " + responseCode);
                        } catch (Exception e) {
                            RLog.e(TAG, "Exception when uploadPushArriveEvent.");
                        } finally {
                            // Runs on both the success and exception paths, releasing the
                            // connection returned above.
                            conn.disconnect();
                        }
                    }
                });
    }

    public final void uploadPushArriveEvent(
            final Context context, final List<PushDeliveryBean> pushDeliveryBeanList) {
        workHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection conn =
                                createConnection(context, pushDeliveryBeanList);
                        if (conn == null) {
                            RLog.i(TAG, "HttpURLConnection is null");
                            return;
                        }
                        try {
                            conn.connect();
                            int responseCode = conn.getResponseCode();
                            // A 200 removes the whole batch at once; any other outcome keeps every
                            // element stored.
                            if (responseCode == 200) {
                                Statistics.removeArrived(context, pushDeliveryBeanList);
                            }
                            RLog.d(TAG, "uploadPushArriveEvent responseCode: " + responseCode);
                        } catch (Exception e) {
                            RLog.e(TAG, "Exception when uploadPushArriveEvent.");
                        } finally {
                            conn.disconnect();
                        }
                    }
                });
    }

    /**
     * Joins the first 8 characters of the app key with the last 8 of the timestamp, e.g. app key
     * "abcdefghij" and timestamp "1234567890123" give "abcdefgh67890123".
     */
    private String encryptKey(String appKey, String timestamp) {
        // For an app key shorter than 8 characters, a fresh clock reading is cut from index
        // timestamp length minus 8; with 13-digit values that leaves its last 8 digits, and a
        // timestamp under 8 characters makes the index negative and throws.
        if (TextUtils.isEmpty(appKey) || appKey.length() < 8) {
            return String.valueOf(System.currentTimeMillis()).substring(timestamp.length() - 8);
        }
        if (TextUtils.isEmpty(timestamp)) {
            // An empty timestamp leaves just the 8-character app key prefix as the key.
            return appKey.substring(0, 8);
        }
        return appKey.substring(0, 8) + timestamp.substring(timestamp.length() - 8);
    }
}
