/*
 * Uploads a video message's file as a sliced upload in three phases, compressing the video while
 * it sends. run enqueues an init request, and onSliceInitComplete then compresses the source into
 * a file named after the returned upload id. Each slice the helper yields during or after
 * compression is sent by uploadPart as a PUT. onSliceUploadComplete collects slice results and,
 * once compression has ended without failure and every enqueued slice has answered, sends the
 * complete request with the parts sorted. doAuth signs each request kind and sets its URL, while
 * onSliceProgress and onError share progress and error counters under the object's lock.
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
 * Serves both as the uploader the engine drives and as the callback its requests report to, since
 * each request is built with this.
 */
public class StcS3VideoMediaUploader extends BaseMediaUploader implements SliceRequestCallBack {
    private static final String TAG = StcS3VideoMediaUploader.class.getSimpleName();

    /**
     * Kept from run so that slice, retry and complete calls go through the same dispatcher;
     * onError also cancels through it by the message id tag.
     */
    private CallDispatcher dispatcher;
    /**
     * Object key built once in run from the app key, the user id and the source file's suffix,
     * then reused in every option rebuilt later.
     */
    private String mimeKey;
    private FtConst.MimeType mimeType;
    private FtConst.MediaType mediaType;

    /**
     * Number of slice uploads enqueued so far, compared with the size of mResultList to tell when
     * every slice has answered.
     */
    private int partCount = 0;
    /**
     * False only while compression runs. It starts true, so a failure before compression is
     * reported at once; onSliceInitComplete sets it false, and while it is false onError stores
     * its code in errorCode instead of calling back.
     */
    private boolean compressFinish = true;
    /**
     * Error code held back from a request that failed for good while compression ran; the
     * compression listener reports it when compression ends and stops passing on progress while it
     * is non-zero.
     */
    private int errorCode = 0;
    /**
     * Set when compression fails or is cancelled, so the complete request is never sent for a
     * partial video.
     */
    private boolean compressFailed = false;

    /**
     * Results of finished slices in arrival order, guarded by this object's lock and sorted only
     * when the complete request is built.
     */
    private List<StcSliceUploadResult> mResultList = new ArrayList<>();
    /**
     * Start time and source size, used only for the upload stats.
     */
    private long startTs;
    private long fileSize;

    public StcS3VideoMediaUploader(FilePlatformInfo platform, NativeObject nativeObj, Message msg) {
        super(platform, nativeObj, msg);
    }

    /**
     * Builds the first request, a POST that opens the sliced upload; its tag is the message id,
     * the same tag onError cancels by.
     */
    private Request buildInitRequest() {
        Request req = new StcSliceInitRequest(this.configuration, this);
        req.setContext(NativeClient.getApplicationContext());
        req.mimeType = this.option.getMimeType();
        req.method = "POST";
        req.filePath = this.option.getFilePath();
        req.tag = String.valueOf(this.option.getMessageId());
        req.fileName = this.option.getFileName();
        req.isMessage = true;
        req.uploadId = uploadId;
        return req;
    }

    @Override
    protected Configuration getConfiguration() {
        return null;
    }

    /**
     * Runs after the complete request. It reports 99 percent and asks the native layer for the
     * download URL. The listener's OnError is the only result path: code 0 means success and 100
     * percent, and any other code goes to buildUrlCallback.onError.
     */
    @Override
    public void buildDownloadUrl(String fileName, final IGetUrlResultCallback buildUrlCallback) {
        onProgress(99);
        FileInfo tempFile = io.rong.common.FileUtils.getFileInfoByUri(
                NativeClient.getApplicationContext(), Uri.parse(this.option.getFilePath()));
        FwLog.write(
                3,
                1,
                FwLog.LogTag.L_MEDIA_URL_T.getTag(),
                "id|type",
                this.uploadId,
                "SS3");
        // If the file cannot be resolved, buildUrlCallback reports an error.
        if (tempFile != null) {
            this.nativeObj.GetDownloadUrl(
                    this.option.getMediaType().getValue(),
                    this.option.getFileName(),
                    tempFile.getName(),
                    new NativeObject.TokenListener() {
                        @Override
                        public void OnError(int code, String url) {
                            if (code == 0) {
                                StcS3VideoMediaUploader.this.onProgress(100);
                                FwLog.write(
                                        3,
                                        1,
                                        FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                                        "id|type|code",
                                        uploadId,
                                        "SS3",
                                        0);
                                buildUrlCallback.onSuccess(url);
                                return;
                            }
                            FwLog.write(
                                    3,
                                    1,
                                    FwLog.LogTag.L_MEDIA_URL_R.getTag(),
                                    "id|type|code",
                                    uploadId,
                                    "SS3",
                                    code);
                            RLog.d(TAG, "GetDownloadUrl onError code =" + code);
                            buildUrlCallback.onError(code);
                        }
                    },
                    3);
        } else {
            buildUrlCallback.onError(IRongCoreEnum.CoreErrorCode.RC_FILE_UPLOAD_FAILED.code);
        }
    }

