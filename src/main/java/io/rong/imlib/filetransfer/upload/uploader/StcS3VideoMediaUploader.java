/*
 * Uploads a video message to an S3-style storage host as a multipart upload, compressing the video
 * while its parts are being sent. run sends an init request, and onSliceInitComplete then starts
 * compression; as compression reports progress, a slice helper hands out finished parts, which
 * uploadPart enqueues on the shared dispatcher. Each part result is added to mResultList. Once
 * compression has completed and every enqueued part has reported back, sendEndRequest sends the
 * part list, sorted, in a complete request. doAuth signs each request type before it goes out, and
 * progress merges compression (the first 40 points) with part uploads, capped at 100.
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
 * Passed as the callback to every request it builds, so the init, part and complete requests
 * report back here for init results, part results, progress, errors and signing.
 */
public class StcS3VideoMediaUploader extends BaseMediaUploader implements SliceRequestCallBack {
    private static final String TAG = StcS3VideoMediaUploader.class.getSimpleName();

    /**
     * Kept from run so later callbacks can enqueue part, retry and complete requests on the same
     * dispatcher.
     */
    private CallDispatcher dispatcher;
    /**
     * Number of parts enqueued so far; it is compared against mResultList.size() to tell when
     * every part has reported back.
     */
    private int partCount = 0;
    /**
     * Starts true and is cleared only while compression runs, so onError reports at once when no
     * compression is pending and defers otherwise.
     */
    private boolean compressFinish = true;
    /**
     * Holds an error from a failed retry that arrived during compression; the compression listener
     * stops uploading parts and reports it.
     */
    private int errorCode = 0;
    /**
     * Set when compression fails or is cancelled, so the complete request is never sent for a
     * partial video.
     */
    private boolean compressFailed = false;
    /**
     * Part results in arrival order; guarded by this object's lock, and sorted by part number only
     * when the complete request is built.
     */
    private List<StcSliceUploadResult> mResultList = new ArrayList<>();
    /**
     * Elapsed-realtime start of run, used for the duration sent to the upload statistics.
     */
    private long startTs;
    /**
     * Size of the file as given to run, before compression, reported in the success statistics.
     */
    private long fileSize;

    private FtConst.MimeType mimeType;
    private FtConst.MediaType mediaType;
    /**
     * Object key shared by every request of this upload: a key generated from the app key and
     * current user, plus the original file's suffix.
     */
    private String mimeKey;

    public StcS3VideoMediaUploader(FilePlatformInfo platform, NativeObject nativeObject, Message msg) {
        super(platform, nativeObject, msg);
    }

    /**
     * Builds the multipart init request; its signature and URL are added later in doAuth, which
     * appends the "uploads" query.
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

    /**
     * Returns null; this uploader builds its init, part and complete requests itself in run and in
     * the slice callbacks.
     */
    @Override
    protected Configuration getConfiguration() {
        return null;
    }

    @Override
    public void buildDownloadUrl(String objectName, final IGetUrlResultCallback buildUrlCallback) {
        // The download URL is only asked for when the local file can still be resolved; otherwise
        // the caller gets RC_FILE_UPLOAD_FAILED.
        FileInfo fileInfo = FileUtils.getFileInfoByUri(NativeClient.getApplicationContext(), Uri.parse(option.getFilePath()));
        FwLog.write(4, 0, FwLog.LogTag.L_MEDIA_URL_T.getTag(), "id|type", uploadId, "SS3");
        if (fileInfo != null) {
            getDownloadUrl(option.getMediaType().getValue(), option.getFileName(), fileInfo.getName(), new NativeObject.TokenListener() {
                @Override
                public void OnError(int errorCode, String token) {
                    // This callback carries both outcomes: code 0 means the token argument is the
                    // download URL handed to onSuccess.
                    if (errorCode == 0) {
                        FwLog.write(4, 0, FwLog.LogTag.L_MEDIA_URL_R.getTag(), "id|type|code", uploadId, "SS3", 0);
                        buildUrlCallback.onSuccess(token);
                    } else {
                        FwLog.write(4, 0, FwLog.LogTag.L_MEDIA_URL_R.getTag(), "id|type|code", uploadId, "SS3", errorCode);
                        RLog.d(TAG, "GetDownloadUrl onError code =" + errorCode);
                        buildUrlCallback.onError(errorCode);
                    }
                }
            }, 3);
        } else {
            buildUrlCallback.onError(IRongCoreEnum.CoreErrorCode.RC_FILE_UPLOAD_FAILED.code);
        }
    }

