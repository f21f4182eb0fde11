/*
 * Starts a minio multipart upload. It first calls the callback's doAuth. If that succeeds, it
 * sends a POST with no body to serverIp, carrying the three minio* headers, and parses the XML
 * reply for an upload id that goes to onSliceInitComplete. A refused auth or any thrown exception
 * reports 30002 to onError, while a non-2xx reply reports its own HTTP status. Each attempt logs a
 * start entry and a response entry keyed by uploadId. A 2xx attempt also queues a statistics entry
 * with the duration and the host's looked-up IP.
 */
package io.rong.imlib.filetransfer;

import android.net.Uri;
import android.os.SystemClock;

import io.rong.common.RLog;
import io.rong.common.fwlog.FwLog;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.navigation.NavigationCacheHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class MinioSliceInitRequest extends Request {

    /**
     * Only exposed through getBoundary; sendRequest writes no body, so nothing in this class
     * frames data with it.
     */
    private final static String Boundary = "526f6e67436c6f756498";
    private static final String TAG = Request.class.getSimpleName();
    /**
     * Same object passed to the base constructor, kept under its slice type so doAuth and
     * onSliceInitComplete can be called.
     */
    private SliceRequestCallBack mSliceRequestCallBack;

    public MinioSliceInitRequest(Configuration configuration, SliceRequestCallBack requestCallBack) {
        super(configuration, requestCallBack);
        mSliceRequestCallBack = requestCallBack;
    }

    @Override
    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    @Override
    public void sendRequest() {
        RLog.d("upload", "initRequest auth start");
        // A false result stops before any connection is created and reports the same 30002 used
        // for exceptions.
        if (!mSliceRequestCallBack.doAuth(this)) {
            mSliceRequestCallBack.onError(this, 30002);
            return;
        }
        RLog.d("upload", "initRequest auth finish");
        InputStream is = null;
        try {
            // Only POST is handled; any other method falls through to finally with no callback at
            // all.
            if (method.equals("POST")) {
                FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_UPLOAD_T.getTag(), "id|type", uploadId, getUploadPlatformTag());
                // elapsedRealtime is monotonic, so the duration in the statistics entry is not
                // skewed by wall-clock changes.
                long st = SystemClock.elapsedRealtime();
                conn = NetUtils.createURLConnection(serverIp);
                conn.setUseCaches(false);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod(method);
                conn.setConnectTimeout(60000);
                conn.setReadTimeout(60000);
                // Request properties must be set before connect, since HttpURLConnection rejects
                // them once connected.
                headers(conn);
                conn.connect();
                // No body is written, so this call sends the request and waits up to the 60-second
                // read timeout.
                int responseCode = conn.getResponseCode();
                io.rong.common.rlog.RLog.d("upload", "upload init finish,responseCode:" + responseCode);
                // The body stream is opened only for 2xx; for example, a 403 leaves is null and
                // takes the else branch below.
                if (responseCode >= 200 && responseCode < 300) {
                    is = new BufferedInputStream(conn.getInputStream());
                }
                FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(), "id|type|code", uploadId, getUploadPlatformTag(), responseCode);
                // Measured after the status arrives, so it covers connect and the wait but not
                // parsing of the reply.
                long dt = SystemClock.elapsedRealtime() - st;
                Uri uri = Uri.parse(serverIp);
                final String host = uri.getHost();
                if (responseCode >= 200 && responseCode < 300) {
                    // The IP lookup and statistics write run on the priority executor so they do
                    // not delay the callback below.
                    ExecutorFactory.getInstance().PriorityExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            String ip = NavigationCacheHelper.queryRequestIP(host);
                            //统计上报
                            FwLog.write(-1, 1, FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                                    "id|code|type|size|duration|host|ip",
                                    uploadId, responseCode, getUploadPlatformTag(), fileLength, dt, host, ip);
                        }
                    });
                    RLog.d("upload", "initRequest request finish");
                    // Parsing runs here on this thread; a parse failure throws into the catch, so
                    // a 2xx reply can still end in onError with 30002.
                    mSliceRequestCallBack.onSliceInitComplete(getUploadId(is));
                } else {
                    RLog.e("upload", "initRequest responseCode error:" + responseCode);
                    FwLog.write(-1, 1, FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(), "id|code|type|host",
                            uploadId, responseCode, getUploadPlatformTag(), host);
                    // The HTTP status itself becomes the error code, for example 500.
                    mSliceRequestCallBack.onError(this, responseCode);
                }
            }
        } catch (Exception e) {
            mSliceRequestCallBack.onError(this, 30002);
            FwLog.write(2, 1, FwLog.LogTag.L_MEDIA_S.getTag(), "stacks", FwLog.stackToString(e));
            RLog.e("upload", "initRequest error", e);
        } finally {
            closeInputStream(is);
            disconnect(conn);
        }
    }

    @Override
    public String getUploadPlatformTag() {
        return "minio";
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
        conn.setRequestProperty("Authorization", minioAuthorization);
        conn.setRequestProperty("x-amz-content-sha256", minioContentSha256);
        conn.setRequestProperty("x-amz-date", minioDate);
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getFormData() {
        return "";
    }

    @Override
    public String getUploadedUrl(String data) {
        return null;
    }

    /**
     * SAX reads the whole stream through SliceInitUploadResultParser, and the id it collected is
     * returned.
     */
    private String getUploadId(InputStream is) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // keep external entities in the server response from being resolved
        try {
            // Both features are set inside one try, so if the first throws, the second is never
            // attempted.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
            // parser does not support these features
        }
        SAXParser sp = spf.newSAXParser();
        SliceInitUploadResultParser hand = new SliceInitUploadResultParser();
        sp.parse(is, hand);
        return hand.getUploadId();
    }
}
