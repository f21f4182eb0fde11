/*
 * Collects client statistics into per-key aggregates and writes each aggregate as JSON through
 * FwLog every 300 seconds, then resets it. The statistics are media upload and download speeds,
 * message send times, halved ping times and method call durations. Every record method hands its
 * work to a single-thread executor, and the periodic flush is posted to that same executor. The
 * maps and aggregate fields are therefore only read and written on that one thread, in submission
 * order. Message receive, send and exclusion records go straight to RecordMsgUidLogManager, and
 * nothing is flushed until start has been called.
 */
package io.rong.imlib.stats;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.model.Message;
import io.rong.imlib.statistics.Statistics;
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
     * Flush period in seconds; startTimer multiplies it by 1000, giving 300000 ms between runs.
     */
    private static final int TIMER_DURATION = 300;
    /**
     * Upload aggregates keyed by server type, with null mapped to the empty string; touched only
     * on the executor thread and cleared after each flush.
     */
    private Map<String, MediaUploadStatsData> mediaUploadMap = new HashMap<>();
    /**
     * Download aggregates keyed by URL host; each flush writes at most 10 of them and then clears
     * the whole map.
     */
    private Map<String, MediaDownloadStatsData> mediaDownloadMap = new HashMap<>();
    /**
     * One Timer thread for the life of the singleton; its tasks only post work to the executor.
     */
    private Timer timer = new Timer();
    /**
     * The currently scheduled flush task, kept so a second start cancels the first instead of
     * running two side by side.
     */
    private TimerTask timerTask;
    /**
     * Created lazily by recordSendMsg and set back to null by each flush, so null means nothing
     * has been recorded since the last flush.
     */
    private MsgSendStatsData msgSendStatsData;
    /**
     * Same lifecycle as msgSendStatsData: created by recordPing, nulled by statsPingData.
     */
    private PingStatsData pingData;
    /**
     * Method call aggregates keyed by method name; at most 50 are written per flush.
     */
    private Map<String, MethodStatsData> methodCallMap = new HashMap<>();
    /**
     * elapsedRealtime when the app last came to the foreground, or 0 while in background; set in
     * the constructor so the process starts out as foreground.
     */
    private long foregroundTimeMillis;
    /**
     * elapsedRealtime of the last CONNECTED status, or 0 after any other status.
     */
    private long connectedTimeMillis;

    /**
     * Single worker thread named RC_STATS_DATA; tasks run one at a time in submission order, which
     * serializes recording and flushing.
     */
    private Executor executor;
    private RecordMsgUidLogManager recordMsgUIdMgr;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that construction happen once even across threads.
     */
    private static class SingleHolder {
        static StatsDataManager instance = new StatsDataManager();
    }

    /**
     * Starts the foreground clock at creation; the flush timer is not scheduled until start is
     * called.
     */
    private StatsDataManager() {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "RC_STATS_DATA");
            }
        });
        recordMsgUIdMgr = new RecordMsgUidLogManager();
        foregroundTimeMillis = SystemClock.elapsedRealtime();
    }

    public static StatsDataManager getInstance() {
        return SingleHolder.instance;
    }

    /**
     * Shared JSON keys; count and success_count appear in both aggregate families, the duration
     * keys only in the duration aggregates.
     */
    public static final String COUNT = "count";
    public static final String SUCCESS_COUNT = "success_count";
    public static final String MAX_DURATION ="max_duration";
    public static final String MIN_DURATION = "min_duration";
    public static final String AVG_DURATION = "avg_duration";

    /**
     * Base for speed aggregates. Max and min start at the extreme int values as no-sample markers,
     * and the getSutable getters map those markers to 0, so an aggregate with no success reports 0
     * rather than the sentinels.
     */
    abstract class BaseStatsSpeedData {
        private int count = 0;
        private int successCount = 0;
        private int maxSpeed = Integer.MIN_VALUE;
        private int minSpeed = Integer.MAX_VALUE;
        /**
         * Sum of per-transfer speeds, divided by successCount to give the average; failed attempts
         * add nothing to it.
         */
        private int totalSpeed = 0;

        public BaseStatsSpeedData() {
        }

        public abstract Map toMap();

        public int getSutableMaxSpeed() {
            if (this.maxSpeed == Integer.MIN_VALUE) {
                return 0;
            }
            return this.maxSpeed;
        }

        public int getSutableMinSpeed() {
            if (this.minSpeed == Integer.MAX_VALUE) {
                return 0;
            }
            return this.minSpeed;
        }

        public int getCount() {
            return this.count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getSuccessCount() {
            return this.successCount;
        }

        public void setSuccessCount(int successCount) {
            this.successCount = successCount;
        }

        public int getMaxSpeed() {
            return this.maxSpeed;
        }

        public void setMaxSpeed(int maxSpeed) {
            this.maxSpeed = maxSpeed;
        }

        public int getMinSpeed() {
            return this.minSpeed;
        }

        public void setMinSpeed(int minSpeed) {
            this.minSpeed = minSpeed;
        }

        public int getTotalSpeed() {
            return this.totalSpeed;
        }

        public void setTotalSpeed(int totalSpeed) {
            this.totalSpeed = totalSpeed;
        }
    }

    /**
     * Same scheme as the speed base but with longs for durations; the sentinels are still
     * Integer.MIN_VALUE and Integer.MAX_VALUE, and the getSutable getters compare against those
     * same values.
     */
    abstract class BaseStatsDurationData {
        private int count = 0;
        private int successCount = 0;
        private long maxDuration = Integer.MIN_VALUE;
        private long minDuration = Integer.MAX_VALUE;
        private long totalDuration = 0;

        public BaseStatsDurationData() {
        }

        public abstract Map toMap();

        public long getSutableMaxDuration() {
            if (this.maxDuration == Integer.MIN_VALUE) {
                return 0;
            }
            return this.maxDuration;
        }

        public long getSutableMinDuration() {
            if (this.minDuration == Integer.MAX_VALUE) {
                return 0;
            }
            return this.minDuration;
        }

        public int getCount() {
            return this.count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getSuccessCount() {
            return this.successCount;
        }

        public void setSuccessCount(int successCount) {
            this.successCount = successCount;
        }

        public long getMaxDuration() {
            return this.maxDuration;
        }

        public void setMaxDuration(long maxDuration) {
            this.maxDuration = maxDuration;
        }

        public long getMinDuration() {
            return this.minDuration;
        }

        public void setMinDuration(long minDuration) {
            this.minDuration = minDuration;
        }

        public long getTotalDuration() {
            return this.totalDuration;
        }

        public void setTotalDuration(long totalDuration) {
            this.totalDuration = totalDuration;
        }
    }

    /**
     * Aggregate for one server type; serverType and host hold whatever the latest call passed,
     * whether it succeeded or not.
     */
    class MediaUploadStatsData extends BaseStatsSpeedData {

        private String serverType;
        private String host;

        MediaUploadStatsData() {
            super();
        }

        /**
         * Counts every attempt, but only successes update the speed figures. Speed is size /
         * (duration / 1000.0): size 2048 over 500 gives 2048 / 0.5 = 4096. A duration of 0 or less
         * is raised to 1, so 2048 over 0 gives 2048000 instead of dividing by zero.
         */
        public void calculate(boolean success, String serverType, String host, int size, int duration) {
            setCount(getCount() + 1);
            this.serverType = serverType;
            this.host = host;
            if (!success) {
                return;
            }
            setSuccessCount(getSuccessCount() + 1);
            if (duration <= 0) {
                duration = 1;
            }
            // The int cast truncates any fractional speed toward zero.
            int speed = (int) (size / (duration / 1000.0));
            if (getMaxSpeed() < speed) {
                setMaxSpeed(speed);
            }
            if (getMinSpeed() > speed) {
                setMinSpeed(speed);
            }
            setTotalSpeed(getTotalSpeed() + speed);
        }

        /**
         * avg_speed is only written when there was a success, so with none the key is absent
         * instead of a division by zero; a total of 9000 over 2 successes gives 4500.
         */
        @Override
        public Map toMap() {
            Map map = new HashMap();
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
            if (getSuccessCount() > 0) {
                map.put("avg_speed", (int) (getTotalSpeed() * 1.0 / getSuccessCount()));
            }
            return map;
        }
    }

    /**
     * The map key has null replaced by "", while calculate receives the raw serverType, which
     * toMap also turns into "" when empty.
     */
    public void recordMediaUpload(final boolean success, final String serverType, final String host, final int size, final int duration) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String newServerType = handleMapKey(serverType);
                // Get-or-create, then put back; for an existing entry the put just replaces it
                // with the same object.
                MediaUploadStatsData data = mediaUploadMap.get(newServerType);
                if (data == null) {
                    data = new MediaUploadStatsData();
                }
                data.calculate(success, serverType, host, size, duration);
                mediaUploadMap.put(newServerType, data);
            }
        });
    }

    /**
     * Download aggregate for one host, with the same attempt and success counting as uploads.
     */
    class MediaDownloadStatsData extends BaseStatsSpeedData {

        private String host;

        MediaDownloadStatsData() {
            super();
        }

        /**
         * Same rules as the upload calculate: every call counts, only successes add a speed, and a
         * duration of 0 or less becomes 1.
         */
        public void calculate(boolean success, String host, int size, int duration) {
            setCount(getCount() + 1);
            this.host = host;
            if (!success) {
                return;
            }
            if (duration <= 0) {
                duration = 1;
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
            Map map = new HashMap();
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

    /**
     * Aggregates by the host parsed from the URL; null or empty input is dropped without being
     * counted.
     */
    public void recordMediaDownload(final boolean success, final String urlStrIn, final int size, final int duration) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(urlStrIn)) {
                    return;
                }
                String urlStr = urlStrIn;
                if (!urlStr.toLowerCase().startsWith("http")) {
                    urlStr = "http://" + urlStr;
                }
                try {
                    URL url = new URL(urlStr);
                    String host = url.getHost();
                    // A null host drops the sample before any aggregate is created.
                    if (host == null) {
                        return;
                    }
                    host = handleMapKey(host);
                    MediaDownloadStatsData data = mediaDownloadMap.get(host);
                    if (data == null) {
                        data = new MediaDownloadStatsData();
                    }
                    data.calculate(success, host, size, duration);
                    mediaDownloadMap.put(host, data);
                } catch (MalformedURLException e) {
                    RLog.e(Statistics.TAG, e.toString());
                }
            }
        });
    }

    /**
     * Duration aggregate tagged with the latest host; only successes add to max, min and total.
     */
    class NaviStatsData extends BaseStatsDurationData {

        private String host;

        NaviStatsData() {
            super();
        }

        public void calculate(boolean success, String host, long duration) {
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
            Map map = new HashMap();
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

    /**
     * Passed straight to the RecordMsgUidLogManager on the caller's thread, not through the
     * executor.
     */
    public void recordReceiveMessage(final Message msg) {
        recordMsgUIdMgr.recordReceiveMessage(msg);
    }

    public void recordSendMessage(final Message msg) {
        recordMsgUIdMgr.recordSendMessage(msg);
    }

    /**
     * Forwards the mode first, then restarts the foreground clock on return to the foreground or
     * clears it to 0 in background; these writes happen on the caller's thread.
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
     * Only the CONNECTED value records a time; every other status value resets it to 0.
     */
    public void onConnectionStatusChange(int status) {
        if (status == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED.getValue()) {
            connectedTimeMillis = SystemClock.elapsedRealtime();
        } else {
            connectedTimeMillis = 0;
        }
    }

    /**
     * Duration aggregate per host; a null or empty host is stored as unknown, so once calculate
     * has run toMap never reports an empty host.
     */
    class CmpStatsData extends BaseStatsDurationData {

        private String host;

        CmpStatsData() {
            super();
        }

        public void calculate(boolean success, String host, int duration) {
            if (TextUtils.isEmpty(host)) {
                host  = "unknown";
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
            Map map = new HashMap();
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

    /**
     * Handed to the RecordMsgUidLogManager unchanged, on the caller's thread.
     */
    public void recordMessageExcluded(final String msgUid, final int count, final int type) {
        recordMsgUIdMgr.recordMessageExcluded(msgUid, count, type);
    }

    /**
     * Single global send-time aggregate with no key or host field.
     */
    class MsgSendStatsData extends BaseStatsDurationData {
        MsgSendStatsData() {
            super();
        }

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
            Map map = new HashMap();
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

    /**
     * Creates the aggregate lazily on the executor; because the flush sets it back to null, each
     * 300-second window starts from fresh counters.
     */
    public void recordSendMsg(final boolean success, final int duration) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (msgSendStatsData == null) {
                    msgSendStatsData = new MsgSendStatsData();
                }
                msgSendStatsData.calculate(success, duration);
            }
        });
    }

    /**
     * Ping aggregate with no notion of success: every sample counts, and the average divides by
     * count.
     */
    class PingStatsData extends BaseStatsDurationData {
        PingStatsData() {
            super();
        }

        public void calculate(int duration) {
            setCount(getCount() + 1);
            if (getMaxDuration() < duration) {
                setMaxDuration(duration);
            }
            if (getMinDuration() > duration) {
                setMinDuration(duration);
            }
            setTotalDuration( getTotalDuration() + duration );
        }

        @Override
        public Map toMap() {
            Map map = new HashMap();
            map.put(COUNT, getCount());
            map.put(MAX_DURATION, getSutableMaxDuration());
            map.put(MIN_DURATION, getSutableMinDuration());
            if(getCount() > 0) {
                map.put(AVG_DURATION, (int)(getTotalDuration() * 1.0 / getCount()));
            }
            return map;
        }
    }

    /**
     * Halves the measured time before recording, with the int cast truncating: 180 becomes 90 and
     * 7 becomes 3. The halving runs on the caller's thread; only the aggregation runs on the
     * executor.
     */
    public void recordPing(int dur) {
        final int duration = dur;
        int du = (int) (duration / 2.0);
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

    /**
     * Duration aggregate per method name, the name coming from the latest call.
     */
    class MethodStatsData extends BaseStatsDurationData {
        private String name;

        MethodStatsData() {
            super();
        }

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
            Map map = new HashMap();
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
         * Average over successes, or 0 when there are none; used as the sort key when more than 50
         * methods must be trimmed.
         */
        public int getAvgDuration() {
            if (getSuccessCount() <= 0) {
                return 0;
            }
            return (int) (getTotalDuration() * 1.0 / getSuccessCount());
        }
    }

    public void recordMethodCall(final boolean success, final String methodName, final int duration) {

        // The check runs on the caller's thread, before any work is queued on the executor.
        if (!shouldRecord(duration)) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike uploads, the normalized name is both the key and the value stored in the
                // aggregate.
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

    // Method call statistics are currently disabled.
    private boolean shouldRecord(int duration) {
        return false;
    }

    /**
     * Builds Class.method followed by each parameter's simple type name: method bar(String, int)
     * on class Foo gives Foo.bar.String.int, and bar() gives Foo.bar. A null class gives "" and a
     * null method gives just the class's simple name.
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
        String methodName = curMethod.getName(); //获取方法的名称
        Class[] clazzes = curMethod.getParameterTypes();
        if (clazzes != null && clazzes.length > 0) {
            stringBuilder.append(clazzName).append(".").append(methodName);
            for(Class cls : clazzes) {
                stringBuilder.append(".").append(cls.getSimpleName());
            }
            return stringBuilder.toString();
        } else {
            return stringBuilder.append(clazzName).append(".").append(methodName).toString();
        }
    }

    /**
     * Must be called for any flush to happen; calling it again restarts the schedule with an
     * immediate run.
     */
    public void start() {
        startTimer();
    }

    /**
     * Synchronized so concurrent start calls cannot both replace timerTask; the first run fires
     * with no delay, then every TIMER_DURATION * 1000 ms.
     */
    private synchronized void startTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        // The task only posts the flush to the executor, so the maps are never touched on the
        // Timer thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                doAllStatsData();
            }
        };
        timer.schedule(timerTask, 0, TIMER_DURATION * 1000);
    }

    /**
     * Each step writes and then empties its own aggregate; because the executor is
     * single-threaded, record tasks queued before this flush are included and later ones land in
     * the next window.
     */
    private void doAllStatsData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                statsMediaUploadData();
                statsMediaDownloadData();
                statsMsgSendData();
                statsPingData();
                statsMethodCallData();
            }
        });
    }

    /**
     * Writes every upload aggregate as one JSON array, then clears the map so counting restarts.
     */
    private void statsMediaUploadData() {
        if (mediaUploadMap.size() <= 0) {
            return;
        }
        List list = new ArrayList();
        for(MediaUploadStatsData data : mediaUploadMap.values()) {
            Map map = data.toMap();
            if (map != null) {
                list.add(map);
            }
        }
        String jsonStr = jsonFromObject(list);
        FwLog.write(-1, 0, "L-stats_media_upload-S", "data", jsonStr);
        mediaUploadMap.clear();
    }

    /**
     * Writes at most 10 host aggregates, then clears the whole map, so hosts beyond the tenth are
     * dropped for this window.
     */
    private void statsMediaDownloadData() {
        if (mediaDownloadMap.size() <= 0) {
            return;
        }
        List list = new ArrayList();
        List<MediaDownloadStatsData> dataList = filterMediaDownloadMap(mediaDownloadMap);
        for(MediaDownloadStatsData data : dataList) {
            Map map = data.toMap();
            if(map != null) {
                list.add(map);
            }
        }
        String jsonStr = jsonFromObject(list);
        FwLog.write(-1, 0, "L-stats_media_download-S", "data", jsonStr);
        mediaDownloadMap.clear();
    }

    /**
     * Written as a single JSON object rather than an array, since there is only one send
     * aggregate.
     */
    private void statsMsgSendData() {
        if (msgSendStatsData == null) {
            return;
        }
        Map map = msgSendStatsData.toMap();
        String jsonStr = jsonFromObject(map);
        FwLog.write(-1, 0, "L-stats_msg_send-S", "data", jsonStr);
        msgSendStatsData = null;
    }

    /**
     * Same pattern as statsMsgSendData, but passes 4 as FwLog's first argument instead of -1.
     */
    private void statsPingData() {
        if (pingData == null) {
            return;
        }
        Map map = pingData.toMap();
        String jsonStr = jsonFromObject(map);
        FwLog.write(4, 0, "L-stats_ping-S", "data", jsonStr);
        pingData = null;
    }

    /**
     * Writes method aggregates in JSON arrays of up to 5 entries each: 12 entries give batches of
     * 5, 5 and 2, the last one flushed by the i == size - 1 check.
     */
    private void statsMethodCallData() {
        if (methodCallMap.size() <= 0) {
            return;
        }
        List<MethodStatsData> dataList = filterMethodCallMap(methodCallMap);
        List list = new ArrayList();
        for(int i=0; i < dataList.size(); i++) {
            MethodStatsData data = dataList.get(i);
            Map map = data.toMap();
            if(map != null) {
                list.add(map);
            }
            if (list.size() >= 5 || i == dataList.size() - 1) {
                String jsonStr = jsonFromObject(list);
                FwLog.write(-1, 0, "L-stats_method-S", "data", jsonStr);
                // Clearing after each write lets the same list start the next batch empty.
                list.clear();
            }
        }
        methodCallMap.clear();
    }

    /**
     * Turns a null key into "", so null and "" share one aggregate entry.
     */
    private String handleMapKey(String key) {
        return key == null ? "" : key;
    }

    /**
     * Serializes the raw Map or List with a new Gson each call; int and long values come out as
     * JSON numbers.
     */
    private String jsonFromObject(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * Returns all values when there are 10 or fewer, otherwise the first 10 in HashMap iteration
     * order, which follows no statistic. The list is built from a copy, so the caller's later
     * clear of the map leaves it intact.
     */
    private List<MediaDownloadStatsData> filterMediaDownloadMap(Map mediaDownloadMap) {
        if (mediaDownloadMap == null) {
            return Collections.emptyList();
        }
        if (mediaDownloadMap.size() <= 10) {
            return new ArrayList(mediaDownloadMap.values());
        } else {
            List<MediaDownloadStatsData> list = new ArrayList<>(mediaDownloadMap.values());
            return list.subList(0, 10);
        }
    }

    /**
     * Up to 50 entries are returned unsorted; above that they are sorted by average duration,
     * highest first, and the top 50 kept, so averages 30, 120 and 75 sort to 120, 75, 30.
     */
    private List<MethodStatsData> filterMethodCallMap(Map methodCallMap) {
        if (methodCallMap == null) {
            return Collections.emptyList();
        }
        if (methodCallMap.size() <= 50) {
            return new ArrayList(methodCallMap.values());
        } else {
            List<MethodStatsData> list = new ArrayList<>(methodCallMap.values());
            Collections.sort(list, new Comparator<MethodStatsData>() {
                @Override
                public int compare(MethodStatsData o1, MethodStatsData o2) {
                    return o2.getAvgDuration() - o1.getAvgDuration();
                }
            });
            return list.subList(0, 50);
        }
    }
}