    /**
     * Returns null for the same reason as getConfiguration: requests are built per stage, not
     * once.
     */
    @Override
    public Request buildRequest() {
        return null;
    }

    /**
     * Each part request carries its own UploadFileInfo, whose part number and upload id doAuth
     * puts into the signed query.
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
        // Parts may finish out of order, so results are sorted ascending by part number; for
        // example arrivals 3, 1, 2 are sent as 1, 2, 3.
        Collections.sort(mResultList, new Comparator<StcSliceUploadResult>() {
            @Override
            public int compare(StcSliceUploadResult first, StcSliceUploadResult second) {
                return first.getPartNumber() - second.getPartNumber();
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
    public void run(final CallDispatcher dispatcher, FileInfo fileInfo, final MediaUploadEngine.IMediaUploadResultCallback callback) {
        if (isCancel) {
            return;
        }
        this.callback = callback;
        startTs = SystemClock.elapsedRealtime();
        fileSize = fileInfo.getSize();
        // Mime type, media type and key are computed once here and reused each time the option is
        // rebuilt for later requests.
        mimeType = FtUtilities.getMimeType(message);
        mediaType = FtUtilities.getMediaType(message);
        mimeKey = FtUtilities.generateKey(mAppKey, mCurUserId) + FtUtilities.getSuffixName(fileInfo.getName());
        this.dispatcher = dispatcher;
        // The option carries the message's current local path; it is rebuilt before each later
        // request because that path can change after compression.
        option = RequestOption.Upload.newBuilder(((MediaMessageContent) message.getContent()).getLocalPath(), mimeKey, mimeType, mediaType, message, message.getMessageId(),
                    platform.getHost()).build();
        request = buildInitRequest();
        Call call = Call.create(dispatcher, request);
        call.enqueue();
    }

    @Override
    public void onSliceInitComplete(final String uploadId) {
        if (isCancel) {
            return;
        }
        // An interceptor may replace the message; a null message or content ends the upload with
        // RC_MESSAGE_NULL_EXCEPTION.
        if (NativeClient.getInstance().hasIPCMessageInterceptor()) {
            message = NativeClient.getInstance().getMessageInterceptor().onUploadMediaMessage(message);
            if (message == null || message.getContent() == null) {
                FwLog.write(3, 0, FwLog.LogTag.L_INTERCEPT_MSG_S.getTag(), "method|code", "onUploadMediaMessage", IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code);
                if (callback != null) {
                    callback.onError(IRongCoreEnum.CoreErrorCode.RC_MESSAGE_NULL_EXCEPTION.code, null);
                }
                return;
            }
        }
        // Cleared before compression so an error arriving from onError is stored in errorCode
        // instead of being reported at once.
        compressFinish = false;
        final String filePath = ((MediaMessageContent)message.getContent()).getLocalPath().toString();
        try {
            Size size = calculateVideo(NativeClient.getApplicationContext(), filePath);
            // The compressed file is named after the upload id, for example upload id abc gives
            // RONGCLOUD_abc.mp4 in the video media directory.
            final String compressPath = LibStorageUtils.getMediaDownloadDir(NativeClient.getApplicationContext(), "video") + File.separator + "RONGCLOUD_" + uploadId + ".mp4";
            final VideoSliceHelper videoUploadSlice = new VideoSliceHelper(Uri.parse(compressPath), uploadId);
            RLog.d("upload", "compress start");
            compress(NativeClient.getApplicationContext(), filePath, compressPath, size, new Mp4Composer.Listener() {
                        // Compression progress already reported, on the 0 to 40 scale, so only the
                        // difference is added each time.
                        int compressProgress = 0;

                        @Override
                        public void onProgress(double ratio) {
                            if (StcS3VideoMediaUploader.this.isCancel) return;
                            if (StcS3VideoMediaUploader.this.errorCode != 0) {
                                return;
                            } else {
                                // Worked example: ratio 0.5 gives progress 50 and cmpProgress 20;
                                // if 12 was already reported, 8 points are added.
                                int progress = (int)(ratio * 100.0D);
                                // compression counts for the first 40% of the overall progress
                                int cmpProgress = progress * 4 / 10;
                                if (compressProgress < cmpProgress) {
                                    StcS3VideoMediaUploader.this.onSliceProgress(cmpProgress - compressProgress);
                                    compressProgress = cmpProgress;
                                }
                                // The slice helper returns a part only when enough of the
                                // compressed file exists for it, so parts upload while compression
                                // is still running.
                                UploadFileInfo uploadFileInfo = videoUploadSlice.checkProgressUpload(progress);
                                if (uploadFileInfo != null) {
                                    uploadPart(uploadFileInfo);
                                }
                            }
                        }

                        @Override
                        public void onCurrentWrittenVideoTime(long timeUs) {
                        }

                        @Override
                        public void onCompleted() {
                            if (StcS3VideoMediaUploader.this.isCancel) return;
                            RLog.d("upload", "compress completed");
                            // Once compression completes, a sight message's local path and size
                            // are switched to the compressed file, so later option rebuilds and
                            // doAuth use that file.
                            String compressFilePath = String.format("file://%s", compressPath);
                            if (message.getContent() instanceof SightMessage) {
                                Uri uri = Uri.parse(compressFilePath);
                                FileInfo fileInfo = FileUtils.getFileInfoByUri(NativeClient.getApplicationContext(), uri);
                                ((SightMessage)message.getContent()).setLocalPath(uri);
                                ((SightMessage)StcS3VideoMediaUploader.this.message.getContent()).setSize(fileInfo.getSize());
                            }
                            // A retry failure that came in during compression is reported here,
                            // after the message has been updated, and no further parts are sent.
                            if (errorCode != 0) {
                                StcS3VideoMediaUploader.this.callback.onError(errorCode, platform.getHost());
                                return;
                            }
                            // Tops compression's share up to exactly 40 even if the last progress
                            // callback reported less.
                            if (compressProgress < 40) {
                                StcS3VideoMediaUploader.this.onSliceProgress(40 - compressProgress);
                                compressProgress = 40;
                            }
                            // Uploads the parts left over once the file is complete; uploadPart
                            // raises partCount before compressFinish is set below.
                            List<UploadFileInfo> uploadFileInfos = videoUploadSlice.checkCompletedUpload();
                            for (UploadFileInfo uploadFileInfo : uploadFileInfos) {
                                if (uploadFileInfo != null) {
                                    uploadPart(uploadFileInfo);
                                }
                            }
                            boolean allUploaded;
                            // This lock pairs with the one in onSliceUploadComplete, so whichever
                            // of the two runs last sees the counts match and sends the complete
                            // request.
                            synchronized (StcS3VideoMediaUploader.this) {
                                StcS3VideoMediaUploader.this.compressFinish = true;
                                allUploaded = partCount == mResultList.size();
                            }
                            // Every enqueued part may already have reported back, so no slice
                            // callback would send the complete request.
                            if (allUploaded) {
                                sendEndRequest(uploadId);
                            }
                        }

                        @Override
                        public void onCanceled() {
                            // Marking the compression failed stops onSliceUploadComplete from
                            // sending a complete request for the parts already uploaded.
                            StcS3VideoMediaUploader.this.compressFailed = true;
                            StcS3VideoMediaUploader.this.compressFinish = true;
                            if (errorCode != 0) {
                                StcS3VideoMediaUploader.this.callback.onError(errorCode, platform.getHost());
                                return;
                            }
                        }

                        @Override
                        public void onFailed(Exception exception) {
                            // Failure blocks the complete request in the same way and reports
                            // RC_VIDEO_COMPRESS_FAILED with the source path.
                            compressFailed = true;
                            compressFinish = true;
                            RLog.e(TAG, "compress video error", exception);
                            StcS3VideoMediaUploader.this.callback.onError(IRongCoreEnum.CoreErrorCode.RC_VIDEO_COMPRESS_FAILED.code, filePath);
                        }
                    });
        } catch (Exception e) {
            // Setting up compression can throw; compressFinish is restored so later errors are
            // reported directly.
            compressFinish = true;
            RLog.e(TAG, "compress video error", e);
            callback.onError(IRongCoreEnum.CoreErrorCode.RC_VIDEO_COMPRESS_FAILED.code, filePath);
        }
    }

    /**
     * Raises partCount under the lock before enqueueing, so the part is counted before its result
     * can arrive.
     */
    private void uploadPart(final UploadFileInfo uploadFileInfo) {
        synchronized (this) {
            partCount++;
        }
        option = RequestOption.Upload.newBuilder(((MediaMessageContent) message.getContent()).getLocalPath(), mimeKey, mimeType, mediaType, message, message.getMessageId(),
                    platform.getHost()).build();
        Request request = buildSliceUploadRequest(uploadFileInfo);
        Call call = Call.create(dispatcher, request);
        call.enqueue();
    }

