/*
 * Uploads one part of a MinIO multipart upload with an HTTP PUT. sendRequest gets authorization
 * through the callback's doAuth, creates the connection and lets an optional interceptor replace
 * it. send then configures that connection and streams the byte range described by UploadFileInfo
 * from the source URI. While streaming, it reports progress as increases of this part's
 * proportion. A 2xx reply becomes a StcSliceUploadResult for onSliceUploadComplete; any other
 * status or any exception goes to onError, and upload statistics are recorded for both success and
 * failure.
 */
package io.rong.imlib.filetransfer;

import android.net.Uri;
import android.os.SystemClock;

import io.rong.common.FileUtils;
import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.NativeClient;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.filetransfer.download.MediaDownloadEngine;
import io.rong.imlib.filetransfer.upload.MediaUploadEngine;
import io.rong.imlib.filetransfer.upload.StcSliceUploadResult;
import io.rong.imlib.filetransfer.upload.uploader.UploadFileInfo;
import io.rong.imlib.navigation.NavigationCacheHelper;
import io.rong.imlib.stats.StatsDataManager;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.net.HttpURLConnection;

public class MinioSliceUploadRequest extends Request {
    private static final String TAG = Request.class.getSimpleName();
    private static final String Boundary = "526f6e67436c6f756498";
    private SliceRequestCallBack mSliceRequestCallBack;
    /**
     * Progress already reported by this request, in the units of getProportion. Each new value is
     * compared with it so that only increases reach the callback.
     */
    public int curProportion = 0;
    /**
     * Describes the part: source URI, part number, upload id, start offset (seekTo), the length
     * that seekTo is subtracted from, and the progress proportion.
     */
    private UploadFileInfo uploadFileInfo;

    public MinioSliceUploadRequest(Configuration configuration, SliceRequestCallBack sliceRequestCallBack, UploadFileInfo uploadFileInfo) {
        super(configuration, sliceRequestCallBack);
        this.mSliceRequestCallBack = sliceRequestCallBack;
        this.uploadFileInfo = uploadFileInfo;
    }

