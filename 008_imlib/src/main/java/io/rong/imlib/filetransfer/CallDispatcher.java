/*
 * Tracks asynchronous transfer calls grouped by a string tag and runs them on one shared
 * fixed-size thread pool. enqueue records each call under its tag and submits it; finish drops a
 * completed call and removes the tag once its deque is empty; cancel and pause stop all calls of a
 * tag and remove the tag at once. Every public method synchronizes on the dispatcher, so the tag
 * map is only touched under that lock.
 */
package io.rong.imlib.filetransfer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CallDispatcher {

    /**
     * Used as both core and maximum pool size; with the unbounded queue, at most four calls run at
     * once and the rest wait in order.
     */
    private static final int MAX_RUNNING_TASK = 4;

    private ExecutorService executorService;
    /**
     * A tag stays in this map only while it has registered calls, which is what existsTask
     * reports.
     */
    private final Map<String, Deque<Call.AsyncCall>> callMap = new HashMap<>();

    public synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            executorService = new ThreadPoolExecutor(
                    MAX_RUNNING_TASK, MAX_RUNNING_TASK, 60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), threadFactory());
        }
        return executorService;
    }

    private ThreadFactory threadFactory() {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread result = new Thread(runnable, "HttpEngine Dispatcher");
                result.setDaemon(false);
                return result;
            }
        };
    }

    /**
     * The Future is stored on the call while the lock is still held, so a cancel or pause arriving
     * on another thread finds it set.
     */
    public synchronized void enqueue(Call.AsyncCall asyncCall) {
        Object tag = asyncCall.tag();
        if (callMap.containsKey(tag)) {
            callMap.get(tag).add(asyncCall);
        } else {
            ArrayDeque<Call.AsyncCall> asyncCallDeque = new ArrayDeque<>();
            asyncCallDeque.add(asyncCall);
            callMap.put(tag.toString(), asyncCallDeque);
        }

        asyncCall.future = getExecutorService().submit(asyncCall);
    }

    /**
     * An unknown tag reports -3 and changes nothing; otherwise every call of the tag is cancelled
     * and the tag removed before onCanceled fires.
     */
    public synchronized void cancel(String tag, CancelCallback callback) {
        if (!callMap.containsKey(tag)) {
            callback.onError(-3);
            return;
        }
        Deque<Call.AsyncCall> asyncCallDeque = callMap.get(tag);
        for (Call.AsyncCall call : asyncCallDeque) {
            call.cancel();
        }
        asyncCallDeque.clear();
        callMap.remove(tag);
        callback.onCanceled(tag);
    }

    public synchronized void cancelAll() {
        for (Map.Entry<String, Deque<Call.AsyncCall>> entry: callMap.entrySet()) {
            Deque<Call.AsyncCall> asyncCallDeque = entry.getValue();
            for (Call.AsyncCall call : asyncCallDeque) {
                call.cancel();
            }
            asyncCallDeque.clear();
        }
        callMap.clear();
    }

    /**
     * Same steps as cancel but pauses each call; because the tag is removed, a later finish for
     * these calls returns early.
     */
    public synchronized void pause(String tag, PauseCallback callback) {
        if (!callMap.containsKey(tag)) {
            callback.onError(-3);
            return;
        }
        Deque<Call.AsyncCall> asyncCallDeque = callMap.get(tag);
        for (Call.AsyncCall call : asyncCallDeque) {
            call.pause();
        }
        asyncCallDeque.clear();
        callMap.remove(tag);
        callback.onPaused(tag);
    }

    public synchronized void finish(Call.AsyncCall runnable) {
        Object tag = runnable.tag();
        if (!callMap.containsKey(tag)) {
            return;
        }
        Deque<Call.AsyncCall> asyncCallDeque = callMap.get(tag);
        asyncCallDeque.remove(runnable);

        if (asyncCallDeque.isEmpty()) {
            callMap.remove(tag);
        }
    }

    public synchronized boolean existsTask(String tag) {
        return callMap.containsKey(tag);
    }

    /**
     * Returns a copy so callers can iterate without holding the lock; null when the tag is not
     * registered.
     */
    public synchronized Deque<Call.AsyncCall> getTask(String tag) {
        Deque<Call.AsyncCall> deque = callMap.get(tag);
        return deque == null ? null : new ArrayDeque<>(deque);
    }
}
