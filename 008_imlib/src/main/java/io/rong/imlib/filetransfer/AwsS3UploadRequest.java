/*
 * Builds the multipart/form-data body header for a single-request upload to Amazon S3 using a POST
 * policy. getFormData emits these form fields in order: key, Content-Disposition, policy,
 * credential, algorithm, date, signature and Content-Type. It then opens the file part, and the
 * file bytes follow it. getContentLength adds the file size and a closing delimiter to that
 * header's length. The signing values travel as form fields taken from inherited s3 fields, so
 * headers adds nothing to the connection.
 */
package io.rong.imlib.filetransfer;

import android.net.Uri;

import io.rong.common.FileUtils;
import io.rong.imlib.NativeClient;
import io.rong.imlib.model.FileInfo;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * 处理 AWS S3 普通上传
 */

public class AwsS3UploadRequest extends Request {

    /**
     * Used for the content type, every part delimiter and the closing delimiter, so changing it
     * here changes all three together.
     */
    private static final String Boundary = "526f6e67436c6f756498";

    public AwsS3UploadRequest(Configuration config, RequestCallBack requestCallBack) {
        super(config, requestCallBack);
    }

    public AwsS3UploadRequest(
            FileInfo upVide,
            Configuration config,
            RequestCallBack requestCallBack,
            String tmpPath) {
        super(upVide, config, requestCallBack, tmpPath);
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + Boundary;
    }

    @Override
    public long getContentLength() {
        // Sums three counts: the characters of the form header, the file size read from fileUri,
        // and the closing delimiter. With the 20-character boundary, the delimiter is 2 + 2 + 20 +
        // 2 = 26 characters.
        File file = new File(fileUri);
        String boundaryEnd = "\r\n--" + Boundary + "--";
        return getFormData().length() + file.length() + boundaryEnd.length();
    }

    @Override
    public String getFormData() {
        String formData = "--";
        formData += Boundary;
        formData += "\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n";
        formData += fileName;
        formData += "\r\n--";
        formData += Boundary;
        formData += "\r\nContent-Disposition: form-data; name=\"Content-Disposition\"\r\n\r\n";
        io.rong.common.FileInfo fileInfo =
                FileUtils.getFileInfoByUri(
                        NativeClient.getApplicationContext(), Uri.parse(fileUri));
        // If no file info can be resolved from fileUri, the Content-Disposition field is sent with
        // an empty value. A null mimeType or HTML is marked inline, and any other type is marked
        // attachment.
        if (fileInfo != null) {
            if (mimeType == null
                    || FtConst.MimeType.FILE_HTML.getName().equals(mimeType.getName())) {
                formData += "inline;filename=" + fileInfo.getName();
            } else {
                formData += "attachment;filename=" + fileInfo.getName();
            }
        }
        formData += "\r\n--";
        formData += Boundary;
        formData += "\r\nContent-Disposition: form-data; name=\"policy\"\r\n\r\n";
        formData += s3Policy;
        formData += "\r\n--";
        formData += Boundary;
        formData += "\r\nContent-Disposition: form-data; name=\"x-amz-credential\"\r\n\r\n";
        formData += s3Credential;
        formData += "\r\n--";
        formData += Boundary;
        formData += "\r\nContent-Disposition: form-data; name=\"x-amz-algorithm\"\r\n\r\n";
        formData += s3Algorithm;
        formData += "\r\n--";
        formData += Boundary;
        formData += "\r\nContent-Disposition: form-data; name=\"x-amz-date\"\r\n\r\n";
        formData += s3Date;
        formData += "\r\n--";
        formData += Boundary;
        formData += "\r\nContent-Disposition: form-data; name=\"x-amz-signature\"\r\n\r\n";
        formData += s3Signature;
        formData += "\r\n--";
        formData += Boundary;
        formData += "\r\nContent-Disposition: form-data; name=\"Content-Type\"\r\n\r\n";
        // A null mimeType sends an empty Content-Type field rather than failing.
        formData += mimeType == null ? "" : mimeType.getName();
        formData += "\r\n--";
        formData += Boundary;
        // The file part header ends with a blank line, and the file bytes must follow directly
        // after it.
        formData += "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"";
        formData += fileName;
        formData += "\"\r\n\r\n";
        return formData;
    }

    @Override
    public String getBoundary() {
        return Boundary;
    }

    @Override
    public String getUploadedUrl(String xml) {
        // No URL is taken from the response body for this platform.
        return null;
    }

    @Override
    public String getUploadPlatformTag() {
        return "AS3";
    }

    @Override
    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    @Override
    protected boolean enableEndBoundary() {
        // Agrees with getContentLength, which counts the closing delimiter after the file bytes.
        return true;
    }

    @Override
    protected void headers(HttpURLConnection connection) {}
}
