/*
 * Uploads a file to S3 as a raw request body rather than a multipart form. The Content-Type is the
 * file's MIME type, and no form data or end delimiter is sent. headers adds the signing values and
 * a Content-Disposition header.
 */
package io.rong.imlib.filetransfer;

import java.net.HttpURLConnection;

/**
 * 处理 S3 普通文件上传
 */

public class StcS3UploadRequest extends Request {

    private static final String Boundary = "526f6e67436c6f756498";

    public StcS3UploadRequest(Configuration config, RequestCallBack requestCallBack) {
        super(config, requestCallBack);
    }

    @Override
    public String getContentType() {
        // mimeType must be set before this is called; both the request header and headers read it.
        return mimeType.getName();
    }

    @Override
    public String getFormData() {
        return "";
    }

    @Override
    public String getBoundary() {
        return Boundary;
    }

    @Override
    public String getUploadedUrl(String xml) {
        return null;
    }

    @Override
    public String getUploadPlatformTag() {
        return "SS3";
    }

    @Override
    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    @Override
    protected boolean enableEndBoundary() {
        return false;
    }

    @Override
    protected void headers(HttpURLConnection connection) {
        connection.setRequestProperty("Authorization", stcAuthorization);
        connection.setRequestProperty("x-amz-content-sha256", stcContentSha256);
        connection.setRequestProperty("x-amz-date", stcDate);

        // HTML is sent with inline, and any other type becomes an attachment named by fileName.
        if (!FtConst.MimeType.FILE_HTML.getName().equals(getContentType())) {
            connection.setRequestProperty("Content-Disposition", "attachment;filename=" + fileName);
        } else {
            connection.setRequestProperty("Content-Disposition", "inline");
        }
    }
}
