/*
 * Describes a whole-file upload in one request: it supplies the signature headers, a
 * Content-Disposition chosen by content type, and a content length computed from the file, while
 * the sending itself is inherited from Request.
 */
package io.rong.imlib.filetransfer;

import io.rong.imlib.model.FileInfo;

import java.io.File;
import java.net.HttpURLConnection;

public class StcUploadRequest extends Request {

    private static final String Boundary = "526f6e67436c6f756498";

    public StcUploadRequest(FileInfo fileInfo, Configuration configuration, RequestCallBack requestCallBack, String fileUriStr) {
        super(fileInfo, configuration, requestCallBack, fileUriStr);
    }


    public StcUploadRequest(Configuration configuration, RequestCallBack requestCallBack) {
        super(configuration, requestCallBack);
    }

    @Override
    public String getContentType() {
        return mimeType.getName();
    }

    @Override
    public long getContentLength() {
        // Form data is empty, so the length is just the file size read through fileUri as a
        // filesystem path; for example, a 1000-byte file gives 1000, and a missing file gives 0.
        File file = new File(fileUri);
        return getFormData().length() + file.length();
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
    public String getUploadedUrl(String responseData){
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
    protected void headers(HttpURLConnection conn) {
        conn.setRequestProperty("Authorization", stcAuthorization);
        conn.setRequestProperty("x-amz-content-sha256", stcContentSha256);
        conn.setRequestProperty("x-amz-date", stcDate);

        // HTML uploads are marked inline; every other type is marked as an attachment named by
        // fileName.
        if (!FtConst.MimeType.FILE_HTML.getName().equals(getContentType())) {
            conn.setRequestProperty("Content-Disposition", "attachment;filename=" + fileName);
        } else {
            conn.setRequestProperty("Content-Disposition", "inline");
        }
    }

    @Override
    protected boolean enableEndBoundary() {
        return false;
    }
}
