/*
 * Uploads one local file or content URI to serverIp over HttpURLConnection, sending a
 * subclass-supplied header block, the raw file bytes and an optional closing boundary as one
 * fixed-length body. Subclasses provide the content type, form data, boundary, extra headers and
 * how the result is pulled out of the response body. sendRequest drives the whole exchange and
 * reports auth failure, progress, completion, HTTP errors and cancellation through the
 * RequestCallBack. Upload start, result and statistics go to FwLog, and all streams and the
 * connection are closed in the finally block.
 */
package io.rong.imlib.filetransfer;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.common.fwlog.FwLog;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.model.DownloadInfo;
import io.rong.imlib.navigation.NavigationCacheHelper;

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
     * 120 000 ms; sendRequest uses this as the connect timeout rather than connTimeout.
     */
    protected static final int TIMEOUT = 1000 * 120;

    protected RequestCallBack requestCallBack;

    public String filePath;
    public String fileName;
    public FtConst.MimeType mimeType;
    public long fileLength;

    public String ossAccessKeyId;
    public String signature;
    public String policy;
    public String s3Policy;
    public String s3Date;
    public String s3Algorithm;
    public String s3Credential;
    public String s3Signature;
    public String stcBucketName;
    public String stcAuthorization;
    public String stcContentSha256;
    public String stcDate;
    public String date;
    public String token;
    public String method;
    public String serverIp;
    public int connTimeout;
    public int readTimeout;
    public Context mContext;
    public OnProgressListener listener;
    public boolean isPause;
    public boolean isCancel;
    public String tag;
    public DownloadInfo info;
    public boolean isMessage;
    public long uploadId;
    public int messageId;
    /**
     * Static, so one interceptor is shared by every Request in the process.
     */
    private static HttpDownloadInterceptor interceptor;
    public int retry;



    public void setContext(Context pContext) {
        this.mContext = pContext;
    }

    public Request(Configuration configuration, RequestCallBack callBack) {
        this.connTimeout = configuration.getConnectTimeout();
        this.readTimeout = configuration.getReadTimeout();
        this.requestCallBack = callBack;
    }

    public abstract String getContentType();

    public abstract String getFormData();

    public abstract String getBoundary();

    public abstract String getUploadedUrl(String result);

    public abstract String getUploadPlatformTag();

    public abstract FtConst.MimeType getMimeType();

    protected abstract void headers(HttpURLConnection conn);

    protected abstract boolean enableEndBoundary();

    protected HttpURLConnection conn;

    /**
     * Runs the upload on the calling thread. Auth failure reports 30002 before any connection; a
     * method other than POST or PUT sends nothing and fires no callback.
     */
    public void sendRequest() {
        boolean auth = requestCallBack.doAuth(this);
        if (!auth) {
            requestCallBack.onError(this, 30002);
            return;
        }

        DataOutputStream outStream = null;
        FileInputStream inputStream = null;
        BufferedInputStream is = null;
        ByteArrayOutputStream result = null;
        try {
            if (method.equals("POST") || method.equals("PUT")) {
                FwLog.write(
                        3,
                        1,
                        FwLog.LogTag.L_MEDIA_UPLOAD_T.getTag(),
                        "id|type",
                        uploadId,
                        getUploadPlatformTag()
                );
                long reqStartTime = SystemClock.elapsedRealtime();
                conn = NetUtils.createURLConnection(serverIp);
                if (FileUtils.uriStartWithFile(Uri.parse(filePath))) {
                    inputStream = new FileInputStream(new File(Uri.parse(filePath).getPath()));
                } else {
                    inputStream = (FileInputStream) mContext.getContentResolver().openInputStream(Uri.parse(filePath));
                }
                conn.setUseCaches(false);
                // 设置为可输出
                conn.setDoOutput(true);
                // 设置为可输入
                conn.setDoInput(true);
                conn.setRequestMethod(method);
                conn.setConnectTimeout(TIMEOUT);
                conn.setRequestProperty("Connection", "close");
                // Closing multipart boundary; it is left empty when the subclass disables it, so
                // the Content-Length below stays exact either way.
                String end = "\r\n--" + getBoundary() + "--";
                if (!enableEndBoundary()) {
                    end = "";
                }

                headers(conn);

                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Content-Type", getContentType());
                //设置每块数据的头部信息
                String blockHeader = getFormData();
                int fileSize = inputStream.available();
                if (fileSize < 0) {
                    requestCallBack.onError(this, 31002);
                }
                // writeBytes emits one byte per char, so the header's char count equals its byte
                // count. Example: header 200, file 4000, end 46 gives 4246.
                int totalSize = blockHeader.length() + fileSize + end.length();
                conn.setRequestProperty("Content-Length", totalSize + "");
                // Fixed-length streaming makes the body go out without being buffered whole in
                // memory, and the bytes written must match totalSize exactly.
                conn.setFixedLengthStreamingMode(totalSize);
                conn.connect();
                outStream = new DataOutputStream(conn.getOutputStream());
                outStream.writeBytes(blockHeader);

                int sendSize = blockHeader.length();
                int bufferSize = blockHeader.length();
                int bufferFlushThreshold = 1024 * 1024 * 2;
                // Progress starts at 1 so the first report shows the upload has begun even before
                // any file data is sent.
                int lastProgress = 1;
                requestCallBack.onProgress(lastProgress);
                byte[] buffer = new byte[1024];
                int byteread = 0;

                while ((byteread = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, byteread);
                    sendSize += byteread;
                    bufferSize += byteread;
                    // 100L keeps the product in long range; in int it would overflow once sendSize
                    // passes about 21 MB. Example: sendSize 1224 of 4246 gives 28, reported only
                    // if above the last value.
                    int cPro = (int) ((100L * sendSize) / totalSize);
                    if (cPro > lastProgress) {
                        lastProgress = cPro;
                        requestCallBack.onProgress(lastProgress);
                    }
                    // Flushes roughly every 2 MiB written; the count includes the header block at
                    // first.
                    if (bufferSize > bufferFlushThreshold) {
                        outStream.flush();
                        bufferSize = 0;
                    }
                }
                outStream.writeBytes(end);
                // 100 is sent once the file and closing boundary are written, before the response
                // is read, so it can arrive before onComplete or onError.
                requestCallBack.onProgress(100);
                outStream.flush();
                int responseCode = conn.getResponseCode();
                final String host = Uri.parse(serverIp).getHost();
                if (responseCode >= 200 && responseCode < 300) {
                    // 读取数据
                    is = new BufferedInputStream(conn.getInputStream());

                    result = new ByteArrayOutputStream(1024);
                    int i;
                    // The body is copied byte by byte and later decoded with the platform default
                    // charset by toString.
                    while ((i = is.read()) != -1) {
                        result.write(i);
                    }

                    FwLog.write(
                            3,
                            1,
                            FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(),
                            "id|type|code",
                            uploadId,
                            getUploadPlatformTag(),
                            responseCode
                    );

                    final long duration = SystemClock.elapsedRealtime() - reqStartTime;
                    // The statistics line needs an IP lookup by host, so it runs on its own thread
                    // and onComplete below does not wait for it.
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
                                            ip
                                    );
                                }
                            }
                    ).start();
                    String returnId = getUploadedUrl(result.toString());
                    requestCallBack.onComplete(returnId);
                } else {
                    FwLog.write(
                            -1,
                            1,
                            FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                            "id|code|type|host",
                            uploadId,
                            responseCode,
                            getUploadPlatformTag(),
                            host
                    );
                    // Non-2xx responses pass the raw HTTP status code to onError.
                    requestCallBack.onError(this, responseCode);
                }
            }
        } catch (Exception e) {
            // The flags decide how a failure is reported: paused gives only a warning with no
            // callback, cancelled reports onCanceled, anything else reports 30002 and logs the
            // stack.
            if (isPause) {
                RLog.w(TAG, "sendRequest pause tag:" + tag);
            } else if (isCancel) {
                RLog.w(TAG, "sendRequest cancel tag:" + tag);
                requestCallBack.onCanceled(tag);
            } else {
                requestCallBack.onError(this, 30002);
                FwLog.write(
                        2,
                        1,
                        FwLog.LogTag.L_MEDIA_S.getTag(),
                        "stacks",
                        new Object[]{FwLog.stackToString(e)}
                );
            }
        } finally {
            // Resources are released in reverse order of opening; each helper skips null, so a
            // partial setup is still cleaned up.
            closeOutputStream(result);
            closeInputStream(is);
            closeOutputStream(outStream);
            closeInputStream(inputStream);
            disconnect(conn);
        }
    }

    public RequestCallBack getRequestCallBack() {
        return this.requestCallBack;
    }

    /**
     * Null-tolerant close that logs an IOException instead of throwing, so it can sit in a finally
     * block.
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

    public static void closeFileChannel(FileChannel fileChannel) {
        if (fileChannel != null) {
            try {
                fileChannel.close();
            } catch (IOException e) {
                RLog.e(TAG, "closeFileChannel", e);
            }
        }
    }

    protected void disconnect(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    public static void setInterceptor(HttpDownloadInterceptor interceptor) {
        Request.interceptor = interceptor;
    }

    public static HttpDownloadInterceptor getInterceptor() {
        return interceptor;
    }

    public interface HttpDownloadInterceptor {
        HttpURLConnection onDownloadConnect(HttpURLConnection conn);
    }

}
