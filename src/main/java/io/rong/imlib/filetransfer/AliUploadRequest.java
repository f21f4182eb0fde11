/*
 * Supplies the multipart form for a policy-signed POST upload tagged "A". It provides the text
 * parts that go before the file bytes and a content type naming the boundary. It also asks for a
 * closing end boundary. getFormData reads inherited fields: ossAccessKeyId, fileName, filePath,
 * mimeType, policy and signature. No extra headers are set, and getUploadedUrl yields null.
 */
package io.rong.imlib.filetransfer;

import android.net.Uri;

import io.rong.common.FileInfo;
import io.rong.common.FileUtils;
import io.rong.imlib.NativeClient;

import java.net.HttpURLConnection;

public class AliUploadRequest extends Request {
    private static final String BOUNDARY = "526f6e67436c6f7564";
    /**
     * Goes between parts: the CRLF ends the previous value, then "--" opens the next boundary
     * line.
     */
    private static final String LINE = "\r\n--";

    public AliUploadRequest(
            Configuration configuration, RequestCallBack requestCallBack) {
        super(configuration, requestCallBack);
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    @Override
    public String getUploadPlatformTag() {
        return "A";
    }

    @Override
    protected void headers(HttpURLConnection conn) {
    }

    @Override
    protected boolean enableEndBoundary() {
        return true;
    }

    @Override
    public String getBoundary() {
        return BOUNDARY;
    }

    /**
     * Parts are written in a fixed order with the file part last. Its header ends in a blank line
     * so the file bytes follow directly; the closing boundary comes from enableEndBoundary.
     */
    @Override
    public String getFormData() {
        String message = "--";

        message += BOUNDARY;

        message += "\r\nContent-Disposition: form-data; name=\"OSSAccessKeyId\"\r\n\r\n";
        message += ossAccessKeyId;

        message += LINE;
        message += BOUNDARY;
        message += "\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n";
        message += fileName;

        message += LINE;
        message += BOUNDARY;
        message += "\r\nContent-Disposition: form-data; name=\"Content-Disposition\"\r\n\r\n";
        // If no file info is found, the Content-Disposition part is still sent, with an empty
        // value.
        FileInfo fileInfo = FileUtils.getFileInfoByUri(NativeClient.getApplicationContext(),
                Uri.parse(filePath));
        if (fileInfo != null) {
            // HTML or a null mimeType gives inline, and any other type gives attachment; for
            // example, a non-HTML file named a.pdf yields attachment;filename=a.pdf.
            if (mimeType != null && !FtConst.MimeType.FILE_HTML.getName().equals(mimeType.getName())) {
                message += "attachment;filename=" + fileInfo.getName();
            } else {
                message += "inline;filename=" + fileInfo.getName();
            }
        }

        message += LINE;
        message += BOUNDARY;
        message += "\r\nContent-Disposition: form-data; name=\"policy\"\r\n\r\n";
        message += policy;

        message += LINE;
        message += BOUNDARY;
        message += "\r\nContent-Disposition: form-data; name=\"Signature\"\r\n\r\n";
        message += signature;

        message += LINE;
        message += BOUNDARY;
        message += "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"";
        // A null mimeType is sent as the literal text none.
        message += "\r\nContent-Type: " + (mimeType == null ? "none" : mimeType.getName());
        message += "\r\n\r\n";
        return message;
    }

    @Override
    public String getUploadedUrl(String data) {
        return null;
    }
}
