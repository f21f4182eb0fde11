/*
 * Uploads a media message to a private file server with a single POST request. buildRequest
 * creates a PrivateUploadRequest aimed at the option's server address. doAuth first lets an
 * installed IPC interceptor replace the message, then fetches a token, points the request at the
 * message's local file and returns the auth code. The download URL is the downloadInfo passed in,
 * unchanged.
 */
package io.rong.imlib.filetransfer.upload.uploader;

import io.rong.common.fwlog.FwLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.filetransfer.Configuration;
import io.rong.imlib.filetransfer.PrivateUploadRequest;
import io.rong.imlib.filetransfer.Request;
import io.rong.imlib.filetransfer.upload.FilePlatformInfo;
import io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo;
import io.rong.imlib.model.Message;
import io.rong.message.MediaMessageContent;

public class PrivateMediaUploader extends BaseMediaUploader {
    private static final String TAG = PrivateMediaUploader.class.getSimpleName();

    public PrivateMediaUploader(
            FilePlatformInfo platformInfo, NativeObject nativeObject, Message message) {
        super(platformInfo, nativeObject, message);
    }

    @Override
    protected Configuration getConfiguration() {
        return null;
    }

    @Override
    public void buildDownloadUrl(
            String downloadInfo, final IGetUrlResultCallback buildUrlCallback) {
        buildUrlCallback.onSuccess(downloadInfo);
    }

    @Override
    public Request buildRequest() {
        Request request = new PrivateUploadRequest(configuration, this);
        request.setContext(NativeClient.getApplicationContext());
        request.mimeType = option.getMimeType();
        request.method = "POST";
        // handleURL turns the option's server address into the target URL.
        request.serverIp = handleURL(option.getServerIp());
        request.filePath = option.getFilePath();
        request.tag = String.valueOf(option.getMessageId());
        request.fileName = option.getFileName();
        request.isMessage = true;
        request.uploadId = uploadId;
        return request;
    }

    @Override
    public int doAuth(Request request) {
        // The interceptor runs inside doAuth, before the token is fetched. A null message or
        // content returns RC_MESSAGE_NULL_EXCEPTION without asking for a token.
        if (NativeClient.getInstance().hasIPCMessageInterceptor()) {
            message =
                    NativeClient.getInstance()
                            .getMessageInterceptor()
                            .onUploadMediaMessage(message);
            if (message == null || message.getContent() == null) {
                FwLog.write(
                        3,
                        0,
                        FwLog.LogTag.L_INTERCEPT_MSG_S.getTag(),
                        "method|code",
                        "onUploadMediaMessage",
                        IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code);
                return IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code;
            }
        }
        // Empty method and query strings are passed, and only the token is copied onto the
        // request. Nothing is signed per request as in the MinIO uploader.
        MediaUploadAuthorInfo authorInfo =
                getAuth(option.getMediaType().getValue(), option.getFileName(), "", "");
        // On a non-zero code the request keeps its original file path and gets no token, and the
        // code is returned to the caller.
        if (authorInfo.getCode() == 0) {
            request.token = authorInfo.getToken();
            if (message.getContent() instanceof MediaMessageContent) {
                request.filePath =
                        ((MediaMessageContent) message.getContent()).getLocalPath().toString();
            }
        }
        return authorInfo.getCode();
    }
}
