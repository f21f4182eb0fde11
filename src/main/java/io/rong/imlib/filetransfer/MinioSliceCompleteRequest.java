/*
 * Completes a minio multipart upload. After doAuth returns 0, it POSTs an XML list of the uploaded
 * parts, each with its ETag and part number, along with the signed headers. It then parses the XML
 * reply into the URL passed to onComplete. The upload id comes from the first part result and is
 * used to key the log entries. Errors report the auth code, the HTTP status, or 30002 for any
 * thrown exception. A 2xx reply also queues a statistics entry with the duration and the looked-up
 * IP on the priority executor.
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

public class MinioSliceCompleteRequest extends Request {

    /**
     * Stays null when the part list is null or empty.
     */
    private String uploadId;
    private List<StcSliceUploadResult> mList;
    private final static String Boundary = "526f6e67436c6f756498";
    private static final String TAG = Request.class.getSimpleName();
    private SliceRequestCallBack mSliceRequestCallBack;

    public MinioSliceCompleteRequest(Configuration configuration, SliceRequestCallBack requestCallBack, List<StcSliceUploadResult> list) {
        super(configuration, requestCallBack);
        mSliceRequestCallBack = requestCallBack;
        mList = list;
        // Only the first result's id is read; for example, three parts give the id stored on the
        // part at index 0.
        if (mList != null && mList.size() > 0) {
            uploadId = mList.get(0).getUploadId();
        }

    }

    @Override
    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    @Override
    public void sendRequest() {
        RLog.d("upload", "completeRequest auth start");
        // When auth fails, its code is reported and no connection is opened.
        int c = mSliceRequestCallBack.doAuth(this);
        if (c != 0) {
            mSliceRequestCallBack.onError(this, c);
            return;
        }
        RLog.d("upload", "completeRequest auth finish");
        InputStream is = null;
        DataOutputStream os = null;
        try {
            // Only POST is handled; any other method reaches finally without calling back.
            if (method.equals("POST")) {
                FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_UPLOAD_T.getTag(), "id|type", uploadId, getUploadPlatformTag());
                long st = SystemClock.elapsedRealtime();
                conn = NetUtils.createURLConnection(serverIp);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod(method);
                conn.setConnectTimeout(60000);
                conn.setReadTimeout(60000);
                headers(conn);
                // application/xml, set with the signed headers before connect, because properties
                // cannot change afterwards.
                conn.setRequestProperty("Content-Type", getContentType());
                conn.connect();
                // The XML must be written before getResponseCode; reading the status first would
                // send the request without the part list.
                os = new DataOutputStream(conn.getOutputStream());
                setXml(mList, os);
                int responseCode = conn.getResponseCode();
                io.rong.common.rlog.RLog.d("upload", "upload  end finish,responseCode:" + responseCode);
                if (responseCode >= 200 && responseCode < 300) {
                    is = new BufferedInputStream(conn.getInputStream());
                }
                FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(), "id|type|code", uploadId, getUploadPlatformTag(), responseCode);
                // Covers connect, writing the XML body and waiting for the status, but not parsing
                // the reply.
                long dt = SystemClock.elapsedRealtime() - st;
                Uri uri = Uri.parse(serverIp);
                final String host = uri.getHost();
                if (responseCode >= 200 && responseCode < 300) {
                    // Statistics go to another thread so the IP lookup does not delay onComplete.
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
                    RLog.d("upload", "completeRequest request finish");
                    // Parsing happens here; a parse failure throws into the catch, so a 2xx reply
                    // can still end in onError with 30002.
                    mSliceRequestCallBack.onComplete(getUrl(is));
                } else {
                    RLog.e("upload", "completeRequest responseCode error:" + responseCode);
                    FwLog.write(-1, 1, FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(), "id|code|type|host",
                            uploadId, responseCode, getUploadPlatformTag(), host);
                    mSliceRequestCallBack.onError(this, responseCode);
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed XML write or parse, reports 30002.
            mSliceRequestCallBack.onError(this, 30002);
            FwLog.write(2, 1, FwLog.LogTag.L_MEDIA_S.getTag(), "stacks", FwLog.stackToString(e));
        } finally {
            closeInputStream(is);
            // The output stream is closed as well, since this request writes a body.
            closeOutputStream(os);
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
        return "application/xml";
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
     * Writes one root element with the namespace attribute and one Part per result, in list order.
     * For example, a result with part number 3 becomes a Part holding its ETag and a PartNumber of
     * 3.
     */
    private void setXml(List<StcSliceUploadResult> list, OutputStream os) throws Exception {
        XmlSerializer serializer = Xml.newSerializer();
        // The document is encoded and declared as UTF-8 and marked standalone.
        serializer.setOutput(os, "utf-8");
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
        // Flushing pushes any buffered XML onto the connection before the status is requested.
        os.flush();
    }

    /**
     * SAX reads the whole reply through SliceEndUploadResultParser, and the URL it collected is
     * returned.
     */
    private String getUrl(InputStream is) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // keep external entities in the server response from being resolved
        try {
            // Both features share one try, so if the first throws, the second is skipped.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
            // parser does not support these features
        }
        SAXParser sp = spf.newSAXParser();
        SliceEndUploadResultParser hand = new SliceEndUploadResultParser();
        sp.parse(is, hand);
        return hand.getUrl();
    }

    /**
     * The id taken from the first part result, or null when none was given.
     */
    public String getUploadId() {
        return uploadId;
    }
}
