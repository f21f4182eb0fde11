/*
 * Uploads a message's media file through AwsS3UploadRequest, then asks the native layer for the
 * file's download URL. buildRequest builds a POST request from the inherited upload option. doAuth
 * fetches credentials with getAuth and, on code 0, copies the S3 credential, algorithm, date,
 * policy and signature onto the request, along with the bucket host. buildDownloadUrl logs a start
 * entry, calls getDownloadUrl and sends either the URL or the error code to the caller's callback.
 * Each step reads the option and uploadId fields inherited from BaseMediaUploader.
 */
package io.rong.imlib.filetransfer.upload.uploader;

import android.net.Uri;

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

    public AwsS3MediaUploader(FilePlatformInfo platformInfo, NativeObject nativeObj, Message message) {
        super(platformInfo, nativeObj, message);
    }

    @Override
    protected Configuration getConfiguration() {
        return null;
    }

    @Override
    public void buildDownloadUrl(String url, final IGetUrlResultCallback buildUrlCallback) {
        // The local path is parsed as a URI so the name in FileInfo can be passed with the
        // option's file name when the URL is requested.
        FileInfo fileInfo = FileUtils.getFileInfoByUri(NativeClient.getApplicationContext(), Uri.parse(option.getFilePath()));
        // Log entries here are typed "AS3" and keyed by uploadId, so this start entry pairs with
        // one of the two result entries written in the listener.
        FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_T.getTag(), "id|type", uploadId, "AS3");

        getDownloadUrl(option.getMediaType().getValue(),
                option.getFileName(),
                fileInfo.getName(),
                new NativeObject.TokenListener() {
                    @Override
                    public void OnError(int errorCode, String token) {
                        // OnError is called for success as well. Code 0 means the token is the
                        // download URL; any other code goes to onError and no URL is produced.
                        if (errorCode == 0) {
                            FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_R.getTag(), "id|type|code", uploadId, "AS3", 0);
                            buildUrlCallback.onSuccess(token);
                        } else {
                            FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_R.getTag(), "id|type|code", uploadId, "AS3", errorCode);

                            RLog.d(TAG, "GetDownloadUrl onError code =" + errorCode);
                            buildUrlCallback.onError(errorCode);
                        }
                    }
                },
                2);
    }

    @Override
    public Request buildRequest() {
        // Each call returns a fresh request. The message id is stored as text in tag (id 7 becomes
        // "7"), and isMessage marks it as a message upload.
        Request requester = new AwsS3UploadRequest(configuration, this);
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
            requester.s3Credential = authorInfo.getS3Credential();
            requester.s3Algorithm = authorInfo.getS3Algorithm();
            requester.s3Date = authorInfo.getS3Date();
            requester.s3Policy = authorInfo.getS3Policy();
            requester.s3Signature = authorInfo.getS3Signature();
            // The host is the S3 bucket name, a dot and the server address, passed through
            // handleURL, so bucket "files" and server "up.host" give "files.up.host".
            requester.serverIp = handleURL(authorInfo.getS3BucketName() + "." + option.getServerIp());
        }

        // A failed auth leaves the request unsigned, and its code goes to the caller.
        return authorInfo.getCode();
    }
}
