/*
 * Lets the engine drive any platform's uploader alike: run starts one file's upload on the given
 * dispatcher and reports through the engine's result callback, while buildDownloadUrl hands its
 * answer to a callback instead of returning it.
 */
package io.rong.imlib.filetransfer.upload.uploader;

import io.rong.common.FileInfo;
import io.rong.imlib.filetransfer.CallDispatcher;
import io.rong.imlib.filetransfer.Request;
import io.rong.imlib.filetransfer.upload.MediaUploadEngine;

/** An uploader of one platform. */
public interface IMediaUploader {
    Request buildRequest();

    void buildDownloadUrl(String url, BaseMediaUploader.IGetUrlResultCallback callback);

    void run(CallDispatcher dispatcher, FileInfo fileInfo, MediaUploadEngine.IMediaUploadResultCallback callback);
}