    @Override
    public Request buildRequest() {
        // when slice upload request build later
        return null;
    }

    /**
     * Builds the PUT for one slice; the slice's part number and upload id come from
     * uploadFileInfo, and doAuth puts them into the URL.
     */
    private Request buildSliceUploadRequest(UploadFileInfo uploadFileInfo) {
        Request req = new StcSliceUploadRequest(this.configuration, this, uploadFileInfo);
        req.setContext(NativeClient.getApplicationContext());
        req.mimeType = this.option.getMimeType();
        req.method = "PUT";
        req.filePath = this.option.getFilePath();
        req.tag = String.valueOf(this.option.getMessageId());
        req.fileName = this.option.getFileName();
        req.isMessage = true;
        req.uploadId = uploadId;
        return req;
    }

    /**
     * Slices finish in any order, so the results are sorted in place by ascending part number
     * before the complete request is built; arrivals 3, 1, 2 become 1, 2, 3.
     */
    private Request buildEndRequest(String uploadId) {

        Collections.sort(mResultList,
                new Comparator<StcSliceUploadResult>() {
                    public int compare(StcSliceUploadResult o1, StcSliceUploadResult o2) {
                        return o1.getPartNumber() - o2.getPartNumber();
                    }
                });

        Request req = new StcSliceCompleteRequest(this.configuration, this, mResultList);
        req.setContext(NativeClient.getApplicationContext());
        req.mimeType = this.option.getMimeType();
        req.method = "POST";
        req.filePath = this.option.getFilePath();
        req.tag = String.valueOf(this.option.getMessageId());
        req.fileName = this.option.getFileName();
        req.isMessage = true;
        return req;
    }

    /**
     * Entry point. It records timing and size for the stats, works out the MIME type, the media
     * type and the object key, and builds the option from the message's local path and the temp
     * file's name. It enqueues only the init request; every later step follows from callbacks.
     */
    @Override
    public void run(
            CallDispatcher dispatcher,
            FileInfo tempFile,
            final MediaUploadEngine.IMediaUploadResultCallback callback) {

        this.callback = callback;
        startTs = SystemClock.elapsedRealtime();
        fileSize = tempFile.getSize();

        this.mimeType = FtUtilities.getMimeType(message);
        this.mediaType = FtUtilities.getMediaType(message);
        mimeKey =
                FtUtilities.generateKey(this.mAppKey, this.mCurUserId)
                        + FtUtilities.getSuffixName(tempFile.getName());

        this.dispatcher = dispatcher;
        option =
                RequestOption.Upload.newBuilder(
                                ((MediaMessageContent) this.message.getContent()).getLocalPath(),
                                mimeKey,
                                this.mimeType,
                                this.mediaType,
                                this.message,
                                this.message.getMessageId(),
                                platform.getHost(),
                                tempFile.getName())
                        .build();

        // Kept in the request field; slice requests use locals, so this field still holds the init
        // request until the complete request replaces it.
        request = this.buildInitRequest();
        Call c = Call.create(this.dispatcher, request);
        c.enqueue();
    }

