/*
 * Carries one media upload from the client to the service and back. run reads the provider's
 * handler option. With a handler, UploadMediaAction starts the upload and UploadMediaCallback
 * feeds the results into setRemoteUrl and the callback methods. With no handler, or on an error,
 * ipcDisconnectCallback fails the upload. The app callback lives in ipcCallbackProxy and is
 * cleared after the first completion or failure, while progress updates leave it set.
 */
package io.rong.imlib;

import android.net.Uri;

import io.rong.imlib.ipc.IpcCallbackProxy;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.MediaMessageContent;

class UploadMediaTask implements Runnable {
    final IpcCallbackProxy<IRongCoreCallback.UploadMediaCallback> ipcCallbackProxy;
    final Message message;
    final RongCoreClientImpl client;

    UploadMediaTask(final RongCoreClientImpl client, final Message message, final IpcCallbackProxy<IRongCoreCallback.UploadMediaCallback> ipcCallbackProxy) {
        this.client = client;
        this.message = message;
        this.ipcCallbackProxy = ipcCallbackProxy;
    }

    @Override
    public void run() {
        client.provider.getOption()
            .ifSome(new UploadMediaAction(this))
            .ifNone(() -> {
                ipcDisconnectCallback(ipcCallbackProxy);
            });
    }

    final void setRemoteUrl(String url) {
        MessageContent content = message.getContent();
        // Image messages take the remote URL as their remote URI, the other media contents as their media URL.
        if (content instanceof ImageMessage) {
            ((ImageMessage) content).setRemoteUri(Uri.parse(url));
        } else if (content instanceof MediaMessageContent) {
            ((MediaMessageContent) content).setMediaUrl(Uri.parse(url));
        }
    }

    final void completeCallback() {
        if (ipcCallbackProxy.callback != null) {
            ipcCallbackProxy.callback.onCallback(message);
            // Clearing marks the task finished; a later failure or disconnect then finds null and
            // does nothing.
            ipcCallbackProxy.callback = null;
        }
    }

    final void failCallback(int errorCode) {
        if (ipcCallbackProxy.callback != null) {
            ipcCallbackProxy.callback.onFail(message,
                    IRongCoreEnum.CoreErrorCode.valueOf(errorCode));
            ipcCallbackProxy.callback = null;
        }
    }

    final void progressCallback(int progress) {
        if (ipcCallbackProxy.callback != null) {
            ipcCallbackProxy.callback.onProgressCallback(message, progress);
        }
    }

    final void ipcDisconnectCallback(IpcCallbackProxy<IRongCoreCallback.UploadMediaCallback> ipcCallbackProxy) {
        if (ipcCallbackProxy.callback != null) {
            // This onFail overload gets no message, unlike the one in failCallback.
            ipcCallbackProxy.callback.onFail(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
            ipcCallbackProxy.callback = null;
        }
    }
}
