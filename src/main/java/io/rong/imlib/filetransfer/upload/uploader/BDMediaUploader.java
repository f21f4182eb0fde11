/*
 * Uploads a message's media file through BaiDuUploadRequest. buildRequest creates the POST request
 * from the inherited upload option. doAuth fills the token, date and server address from getAuth.
 * buildDownloadUrl hands back the URL it is given, with no native lookup.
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
    public BDMediaUploader(FilePlatformInfo platformInfo, NativeObject nativeObj, Message message) {
        super(platformInfo, nativeObj, message);
    }

    @Override
    protected Configuration getConfiguration() {
        return null;
    }

    @Override
    public void buildDownloadUrl(String url, IGetUrlResultCallback buildUrlResultCallback) {
        // Both the start and result log entries are written at once, with code 0, because the
        // given url is returned as is and this path never reports an error.
        FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_T.getTag(), "id|type", uploadId, "B");
        FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_R.getTag(), "id|type|code", uploadId, "B", 0);
        buildUrlResultCallback.onSuccess(url);
    }

    @Override
    public Request buildRequest() {
        Request requester = new BaiDuUploadRequest(configuration, this);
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
        // Token and date are set only on code 0; the token comes from getAlternative.
        if (authorInfo.getCode() == 0) {
            requester.token = authorInfo.getAlternative();
            requester.date = authorInfo.getDate();
            // The path is appended to the server address with no separator, so server "up.host"
            // and path "/b/f" give "up.host/b/f" before handleURL.
            requester.serverIp = handleURL(option.getServerIp() + authorInfo.getPath());
        }
        return authorInfo.getCode();
    }
}
