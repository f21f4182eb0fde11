package io.rong.imlib.statistics;

import android.app.Application;
import android.content.Context;

import io.rong.common.rlog.RLog;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.statistics.delivery.PushDeliveryBean;
import io.rong.imlib.statistics.delivery.PushDeliveryUpload;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main class for Statistics.
 *
 * <p>Call the static function sharedInstance to get a instance of this class.
 *
 * <p>Most of the methods in this class require init to be called first in order to work property.
 */
public final class Statistics {
    public static String TAG = Statistics.class.getSimpleName();

    static final String DEFAULT_APP_VERSION = "1.0";

    // Used for instance creating and related methods.
    private static class SingletonHolder {
        private static final Statistics INSTANCE = new Statistics();
    }

    private StatisticsStore mStore;
    /**
     * One core thread, one max thread and an unbounded queue. Tasks run one at a time in
     * submission order, so store access from onStart, recordEvent and the periodic upload is
     * serialized on this thread.
     */
    private ExecutorService executor =
            new ThreadPoolExecutor(
                    1,
                    1,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    ExecutorFactory.threadFactory(TAG));
    private Runnable mFixedDelyRunnable;

    private String mServerUrl;

    private String mAppKey;

    private boolean mEnableLogging;
    private Context mContext;
    private StatisticsProcessor processor;
    private String mDeviceID;
    private PushDeliveryUpload pushDeliveryUpload;

    // The time interval between periodic uploads
    private static final long UPLOAD_INTERVAL = 1000 * 60 * 15;
    /**
     * Returns a shared instance of the Statistics.
     *
     * @return shared instance of the Statistics
     */
    public static Statistics sharedInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Statistics() {}

