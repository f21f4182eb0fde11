/*
 * Completes a sliced, S3-style multipart upload by POSTing a CompleteMultipartUpload XML body that
 * lists each part's ETag and part number, signed with the stc header values. The constructor takes
 * the upload ID from the first part result. sendRequest runs doAuth, builds and configures the
 * connection, and may hand it to the upload engine's interceptor, then calls send inline or on the
 * engine's executor. send writes the XML and, on a 2xx status, parses the response with
 * SliceEndUploadResultParser to get the URL for onComplete. mSliceRequestCallBack and the
 * inherited requestCallBack are the same object, passed once to the constructor.
 */
package io.rong.imlib.filetransfer;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Xml;

import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.common.ParserFactory;
import io.rong.imlib.filetransfer.download.MediaDownloadEngine;
import io.rong.imlib.filetransfer.upload.MediaUploadEngine;
import io.rong.imlib.filetransfer.upload.StcSliceUploadResult;
import io.rong.imlib.navigation.NavigationCacheHelper;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

import javax.xml.parsers.SAXParser;

import org.xmlpull.v1.XmlSerializer;

public class StcSliceCompleteRequest extends Request {
    private static final String TAG = Request.class.getSimpleName();
    /**
     * Returned by getBoundary but never written, because send builds its body with setXml.
     */
    private static final String Boundary = "526f6e67436c6f756498";
    private List<StcSliceUploadResult> mList;
    /**
     * Hides the inherited long uploadId; the logs and getUploadId in this class use this string.
     */
    private String uploadId;
    private SliceRequestCallBack mSliceRequestCallBack;

