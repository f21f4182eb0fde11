/*
 * Callbacks for a transfer's progress, completion, cancellation, errors and authorization step.
 */
package io.rong.imlib.filetransfer;

public interface RequestCallBack {
    void onProgress(int progress);

    void onComplete(String url);

    void onCanceled(Object object);

    void onError(Request request, int errorCode);

    boolean doAuth(Request request);
}