    /**
     * Initializes the Statistics login/push statistics.
     *
     * <p>Should be called for the singleton instance before anything else.
     *
     * @param context The application context
     * @param serverURL Your server url
     * @param appKey You project appKey
     * @param deviceID The device identifier
     * @throws IllegalStateException if already initialized
     * @throws IllegalArgumentException if context is null
     * @throws IllegalArgumentException if serverURL is not a valid URL
     * @throws IllegalArgumentException if appKey is null or empty
     * @throws IllegalArgumentException if deviceID is empty
     * @return {@link Statistics} instance for easy call chaining
     */
    public Statistics init(Context context, String serverURL, String appKey, String deviceID) {
        if (context == null) {
            throw new IllegalArgumentException("valid context is required");
        }

        if (!RCStatisticsHelper.isValidURL(serverURL)) {
            throw new IllegalArgumentException("valid serverURL is required");
        }

        if (appKey == null || appKey.length() == 0) {
            throw new IllegalArgumentException("valid appKey is required");
        }

        // A null deviceID is accepted here. Only an empty one is rejected. With a null ID the
        // processor later skips sending and keeps entries stored.
        if (deviceID != null && deviceID.length() == 0) {
            throw new IllegalArgumentException("valid deviceID is required");
        }

        // Initialization state is keyed on mStore being non-null. A second call passes argument
        // validation and then throws IllegalStateException.
        if (!isInitialized()) {
            this.mServerUrl = serverURL;
            this.mAppKey = appKey;
            this.mDeviceID = deviceID;
            // Use application context to avoid leaks.
            this.mContext =
                    context instanceof Application ? context : context.getApplicationContext();
            // The store receives the context as passed, not the application context held in
            // mContext.
            this.mStore = new StatisticsStore(context);
            this.processor = new StatisticsProcessor(this.mServerUrl, this.mStore, this.mDeviceID);

            // 每 15 分钟上传一次缓存的统计数据
            mFixedDelyRunnable =
                    new Runnable() {
                        @Override
                        public void run() {
                            executor.execute(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            processor.upload();
                                        }
                                    });
                            ExecutorFactory.getInstance()
                                    .getMainHandler()
                                    .postDelayed(mFixedDelyRunnable, UPLOAD_INTERVAL);
                        }
                    };
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .postDelayed(mFixedDelyRunnable, UPLOAD_INTERVAL);
        } else {
            throw new IllegalStateException("Statistics cannot be reinitialized.");
        }

        return this;
    }

    public void onStart() {
        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // The init event is only recorded and uploaded when the store reports that
                        // an upload is needed.
                        if (mStore.uploadIfNeed()) {
                            String data =
                                    RCStatisticsHelper.buildSDKInitEventData(
                                            mContext, mDeviceID, mAppKey);
                            mStore.addConnection(data);
                            RLog.e(TAG, "onStart= " + data);
                            // initialize request for app session
                            processor.upload();
                        }
                    }
                });
    }

    /**
     * Records a custom event with the given segmentation values.
     *
     * @param eventKey name of the event, required, must not be the empty string
     * @param segmentation event values, required, must not be empty
     */
    public void recordEvent(final String eventKey, final Map<String, String> segmentation) {
        // Validation happens inside the task. Invalid input below is therefore logged on the
        // executor thread and the event is dropped; nothing is reported to the
        // caller of recordEvent.
        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        String data = null;
                        if (isInitialized()) {
                            if (eventKey != null && eventKey.length() != 0) {
                                if (segmentation != null && !segmentation.isEmpty()) {
                                    try {
                                        data =
                                                RCStatisticsHelper.buildNotificationEventData(
                                                        mDeviceID, mAppKey, eventKey, segmentation);
                                    } catch (UnsupportedEncodingException
                                            | JSONException exception) {
                                        RLog.e(TAG, "recordEvent= " + data);
                                        exception.printStackTrace();
                                        return;
                                    }

                                    RLog.e(TAG, "recordEvent= " + data);
                                    mStore.addConnection(data);
                                    processor.upload();
                                } else {
                                    RLog.e(TAG,
                                            "Valid Statistics event data is required");
                                }
                            } else {
                                RLog.e(TAG,
                                        "Valid Statistics event key is required");
                            }
                        } else {
                            RLog.e(TAG,
                                    "Statistics.sharedInstance().init must be called before recordEvent");
                        }
                    }
                });
    }
    /**
     * Returns whether the Statistics is initialized.
     *
     * @return true if the Statistics is initialized
     */
    public boolean isInitialized() {
        return mStore != null;
    }

    /**
     * Enables logging. Set to true to print Statistics debug messages to console.
     *
     * @param enableLogging set true to enable debug logging
     * @return {@link Statistics} instance for easy calling chaining
     */
    public Statistics setLoggingEnabled(boolean enableLogging) {
        this.mEnableLogging = enableLogging;
        return this;
    }

    boolean isLoggingEnabled() {
        return this.mEnableLogging;
    }

    public static class RCStatisticsHelper {
        static int currentTimestamp() {
            // Seconds since the epoch, truncated to int.
            return (int) (System.currentTimeMillis() / 1000);
        }

        /**
         * Keys with null or empty values are dropped. The JSON is URL-encoded as UTF-8 so it can
         * sit as a form value. For example, {"a":"1"} becomes %7B%22a%22%3A%221%22%7D.
         */
        static String buildEventJson(Map<String, String> segmentation)
                throws JSONException, UnsupportedEncodingException {
            JSONObject eventJson = new JSONObject();
            String value = "";

            /**
             * Cycle through all the keys in the segmentation Map
             */
            for (String key : segmentation.keySet()) {
                value = segmentation.get(key);

                if (value == null || value.length() == 0) {
                    // skipping empty values
                } else {
                    eventJson.put(key, segmentation.get(key));
                }
            }

            return URLEncoder.encode(eventJson.toString(), "UTF-8");
        }

        /**
         * Returns false for a null, empty or unparseable URL.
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
            return getCommonParameters(deviceID, appKey)
                    .append("&deviceInfo=")
                    .append(DeviceInfo.getMetrics(context))
                    .toString();
        }

        static String buildNotificationEventData(
                String deviceID, String appKey, String eventKey, Map<String, String> segmentation)
                throws UnsupportedEncodingException, JSONException {
            // The event key is appended as the parameter name without encoding. Only the
            // segmentation value is encoded.
            return getCommonParameters(deviceID, appKey)
                    .append("&" + eventKey + "=")
                    .append(RCStatisticsHelper.buildEventJson(segmentation))
                    .toString();
        }

        static StringBuilder getCommonParameters(String deviceID, String appKey) {
            // Produces, for example, deviceId=d1&appKey=k1&timestamp=1700000000. Callers append
            // further &name=value pairs.
            return new StringBuilder()
                    .append("deviceId=")
                    .append(deviceID)
                    .append("&appKey=")
                    .append(appKey)
                    .append("&timestamp=")
                    .append(currentTimestamp());
        }
    }

    public void uploadPushEvent(Context context, PushDeliveryBean pushDeliveryBean) {
        if (pushDeliveryUpload == null) {
            pushDeliveryUpload = new PushDeliveryUpload();
        }
        pushDeliveryUpload.uploadPushArriveEvent(context, pushDeliveryBean);
    }
}
