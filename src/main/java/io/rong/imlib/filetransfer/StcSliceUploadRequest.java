/*
 * Uploads one slice of a file with an HTTP PUT carrying S3-style signature headers, as described
 * by an UploadFileInfo holding the source URI, part number, offset, length and progress share.
 * sendRequest authorizes through doAuthInvalid and creates the connection, which the upload
 * engine's interceptor may replace. send then opens the file, skips to the slice start, streams
 * the slice and reads the response code. A 2xx code produces an StcSliceUploadResult built from
 * the ETag header and delivered through onSliceUploadComplete, while other codes and exceptions go
 * to onError. Progress is reported along the way as increments through onSliceProgress.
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
import java.io.InputStream;
import java.net.HttpURLConnection;

public class StcSliceUploadRequest extends Request{

    private SliceRequestCallBack mSliceRequestCallBack;
    private static final String TAG = Request.class.getSimpleName();
    private static final String BOUNDARY = "526f6e67436c6f756498";
    private static final String PART = ",part:";

    /**
     * Holds the progress units already reported for this slice; each onSliceProgress call carries
     * only the increase past this value, so the reported increments add up to at most the slice's
     * proportion.
     */
    public int curProportion = 0;

    private UploadFileInfo uploadFileInfo;


    public StcSliceUploadRequest(Configuration config, SliceRequestCallBack mSliceRequestCallBack, UploadFileInfo mUploadFileInfo) {
        super(config, mSliceRequestCallBack);
        this.mSliceRequestCallBack = mSliceRequestCallBack;
        this.uploadFileInfo = mUploadFileInfo;
    }

    @Override
    public FtConst.MimeType getMimeType() {
        return mimeType;
    }


    /**
     * 发送请求，并解析返回
     */
    @Override
    public void sendRequest(){

        RLog.d(TAG,"uploadPart auth start");
        // When this returns true, the auth error has already been reported through onError.
        if (doAuthInvalid()) return;
        RLog.d(TAG,"uploadPart start,file:" + uploadFileInfo.getFilePath() + PART + uploadFileInfo.getPartNumber() + ",seek:" + uploadFileInfo.getSeekTo() + "length:" + uploadFileInfo.getUploadLength());
        DataOutputStream os = null;
        InputStream is = null;

        try {

            // Only PUT is handled; any other method returns without any callback.
            if ("PUT".equals(method)){

                FwLog.write(
                        4,
                        0,
                        FwLog.LogTag.L_MEDIA_UPLOAD_T.getTag(),
                        "id|type",
                        uploadId,
                        getUploadPlatformTag());

                // Connection options and headers are applied later in send, so the interceptor
                // receives a connection with none of them set.
                conn = NetUtils.createURLConnection(serverIp);
                if (MediaUploadEngine.getInstance().getInterceptor() != null) {
                    final Thread thread = Thread.currentThread();
                    MediaUploadEngine.getInstance().getInterceptor().onUploadConnect(conn, this, new MediaDownloadEngine.HttpDownloadInterceptor.Callback() {
                        @Override
                        public void onComplete(HttpURLConnection t) {
                            if (t == null) {
                                mSliceRequestCallBack.onError(StcSliceUploadRequest.this, IRongCoreEnum.CoreErrorCode.RC_REQUEST_INTERCEPTOR_NULL_EXCEPTION.getValue());
                                return;
                            }

                            conn = t;
                            // If the interceptor answers on the calling thread, send runs inline;
                            // otherwise the upload engine's execute runs it.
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
            // Setup exceptions are reported as RC_NET_UNAVAILABLE, and the connection is torn
            // down.
            sentRequestException(e);
            disconnect(conn);
        }

    }

    private void send() {

        // If no task under this tag remains in the upload engine, nothing is sent and no callback
        // follows.
        if (!MediaUploadEngine.getInstance().existsTask(tag)) {
            return;
        }
        DataOutputStream os = null;
        FileInputStream is = null;
        long startTime = SystemClock.elapsedRealtime();
        try {
            Uri uri = uploadFileInfo.getFilePath();
            // Content URIs are opened through the content resolver, file URIs by their path, and
            // anything else is treated as a plain filesystem path string.
            if (FileUtils.uriStartWithContent(uri)) {
                is = (FileInputStream) NativeClient.getApplicationContext().getContentResolver().openInputStream(uri);
            } else if (FileUtils.uriStartWithFile(uri)) {
                is = new FileInputStream(uri.getPath());
            } else {
                is = new FileInputStream(uri.toString());
            }

            // skip may move fewer bytes than asked, or none; when it returns 0 or less, one byte
            // is read to tell end of file (EOFException) from a stalled skip, and that byte counts
            // as skipped. For seekTo 5,242,880 the loop repeats until all those bytes are passed.
            if (uploadFileInfo.getSeekTo() != 0) {
                long remaining = uploadFileInfo.getSeekTo();
                while (remaining > 0) {
                    long skip = is.skip(remaining);
                    if (skip <= 0) {
                        if (is.read() < 0) throw new EOFException();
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
            conn.setConnectTimeout(60 * 1000);

            headers(conn);

            // The body length is uploadLength minus seekTo; for example, seekTo 5,242,880 and
            // uploadLength 10,485,760 give 5,242,880 bytes. Fixed-length streaming requires
            // exactly that many bytes to be written below.
            long over = uploadFileInfo.getUploadLength()- uploadFileInfo.getSeekTo();
            long contentLength = over;
            //设置输出体的大小
            conn.setFixedLengthStreamingMode(contentLength);
            conn.setRequestProperty("Content-Length", String.valueOf(contentLength));

            conn.connect();

            os = new DataOutputStream(conn.getOutputStream());

            byte[] bufferOut = new byte[64 * 1024];
            long totalWrite = 0;

            int proportion = uploadFileInfo.getProportion();


            // The loop ends only when over reaches 0, on cancel, or on an EOFException if the file
            // ends before the slice does.
            while (over > 0) {
                // A cancel is checked once per chunk; it returns with no callback, and finally
                // still closes both streams and the connection.
                if (isCancel) return;

                // While more than one buffer remains, a full 64 KB read is attempted; the last
                // piece gets an exactly sized array so no read passes the slice end. Since read
                // may return fewer bytes than requested, over shrinks by the actual count and the
                // loop continues.
                if (over > bufferOut.length) {
                    int size = is.read(bufferOut);
                    if (size < 0) throw new EOFException();
                    os.write(bufferOut, 0, size);
                    totalWrite += size;
                    over -= size;
                } else {
                    byte[] lastBuffer = new byte[(int) over];
                    int size = is.read(lastBuffer);
                    if (size < 0) throw new EOFException();
                    os.write(lastBuffer, 0, size);
                    totalWrite += size;
                    over -= size;
                }
                //更新进度
                int progress = (int) (proportion * totalWrite / contentLength);
                if (curProportion < progress) {
                    mSliceRequestCallBack.onSliceProgress(this, (progress - curProportion));
                    curProportion = progress;
                    RLog.d(TAG,"uploadPart progress:"+ curProportion + PART + uploadFileInfo.getPartNumber());
                }

            }

            os.flush();

            // This reads the server's reply once the whole body has been written.
            int responseCode = conn.getResponseCode();

            FwLog.write(
                    4,
                    0,
                    FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(),
                    "id|type|code",
                    uploadId,
                    getUploadPlatformTag(),
                    responseCode);


            // Duration spans from before the file was opened to the response code.
            long duration = SystemClock.elapsedRealtime() - startTime;
            String host = Uri.parse(serverIp).getHost();

            response(responseCode, duration, host);
            // Statistics are recorded after the success or error callback has been made.
            recordMediaUpload(responseCode,(int) duration,host);

        } catch (Exception e) {
            sentRequestException(e);
        } finally {
            closeInputStream(is);
            closeOutputStream(os);
            disconnect(conn);
        }
    }

    private void recordMediaUpload(int responseCode ,int duration,String host){
        // Success means a 2xx code; fileLength is narrowed to int for the stats record.
        StatsDataManager.getInstance().recordMediaUpload(responseCode >= 200 && responseCode < 300, getUploadPlatformTag(),host,(int) fileLength, duration);
    }

    private void response(int responseCode, long duration, String host) {
        if (responseCode >= 200 && responseCode < 300) {
            responseSuccess(responseCode, duration, host);
            return;
        }
        responseError(responseCode, host);

    }

    private void responseSuccess(int responseCode, long duration, String host) {

        // The IP lookup and statistics log run on the priority executor; the completion callback
        // below does not wait for them.
        ExecutorFactory.getInstance().PriorityExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String ip = NavigationCacheHelper.queryRequestIP(host);
                FwLog.write(
                        -1,
                        0,
                        FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                        "id|code|type|size|duration|host|ip",
                        uploadId,
                        responseCode,
                        getUploadPlatformTag(),
                        (long)fileLength,
                        duration,
                        host,
                        ip);

            }
        });

        StcSliceUploadResult mutiUploadResult = new StcSliceUploadResult();
        String eTag = conn.getHeaderField("ETag");
        // The ETag header arrives quoted, so its first and last characters are dropped; "abc123"
        // in quotes becomes abc123.
        mutiUploadResult.setETag(eTag.substring(1,eTag.length()-1));
        // Part number and upload id come from the UploadFileInfo and tie this ETag to its slice
        // for the callback.
        mutiUploadResult.setPartNumber(uploadFileInfo.getPartNumber());
        mutiUploadResult.setUploadId(uploadFileInfo.getUploadId());
        RLog.d(TAG, "uploadPart  finish,part:" + uploadFileInfo.getPartNumber());
        mSliceRequestCallBack.onSliceUploadComplete(mutiUploadResult);
    }

    private void responseError(int responseCode, String host) {
        RLog.e(TAG, "uploadPart  responseCode error:" + responseCode + PART + uploadFileInfo.getPartNumber());
        FwLog.write(
                -1,
                0,
                FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                "id|code|type|host",
                uploadId,
                responseCode,
                getUploadPlatformTag(),
                host);
        // The HTTP status itself is passed as the error code.
        requestCallBack.onError(this, responseCode);
    }


    /**
     * Every exception is reported as RC_NET_UNAVAILABLE, and a failed upload is recorded with -1
     * for both size and duration.
     */
    private void sentRequestException(Exception e) {
        mSliceRequestCallBack.onError(this, IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue());
        FwLog.write(3, 0, FwLog.LogTag.L_MEDIA_S.getTag(), "stacks",
                FwLog.stackToString(e));
        RLog.e(TAG, "uploadPart,part:" + uploadFileInfo.getPartNumber() + ",error:" + e);
        StatsDataManager.getInstance().recordMediaUpload(false, getUploadPlatformTag(),Uri.parse(serverIp).getHost(), -1, -1);
    }

    /**
     * Returns true after reporting a non-zero doAuth result through onError, and the caller then
     * stops without sending.
     */
    private boolean doAuthInvalid() {
        int result = requestCallBack.doAuth(this);
        if (result != 0) {
            requestCallBack.onError(this, result);
            return true;
        }
        return false;
    }


    @Override
    public String getUploadPlatformTag() {
        return "SS3";
    }

    @Override
    public String getBoundary() {
        return BOUNDARY;
    }

    @Override
    protected boolean enableEndBoundary() {
        return false;
    }

    @Override
    protected void headers(HttpURLConnection conn) {
        // Values come from inherited stc fields; they are set on the connection in send, after any
        // interceptor replacement.
        conn.setRequestProperty(
                "Authorization",stcAuthorization);
        conn.setRequestProperty(
                "x-amz-content-sha256",
                stcContentSha256);
        conn.setRequestProperty("x-amz-date", stcDate);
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
    public String getUploadedUrl(String response) {
        return null;
    }

    public UploadFileInfo getUploadFileInfo() {
        return uploadFileInfo;
    }

    public int getCurProportion() {
        return curProportion;
    }
}
