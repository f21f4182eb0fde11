/*
 * Uploads a video message to an S3-style multipart storage service, compressing it and sending
 * parts while compression runs. run enqueues an init request; when it succeeds,
 * onSliceInitComplete starts compressing to a new mp4, and VideoSliceHelper turns compression
 * progress into parts that uploadPart enqueues as PUT requests. Part results are collected, and
 * once compression has finished and every enqueued part has a result, a single complete request
 * carries them sorted by part number. doAuth signs each of the three request kinds and builds its
 * URL. Progress gives compression the first 40 points and part uploads the rest, and a failed
 * request is re-sent once before the whole upload is cancelled and reported.
 */
package io.rong.imlib.filetransfer.upload.uploader;

import android.net.Uri;
import android.os.SystemClock;

import io.rong.common.FileInfo;
import io.rong.common.FileUtils;
import io.rong.common.LibStorageUtils;
import io.rong.common.fwlog.FwLog;
import io.rong.common.mp4compose.composer.Mp4Composer;
import io.rong.common.rlog.RLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.filetransfer.Call;
import io.rong.imlib.filetransfer.CallDispatcher;
import io.rong.imlib.filetransfer.Configuration;
import io.rong.imlib.filetransfer.FtConst;
import io.rong.imlib.filetransfer.FtUtilities;
import io.rong.imlib.filetransfer.Request;
import io.rong.imlib.filetransfer.RequestOption;
import io.rong.imlib.filetransfer.SliceRequestCallBack;
import io.rong.imlib.filetransfer.StcSliceCompleteRequest;
import io.rong.imlib.filetransfer.StcSliceInitRequest;
import io.rong.imlib.filetransfer.StcSliceUploadRequest;
import io.rong.imlib.filetransfer.upload.FilePlatformInfo;
import io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo;
import io.rong.imlib.filetransfer.upload.MediaUploadEngine;
import io.rong.imlib.filetransfer.upload.StcSliceUploadResult;
import io.rong.imlib.model.Message;
import android.util.Size;
import io.rong.imlib.stats.StatsDataManager;
import io.rong.message.MediaMessageContent;
import io.rong.message.SightMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements SliceRequestCallBack so that dispatched init, part and complete requests report
 * results, progress, auth needs and errors back to this instance.
 */
public class StcS3VideoMediaUploader extends BaseMediaUploader implements SliceRequestCallBack {
    private static final String TAG = StcS3VideoMediaUploader.class.getSimpleName();

    /**
     * Built once in run and passed to every option rebuild, so all requests of one upload share
     * the same key.
     */
    private String mimeKey;
    private FtConst.MimeType mimeType;
    private FtConst.MediaType mediaType;
    /**
     * Kept from run so that part, complete and retried calls go through the same dispatcher, and
     * onError can cancel calls on it.
     */
    private CallDispatcher dispatcher;

    /**
     * fileSize and startTs are set in run and only feed the success statistics in sendEndRequest.
     */
    private long fileSize;
    private long startTs;

    /**
     * Counts parts enqueued so far. claimEndRequest compares it with the result count, so both are
     * changed under the instance lock.
     */
    private int partCount = 0;
    /**
     * True before and after compression and false only while it runs. onError uses it to decide
     * between reporting at once and storing the reason in errorCode.
     */
    private boolean compressFinish = true;
    /**
     * Set once the complete request has been enqueued, so it is sent at most once.
     */
    private boolean endRequested = false;
    /**
     * Failure reason stored while compression is still running. Once it is non-zero, compression
     * progress enqueues no more parts, and onCompleted or onCanceled reports it.
     */
    private int errorCode = 0;
    /**
     * Results of finished parts, in the order they finish. They are sorted only when the complete
     * request is built.
     */
    private List<StcSliceUploadResult> mResultList = new ArrayList<>();

    public StcS3VideoMediaUploader(
            FilePlatformInfo platform, NativeObject nativeObj, Message message) {
        super(platform, nativeObj, message);
    }