    /**
     * Sends the complete request and records the upload's success once, with the whole file size
     * and the time since run started.
     */
    private void sendEndRequest(String uploadId) {
        // Duration and size are cast to int for the statistics call, and the success is recorded
        // before the complete request is enqueued.
        long time = SystemClock.elapsedRealtime() - startTs;
        StatsDataManager.getInstance().recordMediaUpload(true, "SS3" , request.serverIp, (int)fileSize, (int)time);
        RLog.d("upload", "auth upload  end start");
        option = RequestOption.Upload.newBuilder(((MediaMessageContent) message.getContent()).getLocalPath(), mimeKey, mimeType, mediaType, message, message.getMessageId(),
                platform.getHost()).build();
        request = buildEndRequest(uploadId);
        Call call = Call.create(dispatcher, request);
        call.enqueue();
    }

    @Override
    public void onSliceUploadComplete(final StcSliceUploadResult result) {
        if (isCancel) {
            return;
        }
        boolean sendEnd;
        synchronized (this) {
            mResultList.add(result);
            // Sends only when compression has finished without failing and every enqueued part has
            // reported, for example partCount 5 and five results.
            sendEnd = compressFinish && !compressFailed && partCount == mResultList.size();
        }
        if (sendEnd) {
            sendEndRequest(result.getUploadId());
        }
    }

