/*
 * Runs tasks one at a time on a single worker thread that ends after sixty idle seconds. Tasks
 * wait in an unbounded first-in-first-out queue. The delayed variant sleeps on the worker itself,
 * so it also holds back every task queued behind it.
 */
package io.rong.rtlog.upload;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class LimitAliveSingleTaskExecutor {

    private static final long DEFAULT_THREAD_KEEP_ALIVE_TIME_MILLIS = 60 * 1000;
    private ThreadPoolExecutor executor;

    LimitAliveSingleTaskExecutor() {
        executor = new ThreadPoolExecutor(
                1,
                1,
                DEFAULT_THREAD_KEEP_ALIVE_TIME_MILLIS,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Lets even the single core thread end when idle, so no thread stays alive between bursts.
        executor.allowCoreThreadTimeOut(true);
    }

    void execute(final Runnable runnable, final long delay) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the task then runs at once instead of waiting
                    // out the delay.
                    Thread.currentThread().interrupt();
                }
                runnable.run();
            }
        });
    }

    void execute(final Runnable runnable) {
        executor.execute(runnable);
    }

    boolean isExecutingTask() {
        // Counts only running tasks, not queued ones, and ThreadPoolExecutor reports this count as
        // approximate.
        return executor.getActiveCount() > 0;
    }
}