    /**
     * POST init request. Its URL and signature headers are not set here; doAuth fills them in when
     * the dispatcher asks.
     */
    private Request buildInitRequest() {
        Request request = new StcSliceInitRequest(configuration, this);
        request.setContext(NativeClient.getApplicationContext());
        request.mimeType = option.getMimeType();
        request.method = "POST";
        request.filePath = option.getFilePath();
        request.tag = String.valueOf(option.getMessageId());
        request.fileName = option.getFileName();
        request.isMessage = true;
        request.uploadId = uploadId;
        return request;
    }

    @Override
    protected Configuration getConfiguration() {
        return null;
    }

    @Override
    public void buildDownloadUrl(String url, IGetUrlResultCallback buildUrlCallback) {
        // The file info of the option's path only gates the request and supplies the name sent to
        // the native call. A null result fails with the upload-failed code.
        FileInfo fileInfo =
                FileUtils.getFileInfoByUri(
                        NativeClient.getApplicationContext(), Uri.parse(option.getFilePath()));
        FwLog.write(
                3,
                1,
                FwLog.LogTag.L_MEDIA_URL_T.getTag(),
                "id|type",
                uploadId,
                "SS3");
        if (fileInfo != null) {
            // The native listener reports success as OnError with code 0, passing the download URL
            // as the token.
            nativeObj.GetDownloadUrl(
                    option.getMediaType().getValue(),
                    option.getFileName(),
                    fileInfo.getName(),
                    new NativeObject.TokenListener() {
                        @Override
                        public void OnError(int errorCode, String token) {
                            if (errorCode == 0) {
                                FwLog.write(
                                        3,
                                        1,
                                        FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                                        "id|type|code",
                                        uploadId,
                                        "SS3",
                                        0);
                                buildUrlCallback.onSuccess(token);
                            } else {
                                FwLog.write(
                                        3,
                                        1,
                                        FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                                        "id|type|code",
                                        uploadId,
                                        "SS3",
                                        errorCode);
                                RLog.d(TAG, "GetDownloadUrl onError code =" + errorCode);
                                buildUrlCallback.onError(errorCode);
                            }
                        }
                    },
                    3);
        } else {
            buildUrlCallback.onError(IRongCoreEnum.CoreErrorCode.RC_FILE_UPLOAD_FAILED.code);
        }
    }

    @Override
    public Request buildRequest() {
        return null;
    }

    /**
     * PUT request for one part. doAuth reads its UploadFileInfo to put partNumber and uploadId
     * into both the signature and the URL.
     */
    private Request buildSliceUploadRequest(UploadFileInfo uploadFileInfo) {
        Request request = new StcSliceUploadRequest(configuration, this, uploadFileInfo);
        request.setContext(NativeClient.getApplicationContext());
        request.mimeType = option.getMimeType();
        request.method = "PUT";
        request.filePath = option.getFilePath();
        request.tag = String.valueOf(option.getMessageId());
        request.fileName = option.getFileName();
        request.isMessage = true;
        request.uploadId = uploadId;
        return request;
    }

    private Request buildEndRequest(String uploadId) {
        // Sorts in place by ascending part number, since results arrive in finishing order. For
        // example, parts finishing as 2, 1, 3 are listed as 1, 2, 3.
        Collections.sort(mResultList, new Comparator<StcSliceUploadResult>() {
            @Override
            public int compare(StcSliceUploadResult o1, StcSliceUploadResult o2) {
                return o1.getPartNumber()-o2.getPartNumber();
            }
        });
        Request request = new StcSliceCompleteRequest(configuration, this, mResultList);
        request.setContext(NativeClient.getApplicationContext());
        request.mimeType = option.getMimeType();
        request.method = "POST";
        request.filePath = option.getFilePath();
        request.tag = String.valueOf(option.getMessageId());
        request.fileName = option.getFileName();
        request.isMessage = true;
        return request;
    }

