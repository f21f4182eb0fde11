/*
 * Supplies the header and body settings for a MINIO upload. The signature, content hash and date
 * come from fields on the Request base. The form data is empty and no closing boundary is written,
 * so the body is the file alone.
 */
package io.rong.imlib.filetransfer;

import java.net.HttpURLConnection;

/** Uploads a file as the raw body of one signed PUT to host/bucket/key. */
public class MinioUploadRequest extends Request {
    private static final String Boundary = "526f6e67436c6f756498";

    public MinioUploadRequest(Configuration config, RequestCallBack requestCallBack) {
        super(config, requestCallBack);
    }

    @Override
    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    @Override
    public String getUploadPlatformTag() {
        return "MINIO";
    }

    @Override
    public String getBoundary() {
        return Boundary;
    }

    @Override
    protected boolean enableEndBoundary() {
        return false;
    }

    @Override
    protected void headers(HttpURLConnection connection) {
        connection.setRequestProperty("Authorization", minioAuthorization);
        connection.setRequestProperty("x-amz-content-sha256", minioContentSha256);
        connection.setRequestProperty("x-amz-date", minioDate);
        // HTML is served inline. Every other type is marked as an attachment named after the
        // upload's fileName, so a browser saves it instead of rendering it.
        if (!FtConst.MimeType.FILE_HTML.getName().equals(getContentType())) {
            connection.setRequestProperty("Content-Disposition", "attachment;filename=" + fileName);
        } else {
            connection.setRequestProperty("Content-Disposition", "inline");
        }
    }

    @Override
    public String getContentType() {
        return mimeType.getName();
    }

    @Override
    public String getFormData() {
        return "";
    }

    @Override
    public String getUploadedUrl(String result) {
        return null;
    }
}
