/*
 * Runs upload calls on a pool of four threads and groups them by tag so a whole group can be
 * cancelled or paused. enqueue files each call under its tag, submits it at once and stores the
 * Future on the call. finish removes one call and drops the tag when its deque empties. cancel and
 * pause act on every call under a tag and then forget the tag, so later finish calls for those
 * calls find nothing and return. Every method that touches callMap is synchronized on the
 * dispatcher, which keeps the HashMap and its deques consistent across threads.
 */
package io.rong.imlib.filetransfer;

import io.rong.imlib.common.ExecutorFactory;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CallDispatcher {
    /**
     * Core and maximum sizes are both 4 with an unbounded queue, so at most four calls run and the
     * rest wait. Idle threads end after 60 seconds because core timeout is allowed.
     */
    private final ThreadPoolExecutor executorService;
    /**
     * Maps each tag to its calls in enqueue order, whether they are still waiting or already
     * running.
     */
    private final Map<String, Deque<Call.AsyncCall>> callMap;
    private static final int MAX_RUNNING_TASK = 4;
    private static final String UPLOAD = "upload";

    public CallDispatcher() {
        callMap = new HashMap<>(10);
        executorService = new ThreadPoolExecutor(MAX_RUNNING_TASK,
                MAX_RUNNING_TASK,
                60,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), ExecutorFactory
                .threadFactory(UPLOAD));
        executorService.allowCoreThreadTimeOut(true);
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Calls with the same tag share one deque. For example, two enqueues tagged f1 give a deque of
     * size 2 and two separate pool submissions.
     */
    public synchronized void enqueue(Call.AsyncCall asyncCall) {
        Object tag = asyncCall.tag();
        if (callMap.containsKey(tag)) {
            Deque<Call.AsyncCall> deque = callMap.get(tag);
            deque.add(asyncCall);
        } else {
            Deque<Call.AsyncCall> deque = new ArrayDeque<>();
            deque.add(asyncCall);
            callMap.put(tag.toString(), deque);
        }
        // Submitted inside the lock after registration, so a cancel for this tag run after enqueue
        // returns always sees the call.
        asyncCall.future = getExecutorService().submit(asyncCall);
    }

    /**
     * Cancels each call, then clears and removes the tag. An unknown tag reports -3 to a non-null
     * callback.
     */
    public synchronized void cancel(String tag, CancelCallback callback) {
        if (!callMap.containsKey(tag)) {
            if (callback != null) {
                callback.onError(-3);
            }
            return;
        }
        Deque<Call.AsyncCall> asyncCalls = callMap.get(tag);
        for (Call.AsyncCall asyncCall : asyncCalls) {
            asyncCall.cancel();
        }
        asyncCalls.clear();
        callMap.remove(tag);
        if (callback != null) {
            callback.onCanceled(tag);
        }
    }

    /**
     * Cancels every call under every tag and reports nothing to any callback.
     */
    public synchronized void cancelAll() {
        for (Map.Entry<String, Deque<Call.AsyncCall>> entry : callMap.entrySet()) {
            Deque<Call.AsyncCall> asyncCalls = entry.getValue();
            for (Call.AsyncCall asyncCall : asyncCalls) {
                asyncCall.cancel();
            }
            asyncCalls.clear();
        }
        callMap.clear();
    }

    /**
     * As with cancel, the callback may be null. An unknown tag reports -3.
     */
    public synchronized void pause(String tag, PauseCallback callback) {
        if (!callMap.containsKey(tag)) {
            if (callback != null) {
                callback.onError(-3);
            }
            return;
        }
        Deque<Call.AsyncCall> asyncCalls = callMap.get(tag);
        for (Call.AsyncCall asyncCall : asyncCalls) {
            // Each call is paused rather than cancelled, but the tag is dropped the same way as in
            // cancel.
            asyncCall.pause();
        }
        asyncCalls.clear();
        callMap.remove(tag);
        if (callback != null) {
            callback.onPaused(tag);
        }
    }

    /**
     * Called once per finished call. The tag is removed only when its deque is empty, so sibling
     * calls under the same tag stay cancellable.
     */
    public synchronized void finish(Call.AsyncCall runnable) {
        Object tag = runnable.tag();
        if (!callMap.containsKey(tag)) {
            return;
        }
        Deque<Call.AsyncCall> asyncCalls = callMap.get(tag);
        asyncCalls.remove(runnable);
        if (asyncCalls.isEmpty()) {
            callMap.remove(tag);
        }
    }

    public synchronized boolean existsTask(String tag) {
        return callMap.containsKey(tag);
    }

    public synchronized Deque<Call.AsyncCall> getTask(String tag) {
        Deque<Call.AsyncCall> deque = callMap.get(tag);
        // Returns a copy that callers can iterate without holding the lock, or null for an unknown
        // tag.
        return deque == null ? null : new ArrayDeque<>(deque);
    }
}