    @Override
    public void run(
            CallDispatcher dispatcher,
            FileInfo fileInfo,
            MediaUploadEngine.IMediaUploadResultCallback callback) {
        // A cancel before start enqueues nothing and reports nothing.
        if (isCancel) {
            return;
        }
        this.callback = callback;
        startTs = SystemClock.elapsedRealtime();
        fileSize = fileInfo.getSize();
        mimeType = FtUtilities.getMimeType(message);
        mediaType = FtUtilities.getMediaType(message);
        // The key is the generated key for this app and user, followed by the suffix of the
        // original file name.
        mimeKey =
                FtUtilities.generateKey(mAppKey, mCurUserId)
                + FtUtilities.getSuffixName(fileInfo.getName());
        this.dispatcher = dispatcher;
        // Stored in the base field, because the request builders and doAuth read the path, type
        // and server from option.
        option =
                RequestOption.Upload.newBuilder(
                        ((MediaMessageContent) message.getContent()).getLocalPath(),
                        mimeKey,
                        mimeType,
                        mediaType,
                        message,
                        message.getMessageId(),
                        platform.getHost())
                        .build();
        // 构建请求
        request = buildInitRequest();
        // The service's reply arrives later through onSliceInitComplete, with the upload id.
        Call call = Call.create(dispatcher, request);
        call.enqueue();
    }

    /**
     * 初始化成功后，界面调用进行分片上传
     *
     * @param uploadId
     */
    @Override
    public void onSliceInitComplete(final String uploadId) {
        if (isCancel) {
            return;
        }
        // An IPC interceptor may replace the message. A null message or content aborts before
        // compression with the null-message code.
        if (NativeClient.getInstance().hasIPCMessageInterceptor()) {
            message =
                    NativeClient.getInstance().getMessageInterceptor().onUploadMediaMessage(message);
            if (message == null || message.getContent() == null) {
                FwLog.write(
                        2,
                        1,
                        FwLog.LogTag.L_INTERCEPT_MSG_S.getTag(),
                        "method|code",
                        "onUploadMediaMessage",
                        IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code);
                if (callback != null) {
                    callback.onError(IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code, null);
                }
                return;
            }
        }
        // From here until compression ends, request failures are stored in errorCode rather than
        // reported at once.
        compressFinish = false;
        String filePath =
                ((MediaMessageContent) message.getContent()).getLocalPath().toString();
        try {
            // The size computed from the source video is the target size passed to compress.
            Size size =
                    calculateVideo(NativeClient.getApplicationContext(), filePath);
            // 压缩
            final String compressPath =
                    LibStorageUtils.getMediaDownloadDir(
                            NativeClient.getApplicationContext(), "video")
                            + File.separator
                            + "RONGCLOUD_"
                            + uploadId
                            + ".mp4";
            // The helper turns compression progress into parts of the output file. It returns null
            // while no new part is ready.
            final VideoSliceHelper videoUploadSlice =
                    new VideoSliceHelper(Uri.parse(compressPath), uploadId);
            RLog.d("upload", "compress start");
            compress(
                    NativeClient.getApplicationContext(),
                    filePath,
                    compressPath,
                    size,
                    new Mp4Composer.Listener() {
                        int compressProgress = 0;

                        @Override
                        public void onProgress(double progressDouble) {
                            if (isCancel) {
                                return;
                            }
                            // After a re-sent request has also failed, compression goes on but no
                            // more parts are enqueued.
                            if (errorCode != 0) {
                                return;
                            }
                            // Compression is worth 40 points of the total. For example, 0.55
                            // becomes 55, then 22; if 20 was already reported, 2 is added.
                            int progress = (int) (progressDouble * 100);
                            int curCompress = progress * 4 / 10;
                            if (compressProgress < curCompress) {
                                onSliceProgress(curCompress - compressProgress);
                                compressProgress = curCompress;
                            }
                            // Parts can be enqueued while compression is still writing later parts
                            // of the file.
                            UploadFileInfo uploadFileInfo =
                                    videoUploadSlice.checkProgressUpload(progress);
                            if (uploadFileInfo != null) {
                                uploadPart(uploadFileInfo);
                            }
                        }

                        @Override
                        public void onCurrentWrittenVideoTime(long timeUs) {}

                        @Override
                        public void onCompleted() {
                            if (isCancel) {
                                return;
                            }
                            RLog.d("upload", "compress completed");
                            String data = String.format("file://%s", compressPath);
                            // For a sight message, the local path and size switch to the
                            // compressed file. Later option rebuilds and doAuth then read the
                            // compressed path.
                            if (message.getContent() instanceof SightMessage) {
                                Uri sightUri = Uri.parse(data);
                                FileInfo sightFileInfo =
                                        FileUtils.getFileInfoByUri(
                                                NativeClient.getApplicationContext(), sightUri);
                                ((SightMessage) message.getContent()).setLocalPath(sightUri);
                                ((SightMessage) message.getContent()).setSize(sightFileInfo.getSize());
                            }
                            // A failure stored during compression is reported only now, after
                            // compression has ended.
                            if (errorCode != 0) {
                                callback.onError(errorCode, platform.getHost());
                                return;
                            }
                            // Tops compression's share up to exactly 40, even when the last
                            // progress callback reported less.
                            if (compressProgress < 40) {
                                onSliceProgress(40 - compressProgress);
                                compressProgress = 40;
                            }
                            // Parts the helper could not hand out during progress are enqueued
                            // here, after the whole output is written.
                            List<UploadFileInfo> list = videoUploadSlice.checkCompletedUpload();
                            for (UploadFileInfo uploadFileInfo : list) {
                                if (uploadFileInfo != null) {
                                    uploadPart(uploadFileInfo);
                                }
                            }
                            // compressFinish must be set before the claim, or claimEndRequest
                            // would refuse and the last part result might already have arrived.
                            compressFinish = true;
                            if (claimEndRequest()) {
                                sendEndRequest(uploadId);
                            }
                        }

                        @Override
                        public void onCanceled() {
                            // Cancelled compression reports a stored request failure, if there is
                            // one. Otherwise it reports nothing here. No complete request is sent
                            // for a partial video.
                            synchronized (StcS3VideoMediaUploader.this) {
                                endRequested = true;
                            }
                            compressFinish = true;
                            if (errorCode != 0) {
                                callback.onError(errorCode, platform.getHost());
                                return;
                            }
                        }

                        @Override
                        public void onFailed(Exception e) {
                            // Marks the end as claimed so that part results arriving later cannot
                            // send a complete request for a failed compression.
                            synchronized (StcS3VideoMediaUploader.this) {
                                endRequested = true;
                            }
                            compressFinish = true;
                            io.rong.common.RLog.e(TAG, "compress video error", e);
                            // Reports the fixed code 34012 with the source path as its second
                            // argument.
                            callback.onError(34012, filePath);
                        }
                    });
        } catch (Exception e) {
            compressFinish = true;
            io.rong.common.RLog.e(TAG, "compress video error", e);
            callback.onError(34012, filePath);
        }
    }

