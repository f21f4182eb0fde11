/*
 * Finishes a sliced upload by POSTing an XML CompleteMultipartUpload document that lists each
 * uploaded part's ETag and part number. The XML reply is then parsed for the file URL, which goes
 * to onComplete. sendRequest is replaced entirely, so the base form-data streaming, progress
 * reports and isSuccessful remapping are not used. Only headers(), getContentType(), the shared
 * conn and the close helpers take part. The part list, and the upload id taken from it, come from
 * the constructor.
 */
package io.rong.imlib.filetransfer;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Xml;

import io.rong.common.RLog;
import io.rong.common.fwlog.FwLog;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.filetransfer.upload.StcSliceUploadResult;
import io.rong.imlib.navigation.NavigationCacheHelper;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xmlpull.v1.XmlSerializer;

public class StcSliceCompleteRequest extends Request {
    private static final String TAG = Request.class.getSimpleName();
    /**
     * Returned by getBoundary to satisfy the base contract; this class sends an XML body and never
     * writes it.
     */
    private static final String Boundary = "526f6e67436c6f756498";
    private List<StcSliceUploadResult> mList;
    private SliceRequestCallBack mSliceRequestCallBack;
    /**
     * String id of the multipart upload; it hides the inherited long uploadId, so every log in
     * this class, the background task included, records this value.
     */
    private String uploadId;

    public StcSliceCompleteRequest(
            Configuration config,
            SliceRequestCallBack sliceRequestCallBack,
            List<StcSliceUploadResult> list) {
        super(config, sliceRequestCallBack);
        mSliceRequestCallBack = sliceRequestCallBack;
        mList = list;
        // A null or empty list leaves uploadId null; the id is read from the first part only.
        if (mList != null && !mList.isEmpty()) uploadId = mList.get(0).getUploadId();
    }

    @Override
    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    @Override
    public void sendRequest() {
        RLog.d(TAG, "completeRequest auth start");
        if (!requestCallBack.doAuth(this)) {
            requestCallBack.onError(this, 30002);
            return;
        }
        RLog.d(TAG, "completeRequest auth finish");
        InputStream responseStream = null;
        OutputStream os = null;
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
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod(method);
                conn.setConnectTimeout(TIMEOUT);
                // 添加header
                headers(conn);
                // No fixed length is declared, because the XML length is only known once setXml
                // has written it.
                conn.setRequestProperty("Content-Type", getContentType());
                conn.connect();
                os = new DataOutputStream(conn.getOutputStream());
                this.setXml(mList, os);
                // The response stream is opened only for 2xx codes, the only path that hands it to
                // getUrl.
                int code = conn.getResponseCode();
                io.rong.common.rlog.RLog.d(TAG, "upload  end finish,responseCode:" + code);
                if (code >= 200 && code < 300) {
                    responseStream = new BufferedInputStream(conn.getInputStream());
                }
                FwLog.write(
                        3,
                        1,
                        FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(),
                        "id|type|code",
                        uploadId,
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
                                            // fileLength is the inherited field, which this class
                                            // never assigns, so the log carries whatever it holds.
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
                    RLog.d(TAG, "completeRequest request finish");
                    // A malformed reply makes getUrl throw, which lands in the catch as error
                    // 30002 instead of a completion.
                    requestCallBack.onComplete(this.getUrl(responseStream));
                } else {
                    RLog.e(TAG, "completeRequest responseCode error:" + responseCode);
                    FwLog.write(
                            -1,
                            1,
                            FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                            "id|code|type|host",
                            uploadId,
                            responseCode,
                            getUploadPlatformTag(),
                            host);
                    requestCallBack.onError(this, responseCode);
                }
            }
        } catch (Exception e) {
            // Failures in setXml, the connection or the XML parse all end here; unlike the base
            // upload, no media-upload statistic is recorded.
            requestCallBack.onError(this, 30002);
            FwLog.write(
                    2,
                    1,
                    FwLog.LogTag.L_MEDIA_S.getTag(),
                    "stacks",
                    new Object[] {FwLog.stackToString(e)});
        } finally {
            closeInputStream(responseStream);
            closeOutputStream(os);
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
        return "application/xml";
    }

    @Override
    public String getFormData() {
        return "";
    }

    /**
     * Returns null because sendRequest takes the URL from getUrl's XML parse and never calls this
     * hook.
     */
    @Override
    public String getUploadedUrl(String responseAsStr) {
        return null;
    }

    /**
     * Writes an XML declaration with standalone set, the root element with its namespace
     * attribute, then one Part per list entry in list order. For example, results with ETags a and
     * b and part numbers 1 and 2 become two Part elements in that order. An empty list yields a
     * root with no Part. The final flush pushes the serializer's buffered output into the
     * connection stream.
     */
    private void setXml(List<StcSliceUploadResult> list, OutputStream out) throws Exception {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "utf-8");
        serializer.startDocument("utf-8", true);
        // 2、写根节点
        serializer.startTag(null, "CompleteMultipartUpload");
        // 3、根节点的属性
        serializer.attribute(null, "xmlns", "http://s3.amazonaws.com/doc/2006-03-01/");
        // 4、Part节点
        for (StcSliceUploadResult uploadResult : list) {
            serializer.startTag(null, "Part");
            // 5、ETag子节点
            serializer.startTag(null, "ETag");
            serializer.text(uploadResult.getETag());
            serializer.endTag(null, "ETag");
            serializer.startTag(null, "PartNumber");
            serializer.text(String.valueOf(uploadResult.getPartNumber()));
            serializer.endTag(null, "PartNumber");
            serializer.endTag(null, "Part");
        }

        serializer.endTag(null, "CompleteMultipartUpload");
        serializer.endDocument();
        out.flush();
    }

    /**
     * SAX-parses the whole reply and returns the URL the handler collected; the stream is closed
     * by sendRequest's finally, not here.
     */
    private String getUrl(InputStream responseStream) throws Exception {
        // 创建工厂
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        // 创建解析者
        SAXParser saxParser = saxParserFactory.newSAXParser();
        SliceEndUploadResultParser endHandler = new SliceEndUploadResultParser();

        // 解析xml文件
        saxParser.parse(responseStream, endHandler);
        return endHandler.getUrl();
    }

    public String getUploadId() {
        return uploadId;
    }
}
