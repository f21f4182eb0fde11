/*
 * Gives each engine subclass a dispatcher, a configuration and an optional interceptor. The
 * dispatcher and the configuration are made lazily in synchronized getters, so concurrent first
 * calls get the same object. execute and existsTask both go through dispatcher(), so neither needs
 * an earlier setup call.
 */
package io.rong.imlib.filetransfer.upload;

import io.rong.imlib.filetransfer.CallDispatcher;
import io.rong.imlib.filetransfer.Configuration;
import io.rong.imlib.filetransfer.download.MediaDownloadEngine;

/** Base of the upload and download engines: each has its own dispatcher of calls by tag. */
public abstract class AbstractMediaFileService {
    private CallDispatcher dispatcher;
    private Configuration configuration;
    private MediaDownloadEngine.HttpDownloadInterceptor interceptor;

    /**
     * Created on first call; the lock keeps two threads from each making their own dispatcher.
     */
    public synchronized CallDispatcher dispatcher() {
        if (dispatcher == null) {
            dispatcher = new CallDispatcher();
        }
        return dispatcher;
    }

    public synchronized Configuration getConfiguration() {
        if (configuration == null) {
            configuration = new Configuration.Builder().build();
        }
        return configuration;
    }

    /**
     * Null means no interception, and StcSliceCompleteRequest then calls send itself instead of
     * handing the connection over.
     */
    public MediaDownloadEngine.HttpDownloadInterceptor getInterceptor() {
        return interceptor;
    }

    public void execute(Runnable runnable) {
        dispatcher().getExecutorService().execute(runnable);
    }

    /**
     * StcSliceCompleteRequest.send returns without connecting when this is false for its tag.
     */
    public boolean existsTask(String tag) {
        return dispatcher().existsTask(tag);
    }
}