    /**
     * Called once the init request returns an upload id. It compresses the source video to a new
     * MP4 and uploads slices of that output as they become ready, so the upload overlaps the
     * compression.
     */
    @Override
    public void onSliceInitComplete(final String uploadId) {

        // From here until the listener ends, errors from requests that fail for good are deferred
        // to the listener.
        compressFinish = false;

        final String path = ((MediaMessageContent) this.message.getContent()).getLocalPath().toString();
        try {
            // Target size of the compressed output, derived from the source video.
            Size size = calculateVideo(NativeClient.getApplicationContext(), path);
            // Output path in the video media directory, named with the upload id so that each
            // upload writes its own file.
            final String compressPath =
                    LibStorageUtils.getMediaDownloadDir(NativeClient.getApplicationContext(), "video")
                            + File.separator
                            + "RONGCLOUD_"
                            + uploadId
                            + ".mp4";
            VideoSliceHelper videoUploadSlice =
                    new VideoSliceHelper(Uri.parse(compressPath), uploadId);
            RLog.d("upload", "compress start");
            compress(
                    NativeClient.getApplicationContext(),
                    path,
                    compressPath,
                    size,
                    new Mp4Composer.Listener() {

                        int compressProgress = 0;

                        @Override
                        public void onProgress(double fraction) {
                            // A slice already failed for good. No more progress is passed on and
                            // no more slices are sent, and the error is reported when compression
                            // ends.
                            if (errorCode != 0) {
                                return;
                            }

                            // fraction is the share of compression done. For example, 0.55 gives percent =
                            // 55 and curCompress = 22 of the 40 points given to compression. Only
                            // the increase since the last call is passed on.
                            int percent = (int) (fraction * 100);
                            int curCompress = percent * 4 / 10; // compress progress * 0.4
                            if (compressProgress < curCompress) {
                                onSliceProgress(curCompress - compressProgress);
                                compressProgress = curCompress;
                            }
                            // A non-null result is a slice that can be sent now, while compression
                            // keeps running.
                            UploadFileInfo uploadFileInfo = videoUploadSlice.checkProgressUpload(percent);
                            if (uploadFileInfo != null) {
                                uploadPart(uploadFileInfo);
                            }
                        }

                        @Override
                        public void onCurrentWrittenVideoTime(long l) {
                        }

                        @Override
                        public void onCompleted() {
                            RLog.d("upload", "compress completed");
                            String uriStr = String.format("file://%s", compressPath);
                            // For a sight message, the local path and size are switched to the
                            // compressed file, so the message describes what was uploaded.
                            if (message.getContent() instanceof SightMessage) {
                                Uri uri = Uri.parse(uriStr);
                                FileInfo fileInfo =
                                        FileUtils.getFileInfoByUri(
                                                NativeClient.getApplicationContext(), uri);
                                ((SightMessage) message.getContent()).setLocalPath(uri);
                                ((SightMessage) message.getContent()).setSize(fileInfo.getSize());
                            }

                            // A slice failed for good during compression, so the stored code is
                            // reported instead of finishing.
                            if (errorCode != 0) {
                                compressFinish = true;
                                callback.onError(errorCode, platform.getHost());
                                return;
                            }

                            // Fills compression's share up to its full 40 points in case the last
                            // progress call gave less; at 38, it adds 2.
                            if (compressProgress < 40) {
                                onSliceProgress(40 - compressProgress);
                                compressProgress = 40;
                            }
                            // The slices not yet sent while compression ran.
                            List<UploadFileInfo> list = videoUploadSlice.checkCompletedUpload();
                            // compressFinish is set and the last slices are counted under the same
                            // lock that onSliceUploadComplete uses. An earlier slice finishing in
                            // between therefore cannot see compression done while partCount is
                            // still short and send the complete request too early.
                            synchronized (StcS3VideoMediaUploader.this) {
                                compressFinish = true;
                                for (UploadFileInfo uploadFileInfo : list) {
                                    if (uploadFileInfo != null) {
                                        uploadPart(uploadFileInfo);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCanceled() {
                            // Compression was cancelled; the callback is called here only when a
                            // slice error was stored first.
                            compressFailed = true;
                            compressFinish = true;
                            if (errorCode != 0) {
                                callback.onError(errorCode, platform.getHost());
                                return;
                            }
                        }

                        @Override
                        public void onFailed(Exception e) {
                            // Compression failed; code 34012 is reported with the source path
                            // rather than the host.
                            compressFailed = true;
                            compressFinish = true;
                            io.rong.common.RLog.e(TAG, "compress video error", e);
                            callback.onError(34012, path);
                        }
                    });

        } catch (Exception e) {
            // Covers errors thrown before or while compression starts, such as from
            // calculateVideo, and reports the same code as onFailed.
            compressFinish = true;
            io.rong.common.RLog.e(TAG, "compress video error", e);
            callback.onError(34012, path);
        }
    }

    /**
     * Counts the slice under the lock before sending it, so partCount is never below the number of
     * results that can come back. The shared option is rebuilt with an empty last argument because
     * buildSliceUploadRequest reads this.option.
     */
    private void uploadPart(UploadFileInfo uploadFileInfo) {
        synchronized (this) {
            partCount++;
        }

        this.option =
                RequestOption.Upload.newBuilder(
                                ((MediaMessageContent) this.message.getContent()).getLocalPath(),
                                mimeKey,
                                this.mimeType,
                                this.mediaType,
                                this.message,
                                this.message.getMessageId(),
                                platform.getHost(),
                                "")
                        .build();

        Request request = buildSliceUploadRequest(uploadFileInfo);
        Call c = Call.create(this.dispatcher, request);
        c.enqueue();
    }

    @Override
    public void onSliceUploadComplete(final StcSliceUploadResult info) {
        boolean done;
        synchronized (this) {
            mResultList.add(info);
            done = compressFinish && !compressFailed && partCount == mResultList.size();
        }

        if (done) {
            // Stats are recorded once, when every slice has returned.
            long endTimeStamp = SystemClock.elapsedRealtime();
            long cost = endTimeStamp - startTs;
            StatsDataManager.getInstance()
                    .recordMediaUpload(true, "SS3", request.serverIp, (int) fileSize, (int) cost);
            // 98 marks all slices done, since slice progress itself stops at 97.
            onProgress(98);
            RLog.d("upload", "auth upload  end start");
            this.option =
                    RequestOption.Upload.newBuilder(
                                    ((MediaMessageContent) this.message.getContent()).getLocalPath(),
                                    mimeKey,
                                    this.mimeType,
                                    this.mediaType,
                                    this.message,
                                    this.message.getMessageId(),
                                    platform.getHost(),
                                    "")
                            .build();
            request = buildEndRequest(info.getUploadId());
            Call c = Call.create(this.dispatcher, request);
            c.enqueue();
        }
    }

    /**
     * Progress percentage reported so far, capped at 97 so that the 98, 99 and 100 steps stay free
     * for the complete request and the URL lookup.
     */
    int currentProgress = 0;
    /**
     * Progress already counted for slices that failed and are being retried; later increments are
     * absorbed against it first, so a retried slice is not counted twice.
     */
    private int errorProgress = 0;

    /**
     * Adds an increment after first paying off errorProgress. With errorProgress 10 and progress
     * 4, errorProgress drops to 6 and nothing is added. With errorProgress 6 and progress 15, 9 is
     * added and errorProgress becomes 0.
     */
    @Override
    public void onSliceProgress(int progress) {
        synchronized (this) {
            if (errorProgress == 0) {
                currentProgress += progress;
                if (currentProgress > 97) {
                    currentProgress = 97;
                }
            } else if (errorProgress >= progress) {
                errorProgress -= progress;
            } else {
                progress = progress - errorProgress;
                errorProgress = 0;
                currentProgress += progress;
                if (currentProgress > 97) {
                    currentProgress = 97;
                }
            }
        }
        onProgress(currentProgress);
    }

    /**
     * A request whose retry count is zero or less is enqueued again with the count raised.
     * Otherwise every call tagged with the message id is cancelled. A failure goes into the stats
     * on each call, retried or not.
     */
    @Override
    public void onError(Request request, int code) {
        if (request.retry <= 0) {
            if (request instanceof StcSliceUploadRequest) {
                synchronized (this) {
                    // This slice's share was already reported as progress, so it is set aside for
                    // onSliceProgress to absorb when the retry reports again.
                    errorProgress += ((StcSliceUploadRequest) request).getCurProportion();
                }
            }

            ++request.retry;
            Call c = Call.create(this.dispatcher, request);
            c.enqueue();
        } else {
            this.dispatcher.cancel(String.valueOf(this.message.getMessageId()), null);
            // When compression is over, the error goes to the callback now; otherwise it is stored
            // for the compression listener to report.
            if (compressFinish) {
                if (this.callback != null) {
                    this.callback.onError(code, platform.getHost());
                }
                errorCode = 0;
            } else {
                errorCode = code;
            }
        }
        StatsDataManager.getInstance()
                .recordMediaUpload(false, "SS3", request.serverIp, -1, -1);
    }

    @Override
    public boolean doAuth(Request request) {
        // Init request: a POST signed with the query uploads.
        if (request instanceof StcSliceInitRequest) {
            MediaUploadAuthorInfo auth =
                    this.getAuth(
                            this.option.getMediaType().getValue(),
                            this.option.getFileName(),
                            "POST",
                            "uploads");
            if (auth != null) {
                request.stcAuthorization = auth.getStcAuthorization();
                request.stcContentSha256 = auth.getStcContentSha256();
                request.stcDate = auth.getStcDate();
                String server =
                        this.option.getServerIp()
                                + "/"
                                + auth.getStcBucketName()
                                + "/"
                                + this.option.getFileName()
                                + "?"
                                + "uploads";
                if (!server.toLowerCase().startsWith("http")) {
                    server = "https://" + server;
                }
                request.serverIp = server;
                return true;
            } else {
                return false;
            }
        } else if (request instanceof StcSliceUploadRequest) {

            // Slice request: a PUT signed and addressed with this slice's part number and upload
            // id.
            UploadFileInfo uploadFileInfo = ((StcSliceUploadRequest) request).getUploadFileInfo();

            MediaUploadAuthorInfo auth =
                    this.getAuth(
                            this.option.getMediaType().getValue(),
                            this.option.getFileName(),
                            "PUT",
                            "partNumber="
                                    + uploadFileInfo.getPartNumber()
                                    + "&uploadId="
                                    + uploadFileInfo.getUploadId());
            if (auth != null) {
                request.stcAuthorization = auth.getStcAuthorization();
                request.stcContentSha256 = auth.getStcContentSha256();
                request.stcDate = auth.getStcDate();
                String server =
                        this.option.getServerIp()
                                + "/"
                                + auth.getStcBucketName()
                                + "/"
                                + this.option.getFileName()
                                + "?"
                                + "partNumber="
                                + uploadFileInfo.getPartNumber()
                                + "&uploadId="
                                + uploadFileInfo.getUploadId();
                if (!server.toLowerCase().startsWith("http")) {
                    server = "https://" + server;
                }
                request.serverIp = server;
                return true;
            } else {
                return false;
            }
        } else if (request instanceof StcSliceCompleteRequest) {
            // Complete request: a POST signed with the upload id that the request carries.
            String uploadId = ((StcSliceCompleteRequest) request).getUploadId();

            MediaUploadAuthorInfo auth =
                    this.getAuth(
                            this.option.getMediaType().getValue(),
                            this.option.getFileName(),
                            "POST",
                            "uploadId=" + uploadId);
            if (auth != null) {
                request.stcAuthorization = auth.getStcAuthorization();
                request.stcContentSha256 = auth.getStcContentSha256();
                request.stcDate = auth.getStcDate();
                String server =
                        this.option.getServerIp()
                                + "/"
                                + auth.getStcBucketName()
                                + "/"
                                + this.option.getFileName()
                                + "?"
                                + "uploadId="
                                + uploadId;

                if (!server.toLowerCase().startsWith("http")) {
                    server = "https://" + server;
                }
                request.serverIp = server;
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
