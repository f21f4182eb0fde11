/*
 * Finishes an S3 multipart upload. It POSTs an XML CompleteMultipartUpload document that lists
 * each finished part's ETag and part number, then reads the resulting URL from the XML response.
 * sendRequest first asks the callback's doAuth to authorize. It then sends the inherited stc
 * signing values as headers, streams the XML from setXml, and reports either onComplete with the
 * parsed URL or onError. Upload and statistics events are logged under the id taken from the first
 * part.
 */
package io.rong.imlib.filetransfer;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Xml;

import io.rong.common.RLog;
import io.rong.common.fwlog.FwLog;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.filetransfer.upload.StcSliceUploadResult;
import io.rong.imlib.model.FileInfo;
import io.rong.imlib.navigation.NavigationCacheHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xmlpull.v1.XmlSerializer;

/**
 * 处理 S3 分片上传完成
 */

public class StcSliceCompleteRequest extends Request {

    /**
     * Logs from this class are tagged with the Request class name, not this class's own name.
     */
    private static final String TAG = Request.class.getSimpleName();
    private static final String Boundary = "526f6e67436c6f756498";
    private SliceRequestCallBack mSliceRequestCallBack;

    /**
     * The list order becomes the order of the Part elements in the XML.
     */
    private List<StcSliceUploadResult> mList; // 所有已完成的块
    private String uploadId;

    /**
     * uploadId comes from the first part. A null or empty list leaves it null, and the logs then
     * carry a null id.
     */
    public StcSliceCompleteRequest(
            Configuration config,
            SliceRequestCallBack requestCallBack,
            List<StcSliceUploadResult> list) {
        super(config, requestCallBack);
        this.mSliceRequestCallBack = requestCallBack;
        this.mList = list;
        if (mList != null && mList.size() > 0) {
            uploadId = mList.get(0).getUploadId();
        }
    }

    /**
     * This constructor sets neither the part list nor uploadId.
     */
    public StcSliceCompleteRequest(
            FileInfo fileInfo,
            Configuration config,
            SliceRequestCallBack requestCallBack,
            String tmpPath) {
        super(fileInfo, config, requestCallBack, tmpPath);
    }

    @Override
    public String getContentType() {
        return "application/xml";
    }

    @Override
    public long getContentLength() {
        return 0;
    }

    /**
     * The body is XML written by setXml, so there is no multipart form header.
     */
    @Override
    public String getFormData() {
        return "";
    }

    @Override
    public String getBoundary() {
        return Boundary;
    }

