/*
 * Uploads a video message's file to an S3-style store as a multipart upload while the video is
 * still being compressed. run enqueues an init request, and onSliceInitComplete then starts
 * compression into a new mp4; as the output grows, VideoSliceHelper hands back slices that
 * uploadPart sends as PUT requests, and their results arrive in onSliceUploadComplete. Once
 * compression has finished and every enqueued part has reported back, the compression listener or
 * onSliceUploadComplete, whichever runs last, sends one complete request. The guard for this is
 * endHandled, checked under the instance lock. doAuth signs each request and builds its URL, and
 * onError retries a request once before failing the message.
 */
package io.rong.imlib.filetransfer.upload.uploader;

import android.net.Uri;

import com.daasuu.mp4compose.composer.Mp4Composer;

import io.rong.common.FileInfo;
import io.rong.common.FileUtils;
import io.rong.common.LibStorageUtils;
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
import io.rong.message.MediaMessageContent;
import io.rong.message.SightMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StcS3VideoMediaUploader extends BaseMediaUploader implements SliceRequestCallBack {
    private static final String TAG = StcS3VideoMediaUploader.class.getSimpleName();
    /**
     * Number of slice uploads enqueued so far, raised under the instance lock; the upload is
     * complete when it equals the size of mResultList.
     */
    private int partCount = 0;
    /**
     * False while compression runs. It keeps slice completions from sending the complete request
     * too early and decides whether onError reports at once or defers.
     */
    private boolean compressFinish = true;
    private FtConst.MimeType mimeType;
    /**
     * Failure code from onError that was saved while compression was still running; the
     * compression listener stops on it and reports it once compression ends.
     */
    private int errorCode = 0;
    /**
     * Results of finished slices, in arrival order; buildEndRequest sorts them by part number.
     */
    private List<StcSliceUploadResult> mResultList = new ArrayList<>();
    private CallDispatcher dispatcher;
    private String mimeKey;
    /**
     * Ensures the complete request is enqueued at most once; it is also set on compression failure
     * so that late slice results cannot send it.
     */
    private boolean endHandled = false;

    public StcS3VideoMediaUploader(FilePlatformInfo platform, NativeObject nativeObj, Message message) {
        super(platform, nativeObj, message);
    }

    @Override
    protected Configuration getConfiguration() {
        return null;
    }

    @Override
    public void buildDownloadUrl(String uploadId, final IGetUrlResultCallback buildUrlCallback) {
        // Progress is 99 while the native layer resolves the URL and becomes 100 only when that
        // succeeds.
        onProgress(99);
        FileInfo fileInfo = FileUtils.getFileInfoByUri(NativeClient.getApplicationContext(), option.fileUri);
        FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_T.getTag(), "id|type", this.uploadId, "SS3"
        );
        // If no file info can be read from the upload URI, the call fails without asking the
        // native layer.
        if (fileInfo != null) {
            nativeObj.GetDownloadUrl(option.getMimeType().getValue(), option.getFileName(), fileInfo.getName(), new NativeObject.TokenListener() {
                @Override
                public void OnError(int code, String token) {
                    // This listener method also reports success: code 0 means the token string is
                    // the download URL handed to the callback.
                    if (code == 0) {
                        onProgress(100);
                        FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_R.getTag(), "id|type|code", StcS3VideoMediaUploader.this.uploadId, "SS3", 0
                        );
                        buildUrlCallback.onSuccess(token);
                    } else {
                        FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_URL_R.getTag(), "id|type|code", StcS3VideoMediaUploader.this.uploadId, "SS3", code
                        );
                        RLog.d(TAG, "GetDownloadUrl onError code =" + code);
                        buildUrlCallback.onError(code);
                    }
                }
            }, 3);
        } else {
            buildUrlCallback.onError(IRongCoreEnum.CoreErrorCode.RC_FILE_UPLOAD_FAILED.code);
        }
    }

    @Override
    public Request buildRequest() {
        return null;
    }

    /**
     * Starts the multipart upload; doAuth later gives it the "?uploads" URL and its signature.
     */
    private Request buildInitRequest() {
        Request request = new StcSliceInitRequest(configuration, this);
        request.setContext(NativeClient.getApplicationContext());
        request.mimeType = option.getMimeType();
        request.method = "POST";
        request.fileUri = option.fileUri.toString();
        request.tag = option.getMessageId();
        request.fileName = option.getFileName();
        request.isMessage = true;
        request.uploadId = uploadId;
        return request;
    }

    /**
     * One PUT per slice, carrying the slice info that doAuth uses for the partNumber and uploadId
     * query.
     */
    private Request buildSliceUploadRequest(UploadFileInfo uploadFileInfo) {
        Request request = new StcSliceUploadRequest(configuration, this, uploadFileInfo);
        request.setContext(NativeClient.getApplicationContext());
        request.mimeType = option.getMimeType();
        request.method = "PUT";
        request.fileUri = option.fileUri.toString();
        request.tag = option.getMessageId();
        request.fileName = option.getFileName();
        request.isMessage = true;
        request.uploadId = uploadId;
        return request;
    }

    private Request buildEndRequest(String uploadId) {
        // Slices can finish out of order, so the list is sorted in place by part number before it
        // becomes the complete request's body; results for parts 3, 1, 2 go out as 1, 2, 3.
        Collections.sort(mResultList, new Comparator<StcSliceUploadResult>() {
            @Override
            public int compare(StcSliceUploadResult o1, StcSliceUploadResult o2) {
                return o1.getPartNumber() - o2.getPartNumber();
            }
        });
        Request request = new StcSliceCompleteRequest(configuration, this, mResultList);
        request.setContext(NativeClient.getApplicationContext());
        request.mimeType = option.getMimeType();
        request.method = "POST";
        request.fileUri = option.fileUri.toString();
        request.tag = option.getMessageId();
        request.fileName = option.getFileName();
        request.isMessage = true;
        return request;
    }

    @Override
    public void run(CallDispatcher dispatcher, FileInfo fileInfo, final MediaUploadEngine.IMediaUploadResultCallback callback) {
        // Mime type and the key suffix both come from the file name; the key is the generated
        // app/user key followed by that suffix, and the option is built from the message's local
        // path.
        this.callback = callback;
        mimeType = FtUtilities.getMimeType(fileInfo.getName());
        mimeKey = FtUtilities.generateKey(this.mAppKey, this.mCurUserId)
                + FtUtilities.getSuffixName(fileInfo.getName());
        this.dispatcher = dispatcher;
        option = RequestOption.Upload.newBuilder(((MediaMessageContent) message.getContent()).getLocalPath(), mimeKey, mimeType, message.getMessageId(), platform.getHost()).build();
        // Only the init request is sent here; everything else continues from onSliceInitComplete
        // once the init succeeds.
        request = buildInitRequest();
        Call call = Call.create(dispatcher, request);
        call.enqueue();
    }

    @Override
    public void onSliceInitComplete(final String uploadId) {
        // Cleared before compression starts so that no slice result can satisfy the end condition
        // while more slices may still be produced.
        compressFinish = false;
        final String filePath = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
        try {
            Size size = calculateVideo(NativeClient.getApplicationContext(), filePath);
            // The compressed copy is written to the video media directory under a name built from
            // the upload id.
            final String compressPath = LibStorageUtils.getMediaDownloadDir(NativeClient.getApplicationContext(), "video") + File.separator + "RONGCLOUD_" + uploadId + ".mp4";
            // Watches the compressed output as it is written and decides when a slice is ready to
            // upload.
            final VideoSliceHelper videoUploadSlice = new VideoSliceHelper(Uri.parse(compressPath), uploadId);
            RLog.d("upload", "compress start");
            compress(NativeClient.getApplicationContext(), filePath, compressPath, size, new Mp4Composer.Listener() {
                // Compression accounts for the first 40% of the overall progress.
                int compressProgress = 0;

                @Override
                public void onProgress(double progress) {
                    // Once a failed request has saved an error, further compression progress is
                    // ignored and no more slices are sent.
                    if (errorCode != 0) {
                        return;
                    } else {
                        // Compression fills the first 40 points; with progress 0.55,
                        // currentProgress is 55 and curCompress is 22, so if 20 was already
                        // reported only 2 more are added.
                        int currentProgress = (int) (progress * 100);
                        int curCompress = currentProgress * 4 / 10;
                        if (compressProgress < curCompress) {
                            onSliceProgress(curCompress - compressProgress);
                            compressProgress = curCompress;
                        }
                        // Null means no slice is ready yet at this percentage.
                        UploadFileInfo uploadFileInfo = videoUploadSlice.checkProgressUpload(currentProgress);
                        if (uploadFileInfo != null) {
                            uploadPart(uploadFileInfo);
                        }
                    }
                }

                public void onCurrentWrittenVideoTime(long timeUs) {

                }

                @Override
                public void onCompleted() {
                    RLog.d("upload", "compress completed");
                    String path = String.format("file://%s", compressPath);
                    // After compression a SightMessage points to the compressed file and takes its
                    // size, so every option built from here on reads the new file.
                    if (message.getContent() instanceof SightMessage) {
                        Uri uri = Uri.parse(path);
                        FileInfo fileInfo = FileUtils.getFileInfoByUri(NativeClient.getApplicationContext(), uri);
                        ((SightMessage) message.getContent()).setLocalPath(uri);
                        ((SightMessage) message.getContent()).setSize(fileInfo.getSize());
                    }
                    // A failure saved during compression is reported only now, after
                    // compressFinish is true again.
                    if (errorCode != 0) {
                        compressFinish = true;
                        callback.onError(errorCode, platform.getHost());
                        return;
                    } else {
                        // Rounding down can stop short of 40, so the compression share is topped
                        // up to exactly 40.
                        if (compressProgress < 40) {
                            onSliceProgress(40 - compressProgress);
                            compressProgress = 40;
                        }
                        // The remaining tail slices are enqueued before the final check, so
                        // partCount already includes them.
                        List<UploadFileInfo> list = videoUploadSlice.checkCompletedUpload();
                        for (UploadFileInfo info : list) {
                            if (info != null) {
                                uploadPart(info);
                            }
                        }
                        // Set only now that the remaining parts are counted. If every enqueued part
                        // has already reported back, the complete request goes out from here.
                        boolean ready;
                        // Uses the same lock as onSliceUploadComplete, so whichever runs last sees
                        // both conditions. With 5 parts enqueued and 5 results in, the request is
                        // sent here; with 4 in, the fifth result sends it.
                        synchronized (StcS3VideoMediaUploader.this) {
                            compressFinish = true;
                            ready = !endHandled && partCount == mResultList.size();
                            if (ready) {
                                endHandled = true;
                            }
                        }
                        if (ready) {
                            StcS3VideoMediaUploader.this.onProgress(98);
                            // The option is rebuilt so that it uses the message's current,
                            // compressed local path.
                            option = RequestOption.Upload.newBuilder(((MediaMessageContent) message.getContent()).getLocalPath(), mimeKey, mimeType, message.getMessageId(), platform.getHost()).build();
                            request = buildEndRequest(uploadId);
                            Call call = Call.create(dispatcher, request);
                            call.enqueue();
                        }
                    }


                }

                public void onCanceled() {
                    // A cancel reports only a saved error; otherwise the upload ends with no
                    // callback.
                    compressFinish = true;
                    if (errorCode != 0) {
                        callback.onError(errorCode, platform.getHost());
                        return;
                    } else {
                        return;
                    }

                }

                @Override
                public void onFailed(Exception exception) {
                    // Setting endHandled blocks the complete request, and cancelling the message's
                    // calls stops pending slices before the error is reported with the source
                    // path.
                    compressFinish = true;
                    synchronized (StcS3VideoMediaUploader.this) {
                        endHandled = true;
                    }
                    dispatcher.cancel(message.getMessageId(), null);
                    io.rong.common.RLog.e(TAG, "compress video error", exception);
                    callback.onError(34012, filePath);
                    return;
                }
            });


        } catch (Exception e) {
            // An exception while setting up compression is reported the same way as a compression
            // failure.
            compressFinish = true;
            io.rong.common.RLog.e(TAG, "compress video error", e);
            callback.onError(34012, filePath);
            return;

        }
    }

    private void uploadPart(UploadFileInfo uploadFileInfo) {
        // The count rises before the request is enqueued, so a fast result cannot find the count
        // already matched.
        synchronized (this) {
            partCount++;
        }
        // Rebuilt from the message's local path each time, since the compression listener may have
        // changed that path.
        option = RequestOption.Upload.newBuilder(((MediaMessageContent) message.getContent()).getLocalPath(), mimeKey, mimeType, message.getMessageId(), platform.getHost()).build();
        Request request = buildSliceUploadRequest(uploadFileInfo);
        Call call = Call.create(dispatcher, request);
        call.enqueue();
    }

    @Override
    public void onSliceUploadComplete(StcSliceUploadResult result) {
        boolean ready;
        // The result is recorded and the end condition checked in one locked step; endHandled
        // makes sure only one caller enqueues the complete request.
        synchronized (this) {
            mResultList.add(result);
            ready = !endHandled && compressFinish && partCount == mResultList.size();
            if (ready) {
                endHandled = true;
            }
        }
        if (ready) {
            // 98 marks the complete request; 99 and 100 are left for buildDownloadUrl.
            onProgress(98);
            RLog.d("upload", "auth upload  end start");
            option = RequestOption.Upload.newBuilder(((MediaMessageContent) message.getContent()).getLocalPath(), mimeKey, mimeType, message.getMessageId(), platform.getHost()).build();
            request = buildEndRequest(result.getUploadId());
            Call call = Call.create(dispatcher, request);
            call.enqueue();
        }
    }

    /**
     * Total progress so far: compression share plus slice shares, capped at 97.
     */
    int currentProgress = 0;

    /**
     * Progress that a failed slice already added before its retry; the next progress pays this off
     * first so the retried slice is not counted twice.
     */
    private int errorProgress = 0;

    @Override
    public void onSliceProgress(int progress) {
        synchronized (this) {
            // With errorProgress 5, a progress of 3 only lowers it to 2; a later progress of 4
            // uses up those 2 and adds 2 to currentProgress.
            if (errorProgress == 0) {
                currentProgress += progress;
                if (currentProgress > 97) {
                    currentProgress = 97;
                }
            } else if (errorProgress >= progress) {
                errorProgress -= progress;
            } else {
                progress -= errorProgress;
                errorProgress = 0;
                currentProgress += progress;
                if (currentProgress > 97) {
                    currentProgress = 97;
                }
            }
        }
        // Called outside the lock and on every step, even when the total has not changed.
        onProgress(currentProgress);

    }

    @Override
    public void onError(Request request, int errorCode) {
        // A request that fails again after its one retry cancels every call for this message. The
        // error is reported now if compression has finished; otherwise it is saved for the
        // compression listener.
        if (request.retry > 0) {
            dispatcher.cancel(message.getMessageId(), null);
            if (compressFinish) {
                if (callback != null) {
                    callback.onError(errorCode, platform.getHost());
                }
                this.errorCode = 0;
            } else {
                this.errorCode = errorCode;
            }
        } else {
            // Before a slice is retried, its share is recorded in errorProgress so that its second
            // progress does not raise the total again.
            if (request instanceof StcSliceUploadRequest) {
                synchronized (this) {
                    errorProgress += ((StcSliceUploadRequest) request).getCurProportion();
                }
            }
            // The same request object is enqueued again with its retry count raised, so the next
            // failure takes the branch above.
            request.retry++;
            Call call = Call.create(dispatcher, request);
            call.enqueue();
        }

    }

    @Override
    public boolean doAuth(Request request) {
        if (request instanceof StcSliceInitRequest) {
            MediaUploadAuthorInfo info = getAuth(option.getMimeType().getValue(), option.getFileName(),
                    "POST", "uploads");
            if (info != null) {
                request.stcAuthorization = info.getStcAuthorization();
                request.stcContentSha256 = info.getStcContentSha256();
                request.stcDate = info.getStcDate();
                String server = option.getServerIp() + "/" + info.getStcBucketName() + "/" + option.getFileName() + "?uploads";
                if (!server.toLowerCase().startsWith("http")) {
                    server = "https://" + server;
                }
                request.serverIp = server;
                return true;
            }
        } else if (request instanceof StcSliceUploadRequest) {
            UploadFileInfo uploadFileInfo = ((StcSliceUploadRequest) request).getUploadFileInfo();
            MediaUploadAuthorInfo info = getAuth(option.getMimeType().getValue(), option.getFileName(),
                    "PUT", "partNumber=" + uploadFileInfo.getPartNumber() + "&uploadId=" + uploadFileInfo.getUploadId());
            if (info != null) {
                request.stcAuthorization = info.getStcAuthorization();
                request.stcContentSha256 = info.getStcContentSha256();
                request.stcDate = info.getStcDate();
                String server = option.getServerIp() + "/" + info.getStcBucketName() + "/" + option.getFileName() + "?partNumber=" + uploadFileInfo.getPartNumber() + "&uploadId=" + uploadFileInfo.getUploadId();
                if (!server.toLowerCase().startsWith("http")) {
                    server = "https://" + server;
                }
                request.serverIp = server;
                return true;
            }
        } else if (request instanceof StcSliceCompleteRequest) {
            String uploadid = ((StcSliceCompleteRequest) request).getUploadId();
            MediaUploadAuthorInfo info = getAuth(option.getMimeType().getValue(), option.getFileName(),
                    "POST", "uploadId=" + uploadid);
            if (info != null) {
                request.stcAuthorization = info.getStcAuthorization();
                request.stcContentSha256 = info.getStcContentSha256();
                request.stcDate = info.getStcDate();
                String server = option.getServerIp() + "/" + info.getStcBucketName() + "/" + option.getFileName() + "?uploadId=" + uploadid;
                if (!server.toLowerCase().startsWith("http")) {
                    server = "https://" + server;
                }
                request.serverIp = server;
                return true;
            }
        }
        return false;
    }
}
