/*
 * Creates the engine's IHandler inside this process on the work executor and hands it to callers.
 * bindService only queues that work, so getService returns null until the queued task has run.
 */
package io.rong.imlib;

import io.rong.common.utils.optional.Option;
import io.rong.imlib.common.ExecutorFactory;

/** Chosen by enableSingleProcess(true): the handler is built in this process, with no service. */
public class SingleProcessServiceProvider implements ServiceProvider {
    private volatile IHandler handler;

    @Override
    public void bindService() {
        ExecutorFactory.getInstance().getWorkExecutor().execute(() -> {
            // Once set, the handler is kept: a later bindService neither rebuilds it nor repeats
            // bindData.
            if (handler != null) {
                return;
            }
            RongCoreClientImpl client = RongCoreClientImpl.getInstanceForInterior();
            handler = new LibHandlerStub(client.getContext(), client.getAppKey());
            client.bindData();
        });
    }

    @Override
    public IHandler getService() {
        return handler;
    }

    @Override
    public Option<IHandler> getOption() {
        return Option.ofObj(handler);
    }
}
