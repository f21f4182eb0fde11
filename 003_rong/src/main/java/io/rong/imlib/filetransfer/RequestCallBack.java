/*
 * Receives an upload's outcome: error codes, the completed URL, progress percentages,
 * cancellation, and an authorization check run before sending.
 */
package io.rong.imlib.filetransfer;

public interface RequestCallBack {

    /**
     * 发生错误时处理
     */
    void onError(Request request, int errorCode);

    /**
     * 任务完成时处理
     */
    void onComplete(String url);

    /**
     * 有增量时处理
     */
    void onProgress(int progress);

    /**
     * 任务被取消时处理
     */
    void onCanceled(String path);

    boolean doAuth(Request request);
}