    @Override
    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    @Override
    public void sendRequest() {
        RLog.d("upload", "uploadPart auth start");
        // A nonzero doAuth result is forwarded unchanged as the error code, and nothing is sent.
        int code = mSliceRequestCallBack.doAuth(this);
        if (code != 0) {
            mSliceRequestCallBack.onError(this, code);
            return;
        }
        RLog.d("upload", "uploadPart start,file:" + uploadFileInfo.getFilePath() + ",part:" + uploadFileInfo.getPartNumber()
                + ",seek:" + uploadFileInfo.getSeekTo() + "length:" + uploadFileInfo.getUploadLength());
        try {
            // Only PUT is handled. The interceptor gets the connection unconfigured, and timeouts
            // and headers are applied later in send, so they also cover a replacement connection.
            if (method.equals("PUT")) {
                FwLog.write(4, 0, FwLog.LogTag.L_MEDIA_UPLOAD_T.getTag(), "id|type",
                        uploadId, getUploadPlatformTag());
                conn = NetUtils.createURLConnection(serverIp);

                if (MediaUploadEngine.getInstance().getInterceptor() != null) {
                    // Captured so the callback can tell whether the interceptor answered
                    // synchronously on this thread.
                    final Thread thread = Thread.currentThread();
                    MediaUploadEngine.getInstance().getInterceptor().onUploadConnect(conn, this, new MediaDownloadEngine.HttpDownloadInterceptor.Callback() {
                        @Override
                        public void onComplete(HttpURLConnection connection) {
                            if (connection == null) {
                                mSliceRequestCallBack.onError(MinioSliceUploadRequest.this,
                                        IRongCoreEnum.CoreErrorCode.RC_REQUEST_INTERCEPTOR_NULL_EXCEPTION.getValue());
                                return;
                            }
                            // Replaces the field so send configures and uses the interceptor's
                            // connection.
                            conn = connection;
                            // Send inline when the interceptor answers on the calling thread
                            if (Thread.currentThread().equals(thread)) {
                                send();
                            } else {
                                MediaUploadEngine.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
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
        } catch (Exception e) {
            mSliceRequestCallBack.onError(this, IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue());
            FwLog.write(3, 0, FwLog.LogTag.L_MEDIA_S.getTag(),
                    "stacks", FwLog.stackToString(e));
            RLog.e("upload", "uploadPart,part:" + uploadFileInfo.getPartNumber() + ",error:" + e);
            // Setup failures are recorded as a failed upload with -1 for size and duration,
            // matching send's catch block.
            StatsDataManager.getInstance().recordMediaUpload(
                    false,
                    getUploadPlatformTag(),
                    Uri.parse(serverIp).getHost(),
                    -1,
                    -1
            );
            disconnect(conn);
        }
    }

    private void send() {
        // If the upload engine no longer holds a task with this tag, the part is dropped without
        // any callback.
        if (!MediaUploadEngine.getInstance().existsTask(tag)) {
            return;
        }
        DataOutputStream os = null;
        FileInputStream is = null;
        long st = SystemClock.elapsedRealtime();
        try {
            Uri uri = uploadFileInfo.getFilePath();
            // Content URIs are opened through the ContentResolver and file URIs by their path; any
            // other URI string is used directly as a file path.
            if (FileUtils.uriStartWithContent(uri)) {
                is = (FileInputStream) NativeClient.getApplicationContext().getContentResolver().openInputStream(uri);
            } else if (FileUtils.uriStartWithFile(uri)) {
                is = new FileInputStream(uri.getPath());
            } else {
                is = new FileInputStream(uri.toString());
            }
            // skip may move fewer bytes than asked, or none. When it returns zero or less, a
            // one-byte read either advances by one or shows end of file. For example, seekTo 5 MiB
            // on a 4 MiB file ends in EOFException, which is reported as RC_NET_UNAVAILABLE.
            if (uploadFileInfo.getSeekTo() != 0) {
                long remaining = uploadFileInfo.getSeekTo();
                while (remaining > 0) {
                    long skip = is.skip(remaining);
                    if (skip <= 0) {
                        if (is.read() < 0) {
                            throw new EOFException("uploadPart,end of file before range start");
                        }
                        skip = 1;
                    }
                    remaining -= skip;
                }
                RLog.d("upload", "skip:" + uploadFileInfo.getSeekTo());
            }

            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod(method);
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            headers(conn);
            // getUploadLength acts as an end offset here: seekTo 10 MiB with uploadLength 15 MiB
            // gives a dataLen of 5 MiB.
            final long dataLen = uploadFileInfo.getUploadLength() - uploadFileInfo.getSeekTo();
            // Fixed-length streaming sends the body without buffering it all in memory, and the
            // connection expects exactly dataLen bytes to be written.
            conn.setFixedLengthStreamingMode(dataLen);
            conn.setRequestProperty("Content-Length", String.valueOf(dataLen));
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());

            byte[] buffer = new byte[64 * 1024];
            int length;
            long uploadDataLen = 0;
            long remainder = dataLen;
            int proportion = uploadFileInfo.getProportion();
            while (remainder > 0) {
                // On cancel the method returns with no callback; the finally block still closes
                // both streams and the connection.
                if (isCancel) {
                    return;
                }
                // Once 64 KiB or less remains, a buffer of exactly the remaining size keeps a read
                // from taking bytes past the range end. For example, a 150 KiB dataLen whose reads
                // fill their buffers goes 64 KiB, 64 KiB, then a 22 KiB buffer.
                if (remainder > buffer.length) {
                    length = is.read(buffer);
                } else {
                    buffer = new byte[(int) remainder];
                    length = is.read(buffer);
                }
                // read may return fewer bytes than the buffer holds, and the loop simply
                // continues. Reaching end of file before dataLen bytes are sent is an error.
                if (length < 0) {
                    throw new EOFException("uploadPart,end of file before range end");
                }
                os.write(buffer, 0, length);
                uploadDataLen += length;
                remainder -= length;

                // Scales bytes sent to this part's share of overall progress; the product is a
                // long, so it cannot overflow an int. For example, proportion 20 and dataLen 128
                // KiB give progress = 10 after the first 64 KiB, then 20.
                int progress = (int) (proportion * uploadDataLen / dataLen);
                if (curProportion < progress) {
                    // The callback receives only the increase since the last report, so the sum of
                    // all calls equals the latest progress.
                    mSliceRequestCallBack.onSliceProgress(this, progress - curProportion);
                    curProportion = progress;
                    RLog.d("upload", "uploadPart progress:" + curProportion + ",part:" + uploadFileInfo.getPartNumber());
                }
            }
            os.flush();
            // Reading the status ends the body and waits for the server's reply.
            final int responseCode = conn.getResponseCode();
            FwLog.write(4, 0, FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(), "id|type|code", uploadId, getUploadPlatformTag(), responseCode);
            long duration = SystemClock.elapsedRealtime() - st;
            final String host = Uri.parse(serverIp).getHost();
            if (responseCode >= 200 && responseCode < 300) {
                ExecutorFactory.getInstance().PriorityExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        String ip = NavigationCacheHelper.queryRequestIP(host);
                        FwLog.write(-1, 0, FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                                "id|code|type|size|duration|host|ip",
                                uploadId,
                                responseCode,
                                getUploadPlatformTag(),
                                fileLength, duration, host, ip);
                    }
                });
                StcSliceUploadResult stcSliceUploadResult = new StcSliceUploadResult();
                // The ETag header comes wrapped in quotes
                String eTag = conn.getHeaderField("ETag");
                stcSliceUploadResult.setETag(eTag.substring(1, eTag.length() - 1));
                // Part number and upload id are copied from UploadFileInfo; only the ETag comes
                // from the response.
                stcSliceUploadResult.setPartNumber(uploadFileInfo.getPartNumber());
                stcSliceUploadResult.setUploadId(uploadFileInfo.getUploadId());
                RLog.d("upload", "uploadPart  finish,part:" + uploadFileInfo.getPartNumber());
                mSliceRequestCallBack.onSliceUploadComplete(stcSliceUploadResult);
            } else {
                RLog.e("upload", "uploadPart  responseCode error:" + responseCode + ",part:" + uploadFileInfo.getPartNumber());
                FwLog.write(-1, 0, FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                        "id|code|type|host",
                        uploadId,
                        responseCode,
                        getUploadPlatformTag(), host);
                // The raw HTTP status is passed as the error code.
                mSliceRequestCallBack.onError(this, responseCode);
            }
            // Recorded after both 2xx and other statuses, with fileLength and duration narrowed to
            // int.
            StatsDataManager.getInstance().recordMediaUpload(
                    (responseCode >= 200 && responseCode < 300),
                    getUploadPlatformTag(),
                    host,
                    (int) fileLength,
                    (int) duration
            );
        } catch (Exception e) {
            // Any exception, including I/O errors, EOF and errors while building the result,
            // becomes RC_NET_UNAVAILABLE plus a failed statistics record.
            mSliceRequestCallBack.onError(this, IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue());
            FwLog.write(3, 0, FwLog.LogTag.L_MEDIA_S.getTag(),
                    "stacks", FwLog.stackToString(e));
            RLog.e("upload", "uploadPart,part:" + uploadFileInfo.getPartNumber() + ",error:" + e);
            StatsDataManager.getInstance().recordMediaUpload(
                    false,
                    getUploadPlatformTag(),
                    Uri.parse(serverIp).getHost(),
                    -1,
                    -1
            );
        } finally {
            // These are reached on success, error, exception and cancel; a stream is still null if
            // the failure came before it was opened.
            closeInputStream(is);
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
        // Values come from the inherited minio* fields; the two x-amz headers use the S3 Signature
        // Version 4 names.
        conn.setRequestProperty("Authorization", minioAuthorization);
        conn.setRequestProperty("x-amz-content-sha256", minioContentSha256);
        conn.setRequestProperty("x-amz-date", minioDate);
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getFormData() {
        return "";
    }

    @Override
    public String getUploadedUrl(String responseData) {
        return null;
    }

    public UploadFileInfo getUploadFileInfo() {
        return this.uploadFileInfo;
    }

    /**
     * Progress reported so far, rising from 0 to getProportion once the whole range has been sent.
     */
    public int getCurProportion() {
        return curProportion;
    }
}
