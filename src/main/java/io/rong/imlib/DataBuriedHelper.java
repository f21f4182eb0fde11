/*
 * Wraps the SDK's callback objects so that each asynchronous call writes a start record and one
 * outcome record to the framework log, and so that its duration is checked against a slow-task
 * threshold. Each adapter overload returns null for an absent callback unless told to wrap anyway,
 * and otherwise builds a Log* wrapper; most overloads return a callback that is already their own
 * wrapper type unchanged. Every wrapper creates one LogCallBackHelper when it is built, which
 * stamps a session time, logs the call parameters and may refresh the shared slow-task settings.
 * The wrapper then forwards each event to the inner callback and, on outcome events, hands a
 * result or error to the helper, which keeps only the first outcome. DirectStat is a separate
 * timer that prints a duration through the Android log.
 */
package io.rong.imlib;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.GroupMessageDeliverUser;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.NotificationQuietHoursSetting;
import io.rong.imlib.model.PagingQueryOption;
import io.rong.imlib.model.PagingQueryResult;
import io.rong.imlib.model.QuitGroupConfig;
import io.rong.imlib.navigation.SlowTaskConfig;
import io.rong.imlib.params.StreamMessageRequestParams;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

class DataBuriedHelper {

    /**
     * Tag for RLog warnings and DirectStat's Android log line; it is the simple class name, not
     * the per-call tag given to the adapters.
     */
    private static final String TAG = DataBuriedHelper.class.getSimpleName();
    /**
     * Key for the session timestamp; it appears in the start record, in every outcome record, and
     * inside the LogInfo objects that several wrappers build, so all records of one call carry the
     * same value and can be matched.
     */
    private static final String KEY_SESSION = "session";

