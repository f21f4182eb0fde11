/*
 * Sends the same multipart form as the private upload, with token and key parts before the file,
 * the closing boundary enabled and no extra headers.
 */
package io.rong.imlib.filetransfer;

import java.net.HttpURLConnection;

/** Uploads a file in one multipart POST with its upload token and key. */
public class QiniuUploadRequest extends Request {
    private static final String Boundary = "526f6e67436c6f756498";

    public QiniuUploadRequest(Configuration config, RequestCallBack requestCallBack) {
        super(config, requestCallBack);
    }

    @Override
    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    @Override
    public String getUploadPlatformTag() {
        return "Q";
    }

    @Override
    public String getBoundary() {
        return Boundary;
    }

    @Override
    protected boolean enableEndBoundary() {
        return true;
    }

    @Override
    protected void headers(HttpURLConnection conn) {
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + getBoundary();
    }

    @Override
    public String getFormData() {
        // The key part carries fileName, which getUploadedUrl returns whatever the reply contains.
        return PrivateUploadRequest.multipartForm(Boundary, token, fileName, filePath);
    }

    /** The key; the download URL is asked for separately. */
    @Override
    public String getUploadedUrl(String result) {
        return fileName;
    }
}
