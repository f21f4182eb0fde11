/*
 * Collects usage events and uploads them through a single process-wide instance that is created
 * lazily on first access. init validates its arguments, creates the store and processor, and
 * starts a timer on the main looper that queues an upload every 15 minutes. onStart and
 * recordEvent build URL-style query strings with RCStatisticsHelper, add them to the store, and
 * upload right away. All store writes and uploads run on one worker thread, in the order they were
 * submitted. init must succeed before any of the other calls.
 */
package io.rong.imlib.statistics;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.common.rlog.RLog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class Statistics {

    public static String TAG = Statistics.class.getSimpleName();
    /**
     * 15 × 60 × 1000 = 900000 ms. This value sets both the first delay and every later one.
     */
    private static final long UPLOAD_INTERVAL = 15 * 60 * 1000;
    private String mServerUrl;
    private String mAppKey;
    private String mDeviceID;
    private StatisticsStore mStore;
    private boolean mEnableLogging;
    private Context mContext;
    /**
     * The timer runs on the main thread, but it only hands the network work off to the executor.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs tasks one at a time, so adding to the store never overlaps with an
     * upload.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    final static String DEFAULT_APP_VERSION =  "1.0";

    private Runnable mFixedDelyRunnable;
    private Statistics() {
    }

    public static Statistics sharedInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initialises this class on the first sharedInstance call, so the instance is created
     * once without explicit locking.
     */
    private static class SingletonHolder {
        private static final Statistics INSTANCE = new Statistics();
    }

    public Statistics init(final Context context, final String serverURL, final String appKey, final String deviceID) {
        if (context == null)
            throw new IllegalArgumentException("valid context is required");
        if (!RCStatisticsHelper.isValidURL(serverURL))
            throw new IllegalArgumentException("valid serverURL is required");
        if (!(appKey != null && appKey.length() != 0))
            throw new IllegalArgumentException("valid appKey is required");
        // deviceID may be null, but it must not be an empty string.
        if (!(deviceID == null || deviceID.length() != 0))
            throw new IllegalArgumentException("valid deviceID is required");
        // mStore is set only after every check passes. So a call that fails validation can be
        // retried, but a second call after success throws.
        if (isInitialized())
            throw new IllegalStateException("Statistics cannot be reinitialized.");
        mServerUrl = serverURL;
        mAppKey = appKey;
        mDeviceID = deviceID;
        // Only the application context is stored, not a shorter-lived one. The store on the next
        // line still gets the context as passed.
        mContext = context instanceof Application ? context : context.getApplicationContext();
        mStore = new StatisticsStore(context);
        processor = new StatisticsProcessor(mServerUrl, mStore, mDeviceID);
        // Uploads pending data periodically and reschedules itself
        mFixedDelyRunnable = new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        processor.upload();
                    }
                });
                // The next run is scheduled once the upload is queued, not once it finishes. A
                // slow upload therefore lets later uploads wait behind it on the executor.
                handler.postDelayed(mFixedDelyRunnable , UPLOAD_INTERVAL);
            }
        };
        // The first periodic upload happens 15 minutes after init, not immediately.
        handler.postDelayed(mFixedDelyRunnable , UPLOAD_INTERVAL);
        return this;
    }

    /**
     * This is assigned in init and read only inside tasks on the worker thread.
     */
    private StatisticsProcessor processor;

    public void onStart() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The init event is built and sent only when the store reports that an upload is
                // due. Otherwise onStart does nothing.
                if(mStore.uploadIfNeed()){
                    String data = RCStatisticsHelper.buildSDKInitEventData(mContext, mDeviceID, mAppKey);
                    mStore.addConnection(data);
                    RLog.e(TAG, "onStart= " + data);
                    processor.upload();
                }
            }
        });

    }

    /**
     * Arguments are checked on the worker thread, not when recordEvent is called; invalid ones are
     * logged there and the event is dropped.
     */
    public void recordEvent(final String eventKey, final Map<String, String> segmentation) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isInitialized()) {
                    RLog.e(TAG, "Statistics.sharedInstance().init must be called before recordEvent");
                    return;
                }
                if (!(eventKey != null && eventKey.length() != 0)) {
                    RLog.e(TAG, "Valid Statistics event key is required");
                    return;
                }
                if (!(segmentation != null && !segmentation.isEmpty())) {
                    RLog.e(TAG, "Valid Statistics event data is required");
                    return;
                }

                String data = null;
                try {
                    data = RCStatisticsHelper.buildNotificationEventData(mDeviceID, mAppKey, eventKey, segmentation);
                } catch (UnsupportedEncodingException | JSONException e) {
                    // data is still null when building fails, so this logs "recordEvent= null".
                    RLog.e(TAG, "recordEvent= " + data);
                    e.printStackTrace();
                    return;
                }
                RLog.e(TAG, "recordEvent= " + data);
                mStore.addConnection(data);

                processor.upload();
            }
        });
    }

    public boolean isInitialized() {
        return mStore != null;
    }

    public Statistics setLoggingEnabled(boolean enableLogging) {
        mEnableLogging = enableLogging;
        return this;
    }

    boolean isLoggingEnabled() {
        return mEnableLogging;
    }

    public static class RCStatisticsHelper {
        /**
         * Seconds since the epoch, truncated to int; for example, 1700000000123 ms becomes
         * 1700000000.
         */
        static int currentTimestamp() {
            return (int) (System.currentTimeMillis() / 1000);
        }

        static String buildEventJson(Map<String, String> segmentation) throws JSONException, UnsupportedEncodingException {

            JSONObject eventJson = new JSONObject();
            Iterator<String> it = segmentation.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = segmentation.get(key);
                // Null and empty values are dropped. For example, {a=1, b=""} gives {"a":"1"},
                // which encodes to %7B%22a%22%3A%221%22%7D. If every value is empty, the result is
                // the encoded form of {}.
                if (value != null && !(value.length() == 0)) {
                    eventJson.put(key, segmentation.get(key));
                }
            }
            return URLEncoder.encode(eventJson.toString(), "UTF-8");
        }

        /**
         * The string must be non-empty and parse as a java.net.URL, which needs a protocol the
         * runtime knows. A parse failure prints its stack trace and returns false.
         */
        static boolean isValidURL(String url) {
            boolean validURL = false;
            if (url != null && url.length() > 0) {
                try {
                    new URL(url);
                    validURL = true;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            return validURL;
        }

        static String buildSDKInitEventData(Context context, String deviceID, String appKey) {
            // The metrics string is appended exactly as DeviceInfo returns it.
            return getCommonParameters(deviceID, appKey).append("&deviceInfo=").append(DeviceInfo.getMetrics(context)).toString();

        }

        static String buildNotificationEventData(String deviceID, String appKey, String eventKey, Map<String, String> segmentation) throws UnsupportedEncodingException, JSONException {
            // eventKey becomes the parameter name without encoding. For example, key "click" gives
            // "deviceId=d1&appKey=k1&timestamp=1700000000&click=%7B...%7D".
            return getCommonParameters(deviceID, appKey).append("&" + eventKey + "=").append(buildEventJson(segmentation)).toString();
        }

        static StringBuilder getCommonParameters(String deviceID, String appKey) {
            // Null arguments are appended as the text "null". Example output:
            // "deviceId=d1&appKey=k1&timestamp=1700000000".
            return new StringBuilder().append("deviceId=").append(deviceID).append("&appKey=").append(appKey).append("&timestamp=").append(currentTimestamp());
        }


    }

}
