/*
 * Receives upload events from the IHandler side and forwards each one to the owning task: progress
 * as it comes, failure with its error code, and completion after the returned URL is written into
 * the message.
 */
package io.rong.imlib;

import android.os.RemoteException;

import io.rong.common.rlog.RLog;

class UploadMediaCallback extends IUploadCallback.Stub {
    final UploadMediaAction action;

    UploadMediaCallback(final UploadMediaAction action) {
        this.action = action;
    }

    @Override // io.rong.imlib.IUploadCallback
    public void onComplete(String url) throws RemoteException {
        RLog.i("RongCoreClientImpl", "uploadMedia onComplete url = " + url);
        // The URL is stored first, so completeCallback hands over a message that already points at
        // the upload.
        this.action.task.setRemoteUrl(url);
        this.action.task.completeCallback();
    }

    @Override // io.rong.imlib.IUploadCallback
    public void onProgress(int progress) throws RemoteException {
        this.action.task.progressCallback(progress);
    }

    @Override // io.rong.imlib.IUploadCallback
    public void onFailure(int errorCode) throws RemoteException {
        RLog.e("RongCoreClientImpl", "uploadMedia onFailure: " + errorCode);
        this.action.task.failCallback(errorCode);
    }
}
