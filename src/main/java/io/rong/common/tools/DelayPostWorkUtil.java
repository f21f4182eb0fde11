package io.rong.common.tools;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs a task on an executor after a delay. */
public class DelayPostWorkUtil {

    private DelayPostWorkUtil() {}

    public static void executeDelayed(ScheduledExecutorService executor, Runnable task, long delayMillis) {
        executor.schedule(ThreadExecutorManager.logged(task), delayMillis, TimeUnit.MILLISECONDS);
    }
}
