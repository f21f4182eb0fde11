package io.rong.imlib.filetransfer;

import java.net.HttpURLConnection;

/** Uploads a file as the raw body of one POST to host + path, signed by token and date. */
public class BaiDuUploadRequest extends Request {
    private static final String Boundary = "526f6e67436c6f756498";

    public BaiDuUploadRequest(Configuration config, RequestCallBack requestCallBack) {
        super(config, requestCallBack);
    }

    @Override
    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    @Override
    public String getUploadPlatformTag() {
        return "B";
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
    protected void headers(HttpURLConnection conn) {
        conn.setRequestProperty("Authorization", token);
        conn.setRequestProperty("x-bce-date", date);
    }

    @Override
    public String getContentType() {
        return mimeType.getName();
    }

    @Override
    public String getFormData() {
        return "";
    }

    /** The address the file was put to, which is where it is read back. */
    @Override
    public String getUploadedUrl(String result) {
        return serverIp;
    }
}