    /**
     * Wraps a ResultCallback. If callback is null and nNullCallback is false the result is null.
     * If it is already a LogResultCallback it is returned unchanged. Otherwise a new wrapper is
     * built, and building it writes the start record. A null callback with nNullCallback true
     * still yields a wrapper, so the call is logged even though no one listens.
     */
    static <T> IRongCoreCallback.ResultCallback<T> adapter(
            IRongCoreCallback.ResultCallback<T> callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        // The && short-circuits, so nNullCallback is unboxed only when callback is null; in that
        // case it must not be null itself, or the unboxing throws a NullPointerException.
        if (callback == null && !nNullCallback) {
            return null;
        }
        // Returning an existing wrapper as is keeps one helper per call, so a call passed through
        // two adapter layers writes a single start record and a single outcome, not two of each.
        if (callback instanceof LogResultCallback) {
            return callback;
        }
        // The constructor creates the LogCallBackHelper at once, so the session time and the start
        // record mark the moment the adapter was called, not the moment the request is sent.
        return new LogResultCallback<T>(callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps an ExResultCallback. After the same null rule as the other overloads, it always builds
     * a new LogExResultCallback around the given callback.
     */
    static <T, V> IRongCoreCallback.ExResultCallback<T, V> adapter(
            IRongCoreCallback.ExResultCallback<T, V> callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        return new LogExResultCallback<T, V>(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps a GetBlacklistCallback. The wrapper records the blacklist array on onCallback and the
     * error code on onFail.
     */
    static IRongCoreCallback.GetBlacklistCallback adapter(
            IRongCoreCallback.GetBlacklistCallback callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogGetBlacklistCallback) {
            return callback;
        }
        return new LogGetBlacklistCallback(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps an OperationCallback. The wrapper's outcome record is true on success or the error
     * code on failure.
     */
    static IRongCoreCallback.OperationCallback adapter(
            IRongCoreCallback.OperationCallback callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogOperationCallback) {
            return callback;
        }
        return new LogOperationCallback(callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps a plain send-message callback. The wrapper records true when the message is sent and
     * the CoreErrorCode on error.
     */
    static IRongCoreCallback.ISendMessageCallback adapter(
            IRongCoreCallback.ISendMessageCallback callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogSendMessageCallback) {
            return callback;
        }
        return new LogSendMessageCallback(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps a media send callback. The wrapper also records a cancel, so its outcome is one of
     * success (true), cancel, or an error code.
     */
    static IRongCoreCallback.ISendMediaMessageCallback adapter(
            IRongCoreCallback.ISendMediaMessageCallback callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogSendMediaMessageCallback) {
            return callback;
        }
        return new LogSendMediaMessageCallback(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps a DownloadMediaCallback. The wrapper records the string passed to onCallback as the
     * result.
     */
    static IRongCoreCallback.DownloadMediaCallback adapter(
            IRongCoreCallback.DownloadMediaCallback callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogDownloadMediaCallback) {
            return callback;
        }
        return new LogDownloadMediaCallback(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps a three-value ResultCallbackEx. The wrapper logs all three values of onCallback under
     * param1, param2 and param3.
     */
    static <T, K, M> IRongCoreCallback.ResultCallbackEx<T, K, M> adapter(
            IRongCoreCallback.ResultCallbackEx<T, K, M> callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogResultCallbackEx) {
            return callback;
        }
        return new LogResultCallbackEx<T, K, M>(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps a media message download callback. The outcome is success, cancel or the error code,
     * whichever the helper sees first.
     */
    static IRongCoreCallback.IDownloadMediaMessageCallback adapter(
            IRongCoreCallback.IDownloadMediaMessageCallback callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogIDownloadMediaMessageCallback) {
            return callback;
        }
        return new LogIDownloadMediaMessageCallback(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps a media file download callback. The wrapper only records the uid-carrying onSuccess,
     * onCanceled and onError.
     */
    static IRongCoreCallback.IDownloadMediaFileCallback adapter(
            IRongCoreCallback.IDownloadMediaFileCallback callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogIDownloadMediaFileCallback) {
            return callback;
        }
        return new LogIDownloadMediaFileCallback(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps an image send callback that exposes an upload status listener. Both onFail and onError
     * of the wrapper report errors, but the helper keeps only the first.
     */
    static IRongCoreCallback.SendImageMessageWithUploadListenerCallback adapter(
            IRongCoreCallback.SendImageMessageWithUploadListenerCallback callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogSendImageMessageWithUploadListenerCallback) {
            return callback;
        }
        return new LogSendImageMessageWithUploadListenerCallback(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps a SendImageMessageCallback. Several success and error overloads all feed the same
     * helper, so one outcome is recorded per call.
     */
    static IRongCoreCallback.SendImageMessageCallback adapter(
            IRongCoreCallback.SendImageMessageCallback callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogSendImageMessageCallback) {
            return callback;
        }
        return new LogSendImageMessageCallback(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps the batch ultra group message fetch callback. The outcome is a LogInfo with matched
     * and unmatched counts.
     */
    static IRongCoreCallback.IGetBatchRemoteUltraGroupMessageCallback adapter(
            IRongCoreCallback.IGetBatchRemoteUltraGroupMessageCallback callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogIGetBatchRemoteUltraGroupMessageCallback) {
            return callback;
        }
        return new LogIGetBatchRemoteUltraGroupMessageCallback(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps IGetMessageCallbackEx. Unlike the other wrappers, its forwarding goes through the main
     * thread executor.
     */
    static IRongCoreCallback.IGetMessageCallbackEx adapter(
            IRongCoreCallback.IGetMessageCallbackEx callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogIGetMessageCallbackEx) {
            return callback;
        }
        return new LogIGetMessageCallbackEx(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps the fetch-by-UID callback. The outcome lists matched message UIDs and unmatched UIDs.
     */
    static IRongCoreCallback.IGetMessagesByUIDsCallback adapter(
            IRongCoreCallback.IGetMessagesByUIDsCallback callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogIGetMessagesByUIDsCallback) {
            return callback;
        }
        return new LogIGetMessagesByUIDsCallback(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps the quiet hours query callback. The outcome is the start time, span and level.
     */
    static IRongCoreCallback.GetNotificationQuietHoursCallbackEx adapter(
            IRongCoreCallback.GetNotificationQuietHoursCallbackEx callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogGetNotificationQuietHoursCallbackEx) {
            return callback;
        }
        return new LogGetNotificationQuietHoursCallbackEx(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps the group message delivery list callback. The outcome logs the total count and the
     * size of the returned user list.
     */
    static IRongCoreListener.IGetGroupMessageDeliverListCallback adapter(
            IRongCoreListener.IGetGroupMessageDeliverListCallback callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogIGetGroupMessageDeliverListCallback) {
            return callback;
        }
        return new LogIGetGroupMessageDeliverListCallback(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps the media send callback that hands an uploader to onAttached. The outcome is success,
     * cancel or the error code.
     */
    static IRongCoreCallback.ISendMediaMessageCallbackWithUploader adapter(
            IRongCoreCallback.ISendMediaMessageCallbackWithUploader callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogISendMediaMessageCallbackWithUploader) {
            return callback;
        }
        return new LogISendMediaMessageCallbackWithUploader(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * The return type is the raw SubscribeEventCallback, while the wrapper keeps the caller's type
     * argument T for its onFail and onError payloads.
     */
    static <T> IRongCoreCallback.SubscribeEventCallback adapter(
            IRongCoreCallback.SubscribeEventCallback<T> callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogSubscribeEventCallback) {
            return callback;
        }
        return new LogSubscribeEventCallback<T>(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * T only parameterizes the wrapper class; UpdateUserProfileCallback itself is used without a
     * type argument here.
     */
    static <T> IRongCoreCallback.UpdateUserProfileCallback adapter(
            IRongCoreCallback.UpdateUserProfileCallback callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogUpdateUserProfileCallback) {
            return callback;
        }
        return new LogUpdateUserProfileCallback<T>(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps ExamineOperationCallback. The wrapper records success on onCallback and the int code
     * on onFail.
     */
    static IRongCoreCallback.ExamineOperationCallback adapter(
            IRongCoreCallback.ExamineOperationCallback callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean nNullCallback) {
        if (callback == null && !nNullCallback) {
            return null;
        }
        if (callback instanceof LogExamineOperationCallback) {
            return callback;
        }
        return new LogExamineOperationCallback(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * handleNullCallback plays the same role as nNullCallback in the other overloads. When
     * callback is null it must be non-null, since it is unboxed for the test.
     */
    static <T> IRongCoreCallback.OperationCallbackEx<T> adapter(
            IRongCoreCallback.OperationCallbackEx<T> callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean handleNullCallback) {
        if (null == callback && !handleNullCallback) {
            return null;
        }
        if (callback instanceof LogOperationCallbackEx) {
            return callback;
        }
        return new LogOperationCallbackEx<T>(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps CreateGroupCallback. The success record is the SUCCESS string, whatever code
     * onCallback receives.
     */
    static IRongCoreCallback.CreateGroupCallback adapter(
            IRongCoreCallback.CreateGroupCallback callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean handleNullCallback) {
        if (null == callback && !handleNullCallback) {
            return null;
        }
        if (callback instanceof LogCreateGroupCallback) {
            return callback;
        }
        return new LogCreateGroupCallback(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps ExamineCreateGroupCallback, with the same recording rules as the create group wrapper
     * but with a list of strings as error data.
     */
    static IRongCoreCallback.ExamineCreateGroupCallback adapter(
            IRongCoreCallback.ExamineCreateGroupCallback callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean handleNullCallback) {
        if (null == callback && !handleNullCallback) {
            return null;
        }
        if (callback instanceof LogExamineCreateGroupCallback) {
            return callback;
        }
        return new LogExamineCreateGroupCallback(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Wraps PageResultCallback. A successful page is recorded only as SUCCESS, not its contents.
     */
    static <T> IRongCoreCallback.PageResultCallback<T> adapter(
            IRongCoreCallback.PageResultCallback<T> callback,
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap,
            Boolean handleNullCallback) {
        if (null == callback && !handleNullCallback) {
            return null;
        }
        if (callback instanceof LogPageResultCallback) {
            return callback;
        }
        return new LogPageResultCallback<T>(
                callback, tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Starts a timer for a synchronous call. The caller must keep the returned object and call
     * finish when the work ends. isDeprecated is unboxed into the boolean constructor parameter,
     * so it must not be null.
     */
    static DirectStat obtainDirectStat(
            String tag,
            String className,
            String method,
            Boolean isDeprecated,
            Map<String, Object> paramMap) {
        return new DirectStat(tag, className, method, isDeprecated, paramMap);
    }

    /**
     * Timer for a single operation. Only method, isDeprecated and the elapsed time appear in its
     * output, and nothing is written to the framework log.
     */
    static class DirectStat {
        private final String tag;
        private final String className;
        private final String method;
        private final boolean isDeprecated;
        private final Map<String, Object> paramMap;
        private final long startTime;

        DirectStat(
                String tag,
                String className,
                String method,
                boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.tag = tag;
            this.className = className;
            this.method = method;
            this.isDeprecated = isDeprecated;
            this.paramMap = paramMap;
            // elapsedRealtime is monotonic and unaffected by wall clock changes. It differs from
            // LogCallBackHelper, which times calls with System.currentTimeMillis.
            this.startTime = SystemClock.elapsedRealtime();
        }

        public void finish() {
            // Prints the milliseconds since construction. For example, a start of 5000 and a
            // finish at 5120 print 120. Calling finish again measures from the same start, so it
            // prints a larger value.
            Log.d(TAG, "DirectStat: method: " + method + ", isDeprecated: " + isDeprecated + " , costumeTime: " + (SystemClock.elapsedRealtime() - startTime));
        }
    }

    /**
     * Result value recorded for successful outcomes that carry no data of interest. It is shared
     * by most wrappers.
     */
    public static final String SUCCESS = "success";
    /**
     * Result value recorded when a send or download is cancelled. The cancel goes through
     * logResult, so it counts as the single outcome of the call.
     */
    public static final String CANCEL = "cancel";

    /**
     * One instance per wrapped call. It writes the start record when it is built, writes the first
     * outcome passed to logResult or logError, and on that outcome checks the elapsed time against
     * the shared SlowTaskConfig.
     */
    static class LogCallBackHelper {
        private static final String KEY_RESULT = "result";
        private static final String KEY_ERROR = "error";
        /**
         * Compared with differences of System.currentTimeMillis values, so it is in milliseconds:
         * 36000 means the slow-task settings are fetched at most about once every 36 seconds.
         */
        public static final int CONFIG_UPDATE_INTERVAL = 36000;

        private final String tag;
        /**
         * The wall clock time at construction. It serves both as the call id in every record and
         * as the start time for the duration computed in uploadSlowTask. Wrappers read it directly
         * to build their own LogInfo.
         */
        final long session;
        private final String className;
        private final String method;
        private final Boolean isDeprecated;
        private final Map<String, Object> paramMap;

        /**
         * Fixed at construction. When the tag is null or empty, no start or outcome records are
         * written, but the single-outcome rule and the slow-task check still apply.
         */
        private final boolean isWriteLog;

        /**
         * Shared by all helpers. It starts at 0, so the first helper ever built always triggers a
         * settings refresh.
         */
        private static long lastConfigUpdateTime = 0L;
        /**
         * Shared by all helpers and read on each outcome. Until the first refresh completes, it is
         * a default-constructed config.
         */
        private static SlowTaskConfig slowTaskConfig = new SlowTaskConfig();

        /**
         * Fetches the settings on the work executor, so the helper's constructor does not wait for
         * it. A null result leaves the previous config in place.
         */
        static void updateSlowTaskConfig() {
            ExecutorFactory.getInstance().getWorkExecutor().execute(() -> {
                SlowTaskConfig nowSlowTaskConfig = RongCoreClientImpl.getInstanceForInterior().getSlowTaskConfig();
                if (nowSlowTaskConfig != null) {
                    RLog.w(TAG, "updateSlowTaskConfig: last:" + slowTaskConfig.toString() + " , new:" + nowSlowTaskConfig);
                    // Only the reference is swapped. A call that started under the old settings is
                    // judged by whichever config is current when its outcome arrives.
                    slowTaskConfig = nowSlowTaskConfig;
                }
            });
        }

        LogCallBackHelper(
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.tag = tag;
            this.className = className;
            this.method = method;
            this.isDeprecated = isDeprecated;
            this.paramMap = paramMap;
            session = System.currentTimeMillis();
            // TextUtils.isEmpty treats both null and "" as empty, so either disables the framework
            // log records for this call.
            isWriteLog = !TextUtils.isEmpty(this.tag);
            // Example: the first helper at time 100000 sees 100000 - 0 > 36000 and refreshes. A
            // helper at 110000 sees 10000 and skips. A helper at 136001 sees 36001 and refreshes
            // again.
            if (session - lastConfigUpdateTime > CONFIG_UPDATE_INTERVAL) {
                // The time is stored before the asynchronous fetch is queued, so helpers built
                // while the fetch is still pending fall inside the window and do not queue
                // another.
                lastConfigUpdateTime = session;
                updateSlowTaskConfig();
            }
            if (isWriteLog) {
                // The start record begins with the session. It is written under a tag made by
                // appendT, while outcome records use appendR, so the two kinds of record are told
                // apart by tag and joined by session.
                FwLog.LogInfo logInfo = FwLog.param(KEY_SESSION, session);
                // instanceof is false for null, so a null paramMap is skipped and the start record
                // holds only the session.
                if (paramMap instanceof Map) {
                    for(String key : paramMap.keySet()){
                        // This resolves to the one-argument instance adapter below, not the static
                        // callback adapters, which take seven arguments. Each value is reduced to
                        // a short string before being logged.
                        logInfo.add(key, adapter(paramMap.get(key)));
                    }
                }
                FwLog.writeLog(
                        4, FwLog.DataBuriedTag.appendT(tag), logInfo);
            }
        }

        /**
         * An int code is logged as its digits. A CoreErrorCode passed as an object is logged
         * through its toString via the string concatenation. Some wrappers pass getValue()
         * instead, so the same failure can be logged in either form depending on the wrapper.
         */
        void logError(Object errorCode) {
            // Only the first result or error of a call is logged
            if (logCalled.compareAndSet(false, true)) {
                // The outcome is claimed before the isWriteLog check, so a call with an empty tag
                // still consumes its single outcome and still gets its slow-task check.
                if (isWriteLog) {
                    FwLog.writeLog(
                            4,
                            FwLog.DataBuriedTag.appendR(tag),
                            FwLog.param(KEY_SESSION, session)
                                    .add(KEY_ERROR, errorCode + ""));
                }
                // The duration check runs only for the first outcome, so a call that reports both
                // a result and an error is timed once.
                uploadSlowTask();
            } else {
                // Later outcomes only produce a local warning naming class, method and session;
                // nothing more reaches the framework log.
                RLog.w(TAG, "logCalled logError: " + className + "." + method + " , session: " + session + " , logCalled: " + logCalled.get());
            }
        }

        /**
         * The result can be a String such as SUCCESS or CANCEL, a Boolean, a formatted string, or
         * a whole LogInfo built by the wrapper; whatever it is, it is stored under the result key.
         */
        void logResult(Object result) {
            // The same flag is shared with logError, so whichever of the two runs first wins, even
            // across threads, because compareAndSet is atomic.
            if (logCalled.compareAndSet(false, true)) {
                if (isWriteLog) {
                    FwLog.writeLog(
                            4,
                            FwLog.DataBuriedTag.appendR(tag),
                            FwLog.param(KEY_SESSION, session).add(KEY_RESULT, result));
                }
                uploadSlowTask();
            }  else {
                RLog.w(TAG, "logCalled logResult: " + className + "." + method + " , session: " + session + " , logCalled: " + logCalled.get());
            }
        }

        /**
         * Example: with session 1000 and end 1600 the cost is 600. If the config is enabled with a
         * threshold of 500, a slow-task record is written, while a threshold of 600 is not
         * exceeded and writes nothing.
         */
        private void uploadSlowTask() {
            long endTime = System.currentTimeMillis();
            long costTime = endTime - session;
            RLog.w(TAG, "slowTaskConfig: " + slowTaskConfig.toString() + ", costTime:" + costTime);
            // The test needs both the enable flag and a cost strictly above the threshold; a
            // disabled config never writes a slow-task record, whatever the cost.
            if (slowTaskConfig.isEnable() && costTime > slowTaskConfig.getThreshold()) {
                if (costTime > slowTaskConfig.getThreshold()) {
                    // enqueue and start both take the session, since the helper records no
                    // separate queueing time. name joins class and method with a dot, for example
                    // Foo.bar.
                    FwLog.LogInfo logInfo = FwLog.param("enqueue", session)
                            .add("start", session)
                            .add("end", endTime)
                            .add("cost", costTime)
                            .add("name", className + "." + method);

                    // This record goes under its own fixed tag rather than the per-call tag, so it
                    // is written even when isWriteLog is false.
                    FwLog.writeLog(3, "L-Slow_Task-S", logInfo);
                    RLog.w(TAG, "slowTask: " + className + "." + method + " , session: " + session + " , costTime: " + (endTime - session));
                }
            }
        }

        /**
         * One flag per helper, and therefore per wrapped call; it makes logResult and logError
         * mutually exclusive and each effective only once.
         */
        private final AtomicBoolean logCalled = new AtomicBoolean(false);

        // Turns parameter values into compact strings for the log
        private Object adapter(Object value) {
            // A null value stays null, so the key is still added to the start record with no
            // value.
            if (value == null) {
                return null;
            }

            // Enums are logged by ordinal, not by name. For example, an array holding an enum with
            // ordinal 0, a null and one with ordinal 2 becomes "[0,null,2]", and an empty array
            // becomes "[]".
            if (value instanceof Enum[]) {
                Enum[] enums = (Enum[]) value;
                StringBuilder stringBuilder = new StringBuilder("[");
                if (enums.length > 0) {
                    for (Enum e : enums) {
                        stringBuilder.append(e != null ? e.ordinal() : "null").append(",");
                    }
                    // Removes the comma left after the last element. It is skipped for an empty
                    // array, where no comma was added.
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                stringBuilder.append("]");
                return stringBuilder.toString();
            }

            // Logs the page token, count and order flag under the short keys t, c and o, for
            // example "[t=abc,c=20,o=true]".
            if (value instanceof PagingQueryOption) {
                PagingQueryOption option = (PagingQueryOption) value;
                return "[t=" + option.getPageToken() + ",c=" + option.getCount() + ",o=" + option.isOrder() + "]";
            }

            // Only id and name are logged, so other fields of the group do not reach the log.
            if (value instanceof GroupInfo) {
                GroupInfo groupInfo = (GroupInfo) value;
                return "[id=" + groupInfo.getGroupId() + ",name=" + groupInfo.getGroupName() + "]";
            }

            // Each flag is written as 0 when the getter returns true and 1 when it returns false;
            // m, w and f follow the mute, white list and follow getters in that order.
            if (value instanceof QuitGroupConfig){
                QuitGroupConfig config = (QuitGroupConfig) value;
                return "[m=" + (config.isRemoveMuteStatus() ? 0 : 1) +
                        ",w=" + (config.isRemoveWhiteList() ? 0 : 1) +
                        ",f=" + (config.isRemoveFollow() ? 0 : 1) + "]";
            }

            // The level is concatenated through its toString, and the time zone and start time as
            // returned by their getters.
            if (value instanceof NotificationQuietHoursSetting){
                NotificationQuietHoursSetting setting = (NotificationQuietHoursSetting) value;
                return "[startTime=" + setting.getStartTime() +
                        ",minutes=" + setting.getSpanMinutes() +
                        ",timeZone=" + setting.getTimeZone() +
                        ",level=" + setting.getLevel() + "]";
            }

            // Only the message UID of the request is logged.
            if (value instanceof StreamMessageRequestParams){
                StreamMessageRequestParams streamParams = (StreamMessageRequestParams)value;
                return "[messageUid=" + streamParams.getMessageUid() + "]";
            }

            // Any other value is passed through unchanged, so FwLog decides how it is rendered.
            return value;
        }
    }

    /**
     * Records SUCCESS on onCallback and the error code on either onFail overload. onSuccess and
     * both onError overloads are forwarded without a record. Each method checks for a null inner
     * callback, since the adapter may wrap null.
     */
    static class LogUpdateUserProfileCallback<T> implements IRongCoreCallback.UpdateUserProfileCallback {

        private final IRongCoreCallback.UpdateUserProfileCallback callback;
        private final LogCallBackHelper logCallBackHelper;

        LogUpdateUserProfileCallback(
                IRongCoreCallback.UpdateUserProfileCallback callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onSuccess() {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onError(int errorCode, String errorKey) {
            if (callback != null) {
                callback.onError(errorCode, errorKey);
            }
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode errorCode, String errorKey) {
            if (callback != null) {
                callback.onError(errorCode, errorKey);
            }
        }

        /**
         * Logging happens before forwarding, so the outcome and its duration are recorded even if
         * the inner callback throws.
         */
        @Override
        public void onCallback() {
            logCallBackHelper.logResult(SUCCESS);
            if (callback != null) {
                callback.onCallback();
            }
        }

        @Override
        public void onFail(int errorCode, String errorKey) {
            // The int overload records a number, while the CoreErrorCode overload below records
            // the enum through its string form.
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                callback.onFail(errorCode, errorKey);
            }
        }

        @Override
        public void onFail(IRongCoreEnum.CoreErrorCode errorCode, String errorKey) {
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                callback.onFail(errorCode, errorKey);
            }
        }
    }

    /**
     * Records SUCCESS on onCallback and the int code on onFail. The list of error data is not
     * logged, and onSuccess and onError forward without a record.
     */
    static class LogExamineOperationCallback
            implements IRongCoreCallback.ExamineOperationCallback {

        private final IRongCoreCallback.ExamineOperationCallback callback;
        private final LogCallBackHelper logCallBackHelper;

        LogExamineOperationCallback(
                IRongCoreCallback.ExamineOperationCallback callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onSuccess() {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode errorCode, List<String> errorData) {
            if (callback != null) {
                callback.onError(errorCode, errorData);
            }
        }

        @Override
        public void onCallback() {
            logCallBackHelper.logResult(SUCCESS);
            if (callback != null) {
                callback.onCallback();
            }
        }

        @Override
        public void onFail(int errorCode, List<String> errorData) {
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                callback.onFail(errorCode, errorData);
            }
        }
    }

    /**
     * Records true on onSuccess, CANCEL on onCanceled and the CoreErrorCode on onError. onAttached
     * and onProgress only forward, so progress updates never touch the helper.
     */
    static class LogSendMediaMessageCallback implements IRongCoreCallback.ISendMediaMessageCallback {

        private final IRongCoreCallback.ISendMediaMessageCallback callback;
        private final LogCallBackHelper logCallBackHelper;

        LogSendMediaMessageCallback(
                IRongCoreCallback.ISendMediaMessageCallback callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onAttached(Message message) {
            if (callback != null) {
                callback.onAttached(message);
            }
        }

        @Override
        public void onSuccess(Message message) {
            // A Boolean true is the success value here, while the uploader variant below records
            // the SUCCESS string for the same event.
            logCallBackHelper.logResult(true);
            if (callback != null) {
                callback.onSuccess(message);
            }
        }

        @Override
        public void onError(Message message, IRongCoreEnum.CoreErrorCode coreErrorCode) {
            logCallBackHelper.logError(coreErrorCode);
            if (callback != null) {
                callback.onError(message, coreErrorCode);
            }
        }

        @Override
        public void onProgress(Message message, int progress) {
            if (callback != null) {
                callback.onProgress(message, progress);
            }
        }

        @Override
        public void onCanceled(Message message) {
            // A cancel is logged as a result rather than an error, and because the outcome is
            // single, an error that arrives after a cancel only produces a warning.
            logCallBackHelper.logResult(CANCEL);
            if (callback != null) {
                callback.onCanceled(message);
            }
        }
    }

    /**
     * Records SUCCESS, CANCEL or the CoreErrorCode. The uploader given to onAttached is passed
     * through untouched.
     */
    static class LogISendMediaMessageCallbackWithUploader implements IRongCoreCallback.ISendMediaMessageCallbackWithUploader {

        private final IRongCoreCallback.ISendMediaMessageCallbackWithUploader callback;
        private final LogCallBackHelper logCallBackHelper;

        LogISendMediaMessageCallbackWithUploader(
                IRongCoreCallback.ISendMediaMessageCallbackWithUploader callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onAttached(Message message, IRongCoreCallback.MediaMessageUploader uploader) {
            if (callback != null) {
                callback.onAttached(message, uploader);
            }
        }

        @Override
        public void onProgress(Message message, int progress) {
            if (callback != null) {
                callback.onProgress(message, progress);
            }
        }

        @Override
        public void onSuccess(Message message) {
            logCallBackHelper.logResult(SUCCESS);
            if (callback != null) {
                callback.onSuccess(message);
            }
        }

        @Override
        public void onError(Message message, IRongCoreEnum.CoreErrorCode coreErrorCode) {
            logCallBackHelper.logError(coreErrorCode);
            if (callback != null) {
                callback.onError(message, coreErrorCode);
            }
        }

        @Override
        public void onCanceled(Message message) {
            logCallBackHelper.logResult(CANCEL);
            if (callback != null) {
                callback.onCanceled(message);
            }
        }
    }

    /**
     * Records SUCCESS on onSuccess, CANCEL on onCanceled and the code on onError; progress is
     * forwarded only.
     */
    static class LogIDownloadMediaMessageCallback implements IRongCoreCallback.IDownloadMediaMessageCallback {

        private final IRongCoreCallback.IDownloadMediaMessageCallback callback;
        private final LogCallBackHelper logCallBackHelper;

        LogIDownloadMediaMessageCallback(
                IRongCoreCallback.IDownloadMediaMessageCallback callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onSuccess(Message message) {
            logCallBackHelper.logResult(SUCCESS);
            if (callback != null) {
                callback.onSuccess(message);
            }
        }

        @Override
        public void onProgress(Message message, int progress) {
            if (callback != null) {
                callback.onProgress(message, progress);
            }
        }

        @Override
        public void onError(Message message, IRongCoreEnum.CoreErrorCode code) {
            logCallBackHelper.logError(code);
            if (callback != null) {
                callback.onError(message, code);
            }
        }

        @Override
        public void onCanceled(Message message) {
            logCallBackHelper.logResult(CANCEL);
            if (callback != null) {
                callback.onCanceled(message);
            }
        }
    }

    /**
     * The interface has paired overloads with and without a uid. Only onSuccess(uid, path),
     * onCanceled(uid) and onError(uid, code) feed the helper; the uid-less ones, like the file
     * name and progress events, just forward.
     */
    static class LogIDownloadMediaFileCallback implements IRongCoreCallback.IDownloadMediaFileCallback {

        private final IRongCoreCallback.IDownloadMediaFileCallback callback;
        private final LogCallBackHelper logCallBackHelper;

        LogIDownloadMediaFileCallback(
                IRongCoreCallback.IDownloadMediaFileCallback callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onFileNameChanged(String newFileName) {
            if (callback != null) {
                callback.onFileNameChanged(newFileName);
            }
        }

        @Override
        public void onFileNameChanged(String uid, String newFileName) {
            if (callback != null) {
                callback.onFileNameChanged(uid, newFileName);
            }
        }

        @Override
        public void onProgress(int progress) {
            if (callback != null) {
                callback.onProgress(progress);
            }
        }

        @Override
        public void onProgress(String uid, int progress) {
            if (callback != null) {
                callback.onProgress(uid, progress);
            }
        }

        @Override
        public void onCanceled(String uid) {
            // The uid is not logged; the record holds only CANCEL and the session.
            logCallBackHelper.logResult(CANCEL);
            if (callback != null) {
                callback.onCanceled(uid);
            }
        }

        @Override
        public void onCanceled() {
            if (callback != null) {
                callback.onCanceled();
            }
        }

        @Override
        public void onSuccess(String uid, String localPath) {
            // The local path is not logged either; the record holds only SUCCESS.
            logCallBackHelper.logResult(SUCCESS);
            if (callback != null) {
                callback.onSuccess(uid, localPath);
            }
        }

        @Override
        public void onSuccess() {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onError(String uid, IRongCoreEnum.CoreErrorCode code) {
            logCallBackHelper.logError(code);
            if (callback != null) {
                callback.onError(uid, code);
            }
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode code) {
            if (callback != null) {
                callback.onError(code);
            }
        }
    }

    /**
     * Extends the abstract callback class. onCallback records the array and onFail records the
     * code, while onSuccess and onError forward without a record.
     */
    static class LogGetBlacklistCallback extends IRongCoreCallback.GetBlacklistCallback {

        private final IRongCoreCallback.GetBlacklistCallback callback;
        private final LogCallBackHelper logCallBackHelper;

        LogGetBlacklistCallback(
                IRongCoreCallback.GetBlacklistCallback callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onSuccess(String[] t) {
            if (callback != null) {
                callback.onSuccess(t);
            }
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode e) {
            if (callback != null) {
                callback.onError(e);
            }
        }

        @Override
        public void onFail(int errorCode) {
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                callback.onFail(errorCode);
            }
        }

        @Override
        public void onFail(IRongCoreEnum.CoreErrorCode coreErrorCode) {
            // getValue turns the enum into its int code, so both onFail overloads log the same
            // form as the int variant.
            logCallBackHelper.logError(coreErrorCode.getValue());
            if (callback != null) {
                callback.onFail(coreErrorCode);
            }
        }

        @Override
        public void onCallback(String[] t) {
            // The full array is logged. For example, two ids a and b give "[a, b]" through
            // Arrays.toString, and a null array gives "null".
            logCallBackHelper.logResult(getResultString(t));
            if (callback != null) {
                callback.onCallback(t);
            }
        }

        private String getResultString(String[] t) {
            if (t == null) {
                return "null";
            }
            return Arrays.toString(t);
        }
    }

    /**
     * Records the formatted result on onCallback and the int code on either onFail overload.
     * onSuccess and onError forward without a record.
     */
    static class LogResultCallback<T> extends IRongCoreCallback.ResultCallback<T> {

        private final IRongCoreCallback.ResultCallback<T> callback;
        private final LogCallBackHelper logCallBackHelper;

        LogResultCallback(
                IRongCoreCallback.ResultCallback<T> callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onSuccess(T t) {
            if (callback != null) {
                callback.onSuccess(t);
            }
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode e) {
            if (callback != null) {
                callback.onError(e);
            }
        }

        @Override
        public void onFail(int errorCode) {
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                callback.onFail(errorCode);
            }
        }

        @Override
        public void onFail(IRongCoreEnum.CoreErrorCode coreErrorCode) {
            logCallBackHelper.logError(coreErrorCode.getValue());
            if (callback != null) {
                callback.onFail(coreErrorCode);
            }
        }

        @Override
        public void onCallback(T t) {
            logCallBackHelper.logResult(getResultString(t));
            if (callback != null) {
                callback.onCallback(t);
            }
        }

        /**
         * Turns a result into a short string. null gives "null" and an empty list gives "0". A
         * list whose first element is a Message is summarized by ChannelClientImpl, any other list
         * gives its size, for example "3" for three strings, and anything else uses toString.
         */
        private String getResultString(T t) {
            if (t == null) {
                return "null";
            }
            if (t instanceof List) {
                List<?> list = (List<?>) t;
                if (list.isEmpty()) {
                    return "0";
                }
                Object first = list.get(0);
                // Only the first element is tested before the cast to a list of Message; the
                // decision is taken from that element alone.
                if (first instanceof Message) {
                    return ChannelClientImpl.createLogMsgFromMessageList((List<Message>) t);
                }
                return String.valueOf(list.size());
            }
            return t.toString();
        }
    }

    /**
     * Same recording rules as LogResultCallback. Only the first value t of onCallback is formatted
     * and logged; v is forwarded but not logged.
     */
    static class LogExResultCallback<T, V> extends IRongCoreCallback.ExResultCallback<T, V> {

        private final IRongCoreCallback.ExResultCallback<T, V> callback;
        private final LogCallBackHelper logCallBackHelper;

        LogExResultCallback(
                IRongCoreCallback.ExResultCallback<T, V> callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onSuccess(T t, V v) {
            if (callback != null) {
                callback.onSuccess(t, v);
            }
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode e) {
            if (callback != null) {
                callback.onError(e);
            }
        }

        @Override
        public void onFail(int errorCode) {
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                callback.onFail(errorCode);
            }
        }

        @Override
        public void onFail(IRongCoreEnum.CoreErrorCode coreErrorCode) {
            logCallBackHelper.logError(coreErrorCode.getValue());
            if (callback != null) {
                callback.onFail(coreErrorCode);
            }
        }

        @Override
        public void onCallback(T t, V v) {
            // Formats t with the same rules as LogResultCallback: null, empty list count, message
            // list summary, list size or toString.
            logCallBackHelper.logResult(getResultString(t));
            if (callback != null) {
                callback.onCallback(t, v);
            }
        }

        private String getResultString(T t) {
            if (t == null) {
                return "null";
            }
            if (t instanceof List) {
                List<?> list = (List<?>) t;
                if (list.isEmpty()) {
                    return "0";
                }
                Object first = list.get(0);
                if (first instanceof Message) {
                    return ChannelClientImpl.createLogMsgFromMessageList((List<Message>) t);
                }
                return String.valueOf(list.size());
            }
            return t.toString();
        }
    }

    /**
     * Records true on onCallback and the int code on either onFail overload, with enums reduced by
     * getValue. onSuccess and onError forward without a record.
     */
    static class LogOperationCallback extends IRongCoreCallback.OperationCallback {

        private final IRongCoreCallback.OperationCallback callback;
        private final LogCallBackHelper logCallBackHelper;

        LogOperationCallback(
                IRongCoreCallback.OperationCallback callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onSuccess() {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode e) {
            if (callback != null) {
                callback.onError(e);
            }
        }

        @Override
        public void onFail(int errorCode) {
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                callback.onFail(errorCode);
            }
        }

        @Override
        public void onFail(IRongCoreEnum.CoreErrorCode coreErrorCode) {
            logCallBackHelper.logError(coreErrorCode.getValue());
            if (callback != null) {
                callback.onFail(coreErrorCode);
            }
        }

        @Override
        public void onCallback() {
            logCallBackHelper.logResult(true);
            if (callback != null) {
                callback.onCallback();
            }
        }
    }

    /**
     * Records true on onSuccess and the CoreErrorCode on onError; onAttached forwards without a
     * record.
     */
    static class LogSendMessageCallback implements IRongCoreCallback.ISendMessageCallback {

        private final IRongCoreCallback.ISendMessageCallback callback;
        private final LogCallBackHelper logCallBackHelper;

        LogSendMessageCallback(
                IRongCoreCallback.ISendMessageCallback callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onAttached(Message message) {
            if (callback != null) {
                callback.onAttached(message);
            }
        }

        @Override
        public void onSuccess(Message message) {
            logCallBackHelper.logResult(true);
            if (callback != null) {
                callback.onSuccess(message);
            }
        }

        @Override
        public void onError(Message message, IRongCoreEnum.CoreErrorCode coreErrorCode) {
            logCallBackHelper.logError(coreErrorCode);
            if (callback != null) {
                callback.onError(message, coreErrorCode);
            }
        }
    }

    /**
     * Overrides both public events and the package-private onAttachedCallback and onFail of the
     * abstract parent. Success, onFail and onError all report to the same helper, so a failure
     * that arrives through both onFail and onError is recorded once and the second only produces a
     * warning.
     */
    static class LogSendImageMessageWithUploadListenerCallback
            extends IRongCoreCallback.SendImageMessageWithUploadListenerCallback {

        private final IRongCoreCallback.SendImageMessageWithUploadListenerCallback callback;
        private final LogCallBackHelper logCallBackHelper;

        LogSendImageMessageWithUploadListenerCallback(
                IRongCoreCallback.SendImageMessageWithUploadListenerCallback callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onAttached(
                Message message, IRongCoreListener.UploadImageStatusListener watcher) {
            if (callback != null) {
                callback.onAttached(message, watcher);
            }
        }

        @Override
        public void onSuccess(Message message) {
            logCallBackHelper.logResult(SUCCESS);
            if (callback != null) {
                callback.onSuccess(message);
            }
        }

        @Override
        public void onProgress(Message message, int progress) {
            if (callback != null) {
                callback.onProgress(message, progress);
            }
        }

        /**
         * Package-private override; it only forwards, so the attach step never records an outcome.
         */
        @Override
        void onAttachedCallback(
                final Message message, final IRongCoreListener.UploadImageStatusListener watcher) {
            if (callback != null) {
                callback.onAttachedCallback(message, watcher);
            }
        }

        @Override
        void onFail(final Message message, final IRongCoreEnum.CoreErrorCode code) {
            // Records the enum itself, not getValue, so the record holds the string form of the
            // code.
            logCallBackHelper.logError(code);
            if (callback != null) {
                callback.onFail(message, code);
            }
        }

        @Override
        public void onError(Message message, IRongCoreEnum.CoreErrorCode coreErrorCode) {
            logCallBackHelper.logError(coreErrorCode);
            if (callback != null) {
                callback.onError(message, coreErrorCode);
            }
        }
    }

    /**
     * Three success events (onCallback, onSuccess with a Message, onSuccess with an id) and three
     * error events all feed one helper. Whichever fires first becomes the outcome, and the rest
     * only produce warnings.
     */
    static class LogSendImageMessageCallback
            extends IRongCoreCallback.SendImageMessageCallback {

        private final IRongCoreCallback.SendImageMessageCallback callback;
        private final LogCallBackHelper logCallBackHelper;

        LogSendImageMessageCallback(
                IRongCoreCallback.SendImageMessageCallback callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onAttached(Message message) {
            if (callback != null) {
                callback.onAttached(message);
            }
        }

        @Override
        public void onProgress(Message message, int progress) {
            if (callback != null) {
                callback.onProgress(message, progress);
            }
        }

        /**
         * Package-private progress hook of the parent; it only forwards.
         */
        @Override
        void onProgressCallback(final Message message, final int progress) {
            if (callback != null) {
                callback.onProgressCallback(message, progress);
            }
        }

        @Override
        void onAttachedCallback(final Message message) {
            if (callback != null) {
                callback.onAttachedCallback(message);
            }
        }

        @Override
        public void onCallback(Integer integer) {
            logCallBackHelper.logResult(SUCCESS);
            if (callback != null) {
                callback.onCallback(integer);
            }
        }

        @Override
        public void onSuccess(Message message) {
            logCallBackHelper.logResult(SUCCESS);
            if (callback != null) {
                callback.onSuccess(message);
            }
        }

        @Override
        public void onSuccess(Integer integer) {
            logCallBackHelper.logResult(SUCCESS);
            if (callback != null) {
                callback.onSuccess(integer);
            }
        }

        @Override
        void onFail(final Message message, final IRongCoreEnum.CoreErrorCode code) {
            logCallBackHelper.logError(code);
            if (callback != null) {
                callback.onFail(message, code);
            }
        }

        @Override
        public void onError(Message message, IRongCoreEnum.CoreErrorCode coreErrorCode) {
            logCallBackHelper.logError(coreErrorCode);
            if (callback != null) {
                callback.onError(message, coreErrorCode);
            }
        }

        @Override
        public void onError(Integer messageId, IRongCoreEnum.CoreErrorCode coreErrorCode) {
            // This error overload receives a message id instead of a Message, but records the same
            // code form as the one above.
            logCallBackHelper.logError(coreErrorCode);
            if (callback != null) {
                callback.onError(messageId, coreErrorCode);
            }
        }
    }

    /**
     * Records the string passed to onCallback as the result and the int code on onFail. onSuccess,
     * onError and progress forward without a record.
     */
    static class LogDownloadMediaCallback extends IRongCoreCallback.DownloadMediaCallback {

        private final IRongCoreCallback.DownloadMediaCallback callback;
        private final LogCallBackHelper logCallBackHelper;

        LogDownloadMediaCallback(
                IRongCoreCallback.DownloadMediaCallback callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onSuccess(String t) {
            if (callback != null) {
                callback.onSuccess(t);
            }
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode e) {
            if (callback != null) {
                callback.onError(e);
            }
        }

        @Override
        public void onFail(int errorCode) {
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                callback.onFail(errorCode);
            }
        }

        @Override
        public void onFail(IRongCoreEnum.CoreErrorCode coreErrorCode) {
            logCallBackHelper.logError(coreErrorCode.getValue());
            if (callback != null) {
                callback.onFail(coreErrorCode);
            }
        }

        @Override
        public void onCallback(String t) {
            // The string is logged as is; a null string is passed through to the record unchanged.
            logCallBackHelper.logResult(t);
            if (callback != null) {
                callback.onCallback(t);
            }
        }

        @Override
        public void onProgress(int progress) {
            if (callback != null) {
                callback.onProgress(progress);
            }
        }
    }

    /**
     * callback builds the outcome from both lists and records it. onSuccess and onError only
     * forward, and onFail records the CoreErrorCode.
     */
    static class LogIGetBatchRemoteUltraGroupMessageCallback implements IRongCoreCallback.IGetBatchRemoteUltraGroupMessageCallback {

        private final IRongCoreCallback.IGetBatchRemoteUltraGroupMessageCallback callback;
        private final LogCallBackHelper logCallBackHelper;

        LogIGetBatchRemoteUltraGroupMessageCallback(
                IRongCoreCallback.IGetBatchRemoteUltraGroupMessageCallback callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void callback(List<Message> matchedMsgList, List<Message> notMatchedMsgList) {
            // A null list counts as 0. The detailed summary covers only the matched list, and a
            // null matched list gives an empty string there.
            FwLog.LogInfo logInfo = FwLog.param(KEY_SESSION, logCallBackHelper.session)
                    .add("matched", matchedMsgList == null ? 0 : matchedMsgList.size())
                    .add("nomatched", notMatchedMsgList == null ? 0 : notMatchedMsgList.size())
                    .add("list", (matchedMsgList == null ? "" : ChannelClientImpl.createLogMsgFromMessageList(matchedMsgList)));
            // The LogInfo itself is passed as the result, so it ends up nested under the result
            // key of the outcome record, with the session appearing both inside and outside.
            logCallBackHelper.logResult(logInfo);
            if (callback != null) {
                callback.callback(matchedMsgList, notMatchedMsgList);
            }
        }

        @Override
        public void onSuccess(List<Message> matchedMsgList, List<Message> notMatchedMsgList) {
            if (callback != null) {
                callback.onSuccess(matchedMsgList, notMatchedMsgList);
            }
        }

        @Override
        public void onFail(IRongCoreEnum.CoreErrorCode errorCode) {
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                callback.onFail(errorCode);
            }
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
            if (callback != null) {
                callback.onError(errorCode);
            }
        }
    }

    /**
     * Both events record first and then forward. Forwarding goes through
     * ExecutorFactory.runOnMainThreadSafety instead of a direct call, so the inner callback runs
     * on the main thread.
     */
    static class LogIGetMessageCallbackEx implements IRongCoreCallback.IGetMessageCallbackEx {

        private final IRongCoreCallback.IGetMessageCallbackEx callback;
        private final LogCallBackHelper logCallBackHelper;

        LogIGetMessageCallbackEx(
                IRongCoreCallback.IGetMessageCallbackEx callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onComplete(
                List<Message> messages,
                long syncTimestamp,
                boolean isRemaining,
                IRongCoreEnum.CoreErrorCode errorCode) {
            // The sync timestamp, remaining flag and message summary are logged, but errorCode is
            // not. An onComplete that carries an error code is therefore recorded as a result, not
            // an error.
            FwLog.LogInfo logInfo = FwLog.param(KEY_SESSION, logCallBackHelper.session)
                    .add("callbackTimestamp", syncTimestamp)
                    .add("isRemaining", isRemaining)
                    .add("msgList", ChannelClientImpl.createLogMsgFromMessageList(messages));
            logCallBackHelper.logResult(logInfo);
            if (callback != null) {
                // The lambda captures the arguments as they are now. The log record above is
                // written before this hand-off, on the calling thread.
                ExecutorFactory.runOnMainThreadSafety(() -> callback.onComplete(messages, syncTimestamp, isRemaining, errorCode));
            }
        }

        @Override
        public void onFail(IRongCoreEnum.CoreErrorCode errorCode) {
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                ExecutorFactory.runOnMainThreadSafety(() -> callback.onFail(errorCode));
            }
        }
    }

    /**
     * Both callback and onSuccess record the matched UIDs and unmatched UIDs, and both onFail and
     * onError record the code. Since the outcome is single, a pair of calls for one response only
     * logs the first.
     */
    static class LogIGetMessagesByUIDsCallback implements IRongCoreCallback.IGetMessagesByUIDsCallback {

        private final IRongCoreCallback.IGetMessagesByUIDsCallback callback;
        private final LogCallBackHelper logCallBackHelper;

        LogIGetMessagesByUIDsCallback(
                IRongCoreCallback.IGetMessagesByUIDsCallback callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void callback(List<Message> messageList, List<String> mismatchList) {
            logResult(messageList, mismatchList);
            if (callback != null) {
                callback.callback(messageList, mismatchList);
            }
        }

        @Override
        public void onSuccess(List<Message> messageList, List<String> mismatchList) {
            logResult(messageList, mismatchList);
            if (callback != null) {
                callback.onSuccess(messageList, mismatchList);
            }
        }

        /**
         * Builds the outcome from the UID of each matched message and the list of unmatched UIDs,
         * both printed through ChannelClientImpl.
         */
        private void logResult(List<Message> messageList, List<String> mismatchList) {
            FwLog.LogInfo logInfo = FwLog.param(KEY_SESSION, logCallBackHelper.session)
                    .add("match", ChannelClientImpl.getInstanceForInterior().printMsgUid(messageList))
                    .add("noMatch", ChannelClientImpl.getInstanceForInterior().printUid(mismatchList));
            logCallBackHelper.logResult(logInfo);
        }

        @Override
        public void onFail(IRongCoreEnum.CoreErrorCode errorCode) {
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                callback.onFail(errorCode);
            }
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                callback.onError(errorCode);
            }
        }
    }

    /**
     * Records the three values of onCallback and the code on either onFail overload. onSuccess and
     * onError forward without a record.
     */
    static class LogResultCallbackEx<T, K, M> extends IRongCoreCallback.ResultCallbackEx<T, K, M> {

        private final IRongCoreCallback.ResultCallbackEx<T, K, M> callback;
        private final LogCallBackHelper logCallBackHelper;

        LogResultCallbackEx(
                IRongCoreCallback.ResultCallbackEx<T, K, M> callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onSuccess(T t, K k, M m) {
            if (callback != null) {
                callback.onSuccess(t, k, m);
            }
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode e) {
            if (callback != null) {
                callback.onError(e);
            }
        }

        @Override
        public void onFail(IRongCoreEnum.CoreErrorCode e) {
            // The enum overload logs the code object itself, not its int value, unlike the int
            // overload below.
            logCallBackHelper.logError(e);
            if (callback != null) {
                callback.onFail(e);
            }
        }

        @Override
        public void onFail(int errorCode) {
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                callback.onFail(errorCode);
            }
        }

        @Override
        public void onCallback(T t, K k, M m) {
            // Each value is added as is, so FwLog renders t, k and m; nulls are added as null
            // values.
            FwLog.LogInfo logInfo = FwLog.param(KEY_SESSION, logCallBackHelper.session)
                    .add("param1", t)
                    .add("param2", k)
                    .add("param3", m);
            logCallBackHelper.logResult(logInfo);
            if (callback != null) {
                callback.onCallback(t, k, m);
            }
        }
    }

    /**
     * Three success paths record: onCallback with a string records that string, while the
     * package-private onCallback and onSuccess with start time, span and level record a LogInfo.
     * onFail and onError both record the code.
     */
    static class LogGetNotificationQuietHoursCallbackEx extends IRongCoreCallback.GetNotificationQuietHoursCallbackEx {

        private final IRongCoreCallback.GetNotificationQuietHoursCallbackEx callback;
        private final LogCallBackHelper logCallBackHelper;

        LogGetNotificationQuietHoursCallbackEx(
                IRongCoreCallback.GetNotificationQuietHoursCallbackEx callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onCallback(String s) {
            logCallBackHelper.logResult(s);
            if (callback != null) {
                callback.onCallback(s);
            }
        }

        @Override
        void onCallback(
                String startTime, int spanMinutes, IRongCoreEnum.PushNotificationQuietHoursLevel level) {
            logResult(startTime, spanMinutes, level);
            if (callback != null) {
                callback.onCallback(startTime, spanMinutes, level);
            }
        }

        @Override
        public void onSuccess(
                String startTime, int spanMinutes, IRongCoreEnum.PushNotificationQuietHoursLevel level) {
            logResult(startTime, spanMinutes, level);
            if (callback != null) {
                callback.onSuccess(startTime, spanMinutes, level);
            }
        }

        /**
         * Shared by both three-value success events so they log the same keys. The level is added
         * as the enum object.
         */
        private void logResult(
                String startTime, int spanMinutes, IRongCoreEnum.PushNotificationQuietHoursLevel level) {
            FwLog.LogInfo logInfo = FwLog.param(KEY_SESSION, logCallBackHelper.session)
                    .add("startTime", startTime)
                    .add("spanMinutes", spanMinutes)
                    .add("level", level);
            logCallBackHelper.logResult(logInfo);
        }

        @Override
        public void onFail(IRongCoreEnum.CoreErrorCode coreErrorCode) {
            logCallBackHelper.logError(coreErrorCode);
            if (callback != null) {
                callback.onFail(coreErrorCode);
            }
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
            logCallBackHelper.logError(coreErrorCode);
            if (callback != null) {
                callback.onError(coreErrorCode);
            }
        }
    }

    /**
     * Records SUCCESS on onCallback and the code on either onFail overload. The payload t is not
     * logged, and both onError overloads forward without a record.
     */
    static class LogSubscribeEventCallback<T> implements IRongCoreCallback.SubscribeEventCallback<T> {

        private final IRongCoreCallback.SubscribeEventCallback<T> callback;
        private final LogCallBackHelper logCallBackHelper;

        LogSubscribeEventCallback(
                IRongCoreCallback.SubscribeEventCallback<T> callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onCallback() {
            logCallBackHelper.logResult(SUCCESS);
            if (callback != null) {
                callback.onCallback();
            }
        }

        @Override
        public void onSuccess() {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onFail(int errorCode, T t) {
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                callback.onFail(errorCode, t);
            }
        }

        @Override
        public void onFail(IRongCoreEnum.CoreErrorCode errorCode, T t) {
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                callback.onFail(errorCode, t);
            }
        }

        @Override
        public void onError(int errorCode, T t) {
            if (callback != null) {
                callback.onError(errorCode, t);
            }
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode errorCode, T t) {
            if (callback != null) {
                callback.onError(errorCode, t);
            }
        }
    }

    /**
     * onSuccess records the total count and the size of the returned user list, 0 when it is null,
     * not the users themselves. onError records the CoreErrorCode.
     */
    static class LogIGetGroupMessageDeliverListCallback implements IRongCoreListener.IGetGroupMessageDeliverListCallback {

        private final IRongCoreListener.IGetGroupMessageDeliverListCallback callback;
        private final LogCallBackHelper logCallBackHelper;

        public LogIGetGroupMessageDeliverListCallback(
                IRongCoreListener.IGetGroupMessageDeliverListCallback callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onSuccess(int totalCount, List<GroupMessageDeliverUser> users) {
            FwLog.LogInfo logInfo = FwLog.param(KEY_SESSION, logCallBackHelper.session)
                    .add("totalCount", totalCount)
                    .add("users", users == null ? 0 : users.size());
            logCallBackHelper.logResult(logInfo);
            if (callback != null) {
                callback.onSuccess(totalCount, users);
            }
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
            logCallBackHelper.logError(coreErrorCode);
            if (callback != null) {
                callback.onError(coreErrorCode);
            }
        }
    }

    /**
     * Records SUCCESS on onCallback whatever int code it carries, and the code on either onFail
     * overload, with getValue for the enum. onSuccess and onError forward without a record, and
     * error data is never logged.
     */
    static class LogCreateGroupCallback implements IRongCoreCallback.CreateGroupCallback {

        private final IRongCoreCallback.CreateGroupCallback callback;
        private final LogCallBackHelper logCallBackHelper;

        public LogCreateGroupCallback(
                IRongCoreCallback.CreateGroupCallback callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onSuccess(IRongCoreEnum.CoreErrorCode processCode) {
            if (callback != null) {
                callback.onSuccess(processCode);
            }
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode errorCode, String errorData) {
            if (callback != null) {
                callback.onError(errorCode, errorData);
            }
        }

        @Override
        public void onCallback(int code) {
            logCallBackHelper.logResult(SUCCESS);
            if (callback != null) {
                callback.onCallback(code);
            }
        }

        @Override
        public void onFail(int errorCode, String errorData) {
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                callback.onFail(errorCode, errorData);
            }
        }

        @Override
        public void onFail(IRongCoreEnum.CoreErrorCode code, String errorData) {
            logCallBackHelper.logError(code.getValue());
            if (callback != null) {
                callback.onFail(code, errorData);
            }
        }
    }

    /**
     * Records SUCCESS on onCallback and the int code on onFail. The list of error data is
     * forwarded but not logged, and onSuccess and onError forward without a record.
     */
    static class LogExamineCreateGroupCallback implements IRongCoreCallback.ExamineCreateGroupCallback {

        private final IRongCoreCallback.ExamineCreateGroupCallback callback;
        private final LogCallBackHelper logCallBackHelper;

        public LogExamineCreateGroupCallback(
                IRongCoreCallback.ExamineCreateGroupCallback callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onSuccess(IRongCoreEnum.CoreErrorCode processCode) {
            if (callback != null) {
                callback.onSuccess(processCode);
            }
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode errorCode, List<String> errorData) {
            if (callback != null) {
                callback.onError(errorCode, errorData);
            }
        }

        @Override
        public void onCallback(int code) {
            logCallBackHelper.logResult(SUCCESS);
            if (callback != null) {
                callback.onCallback(code);
            }
        }

        @Override
        public void onFail(int errorCode, List<String> errorData) {
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                callback.onFail(errorCode, errorData);
            }
        }
    }

    /**
     * Records SUCCESS on onCallback and the int code on either onFail overload; errorData is
     * forwarded but never logged. onSuccess and onError forward without a record.
     */
    static class LogOperationCallbackEx<T> implements IRongCoreCallback.OperationCallbackEx<T> {

        private final IRongCoreCallback.OperationCallbackEx<T> callback;
        private final LogCallBackHelper logCallBackHelper;

        public LogOperationCallbackEx(
                IRongCoreCallback.OperationCallbackEx<T> callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onSuccess() {
            if (callback != null) callback.onSuccess();
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode errorCode, T errorData) {
            if (callback != null) {
                callback.onError(errorCode, errorData);
            }
        }

        @Override
        public void onCallback() {
            logCallBackHelper.logResult(SUCCESS);
            if (callback != null) {
                callback.onCallback();
            }
        }

        @Override
        public void onFail(int errorCode, T errorData) {
            logCallBackHelper.logError(errorCode);
            if (callback != null) {
                callback.onFail(errorCode, errorData);
            }
        }

        @Override
        public void onFail(IRongCoreEnum.CoreErrorCode code, T errorData) {
            logCallBackHelper.logError(code.getValue());
            if (callback != null) {
                callback.onFail(code, errorData);
            }
        }
    }

    /**
     * Records SUCCESS on onCallback without the page contents, and the int code on either onFail
     * overload. onSuccess and onError forward without a record.
     */
    static class LogPageResultCallback<T> implements IRongCoreCallback.PageResultCallback<T> {

        private final IRongCoreCallback.PageResultCallback<T> callback;
        private final LogCallBackHelper logCallBackHelper;

        public LogPageResultCallback(
                IRongCoreCallback.PageResultCallback<T> callback,
                String tag,
                String className,
                String method,
                Boolean isDeprecated,
                Map<String, Object> paramMap) {
            this.callback = callback;
            this.logCallBackHelper =
                    new LogCallBackHelper(tag, className, method, isDeprecated, paramMap);
        }

        @Override
        public void onSuccess(PagingQueryResult<T> result) {
            if (callback != null) {
                callback.onSuccess(result);
            }
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
            if (callback != null) {
                callback.onError(errorCode);
            }
        }

        @Override
        public void onCallback(PagingQueryResult<T> t) {
            logCallBackHelper.logResult(SUCCESS);
            if (callback != null) {
                callback.onCallback(t);
            }
        }

        @Override
        public void onFail(int code) {
            logCallBackHelper.logError(code);
            if (callback != null) {
                callback.onFail(code);
            }
        }

        @Override
        public void onFail(IRongCoreEnum.CoreErrorCode code) {
            // getValue makes the enum overload log the same int form as the int overload above, so
            // both failure paths produce identical records.
            logCallBackHelper.logError(code.getValue());
            if (callback != null) {
                callback.onFail(code);
            }
        }
    }
}
