/*
 * Uploads one slice of a file with a PUT, sending the byte range described by UploadFileInfo and
 * returning the part's ETag. sendRequest checks authorization, opens the file from a content, file
 * or plain-path URI, skips to the seek offset, then streams bytes up to the upload length in 64
 * KiB chunks, checking for thread interruption after each write. While it waits for the server's
 * reply, a scheduled task reports progress through onSliceProgress, one unit every 1.5 s up to the
 * part's proportion, and the remainder is reported when the reply arrives. A 2xx reply produces an
 * StcSliceUploadResult for onSliceUploadComplete; other codes go to onError with the HTTP code.
 * Exceptions go to onError with 30002 unless the upload loop cancelled the request.
 */
package io.rong.imlib.filetransfer;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.SystemClock;

import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.common.fwlog.FwLog;
import io.rong.imlib.NativeClient;
import io.rong.imlib.common.FutureRunnable;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.filetransfer.upload.StcSliceUploadResult;
import io.rong.imlib.filetransfer.upload.uploader.UploadFileInfo;
import io.rong.imlib.model.FileInfo;
import io.rong.imlib.navigation.NavigationCacheHelper;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 分片上传
 */
public class StcSliceUploadRequest extends Request {

    private static final String TAG = Request.class.getSimpleName();

    private static final String Boundary = "526f6e67436c6f756498";

    private SliceRequestCallBack mSliceRequestCallBack;
    private UploadFileInfo uploadFileInfo;

    public StcSliceUploadRequest(FileInfo fileInfo, Configuration configuration, SliceRequestCallBack requestCallBack, String fileUriStr) {
        super(fileInfo, configuration, requestCallBack, fileUriStr);
    }


