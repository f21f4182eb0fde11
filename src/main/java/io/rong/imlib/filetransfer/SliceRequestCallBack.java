package io.rong.imlib.filetransfer;

import io.rong.imlib.filetransfer.upload.StcSliceUploadResult;

/** Callback of a sliced upload: the upload id from init, each part's result, and part progress. */
public interface SliceRequestCallBack extends RequestCallBack {
    void onSliceInitComplete(String uploadId);

    void onSliceUploadComplete(StcSliceUploadResult result);

    void onSliceProgress(Request request, int proportion);
}