    private void uploadPart(UploadFileInfo uploadFileInfo) {
        // Counted before enqueueing, so a fast result can never make the result count exceed the
        // part count.
        synchronized (this) {
            partCount++;
        }
        // Rebuilt from the message's current local path, so requests follow the switch to the
        // compressed file made in onCompleted.
        option =
                RequestOption.Upload.newBuilder(
                        ((MediaMessageContent) message.getContent()).getLocalPath(),
                        mimeKey,
                        mimeType,
                        mediaType,
                        message,
                        message.getMessageId(),
                        platform.getHost())
                        .build();
        // 构建请求
        Request request = buildSliceUploadRequest(uploadFileInfo);
        Call call = Call.create(dispatcher, request);
        call.enqueue();
    }

    /**
     * Sends the complete request. A statistics entry is recorded once per file, when every part
     * has a result.
     */
    private void sendEndRequest(String uploadId) {
        // The request field still holds the init request, so the recorded server address is the
        // URL doAuth set for it. Size and time are cast to int.
        long cost = SystemClock.elapsedRealtime() - startTs;
        StatsDataManager.getInstance()
                .recordMediaUpload(true, "SS3", request.serverIp, (int) fileSize, (int) cost);
        RLog.d("upload", "auth upload  end start");
        option =
                RequestOption.Upload.newBuilder(
                        ((MediaMessageContent) message.getContent()).getLocalPath(),
                        mimeKey,
                        mimeType,
                        mediaType,
                        message,
                        message.getMessageId(),
                        platform.getHost())
                        .build();
        // 构建请求
        request = buildEndRequest(uploadId);
        Call call = Call.create(dispatcher, request);
        call.enqueue();
    }