    /**
     * Overall progress from 0 to 100, shared by the compression and part callbacks under this
     * object's lock.
     */
    int currentProgress = 0;
    /**
     * Points already credited by a part that failed and is being retried; later progress pays this
     * back before the total moves again.
     */
    private int errorProgress = 0;
    /**
     * Makes sure the cancel callback is delivered at most once.
     */
    protected boolean notifyCancel;

    /**
     * Adds compression progress to the total, first paying back errorProgress. Example:
     * errorProgress 5 and progress 3 leaves errorProgress 2 and no change; a following 4 adds 2.
     */
    private void onSliceProgress(int progress) {
        synchronized (this) {
            if (errorProgress == 0) {
                currentProgress += progress;
                if (currentProgress > 100) {
                    currentProgress = 100;
                }
            } else {
                if (errorProgress >= progress) {
                    errorProgress -= progress;
                } else {
                    progress -= errorProgress;
                    errorProgress = 0;
                    currentProgress += progress;
                    if (currentProgress > 100) {
                        currentProgress = 100;
                    }
                }
            }
        }
        // Called outside the lock, with the total as it stood when the lock was released.
        callback.onProgress(currentProgress);
    }

    @Override
    public void onSliceProgress(Request request, int progress) {
        synchronized (this) {
            if (errorProgress == 0) {
                currentProgress += progress;
                if (currentProgress > 100) {
                    currentProgress = 100;
                }
            } else {
                if (errorProgress >= progress) {
                    errorProgress -= progress;
                } else {
                    progress -= errorProgress;
                    errorProgress = 0;
                    currentProgress += progress;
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
        // Each request is retried once; on a second failure all calls tagged with this message's
        // id are cancelled.
        if (request.retry > 0) {
            dispatcher.cancel(String.valueOf(message.getMessageId()), null);
            // With no compression running the error is reported now; otherwise it is left in
            // errorCode for the compression listener to report.
            if (compressFinish) {
                if (callback != null) {
                    callback.onError(code, platform.getHost());
                }
                errorCode = 0;
            } else {
                errorCode = code;
            }
        } else {
            // A failed part's share is added to errorProgress so its retry does not count the same
            // progress twice.
            if (request instanceof StcSliceUploadRequest) {
                synchronized (this) {
                    errorProgress += ((StcSliceUploadRequest)request).getCurProportion();
                }
            }
            request.retry++;
            Call call = Call.create(dispatcher, request);
            call.enqueue();
        }

        // A failure statistic is recorded for every failed attempt, including the ones that are
        // retried.
        StatsDataManager.getInstance().recordMediaUpload(false, "SS3" , request.serverIp, -1, -1);
    }

    @Override
    public int doAuth(Request request) {
        if (request instanceof StcSliceInitRequest) {
            MediaUploadAuthorInfo authorInfo = getAuth(option.getMediaType().getValue(), option.getFileName(), "POST", "uploads");
            if (authorInfo.getCode() == 0) {
                request.stcAuthorization = authorInfo.getStcAuthorization();
                request.stcContentSha256 = authorInfo.getStcContentSha256();
                request.stcDate = authorInfo.getStcDate();
                String serverIp = option.getServerIp() + "/" + authorInfo.getStcBucketName() + "/" + option.getFileName() + "?uploads";
                if (!serverIp.toLowerCase().startsWith("http")) {
                    serverIp = "https://" + serverIp;
                }
                request.serverIp = serverIp;
                if (message.getContent() instanceof MediaMessageContent) {
                    request.filePath = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
                }
            }
            return authorInfo.getCode();
        } else if (request instanceof StcSliceUploadRequest) {
            UploadFileInfo uploadFileInfo = ((StcSliceUploadRequest)request).getUploadFileInfo();
            // Part requests are signed with the PUT method and that part's own number and upload
            // id, so each part needs its own signature.
            MediaUploadAuthorInfo authorInfo = getAuth(option.getMediaType().getValue(), option.getFileName(), "PUT", "partNumber=" + uploadFileInfo.getPartNumber() +
                    "&uploadId=" + uploadFileInfo.getUploadId());
            if (authorInfo.getCode() == 0) {
                request.stcAuthorization = authorInfo.getStcAuthorization();
                request.stcContentSha256 = authorInfo.getStcContentSha256();
                request.stcDate = authorInfo.getStcDate();
                String serverIp = option.getServerIp() + "/" + authorInfo.getStcBucketName() + "/" + option.getFileName() + "?partNumber="+ uploadFileInfo.getPartNumber() +
                        "&uploadId=" + uploadFileInfo.getUploadId();
                if (!serverIp.toLowerCase().startsWith("http")) {
                    serverIp = "https://" + serverIp;
                }
                request.serverIp = serverIp;
                if (message.getContent() instanceof MediaMessageContent) {
                    request.filePath = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
                }
            }
            return authorInfo.getCode();
        } else if (request instanceof StcSliceCompleteRequest) {
            String uploadId = ((StcSliceCompleteRequest)request).getUploadId();
            // The complete request is signed with POST and the upload id carried by the request.
            MediaUploadAuthorInfo authorInfo = getAuth(option.getMediaType().getValue(), option.getFileName(), "POST", "uploadId=" + uploadId);
            if (authorInfo.getCode() == 0) {
                request.stcAuthorization = authorInfo.getStcAuthorization();
                request.stcContentSha256 = authorInfo.getStcContentSha256();
                request.stcDate = authorInfo.getStcDate();
                String serverIp = option.getServerIp() + "/" + authorInfo.getStcBucketName() + "/" + option.getFileName() + "?uploadId=" + uploadId;
                if (!serverIp.toLowerCase().startsWith("http")) {
                    serverIp = "https://" + serverIp;
                }
                request.serverIp = serverIp;
                if (message.getContent() instanceof MediaMessageContent) {
                    request.filePath = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
                }
            }
            return authorInfo.getCode();
        }
        return IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue();
    }

    @Override
    public void onCanceled(String messageId) {
        if (callback != null && !notifyCancel) {
            notifyCancel = true;
            callback.onCanceled(messageId, platform.getHost());
        }
    }

}
