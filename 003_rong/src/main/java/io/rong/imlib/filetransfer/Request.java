/*
 * Uploads a local or content URI file to serverIp in a single HTTP POST or PUT. sendRequest checks
 * authorization through the callback, opens the source and declares an exact fixed-length body. It
 * then writes the subclass's form prefix, the file in 64 KB chunks and an optional closing
 * boundary. Subclasses supply the boundary, extra headers, content type, form text, platform tag
 * and the parser that turns the response body into the uploaded URL. Progress, completion and
 * errors go to requestCallBack, and every attempt is logged through FwLog and StatsDataManager.
 * Fields such as filePath, serverIp, method and mContext must be set before sendRequest runs.
 */
package io.rong.imlib.filetransfer;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.common.fwlog.FwLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.common.NetUtils;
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
import java.nio.charset.StandardCharsets;

public abstract class Request extends AbstractRequest {
    private static final String TAG = Request.class.getSimpleName();
    /**
     * HTTP 415 Unsupported Media Type, named explicitly among the codes isSuccessful rejects.
     */
    public static final int HTTP_CODE_MEDIA_FILE_FORMAT_NOT_SUPPORT = 415;
    /**
     * 120 × 1000 = 120000 ms, so two minutes; sendRequest applies it as the connect timeout.
     */
    protected final static int TIMEOUT = 120 * 1000;
    public int messageId;
    public String filePath;
    public String fileName;
    public String originFileName;
    public String token;
    public String serverIp;
    public String method;
    public String tag;
    /**
     * Checked once per chunk in sendRequest, after a read and before that chunk is written, so a
     * cancel takes effect at the next 64 KB boundary.
     */
    public boolean isCancel;// 是否取消上传过程
    public boolean isMessage;
    public DownloadInfo info;
    public long fileLength;
    public OnProgressListener listener;
    public int retry;// 已经重试的次数
    public long uploadId;
    public FtConst.MimeType mimeType;
    public Context mContext;
    public String date;
    public String signature;
    public String policy;
    public String ossAccessKeyId;
    public String s3Credential;
    public String s3Algorithm;
    public String s3Signature;
    public String s3Date;
    public String s3Policy;
    public String stcAuthorization;
    public String stcContentSha256;
    public String stcDate;
    public String stcBucketName;
    //连接失败的等待时长
    public int connTimeout;
    protected HttpURLConnection conn;
    //输入流读取失败的等待时长
    public int readTimeout;
    protected RequestCallBack requestCallBack;

    /**
     * Copies both timeouts from the configuration and keeps the callback that sendRequest and
     * isSuccessful report to.
     */
    public Request(Configuration config, RequestCallBack requestCallBack) {
        connTimeout = config.getConnectTimeout();
        readTimeout = config.getReadTimeout();
        this.requestCallBack = requestCallBack;
    }

    /**
     * Logs an IOException instead of throwing it and ignores null, so it can be called from
     * cleanup code unconditionally.
     */
    public static void closeFileChannel(FileChannel fileChannel) {
        if (fileChannel != null) {
            try {
                fileChannel.close();
            } catch (IOException e) {
                RLog.e(TAG, "closeFileChannel", e);
            }
        }
    }

    public void setContext(Context pContext) {
        this.mContext = pContext;
    }

    public abstract FtConst.MimeType getMimeType();

