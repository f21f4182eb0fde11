/*
 * Runs a media upload against a live IHandler: doSomeAction sends the task's message with an
 * UploadMediaCallback tied to this action, and onError reports an IPC disconnect through the task.
 */
package io.rong.imlib;

import io.rong.common.rlog.RLog;
import io.rong.common.utils.function.NullObjectAction;

class UploadMediaAction extends NullObjectAction<IHandler> {
    final UploadMediaTask task;

    UploadMediaAction(final UploadMediaTask task) {
        this.task = task;
    }


    @Override
    public void onError(final Exception e) {
        RLog.e("RongCoreClientImpl", "uploadMedia", e);
        task.ipcDisconnectCallback(task.ipcCallbackProxy);
    }

    @Override
    public void doSomeAction(final IHandler iHandler) throws Exception {
        iHandler.uploadMedia(task.message, new UploadMediaCallback(this));
    }
}
