package io.rong.common.tools;

import io.rong.common.rlog.RLog;
import io.rong.imlib.common.ExecutorFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/** Named single-thread executors: tasks given the same name run one after another. */
public class ThreadExecutorManager {

    private static final String TAG = "ThreadExecutorManager";
    private static final Map<String, ScheduledExecutorService> EXECUTORS = new HashMap<>();

    private ThreadExecutorManager() {}

    /** The executor of this name, made on first use. */
    public static synchronized ScheduledExecutorService obtain(String name) {
        ScheduledExecutorService executor = EXECUTORS.get(name);
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(1, ExecutorFactory.threadFactory(name));
            EXECUTORS.put(name, executor);
        }
        return executor;
    }

    /** Runs the task on the executor of this name. */
    public static void execute(String name, Runnable task) {
        obtain(name).execute(logged(task));
    }

    /** The executor keeps a task's exception in its future, which nobody reads: log it. */
    static Runnable logged(final Runnable task) {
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