    @Override
    public String getUploadedUrl(String xml) {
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

    @Override
    protected boolean enableEndBoundary() {
        // No multipart delimiter is appended, because the body is plain XML.
        return false;
    }

    @Override
    protected void headers(HttpURLConnection connection) {
        // Sends the inherited authorization, payload-hash and date values as AWS signing headers.
        connection.setRequestProperty("Authorization", stcAuthorization);
        connection.setRequestProperty("x-amz-content-sha256", stcContentSha256);
        connection.setRequestProperty("x-amz-date", stcDate);
    }

    @Override
    public void sendRequest() {
        RLog.d("upload", "completeRequest auth start");
        // A failed authorization reports 30002 and opens no connection.
        if (!requestCallBack.doAuth(this)) {
            requestCallBack.onError(this, 30002);
            return;
        }
        RLog.d("upload", "completeRequest auth finish");
        DataOutputStream os = null;
        InputStream is = null;
        BufferedInputStream responseStream = null;
        ByteArrayOutputStream responseData = null;
        try {
            // With any method other than POST, nothing is sent and no callback fires.
            if (method.equals("POST")) {
                FwLog.write(
                        3,
                        1,
                        FwLog.LogTag.L_MEDIA_UPLOAD_T.getTag(),
                        "id|type",
                        uploadId,
                        getUploadPlatformTag());
                // Starts the timer for the duration field of the statistics log. It covers
                // connecting, writing the XML and waiting for the response code.
                long start = SystemClock.elapsedRealtime();
                conn = NetUtils.createURLConnection(serverIp);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod(method);
                // Only the connect timeout is set here; no read timeout is set.
                conn.setConnectTimeout(120000); /* 2 min */
                // Request properties must be set before connect(), because HttpURLConnection
                // rejects them once connected.
                headers(conn);
                conn.setRequestProperty("Content-Type", getContentType());
                conn.connect();
                os = new DataOutputStream(conn.getOutputStream());
                // The XML must be fully written before getResponseCode, which sends the request
                // and waits for the reply.
                setXml(mList, os);
                final int responseCode = conn.getResponseCode();
                io.rong.common.rlog.RLog.d(
                        "upload", "upload  end finish,responseCode:" + responseCode);
                // The response stream is opened only for 2xx codes and stays null otherwise;
                // getUrl is only called in that branch.
                if (responseCode >= 200 && responseCode < 300) {
                    responseStream = new BufferedInputStream(conn.getInputStream());
                }
                FwLog.write(
                        3,
                        1,
                        FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(),
                        "id|type|code",
                        uploadId,
                        getUploadPlatformTag(),
                        responseCode);
                final long duration = SystemClock.elapsedRealtime() - start;
                final String host = Uri.parse(serverIp).getHost();

                if (responseCode >= HttpURLConnection.HTTP_OK
                        && responseCode
                                < HttpURLConnection
                                        .HTTP_MULT_CHOICE) { /* 200 ~ 300 */
                    // Runs the IP lookup and the success statistics log on a separate thread, so
                    // onComplete is not held up by them.
                    new Thread(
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
                                                    duration,
                                                    host,
                                                    ip);
                                        }
                                    })
                            .start();
                    RLog.d("upload", "completeRequest request finish");
                    // If the 2xx body can't be parsed, getUrl throws. The catch block then reports
                    // 30002 instead of completing.
                    requestCallBack.onComplete(getUrl(responseStream));
                } else {
                    RLog.e("upload", "completeRequest responseCode error:" + responseCode);
                    FwLog.write(
                            -1,
                            1,
                            FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                            "id|code|type|host",
                            uploadId,
                            responseCode,
                            getUploadPlatformTag(),
                            host);
                    // The HTTP status itself becomes the error code; for example, a 403 reply
                    // reports 403.
                    requestCallBack.onError(this, responseCode);
                }
            }
        } catch (Exception e) {
            // Every exception is logged with code -1 and its stack when the method is POST.
            if (method.equals("POST")) {
                FwLog.write(
                        3,
                        1,
                        FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(),
                        "id|code|stacks",
                        uploadId,
                        -1,
                        FwLog.stackToString(e));
            }
            // A request that was terminated, or whose I/O was interrupted, ends without any
            // onError callback.
            if (!terminated && !(e instanceof InterruptedIOException)) {
                requestCallBack.onError(this, 30002);
                FwLog.write(
                        2,
                        1,
                        FwLog.LogTag.L_MEDIA_S.getTag(),
                        "stacks",
                        FwLog.stackToString(e));
            }
            RLog.e("upload", "completeRequest  error", e);
        } finally {
            // Each stream is closed in its own try, so a failure closing one doesn't skip the
            // rest. The connection is disconnected and cleared last.
            try {
                if (null != responseData) {
                    responseData.close();
                }
            } catch (IOException e) {
                RLog.e(TAG, "sendRequest_responseData", e);
            }
            try {
                if (null != responseStream) {
                    responseStream.close();
                }
            } catch (IOException e) {
                RLog.e(TAG, "sendRequest_responseStream", e);
            }
            try {
                if (null != os) {
                    os.close();
                }
            } catch (IOException e) {
                RLog.e(TAG, "sendRequest_os", e);
            }
            try {
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                RLog.e(TAG, "sendRequest_is", e);
            }
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
    }

    /**
     * Disables external entities before parsing. If the parser doesn't support these features, the
     * failure is only logged and parsing continues. SliceEndUploadResultParser collects the URL as
     * the SAX events arrive, and getUrl returns it after parse finishes.
     */
    private String getUrl(InputStream data) throws Exception {
        // 实例化一个SAXParserFactory对象
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        // 禁止解析外部实体，解析器不支持时忽略
        try {
            saxParserFactory.setFeature(
                    "http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            RLog.e(TAG, "getUrl_setFeature", e);
        }
        // 根据SAXParserFactory工厂对象产生一个SAXParser对象
        SAXParser saxParser = saxParserFactory.newSAXParser();

        SliceEndUploadResultParser parser = new SliceEndUploadResultParser();
        // 将xml文件输入到handler中
        saxParser.parse(data, parser);
        return parser.getUrl();
    }

    /**
     * 全部分片完成 按顺序把已完成的块拼成 xml 文档
     *
     * @param list 已完成的分片
     * @param outputStream 输出流
     */
    private void setXml(List<StcSliceUploadResult> list, OutputStream outputStream)
            throws Exception {
        // Each entry produces one Part element with its ETag and PartNumber. For example, two
        // parts give Part, Part in list order. A null list throws here, which sendRequest's catch
        // reports as 30002.
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(outputStream, "utf-8");
        serializer.startDocument("utf-8", true);

        serializer.startTag(null, "CompleteMultipartUpload");
        serializer.attribute(
                null, "xmlns", "http://s3.amazonaws.com/doc/2006-03-01/"); // 添加属性
        for (StcSliceUploadResult re : list) {
            serializer.startTag(null, "Part");
            serializer.startTag(null, "ETag");
            serializer.text(re.getETag());
            serializer.endTag(null, "ETag");
            serializer.startTag(null, "PartNumber");
            serializer.text(String.valueOf(re.getPartNumber()));
            serializer.endTag(null, "PartNumber");
            serializer.endTag(null, "Part");
        }
        serializer.endTag(null, "CompleteMultipartUpload");
        serializer.endDocument();
        // The flush pushes the serialized XML into the connection before the response code is
        // requested.
        outputStream.flush();
    }

    public String getUploadId() {
        // Null when the object was built with the file-info constructor or with an empty part
        // list.
        return uploadId;
    }
}
