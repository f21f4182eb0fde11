/*
 * Supplies the multipart form for a policy-signed POST upload tagged "AS3". getFormData writes, in
 * order: key, Content-Disposition, policy, the four x-amz signing fields, Content-Type, and then a
 * file part left open for the file bytes. The request asks for a closing end boundary and sets no
 * extra headers. getUploadedUrl yields null.
 */
package io.rong.imlib.filetransfer;

import android.net.Uri;

import io.rong.common.FileInfo;
import io.rong.common.FileUtils;
import io.rong.imlib.NativeClient;

import java.net.HttpURLConnection;

public class AwsS3UploadRequest extends Request {

    private final static String BOUNDARY = "526f6e67436c6f756498";
    private static final String NEWLINE = "\r\n--";

    public AwsS3UploadRequest(Configuration configuration, RequestCallBack requestCallBack) {
        super(configuration, requestCallBack);
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    /**
     * The file part must stay last, because its header ends in a blank line after which the raw
     * file bytes follow.
     */
    @Override
    public String getFormData() {
        String message = "--";

        message += BOUNDARY;

        message += "\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n";
        message += fileName;

        message += NEWLINE;
        message += BOUNDARY;
        message += "\r\nContent-Disposition: form-data; name=\"Content-Disposition\"\r\n\r\n";
        // If the lookup returns null, the Content-Disposition part goes out with an empty value.
        FileInfo fileInfo = FileUtils.getFileInfoByUri(NativeClient.getApplicationContext(), Uri.parse(filePath));
        if (fileInfo != null) {
            // HTML or a null mimeType gives inline; any other type gives attachment with the
            // looked-up display name.
            if (mimeType != null && !FtConst.MimeType.FILE_HTML.getName().equals(mimeType.getName())) {
                message += "attachment;filename=" + fileInfo.getName();
            } else {
                message += "inline;filename=" + fileInfo.getName();
            }
        }

        message += NEWLINE;
        message += BOUNDARY;
        message += "\r\nContent-Disposition: form-data; name=\"policy\"\r\n\r\n";
        message += s3Policy;

        message += NEWLINE;
        message += BOUNDARY;
        message += "\r\nContent-Disposition: form-data; name=\"x-amz-credential\"\r\n\r\n";
        message += s3Credential;

        message += NEWLINE;
        message += BOUNDARY;
        message += "\r\nContent-Disposition: form-data; name=\"x-amz-algorithm\"\r\n\r\n";
        message += s3Algorithm;

        message += NEWLINE;
        message += BOUNDARY;
        message += "\r\nContent-Disposition: form-data; name=\"x-amz-date\"\r\n\r\n";
        message += s3Date;

        message += NEWLINE;
        message += BOUNDARY;
        message += "\r\nContent-Disposition: form-data; name=\"x-amz-signature\"\r\n\r\n";
        message += s3Signature;


        message += NEWLINE;
        message += BOUNDARY;
        message += "\r\nContent-Disposition: form-data; name=\"Content-Type\"\r\n\r\n";
        // A null mimeType sends the text none: with the colon included.
        message += mimeType == null ?  "none:" : mimeType.getName();

        message += NEWLINE;
        message += BOUNDARY;
        // The file part carries no Content-Type header of its own; the type is sent as the
        // Content-Type form field above.
        message += "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"";
        message += "\r\n\r\n";


        return message;
    }

    @Override
    public String getBoundary() {
        return BOUNDARY;
    }

    @Override
    public String getUploadedUrl(String data) {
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
    protected void headers(HttpURLConnection conn) {
    }

    @Override
    protected boolean enableEndBoundary() {
        return true;
    }
}
