/*
 * Authorizes with a token and a date, targets a path under the server address, and returns the URL
 * it is given as the download link without asking the native layer. buildRequest creates the POST
 * request, and doAuth fills in its token, date and host once getAuth answers.
 */
package io.rong.imlib.filetransfer.upload.uploader;

import io.rong.common.fwlog.FwLog;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.filetransfer.BaiDuUploadRequest;
import io.rong.imlib.filetransfer.Configuration;
import io.rong.imlib.filetransfer.Request;
import io.rong.imlib.filetransfer.upload.FilePlatformInfo;
import io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo;
import io.rong.imlib.model.Message;

public class BDMediaUploader extends BaseMediaUploader {

    public BDMediaUploader(FilePlatformInfo platform, NativeObject nativeObj, Message message) {
        super(platform, nativeObj, message);
    }

    @Override
    protected Configuration getConfiguration() {
        return null;
    }

    @Override
    public void buildDownloadUrl(String url, IGetUrlResultCallback buildUrlResultCallback) {
        // Unlike the other uploaders, no native call is made: both log entries are written at once
        // with code 0, and the incoming url goes straight to onSuccess.
        FwLog.write(3,
                1,
                FwLog.LogTag.L_MEDIA_URL_T.getTag(),
                "id|type",
                uploadId,
                "B");
        FwLog.write(3,
                1,
                FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                "id|type|code",
                uploadId,
                "B",
                0);
        buildUrlResultCallback.onSuccess(url);
    }

    @Override
    public Request buildRequest() {
        Request request = new BaiDuUploadRequest(configuration, this);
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

        // A null authorization returns false, and the request keeps no token, date or host.
        MediaUploadAuthorInfo authorInfo = getAuth(option.getMimeType().getValue(), option.getFileName(), "", "");
        if (authorInfo == null) return false;
        request.token = authorInfo.getAlternative();
        request.date = authorInfo.getDate();
        // Here the path is appended to the server address rather than placed before it as a
        // subdomain, so server "host" and path "/p" give "host/p" before handleURL.
        request.serverIp = handleURL(option.getServerIp() + authorInfo.getPath());
        return true;
    }


}
