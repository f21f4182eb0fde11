/*
 * Starts a sliced upload with a single header-only POST and returns the upload id parsed from the
 * XML response. sendRequest first checks authorization through the callback, then opens a
 * connection to serverIp, sets three signature headers from fields inherited from Request, and
 * reads the status code without writing any body. A 2xx reply is parsed by getUploadId and passed
 * to onSliceInitComplete; any other code goes to onError with the HTTP code. Statistics are logged
 * on both outcomes, the success entry from a separate thread. Thrown exceptions are reported as
 * 30002 unless the request was terminated or interrupted.
 */
package io.rong.imlib.filetransfer;

import android.net.Uri;
import android.os.SystemClock;

import io.rong.common.RLog;
import io.rong.common.fwlog.FwLog;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.model.FileInfo;
import io.rong.imlib.navigation.NavigationCacheHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 初始化分片上传
 */
public class StcSliceInitRequest extends Request {

    /**
     * Tag for the close-failure logs in the finally block; it carries the simple name of the
     * Request superclass, not of this class.
     */
    private static final String TAG = Request.class.getSimpleName();

    private static final String Boundary = "526f6e67436c6f756498";

    /**
     * Same object as the inherited requestCallBack, kept with the SliceRequestCallBack type so
     * sendRequest can call onSliceInitComplete on it.
     */
    private SliceRequestCallBack mSliceRequestCallBack;

    public StcSliceInitRequest(FileInfo fileInfo, Configuration configuration, SliceRequestCallBack requestCallBack, String fileUriStr) {
        super(fileInfo, configuration, requestCallBack, fileUriStr);
        mSliceRequestCallBack = requestCallBack;
    }


    public StcSliceInitRequest(Configuration configuration, SliceRequestCallBack requestCallBack) {
        super(configuration, requestCallBack);
        mSliceRequestCallBack = requestCallBack;
    }

    @Override
    public String getContentType() {
        return "text/plain";
    }

    /**
     * Zero, because sendRequest writes no request body for this call.
     */
    @Override
    public long getContentLength() {
        return 0;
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

    /**
     * The header values come from fields held by Request, so they must be filled in before
     * sendRequest reaches this point; the auth step runs first.
     */
    @Override
    protected void headers(HttpURLConnection conn) {
        conn.setRequestProperty("Authorization", stcAuthorization);
        conn.setRequestProperty("x-amz-content-sha256", stcContentSha256);
        conn.setRequestProperty("x-amz-date", stcDate);
    }

    @Override
    protected boolean enableEndBoundary() {
        return false;
    }

    @Override
    public void sendRequest() {
        RLog.d("upload", "initRequest auth start");
        // Authorization comes first; if doAuth refuses, the error is reported with code 30002 and
        // no connection is opened.
        if (!requestCallBack.doAuth(this)) {
            requestCallBack.onError(this, 30002);
            return;
        }
        RLog.d("upload", "initRequest auth finish");
        int responseCode;

        BufferedInputStream responseStream = null;
        ByteArrayOutputStream responseData = null;
        DataOutputStream os = null;
        FileInputStream is = null;
        try {
            // Only POST is handled here; with any other method the try body does nothing and no
            // callback is made.
            if (method.equals("POST")) {
                FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_UPLOAD_T.getTag(), "id|type", uploadId, getUploadPlatformTag());
                // Start time for the duration sent to statistics, taken from elapsedRealtime so
                // wall-clock changes don't skew it.
                final long requestStartMs = SystemClock.elapsedRealtime();
                conn = NetUtils.createURLConnection(serverIp);
                conn.setUseCaches(false);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod(method);
                // Only the connect timeout is set, to two minutes; reading the reply uses the
                // connection's default read timeout.
                conn.setConnectTimeout(120000);
                headers(conn);
                conn.connect();

                // getResponseCode sends the request and waits for the status line, since nothing
                // is written to the output stream beforehand.
                responseCode = conn.getResponseCode();
                io.rong.common.rlog.RLog.d("upload", "upload init finish,responseCode:" + responseCode);
                // The stream is opened only for 2xx codes, and the branch below checks the same
                // range, so getUploadId never receives null.
                if (responseCode >= 200 && responseCode < 300) {
                    responseStream = new BufferedInputStream(conn.getInputStream());
                }
                FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(), "id|type|code", uploadId, getUploadPlatformTag(), responseCode);
                final long duration = SystemClock.elapsedRealtime() - requestStartMs;
                final String host = Uri.parse(serverIp).getHost();
                if (responseCode >= 200 && responseCode < 300) {
                    // The host-to-IP lookup and the success statistics run on their own thread so
                    // the completion callback doesn't wait for them; responseCode, duration and
                    // host are captured for that thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String ip = NavigationCacheHelper.queryRequestIP(host);
                            FwLog.write(-1, 1,
                                    FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                                    "id|code|type|size|duration|host|ip",
                                    uploadId, responseCode, getUploadPlatformTag(), fileLength, duration, host, ip);
                        }
                    }).start();
                    RLog.d("upload", "initRequest request finish");
                    // Parses the XML body for the upload id; a parse failure is thrown into the
                    // catch below and reported as 30002.
                    mSliceRequestCallBack.onSliceInitComplete(getUploadId(responseStream));
                } else {
                    RLog.e("upload", "initRequest responseCode error:" + responseCode);
                    FwLog.write(-1, 1, FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(), "id|code|type|host", uploadId, responseCode, getUploadPlatformTag(), host);
                    requestCallBack.onError(this, responseCode);
                }
            }

        } catch (final Exception e) {
            if (method.equals("POST")) {
                FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(), "id|code|stacks", uploadId, -1, FwLog.stackToString(e));
            }
            // Cancellation through terminated, or any InterruptedIOException (java.net's
            // SocketTimeoutException is one), skips the error callback and leaves only the log
            // line below.
            if (this.terminated || e instanceof InterruptedIOException) {
                // Cancelled requests are not reported as errors.
            } else {
                mSliceRequestCallBack.onError(this, 30002);
                FwLog.write(2, 1, FwLog.LogTag.L_MEDIA_S.getTag(), "stacks", FwLog.stackToString(e));
            }
            RLog.e("upload", "initRequest error", e);
        } finally {
            try {
                if (null != responseData)
                    responseData.close();
            } catch (IOException e) {
                RLog.e(TAG, "sendRequest_responseData", e);
            }

            try {
                if (null != responseStream)
                    responseStream.close();
            } catch (IOException e) {
                RLog.e(TAG, "sendRequest_responseStream", e);
            }

            try {
                if (null != os)
                    os.close();
            } catch (IOException e) {
                RLog.e(TAG, "sendRequest_os", e);
            }

            try {
                if (null != is)
                    is.close();
            } catch (IOException e) {
                RLog.e(TAG, "sendRequest_is", e);
            }

            // Runs on every path, so the shared conn field never keeps a finished connection.
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
    }

    /**
     * Builds a SAX parser with external general and parameter entities switched off where the
     * platform accepts those features, runs the whole stream through SliceInitUploadResultParser
     * and returns the id it collected; parser errors propagate to sendRequest.
     */
    private String getUploadId(InputStream responseStream) throws Exception {
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        try {
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // The platform parser may not support these features.
        }
        SAXParser saxParser = saxParserFactory.newSAXParser();
        SliceInitUploadResultParser sliceInitUploadResultParser = new SliceInitUploadResultParser();
        saxParser.parse(responseStream, sliceInitUploadResultParser);
        return sliceInitUploadResultParser.getUploadId();
    }

}
