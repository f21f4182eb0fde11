/*
 * Uploads to a private cloud. It keeps the default configuration, POSTs the file URI to the
 * platform host through PrivateUploadRequest, and gets a token from getAuth. The server URL is
 * reported as the download URL unchanged.
 */
package io.rong.imlib.filetransfer.upload.uploader;

import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.filetransfer.Configuration;
import io.rong.imlib.filetransfer.PrivateUploadRequest;
import io.rong.imlib.filetransfer.Request;
import io.rong.imlib.filetransfer.upload.FilePlatformInfo;
import io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo;
import io.rong.imlib.model.Message;

public class PrivateMediaUploader extends BaseMediaUploader {

    private final static String TAG = PrivateMediaUploader.class.getSimpleName();

    public PrivateMediaUploader(FilePlatformInfo platform, NativeObject nativeObj, Message message) {
        super(platform, nativeObj, message);
    }

    @Override
    protected Configuration getConfiguration() {
        return null;
    }

    @Override
    public void buildDownloadUrl(String url, IGetUrlResultCallback buildUrlCallback) {
        // No lookup is done: the server URL is passed on as it is, and success is reported before
        // this method returns.
        buildUrlCallback.onSuccess(url);
    }

    @Override
    public Request buildRequest() {
        PrivateUploadRequest request = new PrivateUploadRequest(configuration, this);
        request.setContext(NativeClient.getApplicationContext());
        request.mimeType = option.getMimeType();
        request.method = "POST";
        // A host without a scheme gets one from handleURL.
        request.serverIp = handleURL(option.getServerIp());
        request.fileUri = option.fileUri.toString();
        // The message id is the tag that identifies this request.
        request.tag = option.getMessageId();
        request.fileName = option.getFileName();
        request.isMessage = true;
        request.uploadId = uploadId;
        return request;
    }

    @Override
    public boolean doAuth(Request request) {
        // The file type is the MIME type's value, and the method and query are empty. false comes
        // back only when getAuth times out or is interrupted, because a native error still yields
        // a non-null info object.
        MediaUploadAuthorInfo authUploadInfo = getAuth(option.getMimeType().getValue(), option.getFileName(), "", "");
        if (authUploadInfo != null) {
            request.token = authUploadInfo.getToken();
            return true;
        } else {
            return false;
        }
    }
}
