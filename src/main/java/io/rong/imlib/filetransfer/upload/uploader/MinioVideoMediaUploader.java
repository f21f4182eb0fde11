/*
 * Uploads a video message to a MinIO object store as a multipart upload, which has an init step, a
 * part step and a complete step, while the video is still being compressed. run enqueues the init
 * request. onSliceInitComplete then starts compressing into a new mp4, and uploadPart enqueues a
 * slice PUT for each piece that VideoSliceHelper hands back. onSliceUploadComplete collects the
 * part results. Once compression has finished and every enqueued part has reported, sendEndRequest
 * posts the sorted part list. The part count, result list, compression flags and progress counters
 * are shared by these callbacks and are checked under the instance lock, and onError re-enqueues
 * each failed request once.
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
import android.util.Size;
import io.rong.imlib.stats.StatsDataManager;
import io.rong.message.MediaMessageContent;
import io.rong.message.SightMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MinioVideoMediaUploader extends BaseMediaUploader implements SliceRequestCallBack {
    private static final String TAG = MinioVideoMediaUploader.class.getSimpleName();
    private CallDispatcher dispatcher;
    private FtConst.MediaType mediaType;
    private FtConst.MimeType mimeType;
    private String mimeKey;
    /**
     * Counts the slice requests enqueued by uploadPart. The complete request goes out only when
     * this equals mResultList's size and compression has finished.
     */
    private int partCount = 0;
    /**
     * Holds finished slice results in arrival order; buildEndRequest sorts them by part number
     * before sending.
     */
    private List<StcSliceUploadResult> mResultList;
    /**
     * Starts true and is set to false when onSliceInitComplete begins compressing. Every
     * compression outcome (completed, cancelled, failed or thrown) sets it back to true. onError
     * reads it to choose between reporting a final error at once or leaving it to the compression
     * listener.
     */
    private boolean compressFinish = true;
    /**
     * Holds the code of a request that failed again after its retry while compression was still
     * running. While it is non-zero, onProgress stops, and onCompleted or onCanceled report it
     * instead of finishing the upload.
     */
    private int errorCode = 0;
    /**
     * Set when compression fails or is cancelled, so the complete request is never sent for a
     * partial video.
     */
    private boolean compressFailed = false;
    /**
     * Both are set in run and used only for the success statistic. fileSize is the size of the
     * file passed to run, not of the compressed output.
     */
    private long startTs;
    private long fileSize;

    public MinioVideoMediaUploader(FilePlatformInfo platformInfo, NativeObject nativeObject, Message message) {
        super(platformInfo, nativeObject, message);
        mResultList = new ArrayList<>();
    }

    @Override
    protected Configuration getConfiguration() {
        return null;
    }

    @Override
    public void buildDownloadUrl(String downloadInfo, final IGetUrlResultCallback buildUrlCallback) {
        // The file is looked up only to confirm it resolves and to pass its name to
        // getDownloadUrl.
        FileInfo fileInfo =
                FileUtils.getFileInfoByUri(
                        NativeClient.getApplicationContext(), Uri.parse(option.getFilePath()));

        FwLog.write(
                4,
                0,
                FwLog.LogTag.L_MEDIA_URL_T.getTag(),
                "id|type",
                uploadId,
                "MINIO");

        // If the file info cannot be resolved, buildUrlCallback reports an error.
        if (fileInfo == null) {
            buildUrlCallback.onError(IRongCoreEnum.CoreErrorCode.RC_FILE_UPLOAD_FAILED.code);
        } else {
            getDownloadUrl(
                    option.getMediaType().getValue(),
                    option.getFileName(),
                    fileInfo.getName(),
                    4,
                    getDownloadExtra(),
                    new NativeObject.TokenListener() {
                        // OnError is also the success path: code 0 means downloadInfo holds the
                        // URL, and any other code is passed on as the error.
                        @Override
                        public void OnError(int errorCode, String downloadInfo) {
                            if (errorCode == 0) {
                                FwLog.write(
                                        4,
                                        0,
                                        FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                                        "id|type|code",
                                        uploadId,
                                        "MINIO",
                                        0);
                                buildUrlCallback.onSuccess(downloadInfo);
                            } else {
                                FwLog.write(
                                        4,
                                        0,
                                        FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                                        "id|type|code",
                                        uploadId,
                                        "MINIO",
                                        errorCode);
                                RLog.d(TAG, "GetDownloadUrl onError code =" + errorCode);
                                buildUrlCallback.onError(errorCode);
                            }
                        }
                    });
        }
    }

    /**
     * Returns null because this uploader builds its init, slice and complete requests itself,
     * through the private builders below.
     */
    @Override
    public Request buildRequest() {
        return null;
    }

    /**
     * The init request has no target URL yet; doAuth sets serverIp to the signed ?uploads URL.
     */
    private Request buildInitRequest() {
        Request request = new MinioSliceInitRequest(configuration, this);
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

    /**
     * Each slice request wraps one UploadFileInfo from VideoSliceHelper. doAuth puts its part
     * number and upload id into the signed URL.
     */
    private Request buildSliceUploadRequest(UploadFileInfo info) {
        Request request = new MinioSliceUploadRequest(configuration, this, info);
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
        // Sorting is needed because slices can finish in any order while the complete request
        // lists parts in ascending order. For example, results arriving as 3, 1, 2 are sent as 1,
        // 2, 3. doAuth reads the upload id back through MinioSliceCompleteRequest.getUploadId.
        Collections.sort(mResultList, new Comparator<StcSliceUploadResult>() {
            @Override
            public int compare(StcSliceUploadResult o1, StcSliceUploadResult o2) {
                return o1.getPartNumber() - o2.getPartNumber();
            }
        });
        Request request = new MinioSliceCompleteRequest(configuration, this, mResultList);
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
    public void run(final CallDispatcher dispatcher, FileInfo fileInfo, final MediaUploadEngine.IMediaUploadResultCallback callback) {
        // A cancelled uploader returns here without storing the callback or sending anything.
        if (isCancel) return;
        this.callback = callback;
        startTs = SystemClock.elapsedRealtime();
        fileSize = fileInfo.getSize();
        this.mimeType = FtUtilities.getMimeType(message);
        this.mediaType = FtUtilities.getMediaType(message);
        // The object key is the generated key for this app and user plus the original file's
        // suffix, and every later option rebuild reuses it.
        this.mimeKey = FtUtilities.generateKey(mAppKey, mCurUserId) + FtUtilities.getSuffixName(fileInfo.getName());
        this.dispatcher = dispatcher;

        // The option is rebuilt the same way in uploadPart and sendEndRequest, so each rebuild
        // takes the message's local path as it is at that moment.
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
        request = buildInitRequest();
        Call call = Call.create(dispatcher, request);
        call.enqueue();
    }

    @Override
    public void onSliceInitComplete(final String uploadId) {
        // Nothing is compressed or uploaded if the upload was cancelled while the init request was
        // in flight.
        if (isCancel) return;
        // An installed IPC interceptor may replace the message before compression starts. A null
        // message or content ends the upload with RC_MESSAGE_NULL_EXCEPTION.
        if (NativeClient.getInstance().hasIPCMessageInterceptor()) {
            message =
                    NativeClient.getInstance()
                            .getMessageInterceptor()
                            .onUploadMediaMessage(message);
            if (message == null || message.getContent() == null) {
                FwLog.write(
                        3,
                        0,
                        FwLog.LogTag.L_INTERCEPT_MSG_S.getTag(),
                        "method|code",
                        "onUploadMediaMessage",
                        IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code);
                if (callback != null)
                    callback.onError(IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code, null);
                return;
            }
        }
        // Until a compression callback sets this back to true, slice results cannot send the
        // complete request, and onError stores a final failure in errorCode instead of reporting
        // it.
        compressFinish = false;
        final String filePath = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
        try {
            Size size = calculateVideo(NativeClient.getApplicationContext(), filePath);
            // The compressed output goes to the app's video media directory under a name built
            // from the upload id. For example, id abc gives RONGCLOUD_abc.mp4, so each upload
            // writes its own file.
            final String compressPath = LibStorageUtils.getMediaDownloadDir(NativeClient.getApplicationContext(), "video")
                    + File.separator + "RONGCLOUD" + "_" + uploadId + ".mp4";
            // VideoSliceHelper gets the compressed file's URI and the upload id. Its
            // checkProgressUpload and checkCompletedUpload return the slices to enqueue.
            final VideoSliceHelper videoUploadSlice = new VideoSliceHelper(Uri.parse(compressPath), uploadId);
            RLog.d("upload", "compress start");
            compress(NativeClient.getApplicationContext(), filePath, compressPath, size, new Mp4Composer.Listener() {
                // Tracks how much of compression's 40-point share has already been passed to
                // onSliceProgress.
                int compressProgress = 0;

                @Override
                public void onProgress(double progress) {
                    if (isCancel) return;
                    if (errorCode != 0) return;
                    // Compression fills the first 40 of 100 progress points. For example, progress
                    // 0.5 gives currentProgress 50 and curCompress 20; if 12 was reported before,
                    // 8 more is added. Only increases are passed on.
                    int currentProgress = (int) (progress * 100);
                    int curCompress = currentProgress * 4 / 10;
                    if (compressProgress < curCompress) {
                        onSliceProgress(curCompress - compressProgress);
                        compressProgress = curCompress;
                    }
                    // checkProgressUpload returns null when no slice is ready at this progress.
                    UploadFileInfo info = videoUploadSlice.checkProgressUpload(currentProgress);
                    if (info != null) {
                        uploadPart(info);
                    }
                }

                @Override
                public void onCurrentWrittenVideoTime(long timeUs) {
                }

                @Override
                public void onCompleted() {
                    if (isCancel) return;
                    RLog.d("upload", "compress completed");
                    String path = String.format("file://%s", compressPath);
                    // For a SightMessage, the content is pointed at the compressed file and its
                    // size, so the message describes what was uploaded.
                    if (message.getContent() instanceof SightMessage) {
                        Uri uri = Uri.parse(path);
                        FileInfo fileInfo =
                                FileUtils.getFileInfoByUri(NativeClient.getApplicationContext(), uri);
                        ((SightMessage) message.getContent()).setLocalPath(uri);
                        ((SightMessage) message.getContent()).setSize(fileInfo.getSize());
                    }

                    // A slice that failed again after its retry during compression is reported
                    // only now, and no complete request follows.
                    if (errorCode != 0) {
                        callback.onError(errorCode, platform.getHost());
                        return;
                    }

                    // Tops compression's share up to the full 40 points if the last onProgress
                    // calls reported less. For example, 36 reported gives 4 more.
                    if (compressProgress < 40) {
                        onSliceProgress(40 - compressProgress);
                        compressProgress = 40;
                    }
                    // Enqueues the slices still pending once compression is done; null entries are
                    // skipped.
                    List<UploadFileInfo> list = videoUploadSlice.checkCompletedUpload();
                    for (UploadFileInfo info : list) {
                        if (info != null) {
                            uploadPart(info);
                        }
                    }
                    boolean sendEnd;
                    // compressFinish is set and the counts are compared under the same lock that
                    // onSliceUploadComplete uses. A slice that finished before this block could
                    // not send the complete request, because compressFinish was still false then.
                    synchronized (MinioVideoMediaUploader.this) {
                        compressFinish = true;
                        sendEnd = partCount == mResultList.size();
                    }
                    // Sent here when every enqueued part already reported before this point.
                    if (sendEnd) {
                        sendEndRequest(uploadId);
                    }
                }

                @Override
                public void onCanceled() {
                    // Cancellation marks compression as ended and failed, so onSliceUploadComplete
                    // will not send the complete request. Only a stored errorCode is reported
                    // here.
                    compressFailed = true;
                    compressFinish = true;
                    if (errorCode != 0) {
                        callback.onError(errorCode, platform.getHost());
                        return;
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    // A compression failure also blocks the complete request, and reports
                    // RC_VIDEO_COMPRESS_FAILED with the source path.
                    compressFailed = true;
                    compressFinish = true;
                    RLog.e(TAG, "compress video error", e);
                    callback.onError(IRongCoreEnum.CoreErrorCode.RC_VIDEO_COMPRESS_FAILED.code, filePath);
                }
            });
        } catch (Exception e) {
            // compressFinish is restored so a later onError reports to the callback directly
            // instead of storing its code for a listener that will never run.
            compressFinish = true;
            RLog.e(TAG, "compress video error", e);
            callback.onError(IRongCoreEnum.CoreErrorCode.RC_VIDEO_COMPRESS_FAILED.code, filePath);
        }
    }

    private void uploadPart(final UploadFileInfo info) {
        // partCount is raised before the request is enqueued, so the count already includes this
        // part when the part's own onSliceUploadComplete compares it.
        synchronized (this) {
            partCount++;
        }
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
        Request request = buildSliceUploadRequest(info);
        Call call = Call.create(dispatcher, request);
        call.enqueue();
    }

    /**
     * Sends the complete request and records the upload's success once, with the whole file size
     * and the time since run started.
     */
    private void sendEndRequest(String uploadId) {
        long delt = SystemClock.elapsedRealtime() - startTs;
        // Elapsed time and file size are cast to int for the statistic. At this point request is
        // still the init request, because slice requests are never stored in the field, so the
        // init request's serverIp is the one recorded.
        StatsDataManager.getInstance().recordMediaUpload(true, "MINIO", request.serverIp, (int) (fileSize), (int) delt);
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
        request = buildEndRequest(uploadId);
        Call call = Call.create(dispatcher, request);
        call.enqueue();
    }

    @Override
    public void onSliceUploadComplete(final StcSliceUploadResult result) {
        // Results that arrive after cancellation are dropped.
        if (isCancel) return;
        boolean sendEnd;
        synchronized (this) {
            mResultList.add(result);
            // Only a result that arrives after a successful compression and brings the result
            // count up to partCount sends the complete request. For example, with five parts
            // enqueued, the fifth result sends it.
            sendEnd = compressFinish && !compressFailed && partCount == mResultList.size();
        }
        if (sendEnd) {
            sendEndRequest(result.getUploadId());
        }
    }

    /**
     * Overall progress from 0 to 100. Compression fills the first 40 points and slice requests add
     * the rest through onSliceProgress.
     */
    int currentProgress = 0;
    /**
     * Progress points already reported by slices that failed and were re-enqueued. Later
     * increments pay this off before currentProgress moves again, so a retried slice is not
     * counted twice.
     */
    private int errorProgress = 0;

    /**
     * Example: with errorProgress 5, progress 3 leaves currentProgress unchanged and errorProgress
     * at 2. A following progress 4 uses up the remaining 2 and adds 2. The total is capped at 100.
     */
    public void onSliceProgress(int progress) {
        synchronized (this) {
            if (errorProgress == 0) {
                currentProgress += progress;
                if (currentProgress > 100) currentProgress = 100;
            } else {
                if (errorProgress >= progress) {
                    errorProgress -= progress;
                } else {
                    progress -= errorProgress;
                    errorProgress = 0;
                    currentProgress += progress;
                    if (currentProgress > 100) currentProgress = 100;
                }
            }
        }

        callback.onProgress(currentProgress);
    }

    @Override
    public void onSliceProgress(Request request, int progress) {
        synchronized (this) {
            if (errorProgress == 0) {
                currentProgress += progress;
                if (currentProgress > 100) currentProgress = 100;
            } else {
                if (errorProgress >= progress) {
                    errorProgress -= progress;
                } else {
                    progress -= errorProgress;
                    errorProgress = 0;
                    currentProgress += progress;
                    if (currentProgress > 100) currentProgress = 100;
                }
            }
        }
        onProgress(request, currentProgress);
    }

    @Override
    public void onError(Request request, int errorCode) {
        // A request fails for good only on its second failure. The dispatcher is then paused for
        // the message-id tag that every request here carries.
        if (request.retry > 0) {
            if (dispatcher != null) dispatcher.pause(String.valueOf(message.getMessageId()), null);
            // Once compression is done, the error goes to the callback at once. While compression
            // is still running, the code is stored so the compression listener stops slicing and
            // reports it.
            if (compressFinish) {
                if (callback != null) callback.onError(errorCode, platform.getHost());
                this.errorCode = 0;
            } else {
                this.errorCode = errorCode;
            }

        } else {
            // On a first failure, a slice adds its proportion to errorProgress so the progress it
            // already reported is not counted again. The same request is then re-enqueued with
            // retry raised to 1.
            if (request instanceof MinioSliceUploadRequest) {
                synchronized (this) {
                    errorProgress += ((MinioSliceUploadRequest) request).getCurProportion();
                }
            }
            request.retry++;
            Call call = Call.create(dispatcher, request);
            call.enqueue();
        }
        // Every failure is recorded as a failed upload statistic, whether or not it is retried.
        StatsDataManager.getInstance().recordMediaUpload(false, "MINIO", request.serverIp, -1, -1);
    }

    @Override
    public int doAuth(Request request) {
        if (request instanceof MinioSliceInitRequest) {
            MediaUploadAuthorInfo authorInfo = getAuth(option.getMediaType().getValue(), option.getFileName(), "POST", "uploads", getAuthExtra());
            // A non-zero auth code leaves the request unsigned and is returned as the result.
            if (authorInfo.getCode() == 0) {
                request.minioAuthorization = authorInfo.getMinioAuthorization();
                request.minioContentSha256 = authorInfo.getMinioContentSha256();
                request.minioDate = authorInfo.getMinioDate();
                String url = option.getServerIp() + "/" + authorInfo.getMinioBucketName() + "/" + option.getFileName() + "?uploads";
                if (!url.toLowerCase().startsWith("http")) url = "https://" + url;
                request.serverIp = url;
                if (message.getContent() instanceof MediaMessageContent) {
                    request.filePath = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
                }
            }
            return authorInfo.getCode();
        } else if (request instanceof MinioSliceUploadRequest) {
            UploadFileInfo info = ((MinioSliceUploadRequest) request).getUploadFileInfo();
            MediaUploadAuthorInfo authorInfo = getAuth(option.getMediaType().getValue(), option.getFileName(), "PUT", "partNumber=" + info.getPartNumber() + "&uploadId=" + info.getUploadId(), getAuthExtra());
            if (authorInfo.getCode() == 0) {
                request.minioAuthorization = authorInfo.getMinioAuthorization();
                request.minioContentSha256 = authorInfo.getMinioContentSha256();
                request.minioDate = authorInfo.getMinioDate();
                String url = option.getServerIp() + "/" + authorInfo.getMinioBucketName() + "/" + option.getFileName() + "?partNumber=" + info.getPartNumber() + "&uploadId=" + info.getUploadId();
                if (!url.toLowerCase().startsWith("http")) url = "https://" + url;
                request.serverIp = url;
                if (message.getContent() instanceof MediaMessageContent) {
                    request.filePath = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
                }
            }
            return authorInfo.getCode();
        } else if (request instanceof MinioSliceCompleteRequest) {
            String uploadId = ((MinioSliceCompleteRequest) request).getUploadId();
            MediaUploadAuthorInfo authorInfo = getAuth(option.getMediaType().getValue(), option.getFileName(), "POST", "uploadId=" + uploadId, getAuthExtra());
            if (authorInfo.getCode() == 0) {
                request.minioAuthorization = authorInfo.getMinioAuthorization();
                request.minioContentSha256 = authorInfo.getMinioContentSha256();
                request.minioDate = authorInfo.getMinioDate();
                String url = option.getServerIp() + "/" + authorInfo.getMinioBucketName() + "/" + option.getFileName() + "?uploadId=" + uploadId;
                if (!url.toLowerCase().startsWith("http")) url = "https://" + url;
                request.serverIp = url;
                if (message.getContent() instanceof MediaMessageContent) {
                    request.filePath = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
                }
            }
            return authorInfo.getCode();
        }
        // Any other request type is refused with RC_NET_UNAVAILABLE.
        return IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue();
    }

    @Override
    public void onCanceled(String tag) {
        // notifyCancel ensures callback.onCanceled is reported at most once, however many requests
        // report cancellation.
        if (callback != null && !notifyCancel) {
            notifyCancel = true;
            callback.onCanceled(tag, platform.getHost());
        }
    }

    protected boolean notifyCancel;
}
