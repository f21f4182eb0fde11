/*
 * Uploads a file to one storage platform with a signed POST request, then works out the link to
 * return once the upload ends. doAuth fetches authorization through getAuth and copies the bucket
 * host, access key id, signature and policy onto the Request that buildRequest creates.
 * buildDownloadUrl ignores the URL it is given and asks the native layer for the download link
 * instead. The caller learns the lookup result only through the supplied callback, after a log
 * entry has been written before the native call and another when it answers.
 */
package io.rong.imlib.filetransfer.upload.uploader;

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

    public AliMediaUploader(FilePlatformInfo platform, NativeObject nativeObj, Message message) {
        super(platform, nativeObj, message);
    }

    @Override
    protected Configuration getConfiguration() {
        return null;
    }

    @Override
    public void buildDownloadUrl(String url, final IGetUrlResultCallback buildUrlCallback) {
        // The file info is looked up from the option's Uri so that its display name can be passed
        // to the native lookup alongside the option's file name.
        FileInfo fileInfo = FileUtils.getFileInfoByUri(NativeClient.getApplicationContext(), option.fileUri);
        FwLog.write(3,
                1,
                FwLog.LogTag.L_MEDIA_URL_T.getTag(),
                "id|type",
                uploadId,
                "A");
        // 请求驱动层获取下载Url
        nativeObj.GetDownloadUrl(
                option.getMimeType().getValue(),
                option.getFileName(),
                fileInfo.getName(),
                new NativeObject.TokenListener() {
                    // The native listener reports both outcomes through OnError: code 0 means
                    // success and the second argument then holds the download URL, while any other
                    // code is passed unchanged to the callback's onError.
                    @Override
                    public void OnError(int errorCode, String cacheToken) {
                        if (errorCode == 0) {
                            FwLog.write(3,
                                    1,
                                    FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                                    "id|type|code",
                                    uploadId,
                                    "A",
                                    0);
                            buildUrlCallback.onSuccess(cacheToken);
                        } else {
                            FwLog.write(3,
                                    1,
                                    FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                                    "id|type|code",
                                    uploadId,
                                    "A",
                                    errorCode);
                            RLog.d(TAG, "GetDownloadUrl onError code =" + errorCode);
                            buildUrlCallback.onError(errorCode);
                        }
                    }
                },
                1);
    }

    @Override
    public Request buildRequest() {
        // Each call builds a new request from the current upload option and sets the same uploadId
        // that the URL lookup writes into its log entries.
        Request request = new AliUploadRequest(configuration, this);
        request.setContext(NativeClient.getApplicationContext());
        request.mimeType = option.getMimeType(); //处理文件MIME类型
        request.method = "POST";
        request.fileUri = option.fileUri.toString();
        request.tag = option.getMessageId();
        request.fileName = option.getFileName();
        request.isMessage = true;
        request.uploadId = uploadId;
        return request;
    }

    @Override
    public boolean doAuth(Request request) {
        // The last two getAuth arguments are empty strings; a null result stops the upload by
        // returning false before any request field is set.
        MediaUploadAuthorInfo authorInfo = getAuth(option.getMimeType().getValue(), option.getFileName(), "", "");
        if (authorInfo == null) return false;
        // The bucket name becomes a subdomain of the server address, so bucket "b" and server
        // "host" give "b.host" before handleURL processes it.
        request.serverIp = handleURL(authorInfo.getBucketName() + "." + option.getServerIp());
        request.ossAccessKeyId = authorInfo.getOssAccessKeyId();
        request.signature = authorInfo.getOssSignature();
        request.policy = authorInfo.getOssPolicy();
        return true;
    }
}
