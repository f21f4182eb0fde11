/*
 * Provides one lazily built shared pool of two worker threads, which may end after 60 idle
 * seconds, plus a static shortcut for queuing tasks.
 */
package io.rong.imlib.thread;

import androidx.annotation.NonNull;

public class WorkThreadPool extends BaseThreadPool {

    private static final int POOL_SIZE = 2;

    private static final int KEEP_ALIVE_TIME = 60;
    private static final boolean ALLOW_CORE_THREAD_TIMEOUT = true;
    private static final String THREAD_NAME = "RC_WORKER_THREAD";

    private WorkThreadPool() {
        super(THREAD_NAME, POOL_SIZE, POOL_SIZE, KEEP_ALIVE_TIME, ALLOW_CORE_THREAD_TIMEOUT);
    }

    /**
     * Class initialization builds the pool once, on the first getInstance call.
     */
    private static class SingletonHolder {
        static WorkThreadPool sInstance = new WorkThreadPool();
    }

    public static WorkThreadPool getInstance() {
        return WorkThreadPool.SingletonHolder.sInstance;
    }

    public static void executeTask(@NonNull IAction action) {
        getInstance().execute(action);
    }
}
