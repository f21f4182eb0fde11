/*
 * Uploads one media file over an HttpURLConnection as a single POST or PUT body, and leaves the
 * storage-specific headers, body framing and result parsing to subclasses. sendRequest first asks
 * the RequestCallBack to authorize this request, then opens the connection and may pass it through
 * the upload engine's interceptor. It then runs upload either inline or on the engine's executor.
 * upload writes the form data, the file bytes and an optional end boundary under a fixed
 * Content-Length, reports progress, checks the status and passes the URL from getUploadedUrl to
 * onComplete. The conn field is shared by sendRequest, the interceptor callback and upload, and
 * upload's finally block disconnects it.
 */
package io.rong.imlib.filetransfer;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.rong.common.FileUtils;
import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.filetransfer.download.MediaDownloadEngine;
import io.rong.imlib.filetransfer.upload.MediaUploadEngine;
import io.rong.imlib.model.DownloadInfo;
import io.rong.imlib.navigation.NavigationCacheHelper;
import io.rong.imlib.stats.StatsDataManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Map;

public abstract class Request extends AbstractRequest {

    private static final String TAG = Request.class.getSimpleName();
    // HTTP STATUS CODE 415：服务器不支持请求实体的媒体类型
    public static final int HTTP_CODE_MEDIA_FILE_FORMAT_NOT_SUPPORT = 415;

    /**
     * Created in sendRequest, possibly replaced by the interceptor's connection, then configured,
     * used and disconnected by upload.
     */
    protected HttpURLConnection conn;
    public Context mContext;

    public String serverIp;
    public String method;
    public String token;
    /**
     * Sixty seconds; upload applies it to both the connect and the read timeout of the connection.
     */
    protected static final int TIMEOUT = 60 * 1000;
    public int connTimeout;
    public int readTimeout;
    protected RequestCallBack requestCallBack;
    public DownloadInfo info;
    /**
     * Key looked up with MediaUploadEngine.existsTask; upload does nothing once the engine no
     * longer holds a task under this tag.
     */
    public String tag;
    public OnProgressListener listener;
    /**
     * Polled once per 64 KB chunk in upload; when it is set the loop returns with no further
     * callback, and the finally block still closes the streams and the connection.
     */
    public boolean isCancel;
    public String date;
    public long uploadId;
    /**
     * Set by upload to the byte count it measured, but only after a successful response; it then
     * feeds the statistics log and StatsDataManager.
     */
    public long fileLength;
    public String fileName;
    public String filePath;
    public int messageId;
    public int retry;
    public FtConst.MimeType mimeType;
    public String ossAccessKeyId;
    public String policy;
    public String signature;
    public boolean isMessage;

    // s3
    public String s3Credential;
    public String s3Algorithm;
    public String s3Date;
    public String s3Policy;
    public String s3Signature;
    // stc
    public String stcAuthorization;
    public String stcContentSha256;
    public String stcDate;
    public String stcBucketName;
    // minio
    public String minioAuthorization;
    public String minioContentSha256;
    public String minioDate;
    public String minioBucketName;

    /**
     * Only the timeouts and the callback are set here; method, serverIp, filePath and tag must be
     * set before sendRequest, which reads them.
     */
    public Request(Configuration config, RequestCallBack requestCallBack) {
        connTimeout = config.getConnectTimeout();
        readTimeout = config.getReadTimeout();
        this.requestCallBack = requestCallBack;
    }

    public void setContext(Context pContext) {
        mContext = pContext;
    }

    public abstract FtConst.MimeType getMimeType();

