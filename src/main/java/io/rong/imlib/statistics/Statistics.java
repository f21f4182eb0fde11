/*
 * Collects SDK statistics and push-arrival records and uploads them. init validates its arguments,
 * creates the StatisticsStore and StatisticsProcessor, registers a connection listener and starts
 * a repeating upload every 15 minutes. recordEvent and onStart queue work on a single-thread
 * executor; that work appends URL-style event strings to the store and calls processor.upload.
 * Push-arrival beans are kept in a static list of at most 100 entries, newest first, mirrored as
 * JSON in SharedPreferences, and each move into the CONNECTED state re-sends that list in batches
 * of 50. The static list methods lock Statistics.class, and saveArrived and removeArrived expect
 * getArrivedList to have loaded the list first.
 */
package io.rong.imlib.statistics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.rong.common.rlog.RLog;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.statistics.delivery.PushDeliveryBean;
import io.rong.imlib.statistics.delivery.PushDeliveryUpload;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class Statistics {
    public static final String TAG = Statistics.class.getSimpleName();

    /**
     * 15 * 60 * 1000 = 900000 ms, that is 15 minutes between timed uploads.
     */
    private static final long UPLOAD_INTERVAL = 15 * 60 * 1000;

    private String mServerUrl;
    private String mAppKey;
    private String mDeviceID;

    private StatisticsStore mStore;
    private StatisticsProcessor processor;
    private boolean mEnableLogging;
    private Context mContext;

    /**
     * One core and one maximum thread with an unbounded queue, so tasks run one at a time in
     * submission order. Every processor.upload call in this class runs on this executor, so
     * uploads never overlap.
     */
    private ExecutorService executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), ExecutorFactory.threadFactory(TAG));

    static final String DEFAULT_APP_VERSION = "1.0";

    private Statistics() {
    }

    public static Statistics sharedInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created when sharedInstance first touches this class.
     */
    private static class SingletonHolder {
        private static final Statistics INSTANCE = new Statistics();
    }

    private Runnable mFixedDelyRunnable;

    /**
     * Must be called once before recordEvent or onStart, and a second call throws
     * IllegalStateException. The argument checks run before that state check, so bad arguments
     * still throw IllegalArgumentException after init.
     */
    public Statistics init(final Context context, String serverURL, String appKey, String deviceID) {
        if (context == null) {
            throw new IllegalArgumentException("valid context is required");
        }

        if (!RCStatisticsHelper.isValidURL(serverURL)) {
            throw new IllegalArgumentException("valid serverURL is required");
        }

        if (appKey == null || appKey.length() == 0) {
            throw new IllegalArgumentException("valid appKey is required");
        }

        // A null deviceID passes; only an empty one is rejected. With a null ID, the processor
        // later stops without sending.
        if (deviceID != null && deviceID.length() == 0) {
            throw new IllegalArgumentException("valid deviceID is required");
        }

        if (isInitialized()) {
            throw new IllegalStateException("Statistics cannot be reinitialized.");
        }
        mServerUrl = serverURL;
        mAppKey = appKey;
        mDeviceID = deviceID;

        // Keeps the application context rather than the caller's context, because the singleton
        // holds it for the life of the process.
        mContext = context instanceof Application ? context : context.getApplicationContext();

        mStore = new StatisticsStore(mContext);

        processor = new StatisticsProcessor(mServerUrl, mStore, mDeviceID);

        RongCoreClient.addConnectionStatusListener(new IRongCoreListener.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                // Acts only on a change into CONNECTED. Repeated CONNECTED callbacks are ignored
                // because lastStatus is updated at the end of every call.
                if (lastStatus != status && status.equals(ConnectionStatus.CONNECTED)) {
                    if (pushDeliveryUpload == null) {
                        pushDeliveryUpload = new PushDeliveryUpload();
                    }
                    List<PushDeliveryBean> arrivedList;
                    // getArrivedList also locks Statistics.class. The copy lets later saves and
                    // removals change the shared list without disturbing the batches below.
                    synchronized (Statistics.class) {
                        arrivedList = new ArrayList<>(Statistics.getArrivedList(mContext));
                    }
                    int size = arrivedList.size();
                    int index = 0;
                    if (size > 0) {
                        // upload in batches of at most 50
                        while (size > 0) {
                            if (size > 50) {
                                List<PushDeliveryBean> waitUploadList = arrivedList.subList(index, index + 50);
                                size = size - waitUploadList.size();
                                index = index + waitUploadList.size();
                                pushDeliveryUpload.uploadPushArriveEvent(mContext, waitUploadList);
                            } else {
                                List<PushDeliveryBean> waitUploadList = arrivedList.subList(index, arrivedList.size());
                                size = 0;
                                pushDeliveryUpload.uploadPushArriveEvent(mContext, waitUploadList);
                            }
                        }
                    }
                }
                lastStatus = status;
            }
        });
        // 初始化定时发送事件
        mFixedDelyRunnable = new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        processor.upload();
                    }
                });
                ExecutorFactory.getInstance().getMainHandler().postDelayed(mFixedDelyRunnable, UPLOAD_INTERVAL);
            }
        };
        ExecutorFactory.getInstance().getMainHandler().postDelayed(mFixedDelyRunnable, UPLOAD_INTERVAL);
        return this;
    }

    /** After the app key is switched, events carry the new key; false when it is the same. */
    public boolean switchAppKey(String appKey) {
        // Tasks already queued but not yet run also pick up the new key, because they read mAppKey
        // when they execute.
        if (appKey.equals(mAppKey)) {
            return false;
        }
        mAppKey = appKey;
        return true;
    }

    public void onStart() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // When the store reports that no upload is needed for this key, nothing is stored
                // or sent.
                if (!mStore.uploadIfNeed(mAppKey)) {
                    return;
                }
                String data = RCStatisticsHelper.buildSDKInitEventData(mContext, mDeviceID, mAppKey);
                mStore.addConnection(data);
                RLog.e(TAG, "onStart= " + data);
                processor.upload();
            }
        });
    }

    public void recordEvent(final String eventKey, final Map<String, String> segmentation) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // These checks run on the worker thread, so invalid input is logged there and the
                // event is dropped; nothing reaches the caller of recordEvent.
                if (!isInitialized()) {
                    RLog.e(TAG, "Statistics.sharedInstance().init must be called before recordEvent");
                    return;
                }

                if (eventKey == null || eventKey.length() == 0) {
                    RLog.e(TAG, "Valid Statistics event key is required");
                    return;
                }
                // An empty map is rejected here; buildEventJson would also drop entries whose
                // values are null or empty.
                if (segmentation == null || segmentation.isEmpty()) {
                    RLog.e(TAG, "Valid Statistics event data is required");
                    return;
                }

                String data = null;
                try {
                    data = RCStatisticsHelper.buildNotificationEventData(mDeviceID, mAppKey, eventKey, segmentation);
                } catch (UnsupportedEncodingException | JSONException e) {
                    RLog.e(TAG, "recordEvent= " + data);
                    e.printStackTrace();
                    return;
                }
                RLog.e(TAG, "recordEvent= " + data);
                // The event is stored before upload, so a failed send leaves it in the store for
                // the next upload call.
                mStore.addConnection(data);
                processor.upload();
            }
        });
    }

    public boolean isInitialized() {
        // mStore is assigned only inside init, so this becomes true after the first successful
        // init.
        return mStore != null;
    }

    public Statistics setLoggingEnabled(boolean enableLogging) {
        mEnableLogging = enableLogging;
        return this;
    }

    /**
     * Read by StatisticsProcessor to decide whether to write its extra log lines.
     */
    boolean isLoggingEnabled() {
        return mEnableLogging;
    }

    public static class RCStatisticsHelper {

        static int currentTimestamp() {
            // Seconds since the epoch, cast to int.
            return (int) (System.currentTimeMillis() / 1000);
        }

        /**
         * Null or empty values are skipped, then the JSON is URL-encoded as UTF-8. For example,
         * {a=1, b=""} gives {"a":"1"}, which encodes to %7B%22a%22%3A%221%22%7D.
         */
        static String buildEventJson(Map<String, String> segmentation) throws JSONException, UnsupportedEncodingException {
            JSONObject eventJson = new JSONObject();
            for (Map.Entry<String, String> entry : segmentation.entrySet()) {
                if (entry.getValue() != null && entry.getValue().length() != 0) {
                    eventJson.put(entry.getKey(), entry.getValue());
                }
            }
            return URLEncoder.encode(eventJson.toString(), "UTF-8");
        }

        static boolean isValidURL(String url) {
            boolean validURL = false;
            // Null or empty input is invalid without parsing. Otherwise the URL is valid when
            // java.net.URL accepts it, which needs a known protocol such as http.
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
            // Common parameters followed by &deviceInfo= and the result of DeviceInfo.getMetrics.
            return getCommonParameters(deviceID, appKey).append("&deviceInfo=").append(DeviceInfo.getMetrics(context)).toString();
        }

        static String buildNotificationEventData(String deviceID, String appKey, String eventKey, Map<String, String> segmentation) throws UnsupportedEncodingException, JSONException {
            // eventKey goes into the string as is; only the segmentation JSON is URL-encoded.
            return getCommonParameters(deviceID, appKey).append("&" + eventKey + "=")
                    .append(buildEventJson(segmentation)).toString();
        }

        /**
         * Produces "deviceId=d1&appKey=k1&timestamp=<seconds>". Callers append further
         * "&key=value" pairs.
         */
        static StringBuilder getCommonParameters(String deviceID, String appKey) {
            return new StringBuilder().append("deviceId=").append(deviceID)
                    .append("&appKey=").append(appKey)
                    .append("&timestamp=").append(currentTimestamp());
        }
    }

    /**
     * Created lazily by uploadPushEvent or by the connection listener, whichever runs first.
     */
    private PushDeliveryUpload pushDeliveryUpload;

    public void uploadPushEvent(Context context, PushDeliveryBean pushDeliveryBean) {
        if (pushDeliveryUpload == null) {
            pushDeliveryUpload = new PushDeliveryUpload();
        }

        if (context != null) {
            // Called for its side effect: it loads arrivedList from SharedPreferences, and
            // saveArrived needs that list to be non-null.
            Statistics.getArrivedList(context);
            saveArrived(context, pushDeliveryBean);
        }

        // The bean is sent even when context is null. In that case it is not stored, so it is not
        // re-sent on the next connect.
        pushDeliveryUpload.uploadPushArriveEvent(context, pushDeliveryBean);
    }

    private static final String SP_NAME = "push_arrived";
    private static final String SP_KEY = "arrived";
    /**
     * Shared cache of push-arrival records, newest first. It is null until getArrivedList loads
     * it, and it is guarded by the Statistics.class lock.
     */
    private static List<PushDeliveryBean> arrivedList;


    public static synchronized List<PushDeliveryBean> getArrivedList(Context context) {
        // Once loaded, the same live list is returned each time; the connection listener copies it
        // inside a synchronized block.
        if (arrivedList != null) {
            return arrivedList;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String arrived = sp.getString(SP_KEY, null);
            if (arrived == null) {
                arrivedList = new ArrayList<>();
            } else {
                Gson gson = new Gson();
                arrivedList = gson.fromJson(arrived, new TypeToken<List<PushDeliveryBean>>() {
                }.getType());
            }
        } catch (Exception e) {
            RLog.e(TAG, "getArrivedList error", e);
            arrivedList = new ArrayList<>();
        }
        return arrivedList;
    }

    public static synchronized void saveArrived(Context context, PushDeliveryBean arrived) {
        // The newest entry goes to index 0. Past 100 entries the tail is cut; for example, 101
        // entries keep indices 0-99 and drop the oldest.
        arrivedList.add(0, arrived);
        if (arrivedList.size() > 100) {
            arrivedList = new ArrayList<>(arrivedList.subList(0, 100));
        }
        try {
            Gson gson = new Gson();
            String result = gson.toJson(arrivedList);
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // apply writes the whole list asynchronously. A failure is only logged, and the
            // in-memory list keeps the change.
            sp.edit().putString(SP_KEY, result).apply();
        } catch (Exception e) {
            RLog.e(TAG, "saveArrivedList error", e);
        }
    }

    public static synchronized void removeArrived(Context context, PushDeliveryBean arrived) {
        // Removes the first element equal to arrived, so matching depends on
        // PushDeliveryBean.equals.
        arrivedList.remove(arrived);

        try {
            Gson gson = new Gson();
            String result = gson.toJson(arrivedList);
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            sp.edit().putString(SP_KEY, result).apply();
        } catch (Exception e) {
            RLog.e(TAG, "saveArrivedList error", e);
        }

    }

    public static synchronized void removeArrived(Context context, List<PushDeliveryBean> arrived) {
        // removeAll drops every element equal to any entry in arrived. The remaining list is then
        // written back, as in saveArrived.
        arrivedList.removeAll(arrived);
        try {
            Gson gson = new Gson();
            String result = gson.toJson(arrivedList);
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            sp.edit().putString(SP_KEY, result).apply();
        } catch (Exception e) {
            RLog.e(TAG, "saveArrivedList error", e);
        }
    }
    /**
     * Last status seen by the connection listener; null before the first callback.
     */
    private IRongCoreListener.ConnectionStatusListener.ConnectionStatus lastStatus;
}
