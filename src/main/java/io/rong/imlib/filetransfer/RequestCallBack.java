/*
 * Callbacks a Request uses for authorization, progress, the result URL, errors and cancellation.
 */
package io.rong.imlib.filetransfer;

public interface RequestCallBack {

    int doAuth(Request req);

    void onProgress(Request req, int progress);

    void onComplete(String url);

    void onError(Request req, int errorCode);

    void onCanceled(String tag);
}
