/*
 * Starts a MinIO multipart upload. sendRequest first gets authorization from the callback's
 * doAuth. It then opens a POST connection that carries the S3 signature headers, and an optional
 * interceptor may swap that connection for another. send then performs the request: a 2xx reply
 * body is parsed as XML for the upload id, which goes to onSliceInitComplete, while any other
 * status or any exception goes to onError. The conn field is shared: sendRequest or the
 * interceptor callback write it, and send reads it, so send may only run after conn is set.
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

public class MinioSliceInitRequest extends Request {
    private static final String TAG = Request.class.getSimpleName();
    /**
     * Returned by getBoundary. enableEndBoundary is false and send writes no request body, so this
     * boundary never appears on the wire from this class.
     */
    private static final String Boundary = "526f6e67436c6f756498";
    /**
     * Same object passed to the base constructor, kept with its SliceRequestCallBack type for
     * doAuth, onSliceInitComplete and onError.
     */
    private SliceRequestCallBack mSliceRequestCallBack;

    public MinioSliceInitRequest(Configuration configuration, SliceRequestCallBack sliceRequestCallBack) {
        super(configuration, sliceRequestCallBack);
        this.mSliceRequestCallBack = sliceRequestCallBack;
    }

    @Override
    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    @Override
    public void sendRequest() {
        RLog.d("upload", "initRequest auth start");
        // A nonzero doAuth result is forwarded unchanged as the error code, and no connection is
        // opened.
        int code = mSliceRequestCallBack.doAuth(this);
        if (code != 0) {
            mSliceRequestCallBack.onError(this, code);
            return;
        }
        RLog.d("upload", "initRequest auth finish");
        try {
            // Only POST is handled. The connection gets 60-second connect and read timeouts and
            // the signature headers before any interceptor sees it.
            if (method.equals("POST")) {
                FwLog.write(4, 0, FwLog.LogTag.L_MEDIA_UPLOAD_T.getTag(), "id|type",
                        uploadId, getUploadPlatformTag());
                conn = NetUtils.createURLConnection(serverIp);
                conn.setUseCaches(false);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod(method);
                conn.setConnectTimeout(60000);
                conn.setReadTimeout(60000);
                headers(conn);

                if (MediaUploadEngine.getInstance().getInterceptor() != null) {
                    // Captured so the callback can tell whether the interceptor answered
                    // synchronously on this thread.
                    final Thread thread = Thread.currentThread();
                    MediaUploadEngine.getInstance().getInterceptor().onUploadConnect(conn, this, new MediaDownloadEngine.HttpDownloadInterceptor.Callback() {
                        @Override
                        public void onComplete(HttpURLConnection connection) {
                            if (connection == null) {
                                mSliceRequestCallBack.onError(MinioSliceInitRequest.this,
                                        IRongCoreEnum.CoreErrorCode.RC_REQUEST_INTERCEPTOR_NULL_EXCEPTION.getValue());
                                return;
                            }
                            // Replaces the field so send uses the interceptor's connection, which
                            // may differ from the one built above.
                            conn = connection;
                            // Send inline when the interceptor answers on the calling thread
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
            // Every failure while building the connection is reported as RC_NET_UNAVAILABLE, not
            // as the underlying exception.
            mSliceRequestCallBack.onError(this, IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue());
            FwLog.write(3, 0, FwLog.LogTag.L_MEDIA_S.getTag(),
                    "stacks", FwLog.stackToString(e));
            RLog.e("upload", "initRequest error", e);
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
        // Values come from the inherited minio* fields; the two x-amz headers use the S3 Signature
        // Version 4 names.
        conn.setRequestProperty("Authorization", minioAuthorization);
        conn.setRequestProperty("x-amz-content-sha256", minioContentSha256);
        conn.setRequestProperty("x-amz-date", minioDate);
    }

    private void send() {
        // If the upload engine no longer holds a task with this tag, the request is dropped
        // without any callback.
        if (!MediaUploadEngine.getInstance().existsTask(this.tag)) {
            return;
        }
        long st = SystemClock.elapsedRealtime();
        InputStream is = null;
        try {
            conn.connect();
            // No body is written, so getResponseCode sends the bare POST and waits for the reply.
            int responseCode = conn.getResponseCode();
            RLog.d("upload", "upload init finish,responseCode:" + responseCode);
            // Only a 2xx reply has its body opened; otherwise is stays null.
            if (responseCode >= 200 && responseCode < 300) {
                is = new BufferedInputStream(conn.getInputStream());
            }
            FwLog.write(4, 0, FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(), "id|type|code", uploadId, getUploadPlatformTag(), responseCode);
            long duration = SystemClock.elapsedRealtime() - st;
            final String host = Uri.parse(serverIp).getHost();
            if (responseCode >= 200 && responseCode < 300) {
                // The IP lookup and statistics log run on the priority executor so they don't
                // delay the callback. Duration spans from before connect to after the status is
                // read.
                ExecutorFactory.getInstance().PriorityExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        String ip = NavigationCacheHelper.queryRequestIP(host);
                        FwLog.write(-1, 0, FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                                "id|code|type|size|duration|host|ip",
                                uploadId,
                                responseCode,
                                getUploadPlatformTag(),
                                fileLength, duration, host, ip);
                    }
                });
                RLog.d("upload", "initRequest request finish");
                // If XML parsing throws, the catch below reports RC_NET_UNAVAILABLE and
                // onSliceInitComplete is not called.
                mSliceRequestCallBack.onSliceInitComplete(getUploadId(is));
            } else {
                RLog.e("upload", "initRequest responseCode error:" + responseCode);
                FwLog.write(-1, 0, FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                        "id|code|type|host",
                        uploadId,
                        responseCode,
                        getUploadPlatformTag(), host);
                // The raw HTTP status is passed as the error code, for example 403.
                mSliceRequestCallBack.onError(this, responseCode);
            }
        } catch (Exception e) {
            mSliceRequestCallBack.onError(this, IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue());
            FwLog.write(3, 0, FwLog.LogTag.L_MEDIA_S.getTag(),
                    "stacks", FwLog.stackToString(e));
            RLog.e("upload", "initRequest error", e);
        } finally {
            // Runs after success, error status and exceptions alike; is is still null unless the
            // reply was 2xx.
            closeInputStream(is);
            disconnect(conn);
        }
    }


    @Override
    public String getContentType() {
        // No content type, form data or uploaded URL applies to this request. The reply yields
        // only an upload id, which is delivered through onSliceInitComplete.
        return null;
    }

    @Override
    public String getFormData() {
        return "";
    }

    @Override
    public String getUploadedUrl(String responseData) {
        return null;
    }

    /**
     * Parses the reply with SliceInitUploadResultParser and returns the upload id it collected.
     * Malformed XML throws to the caller, send.
     */
    private String getUploadId(InputStream inputStream) throws Exception {
        SAXParser parser = ParserFactory.newSAXParser();
        SliceInitUploadResultParser parserHandler = new SliceInitUploadResultParser();
        parser.parse(inputStream, parserHandler);
        return parserHandler.getUploadId();
    }
}
