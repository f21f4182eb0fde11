/*
 * Sends one file as a gzip-compressed POST body and returns the HTTP status, handing a 2xx reply
 * body to the callback as UTF-8 text. Any failure to read the file, connect or send returns -1
 * instead of throwing.
 */
package io.rong.rtslog;

import io.rong.common.rlog.RLog;
import io.rong.imlib.common.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/** Posts one log file, gzipped, to the log server. */
public class UplodFileTask {
    private static final String TAG = "UplodFileTask";
    private static final int TIMEOUT_MS = 30000;
    /**
     * Real HTTP statuses are positive, so -1 cannot be mistaken for a server answer.
     */
    private static final int LOCAL_FAILURE = -1;

    /** Receives the server's reply body. */
    public interface UploadFileResponse {
        void onUploadResponse(String response);
    }

    /** The HTTP status of the upload, or a negative value when it could not be sent. */
    public int upload(String path, String url, UploadFileResponse callback) {
        HttpURLConnection conn = null;
        try {
            conn = NetUtils.createURLConnection(url);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("Content-Encoding", "gzip");
            // Closing the GZIP stream writes its trailer, and try-with-resources closes it before
            // getResponseCode, so the server receives a complete gzip body.
            try (InputStream in = new FileInputStream(path);
                 OutputStream out = new GZIPOutputStream(conn.getOutputStream())) {
                copy(in, out);
            }
            int code = conn.getResponseCode();
            // A non-2xx status, or a missing callback, returns the code without reading the body.
            if (code >= 200 && code < 300 && callback != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    copy(in, body);
                }
                callback.onUploadResponse(new String(body.toByteArray(), StandardCharsets.UTF_8));
            }
            return code;
        } catch (Exception e) {
            RLog.e(TAG, "upload " + path + ": " + e);
            return LOCAL_FAILURE;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String encodeParams(String value) {
        try {
            // Form encoding, with null giving "": "a b&c" becomes "a+b%26c".
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
