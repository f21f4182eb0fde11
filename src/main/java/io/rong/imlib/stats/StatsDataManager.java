/*
 * Collects networking and timing samples in memory and periodically writes them as JSON through
 * FwLog. recordMediaUpload, recordMediaDownload, recordNavi, recordCmp, recordSendMsg and
 * recordPing each queue a Runnable on a single-thread executor. That Runnable looks up or creates
 * an aggregate and folds the sample into it. Upload aggregates are keyed by server type, download
 * by URL host, navi and cmp by host, and message sending and ping each use one shared aggregate.
 * start() schedules a Timer whose task queues a flush on the same executor every five minutes; the
 * flush turns each aggregate into a map, logs it, and clears it so the next period starts from
 * zero. Message-uid calls bypass the executor and go straight to a RecordMsgUidLogManager.
 */
package io.rong.imlib.stats;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.rong.common.fwlog.FwLog;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.model.Message;
import io.rong.rtlog.upload.RecordMsgUidLogManager;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StatsDataManager {

    /**
     * The JVM initializes this nested class once, the first time getInstance reads it, so the
     * single instance is created lazily without explicit locking.
     */
    private static class SingleHolder {
        static StatsDataManager instance = new StatsDataManager();
    }

    public static final String COUNT = "count";
    public static final String SUCCESS_COUNT = "success_count";
    public static final String MAX_DURATION = "max_duration";
    public static final String MIN_DURATION = "min_duration";
    public static final String AVG_DURATION = "avg_duration";
    /**
     * Period in seconds; startTimer multiplies it by 1000, giving a 300000 ms repeat interval.
     */
    private static final int TIMER_DURATION = 5 * 60; // 周期 5 分钟
    /**
     * These maps and the two single aggregates below are only read or written inside Runnables run
     * by the single executor thread, so record and flush steps are applied one at a time in
     * submission order.
     */
    private Map<String, MediaUploadStatsData> mediaUploadMap = new HashMap<>();
    private Map<String, MediaDownloadStatsData> mediaDownloadMap = new HashMap<>();
    private Map<String, NaviStatsData> naviMap = new HashMap<>();
    private Map<String, CmpStatsData> cmpMap = new HashMap<>();
    /**
     * Null means no sample since the last flush; the record methods create it on first use and the
     * stats methods log it and reset it to null.
     */
    private PingStatsData pingData;
    private MsgSendStatsData msgSendStatsData;
    private Map<String, MethodStatsData> methodCallMap = new HashMap<>();

    private Timer timer = new Timer();
    private TimerTask timerTask;

    /**
     * Because every record task and every flush task runs on this one thread, a flush sees all
     * samples queued before it and none that arrive after it started.
     */
    private Executor executor;//number of background threads to 1
    private long foregroundTimeMillis;
    private long connectedTimeMillis;
    private RecordMsgUidLogManager recordMsgUIdMgr;

    /**
     * The executor's thread is named RC_STATS_DATA, and foregroundTimeMillis starts at
     * construction time as though the app begins in the foreground.
     */
    private StatsDataManager() {
        this.recordMsgUIdMgr = new RecordMsgUidLogManager();
        this.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "RC_STATS_DATA");
            }
        });
        // elapsedRealtime counts from boot and keeps running in deep sleep, so it is not affected
        // by wall-clock changes.
        this.foregroundTimeMillis = SystemClock.elapsedRealtime();
    }

    public static StatsDataManager getInstance() {
        return SingleHolder.instance;
    }

    public void recordMediaUpload(final boolean success, final String serverType, final String host, final int size,
                                  final int duration) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null server type becomes the key "", but calculate receives the raw value;
                // toMap turns either null or "" into "" for the report. The stored host is
                // whatever the most recent sample for this server type passed, so one server type
                // reports one host.
                String newServerType = handleMapKey(serverType);
                MediaUploadStatsData data = mediaUploadMap.get(newServerType);
                if (data == null) {
                    data = new MediaUploadStatsData();
                }
                data.calculate(success, serverType, host, size, duration);
                mediaUploadMap.put(newServerType, data);
            }
        });
    }

    public void recordMediaDownload(final boolean success, final String urlString, final int size, final int duration) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Empty or null URLs are dropped before parsing, so they never reach the download
                // map.
                if (TextUtils.isEmpty(urlString)) {
                    return;
                }
                String urlStr = urlString;
                if (!urlString.toLowerCase().startsWith("http")) {
                    urlStr = "http://" + urlStr;
                }
                try {
                    // A string that still fails to parse throws MalformedURLException, which is
                    // printed and the sample discarded, leaving the map unchanged.
                    URL url = new URL(urlStr);
                    String host = url.getHost();
                    if (host == null) {
                        return;
                    }
                    // Samples are grouped by host only, so different paths and schemes on the same
                    // host share one aggregate.
                    host = handleMapKey(host);
                    MediaDownloadStatsData data = mediaDownloadMap.get(host);
                    if (data == null) {
                        data = new MediaDownloadStatsData();
                    }
                    data.calculate(success, host, size, duration);
                    mediaDownloadMap.put(host, data);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void recordNavi(final boolean success, final String host, final int duration) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null host is grouped under the key "" and that "" is also what gets stored in
                // the aggregate.
                String newHost = handleMapKey(host);
                NaviStatsData data = naviMap.get(newHost);
                if (data == null) {
                    data = new NaviStatsData();
                }
                data.calculate(success, newHost, duration);
                naviMap.put(newHost, data);
            }
        });
    }

    public void recordCmp(final boolean success, final String host, final int duration) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The map key stays "" for a null host, while CmpStatsData.calculate stores
                // "unknown" as the reported host for that entry.
                String newHost = handleMapKey(host);
                CmpStatsData data = cmpMap.get(newHost);
                if (data == null) {
                    data = new CmpStatsData();
                }
                data.calculate(success, newHost, duration);
                cmpMap.put(newHost, data);
            }
        });
    }

    public void recordSendMsg(final boolean success, final int duration) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The aggregate is created on the first send sample after a flush, so a period
                // with no sends produces no log line.
                if (msgSendStatsData == null) {
                    msgSendStatsData = new MsgSendStatsData();
                }
                msgSendStatsData.calculate(success, duration);
            }
        });
    }

    public void recordPing(int duration) {
        // The halving happens on the caller's thread before queuing, and the cast truncates: a 151
        // ms ping becomes 75.5 and is stored as 75.
        final int du = (int) (duration / 2.0); // ping 的结果除以 2
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (pingData == null) {
                    pingData = new PingStatsData();
                }
                pingData.calculate(du);
            }
        });
    }

    public void recordMethodCall(final boolean success, final String methodName, final int duration) {
        if (!shouldRecord(duration)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String newMethodName = handleMapKey(methodName);
                MethodStatsData data = methodCallMap.get(newMethodName);
                if (data == null) {
                    data = new MethodStatsData();
                }
                data.calculate(success, newMethodName, duration);
                methodCallMap.put(newMethodName, data);
            }
        });
    }

    private boolean shouldRecord(int duration) {
        return false;
    }

    /**
     * Builds a key from simple names joined by dots: a null class gives "", a null method gives
     * just the class name, a method bar(String, int) on Foo gives "Foo.bar.String.int", and a
     * no-argument bar gives "Foo.bar".
     */
    public String getCurrentMethodName(Class curClass, Method curMethod) {
        if (curClass == null) {
            return "";
        }
        String clazzName = curClass.getSimpleName();
        StringBuilder stringBuilder = new StringBuilder();
        if (curMethod == null) {
            return clazzName;
        }
        String methodName = curMethod.getName();
        Class<?>[] clazzes = curMethod.getParameterTypes();
        if (clazzes != null && clazzes.length > 0) {
            stringBuilder.append(clazzName).append(".").append(methodName);
            for (Class cls : clazzes) {
                stringBuilder.append(".").append(cls.getSimpleName());
            }
            return stringBuilder.toString();
        }
        return stringBuilder.append(clazzName).append(".").append(methodName).toString();
    }

    public void start() {
        startTimer();
    }

    /**
     * Synchronized so each call cancels the task left by the previous call before installing its
     * own, keeping one periodic task on the shared Timer. A delay of 0 makes the first flush run
     * immediately, then every TIMER_DURATION seconds.
     */
    private synchronized void startTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                doAllStatsData();
            }
        };
        timer.schedule(timerTask, 0, TIMER_DURATION * 1000);
    }

    /**
     * The Timer thread only hands work to the executor, so the maps are read and cleared on the
     * same thread that writes them rather than on the Timer thread.
     */
    private void doAllStatsData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                statsMediaUploadData();
                statsMediaDownloadData();
                statsNaviData();
                statsCmpData();
                statsMsgSendData();
                statsPingData();
                statsMethodCallData();
            }
        });
    }

    /**
     * Skipped when empty so a quiet period writes no log line. Each aggregate becomes one map in a
     * JSON array, and the map is cleared after logging so counts reset per period.
     */
    private void statsMediaUploadData() {
        if (mediaUploadMap.size() <= 0) {
            return;
        }
        List list = new ArrayList<>();
        for (MediaUploadStatsData data : mediaUploadMap.values()) {
            Map map = data.toMap();
            if (map != null) {
                list.add(map);
            }
        }
        String jsonStr = jsonFromObject(list);
        FwLog.write(-1, 1, "L-stats_media_upload-S", "data", jsonStr);
        mediaUploadMap.clear();
    }

    private void statsMediaDownloadData() {
        if (mediaDownloadMap.size() <= 0) {
            return;
        }
        List list = new ArrayList<>();
        // At most ten hosts are logged per period; the rest are still cleared below, so their
        // samples are discarded.
        List<MediaDownloadStatsData> dataList = filterMediaDownloadMap(mediaDownloadMap);
        for (MediaDownloadStatsData data : dataList) {
            Map map = data.toMap();
            if (map != null) {
                list.add(map);
            }
        }
        String jsonStr = jsonFromObject(list);
        FwLog.write(-1, 1, "L-stats_media_download-S", "data", jsonStr);
        mediaDownloadMap.clear();
    }

    private void statsNaviData() {
        if (naviMap.size() <= 0) {
            return;
        }
        List list = new ArrayList<>();
        for (NaviStatsData data : naviMap.values()) {
            Map map = data.toMap();
            if (map != null) {
                list.add(map);
            }
        }
        String jsonStr = jsonFromObject(list);
        FwLog.write(-1, 1, "L-stats_navi-S", "data", jsonStr);
        naviMap.clear();
    }

    private void statsCmpData() {
        if (cmpMap.size() <= 0) {
            return;
        }
        List list = new ArrayList<>();
        for (CmpStatsData data : cmpMap.values()) {
            Map map = data.toMap();
            if (map != null) {
                list.add(map);
            }
        }
        String jsonStr = jsonFromObject(list);
        FwLog.write(-1, 1, "L-stats_cmp-S", "data", jsonStr);
        cmpMap.clear();
    }

    /**
     * Logs a single JSON object rather than an array, then drops the aggregate so the next send
     * sample starts a new one.
     */
    private void statsMsgSendData() {
        if (msgSendStatsData == null) {
            return;
        }
        Map map = msgSendStatsData.toMap();
        String jsonStr = jsonFromObject(map);
        FwLog.write(-1, 1, "L-stats_msg_send-S", "data", jsonStr);
        msgSendStatsData = null;
    }

    /**
     * Same pattern as message sending: one JSON object, then the aggregate is nulled so the next
     * period starts from zero.
     */
    private void statsPingData() {
        if (pingData == null) {
            return;
        }
        Map map = pingData.toMap();
        String jsonStr = jsonFromObject(map);
        FwLog.write(-1, 1, "L-stats_ping-S", "data", jsonStr);
        pingData = null;
    }

    private void statsMethodCallData() {
        if (methodCallMap.size() <= 0) {
            return;
        }
        // When more than 50 methods were recorded, this list holds the 50 with the highest average
        // duration; otherwise it holds all of them.
        List<MethodStatsData> dataList = filterMethodCallMap(methodCallMap);
        List list = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            MethodStatsData data = dataList.get(i);
            Map map = data.toMap();
            if (map != null) {
                list.add(map);
            }
            // Logs in batches of five, flushing the remainder on the last index: twelve entries
            // produce writes of 5, 5 and 2 maps.
            if (list.size() >= 5 || i == dataList.size() - 1) {
                String jsonStr = jsonFromObject(list);
                FwLog.write(-1, 1, "L-stats_method-S", "data", jsonStr);
                list.clear();
            }
        }
        methodCallMap.clear();
    }

    /**
     * Gson serializes a list of HashMaps as a JSON array of objects and a single HashMap as one
     * object, with numbers written as JSON numbers.
     */
    private String jsonFromObject(Object obj) {
        return new Gson().toJson(obj);
    }

    private List<MediaDownloadStatsData> filterMediaDownloadMap(Map mediaDownloadMap) {
        if (mediaDownloadMap == null) {
            return Collections.emptyList();
        }
        // With ten or fewer entries all are kept; above that the first ten in HashMap iteration
        // order are kept, and that order follows hashing, not any count or speed.
        if (mediaDownloadMap.size() <= 10) {
            return new ArrayList<>(mediaDownloadMap.values());
        }
        List<MediaDownloadStatsData> list = new ArrayList<>(mediaDownloadMap.values());
        // subList is a view over the new ArrayList, which is local, so later clearing of the
        // source map does not affect it.
        return list.subList(0, 10); // 前10个
    }

    private List<MethodStatsData> filterMethodCallMap(Map methodCallMap) {
        if (methodCallMap == null) {
            return Collections.emptyList();
        }
        if (methodCallMap.size() <= 50) {
            return new ArrayList<>(methodCallMap.values());
        }
        List<MethodStatsData> list = new ArrayList<>(methodCallMap.values());
        // Sorts by average duration, largest first: averages 40, 120 and 75 sort as 120, 75, 40,
        // so cutting at 50 keeps the slowest methods.
        Collections.sort(list, new Comparator<MethodStatsData>() {
            @Override
            public int compare(MethodStatsData o1, MethodStatsData o2) {
                return o2.getAvgDuration() - o1.getAvgDuration(); // 排序，取最慢的 50 个
            }
        });
        return list.subList(0, 50); // 前50个
    }

    public void recordReceiveMessage(final Message msg) {
        recordMsgUIdMgr.recordReceiveMessage(msg);
    }

    public void recordSendMessage(final Message msg) {
        recordMsgUIdMgr.recordSendMessage(msg);
    }

    /**
     * Switching to foreground records the current elapsedRealtime; switching to background resets
     * the timestamp to 0.
     */
    public void setIsBackgroundMode(final boolean isBackground) {
        recordMsgUIdMgr.setIsBackgroundMode(isBackground);
        if (!isBackground) {
            foregroundTimeMillis = SystemClock.elapsedRealtime();
        } else {
            foregroundTimeMillis = 0;
        }
    }

    /**
     * Only the CONNECTED status stores a timestamp; any other status value resets it to 0.
     */
    public void onConnectionStatusChange(int status) {
        if (status == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED.getValue()) {
            connectedTimeMillis = SystemClock.elapsedRealtime();
        } else {
            connectedTimeMillis = 0;
        }
    }

    public void recordMessageExcluded(final String msgUid, final int count, final int type) {
        recordMsgUIdMgr.recordMessageExcluded(msgUid, count, type);
    }

    /**
     * Aggregates speed samples. max and min start at the extreme int values so the first
     * successful sample replaces both; count covers every attempt while successCount and
     * totalSpeed cover successes only.
     */
    abstract class BaseStatsSpeedData {

        private int count = 0;
        private int successCount = 0;
        private int maxSpeed = Integer.MIN_VALUE;
        private int minSpeed = Integer.MAX_VALUE;
        private int totalSpeed = 0;

        /**
         * Returns 0 instead of the MIN_VALUE sentinel when no successful sample has been recorded,
         * so reports never show the sentinel.
         */
        public int getSutableMaxSpeed() {
            if (maxSpeed == Integer.MIN_VALUE) {
                return 0;
            } else {
                return maxSpeed;
            }
        }

        /**
         * Returns 0 instead of the MAX_VALUE sentinel when no successful sample has been recorded.
         */
        public int getSutableMinSpeed() {
            if (minSpeed == Integer.MAX_VALUE) {
                return 0;
            } else {
                return minSpeed;
            }
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getSuccessCount() {
            return successCount;
        }

        public void setSuccessCount(int successCount) {
            this.successCount = successCount;
        }

        public int getMaxSpeed() {
            return maxSpeed;
        }

        public void setMaxSpeed(int maxSpeed) {
            this.maxSpeed = maxSpeed;
        }

        public int getMinSpeed() {
            return minSpeed;
        }

        public void setMinSpeed(int minSpeed) {
            this.minSpeed = minSpeed;
        }

        public int getTotalSpeed() {
            return totalSpeed;
        }

        public void setTotalSpeed(int totalSpeed) {
            this.totalSpeed = totalSpeed;
        }

        public abstract Map toMap();
    }

    /**
     * Same scheme as the speed base but for durations: sentinels for max and min until the first
     * sample, with the getSutable methods mapping those sentinels to 0.
     */
    abstract class BaseStatsDurationData {

        private int count = 0;
        private int successCount = 0;
        private int maxDuration = Integer.MIN_VALUE;
        private int minDuration = Integer.MAX_VALUE;
        private int totalDuration = 0;

        public int getSutableMaxDuration() {
            if (maxDuration == Integer.MIN_VALUE) {
                return 0;
            } else {
                return maxDuration;
            }
        }

        public int getSutableMinDuration() {
            if (minDuration == Integer.MAX_VALUE) {
                return 0;
            } else {
                return minDuration;
            }
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getSuccessCount() {
            return successCount;
        }

        public void setSuccessCount(int successCount) {
            this.successCount = successCount;
        }

        public int getMaxDuration() {
            return maxDuration;
        }

        public void setMaxDuration(int maxDuration) {
            this.maxDuration = maxDuration;
        }

        public int getMinDuration() {
            return minDuration;
        }

        public void setMinDuration(int minDuration) {
            this.minDuration = minDuration;
        }

        public int getTotalDuration() {
            return totalDuration;
        }

        public void setTotalDuration(int totalDuration) {
            this.totalDuration = totalDuration;
        }

        public abstract Map toMap();
    }

    class MediaUploadStatsData extends BaseStatsSpeedData {

        private String serverType;
        private String host;

        /**
         * Every call increments count and overwrites serverType and host, but failures return
         * early so they add nothing to speed. Speed is size per second: size 2000 over 500 ms
         * gives 2000 / 0.5 = 4000.
         */
        public void calculate(boolean success, String serverType, String host, int size, int duration) {
            setCount(getCount() + 1);
            this.serverType = serverType;
            this.host = host;
            if (!success) {
                return;
            }
            setSuccessCount(getSuccessCount() + 1);
            // A zero or negative duration is treated as 1 ms, so size 300 at 0 ms yields 300 /
            // 0.001 = 300000.
            if (duration <= 0) {
                duration = 1; // 耗时最小为 1，避免除以 0
            }
            int speed = (int) (size / (duration / 1000.0));
            if (getMaxSpeed() < speed) {
                setMaxSpeed(speed);
            }
            if (getMinSpeed() > speed) {
                setMinSpeed(speed);
            }
            setTotalSpeed(getTotalSpeed() + speed);
        }

        @Override
        public Map toMap() {
            Map map = new HashMap<>();
            String serverType = this.serverType;
            if (TextUtils.isEmpty(serverType)) {
                serverType = "";
            }
            String host = this.host;
            if (TextUtils.isEmpty(host)) {
                host = "";
            }
            map.put("server_type", serverType);
            map.put(COUNT, getCount());
            map.put(SUCCESS_COUNT, getSuccessCount());
            map.put("host", host);
            map.put("max_speed", getSutableMaxSpeed());
            map.put("min_speed", getSutableMinSpeed());
            // The average is omitted entirely when nothing succeeded, avoiding division by zero;
            // otherwise it is truncated, e.g. total 1000 over 3 successes gives 333.
            if (getSuccessCount() > 0) {
                map.put("avg_speed", (int) (getTotalSpeed() * 1.0 / getSuccessCount()));
            }
            return map;
        }

    }

    class MediaDownloadStatsData extends BaseStatsSpeedData {

        private String host;

        /**
         * Same arithmetic as the upload aggregate, but without a server type; the speed is
         * computed before successCount is incremented, which gives the same result.
         */
        public void calculate(boolean success, String host, int size, int duration) {
            setCount(getCount() + 1);
            this.host = host;
            if (!success) {
                return;
            }
            if (duration <= 0) {
                duration = 1; // 耗时最小为 1，避免除以 0
            }
            int speed = (int) (size / (duration / 1000.0));
            setSuccessCount(getSuccessCount() + 1);
            if (getMaxSpeed() < speed) {
                setMaxSpeed(speed);
            }
            if (getMinSpeed() > speed) {
                setMinSpeed(speed);
            }
            setTotalSpeed(getTotalSpeed() + speed);
        }

        @Override
        public Map toMap() {
            Map map = new HashMap<>();
            String host = this.host;
            if (TextUtils.isEmpty(host)) {
                host = "";
            }
            map.put(COUNT, getCount());
            map.put(SUCCESS_COUNT, getSuccessCount());
            map.put("host", host);
            map.put("max_speed", getSutableMaxSpeed());
            map.put("min_speed", getSutableMinSpeed());
            if (getSuccessCount() > 0) {
                map.put("avg_speed", (int) (getTotalSpeed() * 1.0 / getSuccessCount()));
            }
            return map;
        }
    }

    class NaviStatsData extends BaseStatsDurationData {

        private String host;

        /**
         * Failed attempts increase count and update host but leave max, min and total untouched,
         * so the average covers successful calls only.
         */
        public void calculate(boolean success, String host, int duration) {
            setCount(getCount() + 1);
            this.host = host;
            if (!success) {
                return;
            }
            setSuccessCount(getSuccessCount() + 1);
            if (getMaxDuration() < duration) {
                setMaxDuration(duration);
            }
            if (getMinDuration() > duration) {
                setMinDuration(duration);
            }
            setTotalDuration(getTotalDuration() + duration);
        }

        @Override
        public Map toMap() {
            Map map = new HashMap<>();
            String host = this.host;
            if (TextUtils.isEmpty(host)) {
                host = "";
            }
            map.put("host", host);
            map.put(COUNT, getCount());
            map.put(SUCCESS_COUNT, getSuccessCount());
            map.put(MAX_DURATION, getSutableMaxDuration());
            map.put(MIN_DURATION, getSutableMinDuration());
            // Integer truncation: a total of 250 ms over 3 successes is reported as 83.
            if (getSuccessCount() > 0) {
                map.put(AVG_DURATION, (int) (getTotalDuration() * 1.0 / getSuccessCount()));
            }
            return map;
        }
    }

    class CmpStatsData extends BaseStatsDurationData {

        private String host;

        public void calculate(boolean success, String host, int duration) {
            // An empty or null host is stored as "unknown", so the report shows "unknown" even
            // though the map key for a null host is "".
            if (TextUtils.isEmpty(host)) {
                host = "unknown";
            }
            setCount(getCount() + 1);
            this.host = host;
            if (!success) {
                return;
            }
            setSuccessCount(getSuccessCount() + 1);
            if (getMaxDuration() < duration) {
                setMaxDuration(duration);
            }
            if (getMinDuration() > duration) {
                setMinDuration(duration);
            }
            setTotalDuration(getTotalDuration() + duration);
        }

        @Override
        public Map toMap() {
            Map map = new HashMap<>();
            String host = this.host;
            if (TextUtils.isEmpty(host)) {
                host = "";
            }
            map.put("host", host);
            map.put(COUNT, getCount());
            map.put(SUCCESS_COUNT, getSuccessCount());
            map.put(MAX_DURATION, getSutableMaxDuration());
            map.put(MIN_DURATION, getSutableMinDuration());
            if (getSuccessCount() > 0) {
                map.put(AVG_DURATION, (int) (getTotalDuration() * 1.0 / getSuccessCount()));
            }
            return map;
        }
    }

    class MsgSendStatsData extends BaseStatsDurationData {

        /**
         * One aggregate covers all sends; failures are counted but contribute no duration.
         */
        public void calculate(boolean success, int duration) {
            setCount(getCount() + 1);
            if (!success) {
                return;
            }
            setSuccessCount(getSuccessCount() + 1);
            if (getMaxDuration() < duration) {
                setMaxDuration(duration);
            }
            if (getMinDuration() > duration) {
                setMinDuration(duration);
            }
            setTotalDuration(getTotalDuration() + duration);
        }

        @Override
        public Map toMap() {
            Map map = new HashMap<>();
            map.put(COUNT, getCount());
            map.put(SUCCESS_COUNT, getSuccessCount());
            map.put(MAX_DURATION, getSutableMaxDuration());
            map.put(MIN_DURATION, getSutableMinDuration());
            if (getSuccessCount() > 0) {
                map.put(AVG_DURATION, (int) (getTotalDuration() * 1.0 / getSuccessCount()));
            }
            return map;
        }
    }

    class PingStatsData extends BaseStatsDurationData {

        /**
         * Has no success flag, so every sample counts toward max, min and total, and the average
         * is divided by count rather than successCount; samples arrive already halved by
         * recordPing.
         */
        public void calculate(int duration) {
            setCount(getCount() + 1);
            if (getMaxDuration() < duration) {
                setMaxDuration(duration);
            }
            if (getMinDuration() > duration) {
                setMinDuration(duration);
            }
            setTotalDuration(getTotalDuration() + duration);
        }

        @Override
        public Map toMap() {
            Map map = new HashMap<>();
            map.put(COUNT, getCount());
            map.put(MAX_DURATION, getSutableMaxDuration());
            map.put(MIN_DURATION, getSutableMinDuration());
            if (getCount() > 0) {
                map.put(AVG_DURATION, (int) (getTotalDuration() * 1.0 / getCount()));
            }
            return map;
        }
    }

    class MethodStatsData extends BaseStatsDurationData {

        private String name;

        /**
         * name is overwritten on each call with the same key that indexed this aggregate, so it
         * always matches its map entry.
         */
        public void calculate(boolean success, String methodName, int duration) {
            setCount(getCount() + 1);
            name = methodName;
            if (!success) {
                return;
            }
            setSuccessCount(getSuccessCount() + 1);
            if (getMaxDuration() < duration) {
                setMaxDuration(duration);
            }
            if (getMinDuration() > duration) {
                setMinDuration(duration);
            }
            setTotalDuration(getTotalDuration() + duration);
        }

        @Override
        public Map toMap() {
            Map map = new HashMap<>();
            String name = this.name;
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            map.put("name", name);
            map.put(COUNT, getCount());
            map.put(SUCCESS_COUNT, getSuccessCount());
            map.put(MAX_DURATION, getSutableMaxDuration());
            map.put(MIN_DURATION, getSutableMinDuration());
            if (getSuccessCount() > 0) {
                map.put(AVG_DURATION, (int) (getTotalDuration() * 1.0 / getSuccessCount()));
            }
            return map;
        }

        /**
         * Used by the sort in filterMethodCallMap; it gives the same truncated average as toMap
         * but returns 0 when there were no successes, so such methods sort after every method with
         * a positive average.
         */
        public int getAvgDuration() {
            if (getSuccessCount() <= 0) {
                return 0;
            }
            return (int) (getTotalDuration() * 1.0 / getSuccessCount());
        }

    }

    /**
     * Maps null to "" because the record tasks use the result as a HashMap key and as the stored
     * name; a null key and "" therefore share one entry.
     */
    private String handleMapKey(String key) {
        return key == null ? "" : key;
    }
}
