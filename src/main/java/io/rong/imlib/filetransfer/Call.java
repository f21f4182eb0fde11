/*
 * Wraps a Request in an AsyncCall runnable and hands it to a CallDispatcher. The runnable sends
 * the request, then reports itself finished to the dispatcher even when sending throws. Cancel and
 * pause both set the request's isCancel flag, and only cancel calls the callback.
 */
package io.rong.imlib.filetransfer;

import java.util.concurrent.Future;

/** One request queued on a CallDispatcher under the request's tag. */
public class Call {
    private final CallDispatcher dispatcher;
    private final Request request;

    private Call(CallDispatcher dispatcher, Request request) {
        this.dispatcher = dispatcher;
        this.request = request;
    }

    public static Call create(CallDispatcher dispatcher, Request request) {
        return new Call(dispatcher, request);
    }

    public void enqueue() {
        dispatcher.enqueue(new AsyncCall());
    }

    public class AsyncCall implements Runnable {
        Future<?> future;

        public Object tag() {
            return request.tag;
        }

        @Override
        public void run() {
            try {
                request.sendRequest();
            } finally {
                dispatcher.finish(this);
            }
        }

        /** Stops the request and reports it cancelled. */
        public void cancel() {
            request.isCancel = true;
            if (future != null) {
                // cancel(false) does not interrupt a task that is already running, so a request in
                // the middle of sending stops only when it next checks isCancel.
                future.cancel(false);
            }
            request.getRequestCallBack().onCanceled(request.tag);
        }

        /** Stops the request quietly; what it has written stays. */
        public void pause() {
            request.isCancel = true;
            if (future != null) {
                future.cancel(false);
            }
        }
    }
}
