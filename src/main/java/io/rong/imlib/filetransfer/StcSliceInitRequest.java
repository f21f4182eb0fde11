/*
 * Starts a sliced upload by sending an authorized POST to serverIp with S3-style signature headers
 * and reading the XML reply for an upload id. sendRequest checks authorization and prepares the
 * connection, optionally letting the upload engine's interceptor replace it. send then performs
 * the exchange, either inline or through the interceptor callback. Both methods share the
 * inherited conn field, so send only runs after conn has been configured. Success ends in
 * onSliceInitComplete with the parsed id, while auth failures, non-2xx codes, a null intercepted
 * connection and exceptions each end in onError.
 */
package io.rong.imlib.filetransfer;

import android.net.Uri;
import android.os.SystemClock;

import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.common.ParserFactory;
import io.rong.imlib.filetransfer.download.MediaDownloadEngine;
import io.rong.imlib.filetransfer.upload.MediaUploadEngine;
import io.rong.imlib.navigation.NavigationCacheHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.SAXParser;

public class StcSliceInitRequest extends Request {

    private static final String TAG = Request.class.getSimpleName();
    private static final String Boundary = "526f6e67436c6f756498";
    /**
     * The same object is passed to super as the generic callback; this typed copy lets
     * slice-specific results such as onSliceInitComplete be delivered.
     */
    private SliceRequestCallBack mSliceRequestCallBack;

    public StcSliceInitRequest(Configuration config, SliceRequestCallBack mSliceRequestCallBack) {
        super(config, mSliceRequestCallBack);
        this.mSliceRequestCallBack = mSliceRequestCallBack;
    }

