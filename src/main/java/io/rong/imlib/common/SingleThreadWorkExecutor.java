package io.rong.imlib.common;

import io.rong.common.rlog.RLog;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A thread of its own for the service binding work, so that waiting for a bind never blocks
 * the shared work thread of {@link ExecutorFactory}.
 */
public class SingleThreadWorkExecutor {

    private static final String TAG = "SingleThreadWorkExecutor";
    private static volatile long threadId = -1;
    private static final ScheduledThreadPoolExecutor EXECUTOR = createExecutor();

    private SingleThreadWorkExecutor() {}

    private static ScheduledThreadPoolExecutor createExecutor() {
        final ThreadFactory factory = ExecutorFactory.threadFactory("RC-SingleWork");
        ScheduledThreadPoolExecutor executor =
                new ScheduledThreadPoolExecutor(
                        1,
                        new ThreadFactory() {
                            @Override
                            public Thread newThread(Runnable r) {
                                // A thread that a failed task ends is replaced; keep its id.
                                Thread thread = factory.newThread(r);
                                threadId = thread.getId();
                                return thread;
                            }
                        });
        // Start the thread now, so that its id is known before the first task.
        executor.prestartCoreThread();
        return executor;
    }

    /** The id of this executor's thread. */
    public static long getWorkExecutorThreadId() {
        return threadId;
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(logged(task));
    }

    public static void executeDelayed(Runnable task, long delayMillis) {
        EXECUTOR.schedule(logged(task), delayMillis, TimeUnit.MILLISECONDS);
    }

    /** The executor keeps a task's exception in its future, which nobody reads: log it. */
    private static Runnable logged(final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    RLog.e(TAG, "task failed", e);
                }
            }
        };
    }
}
