/*
 * Builds the multipart form for an upload to the private server and reads the file's URL out of
 * its JSON reply. The form text stops at the head of the file part, which is why the closing
 * boundary is enabled here.
 */
package io.rong.imlib.filetransfer;

import android.text.TextUtils;

import io.rong.common.rlog.RLog;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/** Uploads a file to the private file server in one multipart POST; the reply names its URL. */
public class PrivateUploadRequest extends Request {
    private static final String TAG = PrivateUploadRequest.class.getSimpleName();
    private static final String Boundary = "526f6e67436c6f756498";

    public PrivateUploadRequest(Configuration config, RequestCallBack requestCallBack) {
        super(config, requestCallBack);
    }

    @Override
    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    @Override
    public String getUploadPlatformTag() {
        return "P";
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
        // The upload's fileName goes into the key part; the local path only supplies the file
        // part's name.
        return multipartForm(Boundary, token, fileName, filePath);
    }

    /** The form's token and key parts and the head of its file part. */
    static String multipartForm(String boundary, String token, String key, String filePath) {
        // Takes the text after the last slash, then URL-encodes it: "/sdcard/my photo.jpg" becomes
        // "my+photo.jpg". If encoding throws, the raw name is kept.
        String name = filePath.substring(filePath.lastIndexOf("/") + 1);
        try {
            name = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "multipartForm", e);
        }
        return "--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token
                + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n" + key
                + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
    }

    /** {"rc_url":{"type":1,"path":url}}: type 1 is a whole URL, any other a path on the server. */
    @Override
    public String getUploadedUrl(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject body = new JSONObject(data).getJSONObject("rc_url");
            String path = body.getString("path");
            // With {"rc_url":{"type":0,"path":"/f/a.jpg"}} the result is serverIp + "/f/a.jpg". A
            // missing key or malformed JSON gives null, as does empty data.
            return body.getInt("type") == 1 ? path : serverIp + path;
        } catch (Exception e) {
            RLog.e(TAG, "getUploadedUrl " + data, e);
            return null;
        }
    }
}
