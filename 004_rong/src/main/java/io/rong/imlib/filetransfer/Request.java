/*
 * Uploads a file, or a content-URI stream, as the body of a single POST or PUT and reports
 * progress, errors and the resulting URL through a RequestCallBack. sendRequest runs a fixed path.
 * First it asks the callback's doAuth. Then the subclass hooks headers, getContentType,
 * getFormData, getBoundary and enableEndBoundary shape the request, and the file bytes are
 * streamed after the form data. Finally isSuccessful checks the status, and getUploadedUrl turns
 * the response text into the URL handed to onComplete. The public fields are read while the
 * request is sent, and conn is kept on the object so the close helpers and subclasses share one
 * connection.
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

public abstract class Request extends AbstractRequest {
    private static final String TAG = Request.class.getSimpleName();
    /**
     * 60,000 ms; sendRequest sets it as both the connect and the read timeout of the upload
     * connection.
     */
    protected static final int TIMEOUT = 1000 * 60;
    public DownloadInfo info;
    public String serverIp;
    public String fileName;
    public String filePath;
    public String method;
    public String tag;
    public boolean isMessage;
    public long uploadId;
    public int retry;
    public int messageId;
    public OnProgressListener listener;
    public int connTimeout;
    public int readTimeout;
    public FtConst.MimeType mimeType;
    /**
     * Checked after each chunk is read in sendRequest; when true the method returns before writing
     * that chunk and fires neither onProgress(100), onComplete nor onError.
     */
    public boolean isCancel;
    protected HttpURLConnection conn;
    public Context mContext;
    public String token;
    /**
     * Set to the stream's available() count after a successful upload, so the background
     * statistics task can log it when it runs.
     */
    public long fileLength;

    public static final int HTTP_CODE_MEDIA_FILE_FORMAT_NOT_SUPPORT = 415;

    protected RequestCallBack requestCallBack;

    /**
     * Credential values that subclass headers() implementations copy into request headers, as the
     * stc subclasses do with the stc* fields below.
     */
    public String signature;
    public String date;
    public String ossAccessKeyId;
    public String policy;

    public String s3Date;
    public String s3Credential;
    public String s3Algorithm;
    public String s3Policy;
    public String s3Signature;

    // stc
    public String stcAuthorization;
    public String stcDate;
    public String stcContentSha256;
    public String stcBucketName;

    // minio
    public String minioAuthorization;
    public String minioDate;
    public String minioContentSha256;
    public String minioBucketName;

    /**
     * Copies the two timeouts from config and keeps the callback that every outcome of sendRequest
     * is reported to.
     */
    public Request(Configuration config, RequestCallBack requestCallBack) {
        this.connTimeout = config.getConnectTimeout();
        this.readTimeout = config.getReadTimeout();
        this.requestCallBack = requestCallBack;
    }

    /**
     * Null-safe close; an IOException is logged rather than thrown, so cleanup code can call it
     * without its own try.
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

    public void setContext(Context pContext) {
        mContext = pContext;
    }

    public abstract FtConst.MimeType getMimeType();

    /**
     * Blocks the calling thread for the whole upload and reports only through requestCallBack; a
     * method other than POST or PUT does nothing and fires no callback.
     */
    public void sendRequest() {
        if (!requestCallBack.doAuth(this)) {
            requestCallBack.onError(this, 30002);
            return;
        }
        OutputStream os = null;
        FileInputStream is = null;
        InputStream responseIs = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            // 发送请求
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
                // file: URIs are read straight from disk; any other URI is opened through the
                // content resolver.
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
                conn.setReadTimeout(TIMEOUT);
                conn.setRequestProperty("Connection", "close");
                // end is the closing multipart boundary, 6 characters longer than getBoundary();
                // when enableEndBoundary is false nothing follows the file bytes.
                final String end = "\r\n--" + getBoundary() + "--";
                String endString = enableEndBoundary() ? end : "";
                // 添加header
                headers(conn);
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Content-Type", getContentType());
                String formData = getFormData();
                // available() is taken as the whole file size and fixes Content-Length, so the
                // bytes actually read have to match it, since fixed-length streaming rejects a
                // body of another size.
                int available = is.available();

                if (available < 0) {
                    requestCallBack.onError(this, 31002);
                }

                // writeBytes writes one byte per char, so formData.length() equals the bytes it
                // sends. Example: 200 chars of form data, a 1,000-byte file and a 20-char boundary
                // give 200 + 1000 + 26 = 1226.
                int writeLength = formData.length() + available + endString.length();

                conn.setRequestProperty("Content-Length", writeLength + "");
                conn.setFixedLengthStreamingMode(writeLength);
                conn.connect();
                os = new DataOutputStream(conn.getOutputStream());

                // append formData to os
                ((DataOutputStream) os).writeBytes(formData);

                // progerss holds the last percent reported; it starts at 1 and is reported once
                // the form data has been written.
                int progerss = 1;
                int diff;
                int totalLength = formData.length(); // 当前总字节长度
                int waitWriteLength = formData.length(); // 待写入字节长度

                requestCallBack.onProgress(this, progerss);

                int progressDiff;

                final int MAX_LENGTH = 1024 * 64; // 64KB

                byte[] buff = new byte[MAX_LENGTH];
                while (true) {
                    diff = (int) is.read(buff); // 读取的长度

                    // At end of input the end boundary is written before the final flush, so the
                    // body reaches exactly writeLength bytes.
                    if (diff == -1) {
                        ((DataOutputStream) os).writeBytes(endString);
                        requestCallBack.onProgress(this, 100);
                        os.flush();
                        break;
                    }

                    if (isCancel) {
                        RLog.d(TAG, "upload cancel,tag is:" + tag);
                        return;
                    }

                    os.write(buff, 0, diff);
                    totalLength += diff;
                    waitWriteLength += diff;

                    // 100L makes the multiplication a long, so it cannot overflow int once more
                    // than about 21 MB have been sent. In the example above, after the 1,000 file
                    // bytes totalLength is 1200 and 120000 / 1226 = 97; 100 is reported only at
                    // end of stream.
                    progressDiff = (int) (100L * totalLength / writeLength); // 计算进度，进度变化了才需要回调给ui层

                    // Only a rising percent is reported, so a chunk that doesn't move the integer
                    // percent sends no callback.
                    if (progressDiff > progerss) {
                        progerss = progressDiff;
                        requestCallBack.onProgress(this, progerss);
                    }

                    // 待写入字节超过 2MB 时刷新输出流
                    if (waitWriteLength > MAX_LENGTH * 32) {
                        os.flush();
                        waitWriteLength = 0;
                    }
                }

                final int code = conn.getResponseCode();

                final String host = Uri.parse(serverIp).getHost();

                // isSuccessful has already sent onError for a rejected code, so returning here
                // adds no further callback.
                if (!isSuccessful(code, host)) {
                    return;
                }

                responseIs = new BufferedInputStream(conn.getInputStream());

                byteArrayOutputStream = new ByteArrayOutputStream(1024);

                // Reads the reply one byte at a time through the buffer; toString() later decodes
                // it with the platform default charset.
                while (true) {
                    int readByte = responseIs.read();
                    if (readByte == -1) break;
                    byteArrayOutputStream.write(readByte);
                }
                FwLog.write(
                        3,
                        1,
                        FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(),
                        "id|type|code",
                        uploadId,
                        this.getUploadPlatformTag(),
                        code);

                // The duration covers connection setup, body upload and response read.
                long duration = SystemClock.elapsedRealtime() - startTime;
                final long length = available;
                fileLength = length;
                final long size = duration;

                // The runnable reads the fileLength field when it runs, after the assignment
                // above.
                ExecutorFactory.getInstance().PriorityExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        String ip = NavigationCacheHelper.queryRequestIP(host);
                        FwLog.write(
                                -1,
                                1,
                                FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                                "id|code|type|size|duration|host|ip",
                                uploadId,
                                code,
                                getUploadPlatformTag(),
                                fileLength,
                                size,
                                host,
                                ip);
                    }
                });

                String fileUrl = getUploadedUrl(byteArrayOutputStream.toString());

                requestCallBack.onComplete(fileUrl);

                // With the base isSuccessful this is always true here, because non-2xx codes
                // returned earlier; an override may let other codes through.
                boolean isUploadSuccess = (code >= 200 && code < 300);
                StatsDataManager.getInstance()
                        .recordMediaUpload(
                                isUploadSuccess, this.getUploadPlatformTag(), host, (int) length, (int) size);
            }
        } catch (Exception e) {
            // Any exception in the upload path is reported as 30002 and recorded as a failed
            // upload with -1 for size and duration.
            requestCallBack.onError(this, 30002);
            FwLog.write(
                    2,
                    1,
                    FwLog.LogTag.L_MEDIA_S.getTag(),
                    "stacks",
                    new Object[] {FwLog.stackToString(e)});
            final String host = Uri.parse(serverIp).getHost();
            StatsDataManager.getInstance()
                    .recordMediaUpload(false, this.getUploadPlatformTag(), host, -1, -1);
        } finally {
            // Resources are closed in the reverse order of opening, on every path including cancel
            // and early return, and the connection is dropped last.
            closeOutputStream(byteArrayOutputStream);
            closeInputStream(responseIs);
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
     * A non-2xx code is logged and sent to onError: every 4xx becomes
     * RC_MEDIA_FILE_FORMAT_NOT_SUPPORTED, so 403 and 415 give the same code, while a 500 is passed
     * on as 500.
     */
    protected boolean isSuccessful(int code, String host) {
        if (code < 200 || code >= 300) {
            FwLog.write(
                    -1,
                    1,
                    FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                    "id|code|type|host",
                    uploadId,
                    code,
                    getUploadPlatformTag(),
                    host);
            int theCode;
            if (code >= 400 && code < 500) {
                theCode = IRongCoreEnum.CoreErrorCode.RC_MEDIA_FILE_FORMAT_NOT_SUPPORTED.code;
            } else {
                theCode = code;
            }
            requestCallBack.onError(this, theCode);
            return false;
        }
        return true;
    }

    /**
     * Receives the whole response body as text and returns the URL handed to onComplete.
     */
    public abstract String getUploadedUrl(String responseAsStr);

    public static void closeOutputStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                RLog.e(TAG, "closeOutputStream", e);
            }
        }
    }

    public static void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                RLog.e(TAG, "closeInputStream", e);
            }
        }
    }

    /**
     * conn is null when sendRequest stopped before creating it.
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