    /**
     * Called both when compression completes and when each part finishes; the one that first sees
     * every condition met sends the request. Example: with three parts and compression done after
     * two results, it returns false, then true on the third result.
     */
    private synchronized boolean claimEndRequest() {
        if (endRequested || !compressFinish || partCount != mResultList.size()) {
            return false;
        }
        endRequested = true;
        return true;
    }

    /**
     * 分片上传逐个成功后的结果回调
     * @param result
     */
    @Override
    public void onSliceUploadComplete(final StcSliceUploadResult result) {
        // Results that arrive after a cancel are dropped, so no complete request follows.
        if (isCancel) {
            return;
        }
        synchronized (this) {
            mResultList.add(result);
        }
        if (claimEndRequest()) {
            sendEndRequest(result.getUploadId());
        }
    }

    /**
     * Overall progress from 0 to 100, capped at 100. It is shared by compression and part
     * progress.
     */
    int currentProgress = 0;
    /**
     * Progress already counted for a part that failed and is being re-sent. New progress pays this
     * off first, so it is not counted twice.
     */
    private int errorProgress = 0;
    protected boolean notifyCancel;
    /**
     * Used for the compression share. It reports straight to the callback instead of going through
     * the Request overload's onProgress.
     */
    private void onSliceProgress(int prog) {
        synchronized (this){
            if(errorProgress==0){
                currentProgress += prog;
                if(currentProgress>100){
                    currentProgress = 100;
                }
            }else{ // 出现错误重试时
                // Example: with errorProgress 5, prog 3 leaves 2 owed and does not move the total.
                // A later prog 4 then adds 2 and clears the debt.
                if(errorProgress>=prog){
                    errorProgress -= prog;
                }else{
                    prog = prog - errorProgress;
                    errorProgress = 0;
                    currentProgress += prog;
                    if(currentProgress>100){
                        currentProgress = 100;
                    }
                }
            }
        }
        callback.onProgress(currentProgress);
    }

    @Override
    public void onSliceProgress(Request request, int prog) {
        synchronized (this){
            if(errorProgress==0){
                currentProgress += prog;
                if(currentProgress>100){
                    currentProgress = 100;
                }
            }else{ // 出现错误重试时
                if(errorProgress>=prog){
                    errorProgress -= prog;
                }else{
                    prog = prog - errorProgress;
                    errorProgress = 0;
                    currentProgress += prog;
                    if(currentProgress>100){
                        currentProgress = 100;
                    }
                }
            }
        }
        onProgress(request, currentProgress);
    }

    @Override
    public void onError(Request originR, int reason) {
        // A request that has already been re-sent once fails the whole upload.
        if (originR.retry > 0) {
            // Every request is tagged with the message id, so this cancels all of this upload's
            // outstanding calls.
            dispatcher.cancel(String.valueOf(message.getMessageId()), null);
            // With compression finished, the error is reported here. Otherwise it is stored for
            // the compression callbacks to report.
            if (compressFinish) {
                if (callback != null) {
                    callback.onError(reason, platform.getHost());
                }
                errorCode = 0;
            } else {
                errorCode = reason;
            }
        } else {
            // A part's share, already counted as progress, becomes owed before the part is
            // re-sent.
            if(originR instanceof StcSliceUploadRequest){
                synchronized (this){
                    errorProgress += ((StcSliceUploadRequest) originR).getCurProportion();
                }
            }
            // The first failure of any request only marks it and enqueues it again.
            originR.retry++;
            Call call = Call.create(dispatcher, originR);
            call.enqueue();
        }
        // A failure statistic is recorded for every failure, whether it is retried or final.
        StatsDataManager.getInstance().recordMediaUpload(false, "SS3", originR.serverIp, -1, -1);
    }

