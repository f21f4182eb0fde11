/*
 * Uploads a message's media file through AliUploadRequest and then asks the native layer for the
 * file's download URL. buildRequest turns the inherited upload option into a POST request. doAuth
 * fetches credentials with getAuth and writes the bucket host, key id, signature and policy onto a
 * request such as that one. buildDownloadUrl reports the URL, or an error code, through the
 * caller's callback. All of them read the option and uploadId fields inherited from
 * BaseMediaUploader.
 */
package io.rong.imlib.filetransfer.upload.uploader;

import android.net.Uri;

import io.rong.common.FileInfo;
import io.rong.common.FileUtils;
import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.filetransfer.AliUploadRequest;
import io.rong.imlib.filetransfer.Configuration;
import io.rong.imlib.filetransfer.Request;
import io.rong.imlib.filetransfer.upload.FilePlatformInfo;
import io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo;
import io.rong.imlib.model.Message;

public class AliMediaUploader extends BaseMediaUploader {
    private static final String TAG = AliMediaUploader.class.getSimpleName();

    public AliMediaUploader(FilePlatformInfo platformInfo, NativeObject nativeObj, Message message) {
        super(platformInfo, nativeObj, message);
    }

    @Override
    protected Configuration getConfiguration() {
        return null;
    }

    @Override
    public void buildDownloadUrl(String url, final IGetUrlResultCallback buildUrlCallback) {
        // The file path is parsed as a URI so the name held in FileInfo can be sent as the third
        // argument, next to the option's own file name.
        FileInfo fileInfo = FileUtils.getFileInfoByUri(NativeClient.getApplicationContext(), Uri.parse(option.getFilePath()));
        // The start entry and the result entry below share the upload id and the type "A", so the
        // two can be matched; the result entry also carries the code.
        FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_T.getTag(), "id|type", uploadId, "A");

        getDownloadUrl(option.getMediaType().getValue(),
                option.getFileName(),
                fileInfo.getName(),
                new NativeObject.TokenListener() {
                    @Override
                    public void OnError(int errorCode, String token) {
                        // The native layer answers through OnError even on success: code 0 means
                        // the token string is the download URL, and any other code reaches the
                        // callback with no URL.
                        if (errorCode == 0) {
                            FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_R.getTag(), "id|type|code", uploadId, "A", 0);
                            buildUrlCallback.onSuccess(token);
                        } else {
                            FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_R.getTag(), "id|type|code", uploadId, "A", errorCode);

                            RLog.d(TAG, "GetDownloadUrl onError code =" + errorCode);
                            buildUrlCallback.onError(errorCode);
                        }
                    }
                },
                1);
    }

    @Override
    public Request buildRequest() {
        // A new request is made on each call. Its tag holds the message id as text, so id 42
        // becomes "42".
        Request requester = new AliUploadRequest(configuration, this);
        requester.setContext(NativeClient.getApplicationContext());
        requester.mimeType = option.getMimeType();
        requester.method = "POST";
        requester.filePath = option.getFilePath();
        requester.tag = String.valueOf(option.getMessageId());
        requester.fileName = option.getFileName();
        requester.isMessage = true;
        requester.uploadId = uploadId;

        return requester;
    }

    @Override
    public int doAuth(Request requester) {
        MediaUploadAuthorInfo authorInfo = getAuth(option.getMediaType().getValue(), option.getFileName(), "", "");
        if (authorInfo.getCode() == 0) {
            // The host is the bucket name joined to the server address with a dot before handleURL
            // sees it, so bucket "media" and server "up.host" give "media.up.host".
            requester.serverIp = handleURL(authorInfo.getBucketName() + "." + option.getServerIp());
            requester.ossAccessKeyId = authorInfo.getOssAccessKeyId();
            requester.signature = authorInfo.getOssSignature();
            requester.policy = authorInfo.getOssPolicy();
        }

        // A failed auth leaves the request unsigned, and its code goes to the caller.
        return authorInfo.getCode();
    }
}
