/*
 * Uploads a media message's file as a multipart upload in three phases: an init request, one
 * request per part and a complete request. run builds the upload option and enqueues the init
 * request; onSliceInitComplete receives the upload id, splits the file and enqueues every part;
 * onSliceUploadComplete collects each finished part and, once all are in, enqueues the complete
 * request with the results sorted. doAuth tells the three request kinds apart and signs each with
 * the method and query that also end its URL. onSliceProgress and onError share progress counters,
 * and a failing request is retried once before the dispatcher is paused and the error reported.
 * The part count, result list and progress counters are changed only inside synchronized (this)
 * blocks.
 */
package io.rong.imlib.filetransfer.upload.uploader;

import android.net.Uri;
import android.os.SystemClock;

import io.rong.common.FileInfo;
import io.rong.common.FileUtils;
import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.filetransfer.Call;
import io.rong.imlib.filetransfer.CallDispatcher;
import io.rong.imlib.filetransfer.Configuration;
import io.rong.imlib.filetransfer.FtConst;
import io.rong.imlib.filetransfer.FtUtilities;
import io.rong.imlib.filetransfer.MinioSliceCompleteRequest;
import io.rong.imlib.filetransfer.MinioSliceInitRequest;
import io.rong.imlib.filetransfer.MinioSliceUploadRequest;
import io.rong.imlib.filetransfer.Request;
import io.rong.imlib.filetransfer.RequestOption;
import io.rong.imlib.filetransfer.SliceRequestCallBack;
import io.rong.imlib.filetransfer.upload.FilePlatformInfo;
import io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo;
import io.rong.imlib.filetransfer.upload.MediaUploadEngine;
import io.rong.imlib.filetransfer.upload.StcSliceUploadResult;
import io.rong.imlib.model.Message;
import io.rong.imlib.stats.StatsDataManager;
import io.rong.message.FileMessage;
import io.rong.message.MediaMessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MinioSliceMediaUploader extends BaseMediaUploader implements SliceRequestCallBack {

    private static final String TAG = MinioSliceMediaUploader.class.getSimpleName();

    /**
     * The number of parts of the file. When it equals the number of collected results, the
     * complete request is sent.
     */
    private int partCount = 0;
    /**
     * Results of finished parts, in arrival order; buildEndRequest sorts them by part number
     * before building the complete request.
     */
    private List<StcSliceUploadResult> mResultList = new ArrayList<>();
    /**
     * Saved by run and used for every later enqueue, and for pausing the message's calls in
     * onError.
     */
    private CallDispatcher dispatcher;

    /**
     * Built in run from the app key and current user id with the file's suffix appended, and
     * handed to the option builder.
     */
    private String mimeKey;
    private FtConst.MimeType mimeType;
    private FtConst.MediaType mediaType;

    /**
     * Read only when the last part finishes, to record the upload's duration and size in the
     * success stats.
     */
    private long startTs;
    private long fileSize;

    public MinioSliceMediaUploader(
            FilePlatformInfo platform, NativeObject nativeObj, Message message) {
        super(platform, nativeObj, message);
    }

    private Request buildInitRequest() {
        Request request = newInitRequest();
        request.setContext(NativeClient.getApplicationContext());
        request.mimeType = option.getMimeType();
        // POST starts the multipart upload; doAuth signs it with "uploads" and ends its URL with
        // "?uploads".
        request.method = "POST";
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
    public void buildDownloadUrl(String url, final IGetUrlResultCallback buildUrlCallback) {
        FileInfo fileInfo =
                FileUtils.getFileInfoByUri(
                        NativeClient.getApplicationContext(), Uri.parse(option.getFilePath()));

        FwLog.write(
                4,
                0,
                FwLog.LogTag.L_MEDIA_URL_T.getTag(),
                "id|type",
                new Object[] {this.uploadId, platformLabel()});

        if (fileInfo != null) {
            getDownloadUrl(
                    option.getMediaType().getValue(),
                    option.getFileName(),
                    fileInfo.getName(),
                    urlPri(),
                    getDownloadExtra(),
                    new NativeObject.TokenListener() {
                        @Override
                        public void OnError(int code, String token) {
                            if (code == 0) {

                                FwLog.write(
                                        4,
                                        0,
                                        FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                                        "id|type|code",
                                        uploadId,
                                        platformLabel(),
                                        0);

                                buildUrlCallback.onSuccess(token);
                            } else {

                                FwLog.write(
                                        4,
                                        0,
                                        FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                                        "id|type|code",
                                        uploadId,
                                        platformLabel(),
                                        code);

                                RLog.d(TAG, "GetDownloadUrl onError code =" + code);
                                buildUrlCallback.onError(code);
                            }
                        }
                    });
        } else {
            buildUrlCallback.onError(IRongCoreEnum.CoreErrorCode.RC_FILE_UPLOAD_FAILED.code);
        }
    }

    @Override
    public Request buildRequest() {
        // Nothing is built here; run and the slice callbacks build the init, part and complete
        // requests themselves.
        return null;
    }

    private Request buildMultiUploadRequest(UploadFileInfo uploadFileInfo) {
        Request request = newPartRequest(uploadFileInfo);
        request.setContext(NativeClient.getApplicationContext());
        request.mimeType = option.getMimeType();
        // Each part goes as its own PUT; doAuth adds partNumber and uploadId to both the signature
        // and the URL.
        request.method = "PUT";
        request.filePath = option.getFilePath();
        request.tag = String.valueOf(option.getMessageId());
        request.fileName = option.getFileName();
        request.isMessage = true;
        return request;
    }

    private Request buildEndRequest(String uploadId) {
        // Parts finish in any order, so the results are put in ascending part number, e.g.
        // arrivals 3, 1, 2 become 1, 2, 3; subtraction is enough because part numbers are small
        // positive ints.
        Collections.sort(mResultList, new Comparator<StcSliceUploadResult>(){
            @Override
            public int compare(StcSliceUploadResult o1, StcSliceUploadResult o2) {
                return o1.getPartNumber() - o2.getPartNumber();
            }
        });
        Request request = newCompleteRequest(mResultList);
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
            final CallDispatcher dispatcher,
            FileInfo fileInfo,
            final MediaUploadEngine.IMediaUploadResultCallback callback) {
        // A cancelled uploader starts nothing, so neither the callback nor the dispatcher is
        // stored.
        if (isCancel) {
            return;
        }
        // Timed from the start of run, so the duration covers the init request, all parts and
        // their retries.
        startTs = SystemClock.elapsedRealtime();
        fileSize = fileInfo.getSize();

        this.callback = callback;

        mimeType = FtUtilities.getMimeType(message);
        mediaType = FtUtilities.getMediaType(message);

        mimeKey = FtUtilities.generateKey(mAppKey, mCurUserId);
        mimeKey += FtUtilities.getSuffixName(fileInfo.getName());

        this.dispatcher = dispatcher;
        // The content must be a MediaMessageContent for the cast to succeed; its local path is the
        // file that gets uploaded.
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

        // The init request is kept in the request field; part requests never replace it, and only
        // the complete request does in onSliceUploadComplete.
        request = buildInitRequest();

        Call call = Call.create(dispatcher, request);
        call.enqueue();
    }

    @Override
    public void onSliceInitComplete(final String uploadId) {
        if (isCancel) {
            return;
        }
        // As in the single uploader, the interceptor may replace the message; a null result ends
        // the upload through callback.onError before any part is enqueued.
        if (NativeClient.getInstance().hasIPCMessageInterceptor()) {
            message =
                    NativeClient.getInstance().getMessageInterceptor().onUploadMediaMessage(message);
            if (message == null || message.getContent() == null) {

                FwLog.write(
                        3,
                        0,
                        FwLog.LogTag.L_INTERCEPT_MSG_S.getTag(),
                        "method|code",
                        new Object[] {
                            "onUploadMediaMessage",
                            IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code
                        });

                if (callback != null) {
                    callback.onError(IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code, null);
                }
                return;
            }
        }

        // The content must be a FileMessage here; its size decides how many parts there are.
        List<UploadFileInfo> uploadFileInfoList =
                splitFile(
                        ((FileMessage) message.getContent()).getLocalPath(),
                        ((FileMessage) message.getContent()).getSize(),
                        uploadId);
        // The count is set before any part is enqueued, so an early result cannot complete the set.
        synchronized (this) {
            partCount = uploadFileInfoList.size();
        }
        for (UploadFileInfo uploadFileInfo : uploadFileInfoList) {
            if (uploadFileInfo != null) {
                uploadPart(uploadFileInfo);
            }
        }
    }

    // 分片大小
    private static final long SLICE_SIZE = 10 * 1024 * 1024;

    /**
     * Cuts the file into consecutive byte ranges of SLICE_SIZE, the last one shorter, numbered
     * from 1, each with a share of 100% progress. For a 25 MiB file: sliceCount 3, proportion 33,
     * remainder 1, so part 1 gets [0, 10 MiB) at 34, part 2 [10, 20 MiB) at 33 and part 3 [20, 25
     * MiB) at 33, summing to 100. Expects a positive fileSize.
     */
    protected List<UploadFileInfo> splitFile(Uri uri, long fileSize, String uploadId) {

        ArrayList<UploadFileInfo> dataList = new ArrayList<>();
        int sliceCount = (int) Math.ceil(fileSize * 1.0 / SLICE_SIZE);
        int proportion = 100 / sliceCount;
        int remainder = 100 % sliceCount;
        long start = 0;
        int i = 1;
        while (fileSize > 0) {
            int curProportion;
            // The first remainder parts take one extra point so the shares add up to exactly 100;
            // with more than 100 parts proportion is 0 and only the first 100 parts carry a share.
            if (remainder > 0) {
                curProportion = proportion + 1;
                remainder--;
            } else {
                curProportion = proportion;
            }
            UploadFileInfo uploadFileInfo;
            if (fileSize > SLICE_SIZE) {
                uploadFileInfo =
                        new UploadFileInfo(
                                uri, uploadId, i, start, start + SLICE_SIZE, curProportion);
                start += SLICE_SIZE;
                fileSize -= SLICE_SIZE;
            } else {
                uploadFileInfo =
                        new UploadFileInfo(
                                uri, uploadId, i, start, start + fileSize, curProportion);
                start += fileSize;
                fileSize = 0;
            }
            i++;
            dataList.add(uploadFileInfo);
        }
        return dataList;
    }

    private void uploadPart(final UploadFileInfo uploadFileInfo) {
        Request request = buildMultiUploadRequest(uploadFileInfo);
        Call call = Call.create(dispatcher, request);
        call.enqueue();
    }

    @Override
    public void onSliceUploadComplete(final StcSliceUploadResult result) {
        if (isCancel) {
            return;
        }
        boolean last;
        synchronized (this) {
            mResultList.add(result);
            // The list grows by one under the lock, so exactly one caller sees its size reach
            // partCount and sends the complete request.
            last = partCount == mResultList.size();
        }
        if (last) {
            // Success stats are recorded once, when all parts are done, with the whole file size
            // and the time since run started.
            long duration = SystemClock.elapsedRealtime() - startTs;

            // The request field still holds the init request assigned in run here, so its serverIp
            // is the address recorded.
            StatsDataManager.getInstance()
                    .recordMediaUpload(true, platformLabel(), request.serverIp, (int) fileSize, (int) duration);
            RLog.d("upload", "auth upload  end start");
            // The upload id is taken from the part result, not from a field of this uploader.
            request = buildEndRequest(result.getUploadId());
            Call call = Call.create(dispatcher, request);
            call.enqueue();
        }
    }

    @Override
    public int doAuth(Request request) {
        // The three request kinds are told apart by type; the query passed to getAuth matches the
        // one appended to the URL, e.g. part 3 of upload id U signs and targets
        // "partNumber=3&uploadId=U".
        if (isInitRequest(request)) {
            MediaUploadAuthorInfo authorInfo =
                    getAuth(
                            option.getMediaType().getValue(),
                            option.getFileName(),
                            "POST",
                            "uploads",
                            getAuthExtra());
            if (authorInfo.getCode() == 0) {
                sign(request, authorInfo);
                String buildUrl =
                        option.getServerIp()
                                + "/"
                                + bucketName(authorInfo)
                                + "/"
                                + option.getFileName()
                                + "?uploads";
                if (!buildUrl.toLowerCase().startsWith("http")) {
                    buildUrl = "https://" + buildUrl;
                }
                request.serverIp = buildUrl;
            }
            return authorInfo.getCode();
        } else if (partOf(request) != null) {
            UploadFileInfo uploadFileInfo =
                    partOf(request);
            MediaUploadAuthorInfo authorInfo =
                    getAuth(
                            option.getMediaType().getValue(),
                            option.getFileName(),
                            "PUT",
                            "partNumber="
                                    + uploadFileInfo.getPartNumber()
                                    + "&uploadId="
                                    + uploadFileInfo.getUploadId(),
                            getAuthExtra());
            if (authorInfo.getCode() == 0) {
                sign(request, authorInfo);
                String buildUrl =
                        option.getServerIp()
                                + "/"
                                + bucketName(authorInfo)
                                + "/"
                                + option.getFileName()
                                + "?partNumber="
                                + uploadFileInfo.getPartNumber()
                                + "&uploadId="
                                + uploadFileInfo.getUploadId();
                if (!buildUrl.toLowerCase().startsWith("http")) {
                    buildUrl = "https://" + buildUrl;
                }
                request.serverIp = buildUrl;
                // As in the single uploader, the part's file path is taken from the current
                // message content, which the interceptor may have replaced.
                if (message.getContent() instanceof MediaMessageContent) {
                    MediaMessageContent mediaMessageContent =
                            (MediaMessageContent) message.getContent();
                    request.filePath = mediaMessageContent.getLocalPath().toString();
                }
            }
            return authorInfo.getCode();
        } else if (completedUploadId(request) != null) {
            String uploadId = completedUploadId(request);
            MediaUploadAuthorInfo authorInfo =
                    getAuth(
                            option.getMediaType().getValue(),
                            option.getFileName(),
                            "POST",
                            "uploadId=" + uploadId,
                            getAuthExtra());
            if (authorInfo.getCode() == 0) {
                sign(request, authorInfo);
                String buildUrl =
                        option.getServerIp()
                                + "/"
                                + bucketName(authorInfo)
                                + "/"
                                + option.getFileName()
                                + "?uploadId="
                                + uploadId;
                if (!buildUrl.toLowerCase().startsWith("http")) {
                    buildUrl = "https://" + buildUrl;
                }
                request.serverIp = buildUrl;
                if (message.getContent() instanceof MediaMessageContent) {
                    MediaMessageContent mediaMessageContent =
                            (MediaMessageContent) message.getContent();
                    request.filePath = mediaMessageContent.getLocalPath().toString();
                }
            }
            return authorInfo.getCode();
        }
        // A request of none of the three kinds is not signed and gets this error code.
        return IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue();
    }

    /**
     * Set on the first cancel report so onCanceled reaches the callback only once.
     */
    protected boolean notifyCancel;
    private int currentProgress = 0;
    /**
     * Progress points already counted for parts that failed; retries report them again, and those
     * reports are swallowed until this drops to zero.
     */
    private int errorProgress = 0;

    @Override
    public void onSliceProgress(Request request, int proportion) {
        synchronized (this) {
            // Example: a part reports 20 then fails, so errorProgress is 20; its retry reports 10
            // (errorProgress 10, no change) then 15, of which 10 is swallowed and 5 added. The
            // total is capped at 100.
            if (errorProgress == 0) {
                currentProgress += proportion;
                if (currentProgress > 100) {
                    currentProgress = 100;
                }
            } else {
                if (errorProgress >= proportion) {
                    errorProgress -= proportion;
                } else {
                    proportion -= errorProgress;
                    errorProgress = 0;
                    currentProgress += proportion;
                    if (currentProgress > 100) {
                        currentProgress = 100;
                    }
                }
            }
        }
        onProgress(request, currentProgress);
    }

    @Override
    public void onError(Request request, int code) {
        // A request is retried once: retry goes from 0 to 1 before re-enqueueing, so its second
        // failure lands in this branch, which pauses all calls keyed by the message id and reports
        // the error with the host.
        if (request.retry > 0) {
            if (dispatcher != null) {
                dispatcher.pause(String.valueOf(message.getMessageId()), null);
            }
            if (callback != null) {
                callback.onError(code, platform.getHost());
            }
        } else {
            if (partOf(request) != null) {
                synchronized (this) {
                    // Only part requests carry a progress share; their already reported points go
                    // into errorProgress so the retry does not count them twice.
                    errorProgress += shareOf(request);
                }
            }
            request.retry++;
            Call call = Call.create(dispatcher, request);
            call.enqueue();
        }

        // Every failure, retried or final, is recorded in the stats, with -1 for size and
        // duration.
        StatsDataManager.getInstance()
                .recordMediaUpload(false, platformLabel(), request.serverIp, -1, -1);
    }

    @Override
    public void onCanceled(String taskId) {
        if (callback != null && !notifyCancel) {
            notifyCancel = true;
            callback.onCanceled(taskId, platform.getHost());
        }
    }

    // The platform's own parts, which the STC S3 uploader overrides: its requests of the three
    // phases, its label and URL priority, and the signed headers and bucket of getAuth's answer.
    protected Request newInitRequest() {
        return new MinioSliceInitRequest(configuration, this);
    }

    protected Request newPartRequest(UploadFileInfo uploadFileInfo) {
        return new MinioSliceUploadRequest(configuration, this, uploadFileInfo);
    }

    protected Request newCompleteRequest(List<StcSliceUploadResult> results) {
        return new MinioSliceCompleteRequest(configuration, this, results);
    }

    protected boolean isInitRequest(Request request) {
        return request instanceof MinioSliceInitRequest;
    }

    /** The part that request sends, or null when it is no part's request. */
    protected UploadFileInfo partOf(Request request) {
        return request instanceof MinioSliceUploadRequest
                ? ((MinioSliceUploadRequest) request).getUploadFileInfo()
                : null;
    }

    /** The progress a part's request has reported so far. */
    protected int shareOf(Request request) {
        // Valid only for part requests; onError calls it only after partOf has returned non-null.
        return ((MinioSliceUploadRequest) request).getCurProportion();
    }

    /** The uploadId that request completes, or null when it is no complete request. */
    protected String completedUploadId(Request request) {
        // A request of any other type gives null, which makes doAuth fall through to its error
        // code.
        return request instanceof MinioSliceCompleteRequest
                ? ((MinioSliceCompleteRequest) request).getUploadId()
                : null;
    }

    protected String platformLabel() {
        return "MINIO";
    }

    protected int urlPri() {
        return 4;
    }

    protected void sign(Request request, MediaUploadAuthorInfo authorInfo) {
        request.minioAuthorization = authorInfo.getMinioAuthorization();
        request.minioContentSha256 = authorInfo.getMinioContentSha256();
        request.minioDate = authorInfo.getMinioDate();
    }

    protected String bucketName(MediaUploadAuthorInfo authorInfo) {
        return authorInfo.getMinioBucketName();
    }
}