    /**
     * A nonzero doAuth result ends the request at once with onError carrying that same code,
     * before any connection is made.
     */
    public void sendRequest() {
        int code = requestCallBack.doAuth(this);
        if (code != 0) {
            requestCallBack.onError(this, code);
            return;
        }

        try {
            // Only POST and PUT do anything; any other method returns without calling any
            // callback.
            if (method.equals("POST") || method.equals("PUT")) {
                FwLog.write(4, 0, FwLog.LogTag.L_MEDIA_UPLOAD_T.getTag(), "id|type", uploadId, getUploadPlatformTag());

                // Captured before the connection and the interceptor, so the reported duration
                // includes any time the interceptor takes.
                final long startTime = SystemClock.elapsedRealtime();
                // 处理 Http 拦截器
                conn = NetUtils.createURLConnection(serverIp);
                if (MediaUploadEngine.getInstance().getInterceptor() != null) {
                    // Remembered so the interceptor callback can tell whether it was called
                    // synchronously on this same thread.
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
                                                requestCallBack.onError(
                                                        Request.this,
                                                        IRongCoreEnum.CoreErrorCode.RC_REQUEST_INTERCEPTOR_NULL_EXCEPTION
                                                                .getValue());
                                                return;
                                            }
                                            // upload configures whichever connection the
                                            // interceptor returns, so the interceptor may swap in
                                            // a new one.
                                            conn = connection;
                                            // If the interceptor answered on the calling thread,
                                            // upload runs inline; otherwise it is posted to the
                                            // upload engine's executor and does not run on the
                                            // interceptor's thread.
                                            if (Thread.currentThread().equals(thread)) {
                                                upload(startTime);
                                            } else {
                                                MediaUploadEngine.getInstance()
                                                        .execute(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // 从头执行
                                                                        upload(startTime);
                                                                    }
                                                                });
                                            }
                                        }
                                    });
                } else {
                    upload(startTime);
                }
            }
        } catch (Exception e) {
            // Failures while creating the connection or calling the interceptor are reported as
            // network-unavailable, and the upload is recorded as failed with -1 for size and
            // duration.
            requestCallBack.onError(this, IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue());
            FwLog.write(
                    3,
                    0,
                    FwLog.LogTag.L_MEDIA_S.getTag(),
                    "stacks",
                    FwLog.stackToString(e));
            StatsDataManager.getInstance()
                    .recordMediaUpload(
                            false,
                            getUploadPlatformTag(),
                            Uri.parse(serverIp).getHost(),
                            (int) -1,
                            (int) -1);
            disconnect(conn);
        }
    }

    /**
     * Returns at once if the engine has dropped the task, for example when the interceptor
     * answered after the task was removed; in that case no callback fires.
     */
    private void upload(final long startTime) {
        boolean exist = MediaUploadEngine.getInstance().existsTask(tag);
        if (!exist) {
            return;
        }

        FileInputStream is = null;
        DataOutputStream os = null;
        ByteArrayOutputStream responseData = null;
        BufferedInputStream responseStream = null;

        try {
            // file URIs are opened straight from their path; all other URIs go through the
            // ContentResolver.
            if (FileUtils.uriStartWithFile(Uri.parse(filePath))) {
                is = new FileInputStream(new File(Uri.parse(filePath).getPath()));
            } else {
                is =
                        (FileInputStream)
                                mContext.getContentResolver().openInputStream(Uri.parse(filePath));
            }
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("Connection", "close");
            // For example, if getBoundary returns "B", the end boundary is "\r\n--B--", which is 8
            // characters.
            String endBoundary = "\r\n--" + getBoundary() + "--";
            if (!enableEndBoundary()) {
                endBoundary = "";
            }

            // 子类重写这个方法 设置特有属性
            headers(conn);

            // Set after the subclass headers, so a Content-Type set in headers is overwritten by
            // getContentType.
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", getContentType());
            String formData = getFormData();
            // The body size comes from available() on the opened stream.
            int fileSize = is.available();
            if (fileSize < 0) {
                requestCallBack.onError(this, IRongCoreEnum.CoreErrorCode.RC_MEDIA_EXCEPTION.getValue());
            }

            // Lengths are counted in chars, and writeBytes writes one byte per char, so the form
            // data and the boundary must stay single-byte text for the total to match. Example:
            // 200 + 1,000,000 + 8 = 1,000,208.
            int total = formData.length() + fileSize + endBoundary.length();
            conn.setRequestProperty("Content-Length", total + "");
            // In fixed-length mode the body is streamed rather than buffered, and exactly total
            // bytes must be written before the response can be read.
            conn.setFixedLengthStreamingMode(total);
            conn.connect();

            os = new DataOutputStream(conn.getOutputStream());
            os.writeBytes(formData);
            // Counting starts after the form data, so progress includes the header bytes already
            // written.
            int current = formData.length();
            int unflushed = formData.length();
            // A starting value of 1 is reported before any file bytes are sent; later values are
            // reported only when the whole percentage rises.
            int progress = 1;

            requestCallBack.onProgress(this, progress);

            byte[] buffer = new byte[64 * 1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                if (isCancel) {
                    RLog.d(TAG, "upload cancel," + "tag is:" + tag);
                    return; // 取消上传直接使用 return 跳出
                }
                os.write(buffer, 0, length);
                current += length;
                unflushed += length;
                // The multiplication is done in long because current * 100 overflows an int past
                // about 21 MB. Example: 500,104 of 1,000,208 gives 50.
                int percent = (int) (current * 100L / total);
                if (percent > progress) {
                    progress = percent;
                    requestCallBack.onProgress(this, progress);
                }

                // Flushes after more than 2 MB of unflushed data, then starts counting again from
                // zero.
                if (unflushed > 2 * 1024 * 1024) {
                    os.flush();
                    unflushed = 0;
                }
            }
            os.writeBytes(endBoundary);
            // 100 is reported once every body byte has been written, before the server has
            // answered.
            requestCallBack.onProgress(this, 100);

            os.flush();

            int responseCode = conn.getResponseCode();
            String host = Uri.parse(serverIp).getHost();
            // isSuccessful already reports the error through the callback, so here the code only
            // logs the response headers and stops.
            if (!isSuccessful(responseCode, host)) {
                Map<String, List<String>> map = conn.getHeaderFields();
                printUploadResultLog(map, responseCode);
                return;
            }
            // The whole response body is read byte by byte into memory before it is parsed.
            responseStream = new BufferedInputStream(conn.getInputStream());
            responseData = new ByteArrayOutputStream(1024);
            int b;
            while ((b = responseStream.read()) != -1) {
                responseData.write(b);
            }

            Map<String, List<String>> map = conn.getHeaderFields();
            printUploadResultLog(map, responseCode);

            // The duration runs from the startTime taken in sendRequest, so it includes the
            // interceptor and the connection setup.
            final long diff = SystemClock.elapsedRealtime() - startTime;
            final int code = responseCode;
            fileLength = fileSize;
            // The IP lookup and the statistics log run on the priority executor, so they do not
            // delay onComplete.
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

            // The subclass turns the raw response text into the file URL. A parse exception here
            // falls into the catch block and becomes onError.
            String url = getUploadedUrl(responseData.toString());
            requestCallBack.onComplete(url);

            // Only 2xx responses reach this point, so the first argument is true here; fileLength
            // and diff are cast to int for the stats record.
            StatsDataManager.getInstance()
                    .recordMediaUpload(
                            responseCode >= 200 && responseCode < 300,
                            getUploadPlatformTag(),
                            host,
                            (int) fileLength,
                            (int) diff);
        } catch (Exception e) {
            // Catches failures from opening the file, connecting, writing, reading the response or
            // parsing the URL. All of them are reported as network-unavailable and recorded as a
            // failed upload with -1 values.
            requestCallBack.onError(this, IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue());
            FwLog.write(
                    3,
                    0,
                    FwLog.LogTag.L_MEDIA_S.getTag(),
                    "stacks",
                    FwLog.stackToString(e));
            StatsDataManager.getInstance()
                    .recordMediaUpload(
                            false,
                            getUploadPlatformTag(),
                            Uri.parse(serverIp).getHost(),
                            (int) -1,
                            (int) -1);
        } finally {
            // Runs on every exit: success, cancel, a non-2xx return or an exception. Each helper
            // ignores null.
            closeOutputStream(responseData);
            closeInputStream(responseStream);

            closeOutputStream(os);
            closeInputStream(is);
            disconnect(conn);
        }
    }

    public abstract String getUploadPlatformTag();

    public abstract String getBoundary();

    protected abstract boolean enableEndBoundary();

    protected abstract void headers(HttpURLConnection conn);

    public abstract String getContentType();

    public abstract String getFormData();

    /**
     * Returns true for 2xx. Otherwise it logs the failure and calls onError itself before
     * returning false, so an override that returns false must report the error as well.
     */
    protected boolean isSuccessful(int statusCode, String host) {
        if (statusCode >= 200 && statusCode < 300) {
            return true;
        }

        FwLog.write(
                -1,
                0,
                FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                "id|code|type|host",
                uploadId,
                statusCode,
                getUploadPlatformTag(),
                host);

        // 大于等于400小于500的状态码统一回调文件格式不支持
        int callbackErrorCode =
                statusCode >= 400 && statusCode < 500
                        ? IRongCoreEnum.CoreErrorCode.RC_MEDIA_FILE_FORMAT_NOT_SUPPORTED.code
                        : statusCode;
        // Example: 404 reports RC_MEDIA_FILE_FORMAT_NOT_SUPPORTED, while 503 is passed through as
        // 503.
        requestCallBack.onError(this, callbackErrorCode);
        return false;
    }

    public abstract String getUploadedUrl(String result);

    /**
     * Closes a nullable stream and logs an IOException instead of throwing it, so callers can use
     * it in finally blocks.
     */
    public static void closeOutputStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                RLog.e(TAG, "closeOutputStream", e);
            }
        }
    }

    public static void closeInputStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                RLog.e(TAG, "closeInputStream", e);
            }
        }
    }

    /**
     * Same null-tolerant, log-and-continue close as the stream helpers, applied to a FileChannel.
     */
    public static void closeFileChannel(FileChannel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                RLog.e(TAG, "closeFileChannel", e);
            }
        }
    }

    /**
     * Null-safe, because conn may still be null if creating the connection failed.
     */
    protected void disconnect(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    public RequestCallBack getRequestCallBack() {
        return requestCallBack;
    }

    // 打印上传结果及各云厂商返回的请求 ID
    private void printUploadResultLog(Map<String, List<String>> map, int statusCode) {
        // Logs the request ID found in the response headers together with the status code, on both
        // the success path and the failure path.
        String ossRequestId = getRequestId(map);
        FwLog.write(
                4,
                0,
                FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(),
                "id|type|requestId|code",
                uploadId,
                getUploadPlatformTag(),
                ossRequestId,
                statusCode);
    }

    // 不同云厂商返回请求 ID 的响应头命名不一样，依次查找
    @NonNull
    private String getRequestId(Map<String, List<String>> map) {
        String reqId = "";
        // A null header map gives an empty ID. Otherwise the header names are tried in a fixed
        // order and the first non-empty value wins; if none matches, the result is "".
        if (map == null) return reqId;
        // AliYun
        reqId = getRequestIdByKey(map, "x-oss-request-id");
        if (!TextUtils.isEmpty(reqId)) {
            return reqId;
        }
        reqId = getRequestIdByKey(map, "X-Reqid");
        if (!TextUtils.isEmpty(reqId)) {
            return reqId;
        }
        // BaiduYun
        reqId = getRequestIdByKey(map, "x-bce-request-id");
        if (!TextUtils.isEmpty(reqId)) {
            return reqId;
        }
        // AWS
        reqId = getRequestIdByKey(map, "x-amz-request-id");
        if (!TextUtils.isEmpty(reqId)) {
            return reqId;
        }
        reqId = getRequestIdByKey(map, "x-amz-id-2");
        if (!TextUtils.isEmpty(reqId)) {
            return reqId;
        }
        return reqId;
    }

    @NonNull
    private String getRequestIdByKey(Map<String, List<String>> map, String key) {
        // Only the first value of a header is used. A missing key, an empty list, a null map or an
        // empty key all give "".
        String requestId = "";
        if (map != null && !TextUtils.isEmpty(key)) {
            List<String> requestIdList = map.get(key);
            if (requestIdList != null && requestIdList.size() > 0) {
                requestId = requestIdList.get(0);
            }
            return requestId;
        } else {
            return requestId;
        }
    }
}