    public StcSliceCompleteRequest(
            Configuration config,
            SliceRequestCallBack requestCallBack,
            List<StcSliceUploadResult> list) {
        super(config, requestCallBack);
        this.mSliceRequestCallBack = requestCallBack;
        this.mList = list;
        // A null or empty list leaves uploadId null.
        if (mList != null && !mList.isEmpty()) {
            uploadId = mList.get(0).getUploadId();
        }
    }

    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    /**
     * Replaces the streaming upload with a small XML POST. Auth works as in Request: a nonzero
     * code goes straight to onError.
     */
    public void sendRequest() {
        RLog.d(TAG, "completeRequest auth start");
        final int code = requestCallBack.doAuth(this);
        if (code != 0) {
            requestCallBack.onError(this, code);
            return;
        }
        RLog.d(TAG, "completeRequest auth finish");
        try {
            // Only POST is handled; any other method returns without a callback.
            if (method.equals("POST")) {
                FwLog.write(
                        4,
                        0,
                        FwLog.LogTag.L_MEDIA_UPLOAD_T.getTag(),
                        "id|type",
                        new Object[]{uploadId, getUploadPlatformTag()});

                conn = NetUtils.createURLConnection(serverIp);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod(method);
                conn.setConnectTimeout(TIMEOUT);

                // The signing headers and the Content-Type are set before the interceptor runs, so
                // the interceptor receives a fully configured connection.
                headers(conn);
                conn.setRequestProperty("Content-Type", getContentType());

                if (MediaUploadEngine.getInstance().getInterceptor() != null) {
                    final Thread thread = Thread.currentThread();
                    MediaUploadEngine.getInstance()
                            .getInterceptor()
                            .onUploadConnect(
                                    conn,
                                    this,
                                    new MediaDownloadEngine.HttpDownloadInterceptor.Callback() {
                                        @Override
                                        public void onComplete(HttpURLConnection connection) {
                                            if (connection == null) {
                                                // A null connection from the interceptor ends the
                                                // request with an interceptor error, and send is not
                                                // called.
                                                mSliceRequestCallBack.onError(
                                                        StcSliceCompleteRequest.this,
                                                        IRongCoreEnum.CoreErrorCode
                                        .RC_REQUEST_INTERCEPTOR_NULL_EXCEPTION.getValue());
                                                return;
                                            }
                                            conn = connection;
                                            // On the calling thread send runs inline; on any other
                                            // thread it is queued on the upload engine's executor.
                                            if (Thread.currentThread().equals(thread)) {
                                                send();
                                            } else {
                                                MediaUploadEngine.getInstance()
                                                        .execute(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // 从头执行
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
        } catch (final Exception e) {
            // Exceptions while building the connection or calling the interceptor are reported as
            // network-unavailable, and the connection is released.
            requestCallBack.onError(this, IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue());
            FwLog.write(
                    3,
                    0,
                    FwLog.LogTag.L_MEDIA_S.getTag(),
                    "stacks",
                    FwLog.stackToString(e));
            disconnect(conn);
        }
    }

    private void send() {
        // Returns without a callback if the engine no longer holds this task.
        boolean exist = MediaUploadEngine.getInstance().existsTask(tag);
        if (!exist) {
            return;
        }

        // Unlike Request, timing starts here, so it leaves out the interceptor and the connection
        // setup.
        long startTime = SystemClock.elapsedRealtime();

        BufferedInputStream responseStream = null;
        DataOutputStream os = null;

        try {
            conn.connect();

            os = new DataOutputStream(conn.getOutputStream());

            // Writes the full XML body and flushes it; getResponseCode then waits for the server's
            // reply.
            setXml(mList, os);
            int responseCode = conn.getResponseCode();
            RLog.d(TAG, "upload  end finish,responseCode:" + responseCode);

            // The response stream is opened only for 2xx, because getUrl parses it only on that
            // path.
            if (responseCode >= 200 && responseCode < 300) {
                responseStream = new BufferedInputStream(conn.getInputStream());
            }

            FwLog.write(
                    4,
                    0,
                    FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(),
                    "id|type|code",
                    uploadId,
                    getUploadPlatformTag(),
                    responseCode);
            final long diff = SystemClock.elapsedRealtime() - startTime;
            final String host = Uri.parse(serverIp).getHost();
            if (responseCode >= 200 && responseCode < 300) {
                final int code = responseCode;
                // Statistics logging runs on the priority executor so onComplete is not delayed by
                // the IP lookup.
                ExecutorFactory.getInstance()
                        .PriorityExecutor()
                        .execute(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        String ip = NavigationCacheHelper.queryRequestIP(host);

                                        FwLog.write(
                                                -1,
                                                0,
                                                FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                                                "id|code|type|size|duration|host|ip",
                                                uploadId,
                                                code,
                                                getUploadPlatformTag(),
                                                fileLength,
                                                diff,
                                                host,
                                                ip);
                                    }
                                });

                RLog.d(TAG, "completeRequest request finish");
                // Parses the XML response to get the final URL. A SAX failure becomes an exception
                // handled by the catch block.
                requestCallBack.onComplete(getUrl(responseStream));

            } else {
                RLog.e(TAG, "completeRequest responseCode error:" + responseCode);
                FwLog.write(
                        -1,
                        0,
                        FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                        "id|code|type|host",
                        uploadId,
                        responseCode,
                        getUploadPlatformTag(),
                        host);

                // The raw HTTP status is passed as the error code, with no 4xx mapping as in
                // Request.isSuccessful.
                requestCallBack.onError(this, responseCode);
            }

        } catch (final Exception e) {
            // Covers connect, write and parse failures, and also a null part list, which fails
            // inside setXml.
            mSliceRequestCallBack.onError(
                    this, IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue());
            FwLog.write(
                    3,
                    0,
                    FwLog.LogTag.L_MEDIA_S.getTag(),
                    "stacks",
                    FwLog.stackToString(e));
        } finally {
            // Each helper ignores a stream that was never opened, for example responseStream after
            // a non-2xx status.
            closeInputStream(responseStream);
            closeOutputStream(os);
            disconnect(conn);
        }
    }

    @Override
    public String getUploadPlatformTag() {
        // Platform tag written into the upload logs for this request type.
        return "SS3";
    }

    public String getBoundary() {
        return Boundary;
    }

    protected boolean enableEndBoundary() {
        return false;
    }

    protected void headers(HttpURLConnection conn) {
        // Signing values for the Authorization, content hash and date headers, read from the stc
        // fields.
        conn.setRequestProperty("Authorization", stcAuthorization);
        conn.setRequestProperty("x-amz-content-sha256", stcContentSha256);
        conn.setRequestProperty("x-amz-date", stcDate);
    }

    @Override
    public String getContentType() {
        return "application/xml";
    }

    /**
     * Only satisfies the abstract contract; send never calls the form-data, boundary or
     * uploaded-URL hooks.
     */
    public String getFormData() {
        return "";
    }

    @Override
    public String getUploadedUrl(String result) {
        // The URL comes from getUrl on the response stream, so this hook is not used.
        return null;
    }

    /**
     * Parts are written in list order. Example with two parts: CompleteMultipartUpload holding
     * Part(ETag e1, PartNumber 1) followed by Part(ETag e2, PartNumber 2). startDocument declares
     * the document standalone.
     */
    private void setXml(List<StcSliceUploadResult> list, OutputStream outputStream)
            throws Exception {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(outputStream, "utf-8");
        serializer.startDocument("utf-8", true);

        serializer.startTag(null, "CompleteMultipartUpload");

        serializer.attribute(null, "xmlns", "http://s3.amazonaws.com/doc/2006-03-01/");

        for (StcSliceUploadResult result : list) {
            serializer.startTag(null, "Part");
            serializer.startTag(null, "ETag");

            serializer.text(result.getETag());

            serializer.endTag(null, "ETag");
            serializer.startTag(null, "PartNumber");
            serializer.text(String.valueOf(result.getPartNumber()));
            serializer.endTag(null, "PartNumber");
            serializer.endTag(null, "Part");
        }

        serializer.endTag(null, "CompleteMultipartUpload");

        serializer.endDocument();

        // Flushed here so the whole body has been sent before send asks for the response code.
        outputStream.flush();
    }

    /**
     * Runs a SAX parse of the completion response, in which SliceEndUploadResultParser collects
     * the URL and then returns it.
     */
    private String getUrl(InputStream inputStream) throws Exception {

        SAXParser sax = ParserFactory.newSAXParser();

        SliceEndUploadResultParser parser = new SliceEndUploadResultParser();

        sax.parse(inputStream, parser);

        return parser.getUrl();
    }

    public String getUploadId() {
        return uploadId;
    }
}
