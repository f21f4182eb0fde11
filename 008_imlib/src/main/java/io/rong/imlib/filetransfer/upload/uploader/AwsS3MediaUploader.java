/*
 * Uploads a file with S3-style policy fields, builds the POST request for it and finds the
 * download link afterwards. doAuth copies the credential, algorithm, date, policy and signature
 * from getAuth onto the Request built by buildRequest and points that request at the bucket host.
 * buildDownloadUrl ignores the URL it receives, asks the native layer for one and reports the
 * result through the callback. The flow matches the Ali uploader in the same package; the two
 * differ in the request class, the signing fields, the log type tag "AS3" and the last argument of
 * the native lookup.
 */
package io.rong.imlib.filetransfer.upload.uploader;

import io.rong.common.FileInfo;
import io.rong.common.FileUtils;
import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.filetransfer.AwsS3UploadRequest;
import io.rong.imlib.filetransfer.Configuration;
import io.rong.imlib.filetransfer.Request;
import io.rong.imlib.filetransfer.upload.FilePlatformInfo;
import io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo;
import io.rong.imlib.model.Message;

class AwsS3MediaUploader extends BaseMediaUploader {
    private static final String TAG = AwsS3MediaUploader.class.getSimpleName();

    public AwsS3MediaUploader(FilePlatformInfo platform, NativeObject nativeObj, Message message) {
        super(platform, nativeObj, message);
    }

    @Override
    protected Configuration getConfiguration() {
        return null;
    }

    @Override
    public void buildDownloadUrl(String url, final IGetUrlResultCallback buildUrlCallback) {
        // The file info is resolved from the option's Uri only to supply its display name as the
        // third lookup argument.
        FileInfo fileInfo = FileUtils.getFileInfoByUri(NativeClient.getApplicationContext(), option.fileUri);
        FwLog.write(3,
                1,
                FwLog.LogTag.L_MEDIA_URL_T.getTag(),
                "id|type",
                uploadId,
                "AS3");
        // 请求驱动层获取下载Url
        nativeObj.GetDownloadUrl(
                option.getMimeType().getValue(),
                option.getFileName(),
                fileInfo.getName(),
                new NativeObject.TokenListener() {
                    // Both outcomes arrive in OnError: 0 is success, and cacheToken then holds the
                    // URL given to onSuccess; any other code is logged and passed on as it stands.
                    @Override
                    public void OnError(int errorCode, String cacheToken) {
                        if (errorCode == 0) {
                            FwLog.write(3,
                                    1,
                                    FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                                    "id|type|code",
                                    uploadId,
                                    "AS3",
                                    0);
                            buildUrlCallback.onSuccess(cacheToken);
                        } else {
                            FwLog.write(3,
                                    1,
                                    FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                                    "id|type|code",
                                    uploadId,
                                    "AS3",
                                    errorCode);
                            RLog.d(TAG, "GetDownloadUrl onError code =" + errorCode);
                            buildUrlCallback.onError(errorCode);
                        }
                    }
                },
                2);
    }

    @Override
    public Request buildRequest() {
        // A new request is built on each call, filled from the current option and tagged with the
        // message id and the shared uploadId.
        Request request = new AwsS3UploadRequest(configuration, this);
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
        // The last two getAuth arguments are empty strings; a null authorization returns false and
        // leaves the request untouched.
        MediaUploadAuthorInfo authorInfo = getAuth(option.getMimeType().getValue(), option.getFileName(), "", "");
        if (authorInfo == null) return false;
        // All five S3 fields are copied from one authorization result, so they are always set
        // together on the request.
        request.s3Credential = authorInfo.getS3Credential();
        request.s3Algorithm = authorInfo.getS3Algorithm();
        request.s3Date = authorInfo.getS3Date();
        request.s3Policy = authorInfo.getS3Policy();
        request.s3Signature = authorInfo.getS3Signature();
        // The host is the S3 bucket name placed before the server address, so bucket "b" and
        // server "host" give "b.host" before handleURL.
        request.serverIp = handleURL(authorInfo.getS3BucketName() + "." + option.getServerIp());
        return true;
    }
}