    /**
     * Runs the whole upload as blocking I/O on the calling thread; for any method other than POST
     * or PUT it opens nothing and fires no callback.
     */
    public void sendRequest() {
        // A refused authorization reports 30002 before any file or connection is opened.
        if (!requestCallBack.doAuth(this)) {
            requestCallBack.onError(this, 30002);
            return;
        }
        BufferedInputStream responseStream = null;
        ByteArrayOutputStream responseData = null;
        DataOutputStream os = null;
        FileInputStream is = null;
        try {
            if (method.equals("POST") || method.equals("PUT")) {
                FwLog.write(
                        3,
                        1,
                        FwLog.LogTag.L_MEDIA_UPLOAD_T.getTag(),
                        "id|type",
                        uploadId,
                        getUploadPlatformTag());
                long startTime = SystemClock.elapsedRealtime();
                conn = NetUtils.createURLConnection(serverIp);
                // file URIs are opened directly from their path, and others through the
                // ContentResolver; if that stream is not a FileInputStream the cast throws and the
                // catch reports 30002.
                if (FileUtils.uriStartWithFile(Uri.parse(filePath))) {
                    is = new FileInputStream(new File(Uri.parse(filePath).getPath()));
                } else {
                    is = (FileInputStream) mContext.getContentResolver().openInputStream(Uri.parse(filePath));
                }
                conn.setUseCaches(false);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod(method);
                conn.setConnectTimeout(TIMEOUT);

                // Every header must be set before connect(). Charset and Content-Type are set
                // after headers(conn), so a subclass cannot override them there.
                conn.setRequestProperty("Connection", "close");
                String endBoundary = "\r\n--" + getBoundary() + "--";
                // When a subclass disables the closing delimiter, its length also drops out of
                // Content-Length, so the declared and written sizes still agree.
                if (!enableEndBoundary()) endBoundary = "";

                headers(conn);

                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Content-Type", getContentType());

                String formData = getFormData();
                // available() on the freshly opened stream is taken as the file size, and it fixes
                // the declared body length.
                int fileSize = is.available();
                if (fileSize < 0) {
                    requestCallBack.onError(this, 31002);
                }
                byte[] data = formData.getBytes(StandardCharsets.UTF_8);
                // Example: 300 form bytes, a 10000-byte file and a 40-char delimiter give 10340.
                // In fixed-length streaming mode HttpURLConnection throws if the bytes written
                // differ from this total.
                int total = fileSize + data.length + endBoundary.length();

                conn.setRequestProperty("Content-Length", total + "");
                conn.setFixedLengthStreamingMode(total);
                conn.connect();

                // 写入 http 的 body 部分
                os = new DataOutputStream(conn.getOutputStream());

                os.write(data);

                // Once more than 2097152 bytes have been written since the last flush, the stream
                // is flushed and the counter reset.
                final int maxWriteSize = 2 * 1024 * 1024;

                int current = formData.length();
                int cachedLength = formData.length();
                // Starts at 1, and only a strictly higher percentage is reported afterwards.
                int progress = 1;
                requestCallBack.onProgress(progress);

                byte[] temp = new byte[64 * 1024];
                for (int size = 0; ; ) {
                    // 分 64K 读取并写入数据
                    if ((size = is.read(temp)) != -1) {
                        if (isCancel) {
                            RLog.d(TAG, "upload cancel,tag is:" + tag);
                            return;
                        }
                        os.write(temp, 0, size);
                        current += size;
                        cachedLength += size;

                        // 更新和通知进度
                        int percent = (int) (current * 100L / total);
                        if (percent > progress) {
                            requestCallBack.onProgress(progress = percent);
                        }

                        // 每写入2MB的数据手动刷新一次输出流
                        if (cachedLength > maxWriteSize) {
                            os.flush();
                            cachedLength = 0;
                        }
                    } else {
                        // The end of the file (read returns -1) triggers the closing delimiter, a
                        // final 100 report and the flush that completes the body.
                        os.writeBytes(endBoundary);
                        // 更新和通知进度
                        requestCallBack.onProgress(100);
                        os.flush();
                        break;
                    }
                }

                int responseCode = conn.getResponseCode();
                final String host = Uri.parse(serverIp).getHost();

                // isSuccessful has already logged a rejected code and called onError, so the
                // method just stops here.
                if (!isSuccessful(responseCode, host)) return;

                // 读取响应内容
                responseStream = new BufferedInputStream(conn.getInputStream());
                responseData = new ByteArrayOutputStream(1024);
                int c;
                // Buffers the whole response in memory one byte at a time for getUploadedUrl.
                while ((c = responseStream.read()) != -1) {
                    responseData.write(c);
                }
                FwLog.write(
                        3,
                        1,
                        FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(),
                        "id|type|code",
                        uploadId,
                        getUploadPlatformTag(),
                        responseCode);

                // elapsedRealtime is monotonic, so the duration covers connect, body write and
                // response read and is unaffected by clock changes.
                final long diff = SystemClock.elapsedRealtime() - startTime;
                this.fileLength = fileSize;
                // The statistics entry, including an IP lookup for host, is written on the
                // priority executor instead of the upload thread.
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
                                                diff,
                                                host,
                                                ip);
                                    }
                                });

                // Whatever the subclass parser returns, null included, is handed to onComplete.
                String url = getUploadedUrl(responseData.toString());
                requestCallBack.onComplete(url);
                boolean status = responseCode >= 200 && responseCode < 300;
                StatsDataManager.getInstance()
                        .recordMediaUpload(
                                status,
                                getUploadPlatformTag(),
                                host,
                                (int) fileLength,
                                (int) diff);
            }
        } catch (Exception e) {
            // Any exception reports 30002, logs the stack and records a failed upload with -1 size
            // and duration.
            requestCallBack.onError(this, 30002);
            FwLog.write(
                    2,
                    1,
                    FwLog.LogTag.L_MEDIA_S.getTag(),
                    "stacks",
                    FwLog.stackToString(e));
            StatsDataManager.getInstance()
                    .recordMediaUpload(
                            false, getUploadPlatformTag(), Uri.parse(serverIp).getHost(), -1, -1);
        } finally {
            // Runs on every exit, including cancel and early returns; each helper skips resources
            // that were never opened.
            closeOutputStream(responseData);
            closeInputStream(responseStream);
            closeOutputStream(os);
            closeInputStream(is);
            disconnect(conn);
        }
    }

    public abstract String getUploadPlatformTag();

    /**
     * The closing delimiter built from this string only ends the body correctly if getFormData
     * uses the same boundary.
     */
    public abstract String getBoundary();

    protected abstract boolean enableEndBoundary();

    protected abstract void headers(HttpURLConnection conn);

    public abstract String getContentType();

    /**
     * Written before the file bytes; its UTF-8 byte length is counted in Content-Length.
     */
    public abstract String getFormData();

    /**
     * Accepts only 2xx codes. On failure it logs the code, then reports any 4xx as
     * RC_MEDIA_FILE_FORMAT_NOT_SUPPORTED and any other code unchanged. For example, 404 becomes
     * the format code and 503 stays 503.
     */
    protected boolean isSuccessful(int responseCode, String host) {
        boolean successful =
                responseCode >= 200
                        && responseCode < 300
                        && responseCode != HTTP_CODE_MEDIA_FILE_FORMAT_NOT_SUPPORT;
        if (!successful) {
            FwLog.write(
                    -1,
                    1,
                    FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                    "id|code|type|host",
                    uploadId,
                    responseCode,
                    getUploadPlatformTag(),
                    host);
            requestCallBack.onError(
                    this,
                    (responseCode >= 400 && responseCode < 500)
                            ? IRongCoreEnum.CoreErrorCode.RC_MEDIA_FILE_FORMAT_NOT_SUPPORTED.code
                            : responseCode);
        }
        return successful;
    }

    /**
     * Receives the full response body as text and returns the URL passed to onComplete.
     */
    public abstract String getUploadedUrl(String data);

    /**
     * Logs an IOException instead of propagating it, so one failing close in a finally block does
     * not skip the closes after it.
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
     * Ignores null so cleanup can run before any connection was created.
     */
    protected void disconnect(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    public RequestCallBack getRequestCallBack() {
        return requestCallBack;
    }
}
