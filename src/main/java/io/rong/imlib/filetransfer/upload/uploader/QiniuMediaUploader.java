/*
 * Uploads to Qiniu. It POSTs the local file path through QiniuUploadRequest and authorizes with a
 * token from getAuth keyed by the media type. After the upload it asks the native layer for the
 * download URL of the uploaded file. Both that lookup and its reply are written to FwLog with type
 * Q and this upload's id.
 */
package io.rong.imlib.filetransfer.upload.uploader;

import android.net.Uri;

import io.rong.common.FileInfo;
import io.rong.common.FileUtils;
import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.filetransfer.Configuration;
import io.rong.imlib.filetransfer.QiniuUploadRequest;
import io.rong.imlib.filetransfer.Request;
import io.rong.imlib.filetransfer.upload.FilePlatformInfo;
import io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo;
import io.rong.imlib.model.Message;

/**
 * 七牛
 */
public class QiniuMediaUploader extends BaseMediaUploader {

    private final static String TAG = QiniuMediaUploader.class.getSimpleName();

    public QiniuMediaUploader(FilePlatformInfo platform, NativeObject nativeObj, Message message) {
        super(platform, nativeObj, message);
    }

    @Override
    public Request buildRequest() {
        QiniuUploadRequest request = new QiniuUploadRequest(configuration, this);
        request.setContext(NativeClient.getApplicationContext());
        request.mimeType = option.getMimeType();
        request.method = "POST";
        request.serverIp = handleURL(option.getServerIp());
        request.filePath = option.getFilePath();
        // The tag is the message id as a string, and the file is given by its path rather than its
        // URI.
        request.tag = String.valueOf(option.getMessageId());
        request.fileName = option.getFileName();
        request.isMessage = true;
        request.uploadId = uploadId;
        return request;
    }

    @Override
    public int doAuth(Request request) {
        // Only the token from the auth reply is used; a failed auth's code goes to the caller.
        MediaUploadAuthorInfo authUploadInfo = getAuth(option.getMediaType().getValue(), option.getFileName(), "", "");
        // On a nonzero code the request's token is left unset.
        if (authUploadInfo.getCode() == 0) {
            request.token = authUploadInfo.getToken();
        }
        return authUploadInfo.getCode();
    }

    @Override
    protected Configuration getConfiguration() {
        return null;
    }

    @Override
    public void buildDownloadUrl(String url, final IGetUrlResultCallback buildUrlCallback) {
        // The local file is resolved from the option's path to get the file name that the download
        // URL lookup needs.
        FileInfo compressFileInfo = FileUtils.getFileInfoByUri(NativeClient.getApplicationContext(), Uri.parse(option.getFilePath()));
        FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_T.getTag(), "id|type", uploadId, "Q");

        // When the local file info cannot be resolved, no native request is made and onError
        // is invoked.
        if (compressFileInfo != null) {

            // On code 0 the listener's token argument carries the download URL. Any other code is
            // logged and passed to onError, which the base class forwards together with the server
            // URL.
            getDownloadUrl(option.getMediaType().getValue(), option.getFileName(), compressFileInfo.getName(), new NativeObject.TokenListener() {
                @Override
                public void OnError(int code, String token) {
                    if (code == 0) {
                        FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_R.getTag(), "id|type|code", uploadId, "Q", 0);
                        buildUrlCallback.onSuccess(token);
                    } else {
                        FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_R.getTag(), "id|type|code", uploadId, "Q", code);
                        RLog.d(TAG, "GetDownloadUrl onError code =" + code);
                        buildUrlCallback.onError(code);
                    }
                }
            }, 0);
        } else {
            // The caller receives the code of RC_FILE_UPLOAD_FAILED, and no download URL is
            // produced.
            buildUrlCallback.onError(IRongCoreEnum.CoreErrorCode.RC_FILE_UPLOAD_FAILED.code);
        }

    }

}