    /**
     * The constructor sendRequest works with: it stores the slice description and keeps the
     * callback typed for slice events.
     */
    public StcSliceUploadRequest(Configuration configuration, SliceRequestCallBack requestCallBack, UploadFileInfo uploadFileInfo) {
        super(configuration, requestCallBack);
        mSliceRequestCallBack = requestCallBack;
        this.uploadFileInfo = uploadFileInfo;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public long getContentLength() {
        return 0;
    }

    @Override
    public String getFormData() {
        return "";
    }

    @Override
    public String getBoundary() {
        return Boundary;
    }

    @Override
    public String getUploadedUrl(String responseData){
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

    /**
     * The header values come from fields held by Request; the auth step in sendRequest runs before
     * they are applied.
     */
    @Override
    protected void headers(HttpURLConnection conn) {
        conn.setRequestProperty("Authorization", stcAuthorization);
        conn.setRequestProperty("x-amz-content-sha256", stcContentSha256);
        conn.setRequestProperty("x-amz-date", stcDate);
    }

    @Override
    protected boolean enableEndBoundary() {
        return false;
    }

    /**
     * Progress units already reported for this part. It is changed by the progress task and by
     * sendRequest, both holding the lock on StcSliceUploadRequest.class, and it is raised only
     * while below the part's proportion.
     */
    public int curProportion = 0; // 当前进度

    @Override
    public void sendRequest() {
        RLog.d("upload", "uploadPart auth start");
        // Authorization comes first; if doAuth refuses, the error is reported as 30002 and neither
        // the file nor a connection is opened.
        if (!requestCallBack.doAuth(this)) {
            requestCallBack.onError(this, 30002);
            return;
        }
        RLog.d("upload", "uploadPart start,file:" + uploadFileInfo.getFilePath() + ",part:" + uploadFileInfo.getPartNumber() + ",seek:" + uploadFileInfo.getSeekTo() + "length:" + uploadFileInfo.getUploadLength());
        int responseCode;

        DataOutputStream os = null;
        FileInputStream is = null;
        ScheduledFuture<?> scheduledFuture = null;
        ScheduledExecutorService scheduledThreadPool = null;
        try {
            // Only PUT is handled; with any other method the try body does nothing and no callback
            // is made.
            if (method.equals("PUT")) {
                FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_UPLOAD_T.getTag(), "id|type", uploadId, getUploadPlatformTag());
                final long requestStartMs = SystemClock.elapsedRealtime();
                Uri uri = uploadFileInfo.getFilePath();
                // Content URIs are opened through the application's ContentResolver, file URIs by
                // their path, and anything else is treated as a plain filesystem path string.
                if (FileUtils.uriStartWithContent(uri)) {
                    ContentResolver contentResolver = NativeClient.getApplicationContext().getContentResolver();
                    is = (FileInputStream) contentResolver.openInputStream(uri);
                } else if (FileUtils.uriStartWithFile(uri)) {
                    is = new FileInputStream(uri.getPath());
                } else {
                    is = new FileInputStream(uri.toString());
                }

                // 设置上传片的读取位置
                if (uploadFileInfo.getSeekTo() != 0) {
                    // skip may move fewer bytes than asked, or none at all without being at the
                    // end. A zero result is settled by reading one byte, which either advances by
                    // one or shows that the stream ended before seekTo.
                    long remaining = uploadFileInfo.getSeekTo();
                    while (remaining > 0) {
                        long skip = is.skip(remaining);
                        if (skip <= 0) {
                            if (is.read() < 0) {
                                throw new IOException("unexpected end of stream");
                            }
                            skip = 1;
                        }
                        remaining -= skip;
                    }
                }
                conn = NetUtils.createURLConnection(serverIp);
                conn.setUseCaches(false);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod(method);
                conn.setConnectTimeout(120000);
                headers(conn);
                // getUploadLength is used as an end offset. With seekTo 5242880 and uploadLength
                // 10485760, 5242880 bytes are sent, and the same number goes out as
                // Content-Length.
                long toRead = uploadFileInfo.getUploadLength() - uploadFileInfo.getSeekTo();
                conn.setRequestProperty("Content-Length", String.valueOf(toRead));
                conn.connect();

                /**************************   数据封装  *****************************/
                os = new DataOutputStream(conn.getOutputStream());
                byte[] buffer = new byte[1024 * 64]; // 上传缓存
                int bytesRead; // 已经读取字节长度
                final int proportion = uploadFileInfo.getProportion(); // 总进度块数
                // Up to a full buffer is read while more than 65536 bytes remain, then one buffer
                // sized to the rest; only the bytes actually read are sent and counted.
                // For example, 150000 bytes go out as 65536, 65536 and 18928.
                while (toRead > 0) {
                    if (toRead > buffer.length) {
                        bytesRead = is.read(buffer);
                    } else {
                        buffer = new byte[(int) toRead];
                        bytesRead = is.read(buffer);
                    }
                    // A file shorter than expected ends the part with an exception instead of
                    // sending fewer bytes than Content-Length declared.
                    if (bytesRead < 0) {
                        throw new IOException("unexpected end of stream");
                    }
                    os.write(buffer, 0, bytesRead);
                    toRead -= bytesRead;

                    // Checked after each chunk. The request is marked terminated and onCanceled is
                    // called here, which is why the catch block stays silent for this case.
                    if (Thread.currentThread().isInterrupted()) {
                        RLog.d("upload", "uploadPart cancel tag:" + tag + ",part:" + uploadFileInfo.getPartNumber());
                        this.terminated = true;
                        requestCallBack.onCanceled(tag);
                        throw new InterruptedIOException();
                    }
                }
                os.flush();
                // Progress ticks start only after the whole body is flushed, so they cover the
                // wait for the server's reply; with proportion 0 or less there are none.
                if (proportion > 0) {
                    scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
                    FutureRunnable futureRunnable = new FutureRunnable() {
                        @Override
                        public void run() {
                            // With a zero initial delay, the first run can come before setFuture
                            // is called; that run only clears the thread's interrupt status.
                            if (getFuture() != null) {
                                if (!getFuture().isCancelled()) {
                                    // Locking on the class serializes progress updates across all
                                    // instances, not just this one.
                                    synchronized (StcSliceUploadRequest.class) {
                                        if (curProportion < proportion) {
                                            curProportion++;
                                            mSliceRequestCallBack.onSliceProgress(1); // 成功上传一块数据
                                            RLog.d("upload", "uploadPart progress:" + curProportion + ",part:" + uploadFileInfo.getPartNumber());
                                        } else {
                                            // Once every unit has been reported, the task cancels
                                            // its own schedule.
                                            getFuture().cancel(true);
                                        }
                                    }
                                }
                            } else {
                                Thread.interrupted();
                            }
                        }
                    };
                    //设置循环任务
                    scheduledFuture = scheduledThreadPool.scheduleAtFixedRate(futureRunnable, 0, 1500, TimeUnit.MILLISECONDS);
                    futureRunnable.setFuture(scheduledFuture);
                }

                // Blocks until the server answers while the progress task keeps ticking.
                responseCode = conn.getResponseCode(); // 开始上传
                // Stops the ticker and reports the units not yet sent in one call, so the part's
                // total reaches proportion whatever the status code. For example, with proportion
                // 5 and 2 ticks done, this calls onSliceProgress(3).
                if (scheduledFuture != null) {
                    scheduledFuture.cancel(true);
                    synchronized (StcSliceUploadRequest.class) {
                        if (curProportion < proportion) {
                            mSliceRequestCallBack.onSliceProgress(proportion - curProportion);
                            curProportion = proportion;
                            RLog.d("upload", "uploadPart progress:" + curProportion + ",part:" + uploadFileInfo.getPartNumber());
                        }
                    }
                }
                // 上报统计
                FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(), "id|type|code", uploadId, getUploadPlatformTag(), responseCode);
                // Measured from before the file is opened, so the duration includes skipping,
                // sending and waiting for the reply.
                final long duration = SystemClock.elapsedRealtime() - requestStartMs;
                final String host = Uri.parse(serverIp).getHost();
                if (responseCode >= 200 && responseCode < 300) {
                    // Statistics and the host-to-IP lookup run on a separate thread so
                    // onSliceUploadComplete doesn't wait for them.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String ip = NavigationCacheHelper.queryRequestIP(host);
                            FwLog.write(-1, 1,
                                    FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                                    "id|code|type|size|duration|host|ip",
                                    uploadId, responseCode, getUploadPlatformTag(), fileLength, duration, host, ip);
                        }
                    }).start();
                    StcSliceUploadResult mutiUploadResult = new StcSliceUploadResult();
                    // The ETag value is expected with surrounding quotes, and its first and last
                    // characters are stripped, so a quoted abc becomes abc. If the header is
                    // missing, getHeaderField returns null, the call throws, and the catch reports
                    // 30002.
                    String eTag = conn.getHeaderField("ETag");
                    mutiUploadResult.setETag(eTag.substring(1, eTag.length() - 1));
                    mutiUploadResult.setPartNumber(uploadFileInfo.getPartNumber());
                    mutiUploadResult.setUploadId(uploadFileInfo.getUploadId());
                    RLog.d("upload", "uploadPart  finish,part:" + uploadFileInfo.getPartNumber());
                    mSliceRequestCallBack.onSliceUploadComplete(mutiUploadResult);
                } else {
                    RLog.e("upload", "uploadPart  responseCode error:" + responseCode +",part:" + uploadFileInfo.getPartNumber());
                    FwLog.write(-1, 1, FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(), "id|code|type|host", uploadId, responseCode, getUploadPlatformTag(), host);
                    requestCallBack.onError(this, responseCode);
                }
            }
        } catch (Exception e) {
            if (method.equals("PUT")) {
                FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(), "id|code|stacks", uploadId, -1, FwLog.stackToString(e));
            }
            // Silent only for the loop's own cancellation, where terminated is set and an
            // InterruptedIOException was thrown; any other failure, timeouts included, gets
            // onError with 30002.
            if (this.terminated && e instanceof InterruptedIOException) {
                // Cancelled in the upload loop; onCanceled was already called.
            } else {
                mSliceRequestCallBack.onError(this, 30002);
                FwLog.write(2, 1, FwLog.LogTag.L_MEDIA_S.getTag(), "stacks", FwLog.stackToString(e));
            }
            RLog.e("upload", "uploadPart,part:" + uploadFileInfo.getPartNumber() + ",error:" + e);
        } finally {
            // shutdownNow stops the progress thread on every path, including failures that happen
            // before the response is read.
            if (scheduledThreadPool != null) {
                scheduledThreadPool.shutdownNow();
            }
            try {
                if (null != os)
                    os.close();
            } catch (IOException e) {
                RLog.e(TAG, "sendRequest_os", e);
            }

            try {
                if (null != is)
                    is.close();
            } catch (IOException e) {
                RLog.e(TAG, "sendRequest_is", e);
            }

            // Clears the shared conn field so it never keeps a finished connection.
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
    }

    public UploadFileInfo getUploadFileInfo() {
        return uploadFileInfo;
    }

    public int getCurProportion() {
        return curProportion;
    }
}