    @Override
    public boolean doAuth(Request originR) {
        // Each branch asks for a signature with the HTTP method and query of its request. It then
        // copies the three signature headers and builds the host/bucket/key?query URL. A missing
        // signature returns false.
        if (originR instanceof StcSliceInitRequest) {
            MediaUploadAuthorInfo authInfo = getAuth(option.getMediaType().getValue(), option.getFileName(),
                    "POST", "uploads");
            if (authInfo != null) {
                originR.stcAuthorization = authInfo.getStcAuthorization();
                originR.stcContentSha256 = authInfo.getStcContentSha256();
                originR.stcDate = authInfo.getStcDate();
                String uploadUrl = option.getServerIp() + "/" + authInfo.getStcBucketName() + "/"
                        + option.getFileName() + "?uploads";
                if (!uploadUrl.toLowerCase().startsWith("http")) {
                    uploadUrl = "https://" + uploadUrl;
                }
                originR.serverIp = uploadUrl;
                // The request's file path follows the message's current local path, which is the
                // compressed file once a sight message has been switched.
                if(message.getContent() instanceof MediaMessageContent){
                    originR.filePath =
                            ((MediaMessageContent) message.getContent()).getLocalPath().toString();
                }
                return true;
            } else {
                return false;
            }
        } else if (originR instanceof StcSliceUploadRequest) {
            UploadFileInfo uploadFileInfo = ((StcSliceUploadRequest) originR).getUploadFileInfo();
            MediaUploadAuthorInfo authInfo = getAuth(option.getMediaType().getValue(), option.getFileName(), "PUT",
                    "partNumber="+uploadFileInfo.getPartNumber()+"&uploadId="+uploadFileInfo.getUploadId());
            if (authInfo != null) {
                originR.stcAuthorization = authInfo.getStcAuthorization();
                originR.stcContentSha256 = authInfo.getStcContentSha256();
                originR.stcDate = authInfo.getStcDate();
                String uploadUrl = option.getServerIp() + "/" + authInfo.getStcBucketName() + "/"
                        + option.getFileName() + "?partNumber=" + uploadFileInfo.getPartNumber()
                        + "&uploadId=" + uploadFileInfo.getUploadId();
                if (!uploadUrl.toLowerCase().startsWith("http")) {
                    uploadUrl = "https://" + uploadUrl;
                }
                originR.serverIp = uploadUrl;
                if(message.getContent() instanceof MediaMessageContent){
                    originR.filePath =
                            ((MediaMessageContent) message.getContent()).getLocalPath().toString();
                }
                return true;
            } else {
                return false;
            }
        } else if (originR instanceof StcSliceCompleteRequest) {
            String uploadId =  ((StcSliceCompleteRequest) originR).getUploadId();
            MediaUploadAuthorInfo authInfo = getAuth(option.getMediaType().getValue(), option.getFileName(), "POST",
                    "uploadId="+uploadId);
            if (authInfo != null) {
                originR.stcAuthorization = authInfo.getStcAuthorization();
                originR.stcContentSha256 = authInfo.getStcContentSha256();
                originR.stcDate = authInfo.getStcDate();
                String uploadUrl = option.getServerIp() + "/" + authInfo.getStcBucketName() + "/"
                        + option.getFileName() + "?uploadId=" + uploadId;
                if (!uploadUrl.toLowerCase().startsWith("http")) {
                    uploadUrl = "https://" + uploadUrl;
                }
                originR.serverIp = uploadUrl;
                if(message.getContent() instanceof MediaMessageContent){
                    originR.filePath =
                            ((MediaMessageContent) message.getContent()).getLocalPath().toString();
                }
                return true;
            } else {
                return false;
            }
        }
        // Any other request type is not signed.
        return false;
    }

    @Override
    public void onCanceled(String tag) {
        // notifyCancel makes sure the callback hears about a cancel at most once, even if several
        // calls report it.
        if (callback != null && !notifyCancel) {
            notifyCancel = true;
            callback.onCanceled(tag, platform.getHost());
        }
    }
}
