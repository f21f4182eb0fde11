/*
 * Wraps a ThreadPoolExecutor with an unbounded task queue and one shared thread name, and runs
 * each IAction by adapting it to a Runnable.
 */
package io.rong.imlib.thread;

import androidx.annotation.NonNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

abstract class BaseThreadPool {

    private ThreadPoolExecutor threadPoolExecutor;

    BaseThreadPool(@NonNull String threadName, int corePoolSize, int maximumPoolSize, long keepAliveTime, boolean allowCoreThreadTimeOut) {
        // Because the queue never fills, tasks wait once corePoolSize threads are busy, so threads
        // beyond corePoolSize are never started; keepAliveTime is in seconds.
        threadPoolExecutor =
                new ThreadPoolExecutor(
                        corePoolSize,
                        maximumPoolSize,
                        keepAliveTime,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(),
                        threadFactory(threadName));

        threadPoolExecutor.allowCoreThreadTimeOut(allowCoreThreadTimeOut);
    }

    private static ThreadFactory threadFactory(final String name) {
        // Each thread gets the same name.
        return runnable -> new Thread(runnable, name);
    }

    public void execute(@NonNull IAction act) {
        threadPoolExecutor.execute(act::action);
    }

    /**
     * Returns the underlying thread pool object.
     *
     * @return thread pool
     */
    public ThreadPoolExecutor getExecutor() {
        return threadPoolExecutor;
    }
}