    @Override
    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    /**
     * 发送请求，并解析返回
     */
    @Override
    public void sendRequest(){
        RLog.d(TAG,"initRequest auth start");
        // A non-zero auth result is passed straight to onError as the error code and nothing is
        // sent; only 0 lets the request proceed.
        int result = requestCallBack.doAuth(this);
        if (result != 0) {
            requestCallBack.onError(this, result);
            return;
        }
        RLog.d(TAG,"initRequest auth finish");
        try {
            // Only POST is handled; for any other method the call returns without any callback.
            if (method.equals("POST")) {

                FwLog.write(
                        4,
                        0,
                        FwLog.LogTag.L_MEDIA_UPLOAD_T.getTag(),
                        "id|type",
                        uploadId,
                        getUploadPlatformTag());

                conn = NetUtils.createURLConnection(serverIp);
                conn.setUseCaches(false);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod(method);
                // Only the connect timeout is set here; 60 * 1000 ms is one minute.
                conn.setConnectTimeout(60 * 1000);

                // Headers are applied before the interceptor sees the connection, so a replacement
                // connection it returns does not get them from this code.
                headers(conn);

                // With an interceptor installed, sending waits for its onComplete; a null
                // connection from it is reported as RC_REQUEST_INTERCEPTOR_NULL_EXCEPTION instead
                // of sending.
                if (MediaUploadEngine.getInstance().getInterceptor() != null) {
                    final Thread thread = Thread.currentThread();
                    MediaUploadEngine.getInstance().getInterceptor().onUploadConnect(conn, this, new MediaDownloadEngine.HttpDownloadInterceptor.Callback() {
                        @Override
                        public void onComplete(HttpURLConnection t) {
                            if (t == null) {
                                mSliceRequestCallBack.onError(StcSliceInitRequest.this, IRongCoreEnum.CoreErrorCode.RC_REQUEST_INTERCEPTOR_NULL_EXCEPTION.getValue());
                                return;
                            }

                            conn = t;
                            // If the interceptor answers on the thread that called sendRequest,
                            // send runs inline; a reply on any other thread is handed to the
                            // upload engine's execute instead.
                            if (Thread.currentThread().equals(thread)) {
                                send();
                            } else {
                                MediaUploadEngine.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        send();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    send();
                }

            }
        } catch (Exception e) {
            // Any setup failure is reported as RC_NET_UNAVAILABLE whatever its cause, and the
            // connection is torn down.
            mSliceRequestCallBack.onError(this, IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue());
            FwLog.write(3, 0, FwLog.LogTag.L_MEDIA_S.getTag(), "stacks",
                    FwLog.stackToString(e));
            RLog.e(TAG,"initRequest error", e);
            disconnect(conn);
        }
    }

    private void send() {
        // If the upload engine no longer holds a task under this tag, the request stops silently
        // with no callback.
        if (!MediaUploadEngine.getInstance().existsTask(tag)) {
            return;
        }
        InputStream is = null;
        // Timing starts before connect, so duration covers connecting plus waiting for the
        // response code.
        long startTime = SystemClock.elapsedRealtime();
        try {
            this.conn.connect();
            final int responseCode = conn.getResponseCode();

            RLog.d(TAG, "upload init finish,responseCode:" + responseCode);

            // The body is opened only for 2xx codes; otherwise is stays null and the error branch
            // below returns before any parsing.
            if (responseCode >= 200 && responseCode < 300) {
                is = new BufferedInputStream(conn.getInputStream());
            }

            FwLog.write(
                    4,
                    0,
                    FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(),
                    "id|type|code",
                    uploadId,
                    getUploadPlatformTag(),
                    responseCode);


            final long duration = SystemClock.elapsedRealtime() - startTime;
            final String host = Uri.parse(serverIp).getHost();
            if (responseCode < 200 || responseCode >= 300) {
                RLog.e(TAG, "initRequest responseCode error:" + responseCode);
                FwLog.write(
                        -1,
                        0,
                        FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                        "id|code|type|host",
                        uploadId,
                        responseCode,
                        getUploadPlatformTag(),
                        host);

                requestCallBack.onError(this, responseCode);
                return;
            } else {
                // Success statistics, including the IP looked up for the host, are written on the
                // priority executor; the completion callback below does not wait for them.
                ExecutorFactory.getInstance().PriorityExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        String ip = NavigationCacheHelper.queryRequestIP(host);
                        FwLog.write(
                                -1,
                                0,
                                FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                                "id|code|type|size|duration|host|ip",
                                uploadId,
                                responseCode,
                                getUploadPlatformTag(),
                                fileLength,
                                duration,
                                host,
                                ip);

                    }
                });
            }
            RLog.d(TAG, "initRequest request finish");
            // getUploadId parses the XML body; a parse failure throws into the catch and becomes
            // RC_NET_UNAVAILABLE rather than a completion.
            mSliceRequestCallBack.onSliceInitComplete(getUploadId(is));
        } catch (Exception e) {
            mSliceRequestCallBack.onError(this, IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue());
            FwLog.write(3, 0, FwLog.LogTag.L_MEDIA_S.getTag(), "stacks",
                    FwLog.stackToString(e));
            RLog.e("upload","initRequest error", e);
        } finally {
            // This runs on every exit path, including the early return after a non-2xx code.
            closeInputStream(is);
            disconnect(conn);
        }
    }

    @Override
    public String getUploadPlatformTag() {
        return "SS3";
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
        // Values come from inherited stc fields that must already be set when sendRequest runs.
        conn.setRequestProperty(
                "Authorization",stcAuthorization);
        conn.setRequestProperty(
                "x-amz-content-sha256",
                stcContentSha256);
        conn.setRequestProperty("x-amz-date", stcDate);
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
    public String getUploadedUrl(String response) {
        // Returns null because the result of this request is the upload id read by getUploadId,
        // not a URL.
        return null;
    }


    private String getUploadId(InputStream is) throws Exception {

        // The whole stream is parsed by a SAX handler, and the id it collected is returned.
        SAXParser parser = ParserFactory.newSAXParser();
        SliceInitUploadResultParser sliceInitUploadResultParser = new SliceInitUploadResultParser();
        parser.parse(is, sliceInitUploadResultParser);
        return sliceInitUploadResultParser.getUploadId();

    }

}
