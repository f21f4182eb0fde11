/*
 * Uploads a media message's file to an object store in one signed PUT, then looks up its download
 * URL. buildRequest fills a request from the upload option, and doAuth completes a request it is
 * given: it may run the message through the IPC interceptor, asks getAuth for signing data, copies
 * the signed values into the request and aims it at server/bucket/fileName. buildDownloadUrl asks
 * getDownloadUrl for the finished file's URL and passes the outcome to its callback. The protected
 * hooks at the end let a subclass change the request type, platform label, URL priority, signing
 * fields and bucket while reusing this flow.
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
import io.rong.imlib.filetransfer.MinioUploadRequest;
import io.rong.imlib.filetransfer.Request;
import io.rong.imlib.filetransfer.upload.FilePlatformInfo;
import io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo;
import io.rong.imlib.model.Message;
import io.rong.message.MediaMessageContent;

public class MinioMediaUploader extends BaseMediaUploader {
    private static final String TAG = MinioMediaUploader.class.getSimpleName();

    public MinioMediaUploader(FilePlatformInfo platform, NativeObject nativeObj, Message message) {
        super(platform, nativeObj, message);
    }

    @Override
    protected Configuration getConfiguration() {
        return null;
    }

    @Override
    public void buildDownloadUrl(String url, final IGetUrlResultCallback buildUrlCallback) {
        // If the file info can't be resolved from the option's path, buildUrlCallback reports an
        // error.
        FileInfo fileInfo =
                FileUtils.getFileInfoByUri(
                        NativeClient.getApplicationContext(), Uri.parse(option.getFilePath()));

        // Logs the URL lookup under the upload id and platform label; the listener below writes a
        // matching L_MEDIA_URL_R entry with the result code, so the two entries can be paired.
        FwLog.write(
                4,
                0,
                FwLog.LogTag.L_MEDIA_URL_T.getTag(),
                "id|type",
                new Object[] {this.uploadId, platformLabel()});

        if (fileInfo != null) {
            getDownloadUrl(
                    option.getMediaType().getValue(),
                    option.getFileName(),
                    fileInfo.getName(),
                    urlPri(),
                    getDownloadExtra(),
                    new NativeObject.TokenListener() {
                        @Override
                        public void OnError(int code, String token) {
                            // A zero code means success, and the token argument then carries the
                            // download URL handed to the callback; any other code goes on to the
                            // callback as the error.
                            if (code == 0) {

                                FwLog.write(
                                        4,
                                        0,
                                        FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                                        "id|type|code",
                                        uploadId,
                                        platformLabel(),
                                        0);

                                buildUrlCallback.onSuccess(token);
                            } else {

                                FwLog.write(
                                        4,
                                        0,
                                        FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                                        "id|type|code",
                                        uploadId,
                                        platformLabel(),
                                        code);

                                RLog.d(TAG, "GetDownloadUrl onError code =" + code);
                                buildUrlCallback.onError(code);
                            }
                        }
                    });
        } else {
            buildUrlCallback.onError(IRongCoreEnum.CoreErrorCode.RC_FILE_UPLOAD_FAILED.code);
        }
    }

    @Override
    public Request buildRequest() {
        Request request = newRequest();
        request.setContext(NativeClient.getApplicationContext());
        request.mimeType = option.getMimeType();
        // The whole file goes in a single PUT body; the target URL and signing values are added
        // later by doAuth.
        request.method = "PUT";
        request.filePath = option.getFilePath();
        // The message id as a string keys the request; the slice uploader pauses its dispatcher by
        // this same key when a part fails twice.
        request.tag = String.valueOf(option.getMessageId());
        request.fileName = option.getFileName();
        request.isMessage = true;
        request.uploadId = uploadId;
        return request;
    }

    @Override
    public int doAuth(Request request) {
        // An IPC interceptor may replace the message, and a null message or content stops here
        // before getAuth, so the request gets neither signature nor URL.
        if (NativeClient.getInstance().hasIPCMessageInterceptor()) {
            message =
                    NativeClient.getInstance().getMessageInterceptor().onUploadMediaMessage(message);
            if (message == null || message.getContent() == null) {

                FwLog.write(
                        3,
                        0,
                        FwLog.LogTag.L_INTERCEPT_MSG_S.getTag(),
                        "method|code",
                        new Object[] {
                            "onUploadMediaMessage",
                            IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code
                        });

                return IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code;
            }
        }
        // The method and query arguments stay empty for a plain PUT, whereas the slice uploader
        // signs its method and query per phase, such as "POST" with "uploads".
        MediaUploadAuthorInfo authorInfo =
                getAuth(
                        option.getMediaType().getValue(),
                        option.getFileName(),
                        "",
                        "",
                        getAuthExtra());
        // On a nonzero code the request is left without signature or URL, and the code is returned
        // unchanged as doAuth's result.
        if (authorInfo.getCode() == 0) {
            sign(request, authorInfo);
            if (message.getContent() instanceof MediaMessageContent) {
                MediaMessageContent mediaMessageContent =
                        (MediaMessageContent) message.getContent();
                // The path comes from the current message content, which after interception may
                // differ from what buildRequest copied from the option.
                request.filePath = mediaMessageContent.getLocalPath().toString();
            }
            String buildUrl =
                    option.getServerIp()
                            + "/"
                            + bucketName(authorInfo)
                            + "/"
                            + option.getFileName();
            if (!buildUrl.toLowerCase().startsWith("http")) {
                buildUrl = "https://" + buildUrl;
            }
            request.serverIp = buildUrl;
        }
        return authorInfo.getCode();
    }

    // The platform's own parts, which the STC S3 uploader overrides: its request, its label and
    // URL priority, and the signed headers and bucket of getAuth's answer.
    protected Request newRequest() {
        return new MinioUploadRequest(configuration, this);
    }

    protected String platformLabel() {
        return "MINIO";
    }

    protected int urlPri() {
        return 4;
    }

    protected void sign(Request request, MediaUploadAuthorInfo authorInfo) {
        // Copies the three signing values from getAuth's answer onto the request for it to send.
        request.minioAuthorization = authorInfo.getMinioAuthorization();
        request.minioContentSha256 = authorInfo.getMinioContentSha256();
        request.minioDate = authorInfo.getMinioDate();
    }

    protected String bucketName(MediaUploadAuthorInfo authorInfo) {
        return authorInfo.getMinioBucketName();
    }
}
