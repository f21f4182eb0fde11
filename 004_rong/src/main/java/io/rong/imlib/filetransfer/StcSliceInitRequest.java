/*
 * Starts a sliced upload by POSTing a request signed with the stc* header fields, with no body
 * written. The XML reply is parsed for the upload id, which goes to onSliceInitComplete on the
 * slice callback. Like the completion request it replaces the base sendRequest, so no file, form
 * data, content type or progress is involved. Errors go to onError on the same callback object,
 * which the constructor also hands to the base class.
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

public class StcSliceInitRequest extends Request {
    private static final String TAG = Request.class.getSimpleName();
    private static final String Boundary = "526f6e67436c6f756498";
    /**
     * Same object as the inherited requestCallBack, kept with its slice type so
     * onSliceInitComplete can be called on it.
     */
    private SliceRequestCallBack mSliceRequestCallBack;

    public StcSliceInitRequest(Configuration config, SliceRequestCallBack sliceRequestCallBack) {
        super(config, sliceRequestCallBack);
        mSliceRequestCallBack = sliceRequestCallBack;
    }

    @Override
    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    @Override
    public void sendRequest() {
        RLog.d(TAG, "initRequest auth start");
        if (!requestCallBack.doAuth(this)) {
            requestCallBack.onError(this, 30002);
            return;
        }
        RLog.d(TAG, "initRequest auth finish");

        InputStream responseStream = null;
        try {
            // 发送请求
            if (method.equals("POST")) {
                FwLog.write(
                        3,
                        1,
                        FwLog.LogTag.L_MEDIA_UPLOAD_T.getTag(),
                        "id|type",
                        uploadId,
                        getUploadPlatformTag());
                long startTime = SystemClock.elapsedRealtime();
                conn = NetUtils.createURLConnection(serverIp);
                conn.setUseCaches(false);
                // Output is enabled, but no body is ever written before connect and
                // getResponseCode.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod(method);
                conn.setConnectTimeout(TIMEOUT);
                // 添加header
                headers(conn);
                conn.connect();
                int code = conn.getResponseCode();
                io.rong.common.rlog.RLog.d(TAG, "upload init finish,responseCode:" + code);
                // The stream is opened only on 2xx, the only path that parses it.
                if (code >= 200 && code < 300) {
                    responseStream = new BufferedInputStream(conn.getInputStream());
                }
                FwLog.write(
                        3,
                        1,
                        FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(),
                        "id|type|code",
                        this.uploadId,
                        this.getUploadPlatformTag(),
                        code);
                long duration = SystemClock.elapsedRealtime() - startTime;
                final String host = Uri.parse(serverIp).getHost();
                final int responseCode = code;
                final long size = duration;

                if (responseCode >= 200 && responseCode < 300) {
                    ExecutorFactory.getInstance()
                            .PriorityExecutor()
                            .execute(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            String ip = NavigationCacheHelper.queryRequestIP(host);
                                            FwLog.write(
                                                    -1,
                                                    1,
                                                    FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                                                    "id|code|type|size|duration|host|ip",
                                                    uploadId,
                                                    responseCode,
                                                    getUploadPlatformTag(),
                                                    fileLength,
                                                    size,
                                                    host,
                                                    ip);
                                        }
                                    });

                    RLog.d(TAG, "initRequest request finish");
                    // A parse failure throws into the catch below and becomes error 30002 instead
                    // of an init callback.
                    mSliceRequestCallBack.onSliceInitComplete(this.getUploadId(responseStream));
                } else {
                    RLog.e(TAG, "initRequest responseCode error:" + responseCode);
                    FwLog.write(
                            -1,
                            1,
                            FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                            "id|code|type|host",
                            this.uploadId,
                            responseCode,
                            this.getUploadPlatformTag(),
                            host);
                    requestCallBack.onError(this, responseCode);
                }
            }
        } catch (Exception e) {
            mSliceRequestCallBack.onError(this, 30002);
            FwLog.write(
                    2,
                    1,
                    FwLog.LogTag.L_MEDIA_S.getTag(),
                    "stacks",
                    new Object[] {FwLog.stackToString(e)});
            RLog.e(TAG, "initRequest error", e);
        } finally {
            closeInputStream(responseStream);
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
        /*STC 的endBoundery不同*/
        return false;
    }

    @Override
    protected void headers(HttpURLConnection conn) {
        conn.setRequestProperty("Authorization", this.stcAuthorization);
        conn.setRequestProperty("x-amz-content-sha256", this.stcContentSha256);
        conn.setRequestProperty("x-amz-date", this.stcDate);
    }

    @Override
    public String getContentType() {
        // Returns null; this class's sendRequest never sets a Content-Type and never calls this
        // hook.
        return null;
    }

    @Override
    public String getFormData() {
        return "";
    }

    @Override
    public String getUploadedUrl(String responseAsStr) {
        return null;
    }

    /**
     * SAX-parses the whole init reply and returns the upload id the handler collected;
     * sendRequest's finally closes the stream.
     */
    private String getUploadId(InputStream responseStream) throws Exception {
        // 创建工厂
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        // 创建解析者
        SAXParser saxParser = saxParserFactory.newSAXParser();
        SliceInitUploadResultParser initHandler = new SliceInitUploadResultParser();

        // 解析xml文件
        saxParser.parse(responseStream, initHandler);
        return initHandler.getUploadId();
    }
}
