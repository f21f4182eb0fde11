package io.rong.imlib.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared executors of the library: one work thread that keeps calls in order, a pool for
 * network requests, a search thread, and the main-thread handler that results are posted to.
 */
public class ExecutorFactory {

    private static final ExecutorFactory INSTANCE = new ExecutorFactory();

    private final ThreadPoolExecutor workExecutor;
    private final ExecutorService priorityExecutor;
    private final ExecutorService searchExecutor;
    private volatile long workExecutorThreadId = -1;
    private volatile Handler mainHandler;

    private ExecutorFactory() {
        final ThreadFactory workFactory = threadFactory("RC-Work");
        workExecutor =
                new ThreadPoolExecutor(
                        1,
                        1,
                        0L,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        new ThreadFactory() {
                            @Override
                            public Thread newThread(Runnable r) {
                                // A thread that a failed task ends is replaced; keep its id.
                                Thread thread = workFactory.newThread(r);
                                workExecutorThreadId = thread.getId();
                                return thread;
                            }
                        });
        // Start the thread now, so that its id is known before the first task.
        workExecutor.prestartCoreThread();
        priorityExecutor =
                new ThreadPoolExecutor(
                        0,
                        Integer.MAX_VALUE,
                        60L,
                        TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(),
                        threadFactory("RC-Priority"));
        searchExecutor =
                new ThreadPoolExecutor(
                        1,
                        1,
                        0L,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        threadFactory("RC-Search"));
    }

    public static ExecutorFactory getInstance() {
        return INSTANCE;
    }

    /** The single background thread; tasks run one at a time, in order. */
    public ExecutorService getWorkExecutor() {
        return workExecutor;
    }

    /** The id of the work thread, to tell whether code already runs on it. */
    public long getWorkExecutorThreadId() {
        return workExecutorThreadId;
    }

    /** A handler on the main looper. */
    public Handler getMainHandler() {
        Handler handler = mainHandler;
        if (handler == null) {
            synchronized (this) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                handler = mainHandler;
            }
        }
        return handler;
    }

    /** A growing pool for requests that must not wait behind each other. */
    public ExecutorService PriorityExecutor() {
        return priorityExecutor;
    }

    /** The single thread of search calls. */
    public ExecutorService getSearchExecutor() {
        return searchExecutor;
    }

    /** Runs the task now when called on the main thread, else posts it to the main looper. */
    public static void runOnMainThreadSafety(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            getInstance().getMainHandler().post(task);
        }
    }

    /**
     * A factory of daemon threads named {@code name-N}. Daemon, so that idle library threads do
     * not keep a plain JVM (tests, tools) alive; on Android it makes no difference.
     */
    public static ThreadFactory threadFactory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
