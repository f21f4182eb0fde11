/*
 * Chooses and runs a cloud-storage upload for a media message. The nested Factory picks a concrete
 * uploader from the platform's service type and the message content. run may first transcode a
 * non-original short video on one shared background thread; it then builds an upload option and
 * enqueues a Call on the given CallDispatcher. Progress, errors, cancellation and completion come
 * back through the RequestCallBack methods and are passed to the engine's result callback, with a
 * completed URL first converted by buildDownloadUrl. getConfiguration, buildRequest and
 * buildDownloadUrl are not implemented here. The instance fields carry state between steps:
 * callback is set by run, option by upload, fileSize by setFileSize, and isCancel by cancel.
 */
package io.rong.imlib.filetransfer.upload.uploader;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import io.rong.common.FileInfo;
import io.rong.common.FileUtils;
import io.rong.common.LibStorageUtils;
import io.rong.common.RLog;
import io.rong.common.fwlog.FwLog;
import io.rong.common.mp4compose.VideoFormatMimeType;
import io.rong.common.mp4compose.composer.Mp4Composer;
import io.rong.common.videoslimmer.VideoSlimEncoder;
import io.rong.common.videoslimmer.listner.SlimProgressListener;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.RCConfiguration;
import io.rong.imlib.RongCoreClientImpl;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.filetransfer.Call;
import io.rong.imlib.filetransfer.CallDispatcher;
import io.rong.imlib.filetransfer.Configuration;
import io.rong.imlib.filetransfer.FtConst;
import io.rong.imlib.filetransfer.FtUtilities;
import io.rong.imlib.filetransfer.Request;
import io.rong.imlib.filetransfer.RequestCallBack;
import io.rong.imlib.filetransfer.RequestOption;
import io.rong.imlib.filetransfer.upload.FilePlatformInfo;
import io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo;
import io.rong.imlib.filetransfer.upload.MediaUploadEngine;
import io.rong.imlib.model.Message;
import android.util.Size;
import io.rong.message.FileMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.SightMessage;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMediaUploader implements RequestCallBack, IMediaUploader {

    /**
     * Maps a FilePlatformInfo service type to one uploader subclass and stamps it with the upload
     * id, app key and user id. The private constructor means it is never instantiated.
     */
    public static class Factory {

        private Factory() {
        }

        /**
         * Returns null for a service type with no case, so callers must check the result. For
         * PRIVATE_CLOUD the file length picks the variant. For STC and MINIO, a video that needs
         * compression on Android L or later is checked first, then a large FileMessage, and
         * otherwise the plain uploader is used.
         */
        public static BaseMediaUploader create(
                long id, FilePlatformInfo platform, NativeObject nativeObj, Message message, final String mAppKey, String mCurUserId) {
            BaseMediaUploader uploader = null;
            final FtConst.ServiceType type = platform.getType();
            switch (type) {
                case QI_NIU:
                    uploader = new QiniuMediaUploader(platform, nativeObj, message);
                    break;
                case BAI_DU:
                    uploader = new BDMediaUploader(platform, nativeObj, message);
                    break;
                case ALI_OSS:
                    uploader = new AliMediaUploader(platform, nativeObj, message);
                    break;
                case PRIVATE_CLOUD:
                    // Content that is not MediaMessageContent leaves filesize at 0, so it always
                    // gets the single-request PrivateMediaUploader.
                    long filesize = 0;
                    if (message.getContent() instanceof MediaMessageContent) {
                        filesize =
                                FileUtils.getFileLengthWithUri(
                                        NativeClient.getApplicationContext(),
                                        ((MediaMessageContent) message.getContent()).getLocalPath());
                    }
                    // 5242880 is 5 * 1024 * 1024. A file of exactly 5242880 bytes still goes to
                    // PrivateMediaUploader, while 5242881 goes to the sliced uploader.
                    if (filesize <= 5242880L) {
                        uploader = new PrivateMediaUploader(platform, nativeObj, message);
                    } else {
                        uploader = new PrivateSliceMediaUploader(platform, nativeObj, message);
                    }
                    break;
                case AWS_S3:
                    uploader = new AwsS3MediaUploader(platform, nativeObj, message);
                    break;
                case STC:
                    // Below Android L a video that needs compression falls through to the
                    // needMultiUpload check. run still compresses it later, using the pre-L
                    // encoder in compress.
                    if (BaseMediaUploader.needVideoCompress(message)
                            && DeviceUtils.isBuildVersionFromAndroidL()) {
                        uploader = new StcS3VideoMediaUploader(platform, nativeObj, message);
                    } else if (BaseMediaUploader.needMultiUpload(message)) {
                        uploader = new StcS3SliceMediaUploader(platform, nativeObj, message);
                    } else {
                        uploader = new StcS3MediaUploader(platform, nativeObj, message);
                    }
                    break;
                case MINIO:
                    if (BaseMediaUploader.needVideoCompress(message)
                            && DeviceUtils.isBuildVersionFromAndroidL()) {
                        uploader = new MinioVideoMediaUploader(platform, nativeObj, message);
                    } else if (BaseMediaUploader.needMultiUpload(message)) {
                        uploader = new MinioSliceMediaUploader(platform, nativeObj, message);
                    } else {
                        uploader = new MinioMediaUploader(platform, nativeObj, message);
                    }
                    break;
                default:
                    break;
            }
            // These fields are set only after construction, so neither the constructor nor
            // getConfiguration can use uploadId, mAppKey or mCurUserId.
            if (uploader != null) {
                uploader.uploadId = id;
                uploader.mAppKey = mAppKey;
                uploader.mCurUserId = mCurUserId;
            }
            return uploader;
        }

        /**
         * 10 * 1024 * 1024 = 10485760 bytes. needMultiUpload compares with a strict greater-than,
         * so a file of exactly this size is uploaded in one request.
         */
        public static final int MULTI_UPLOAD_LIMIT = 10 * 1024 * 1024;
    }

    /**
     * Called from the base constructor, so an implementation runs before the subclass's own field
     * initializers. Returning null selects the default built there, with connect timeout 30 and
     * read timeout 60.
     */
    protected abstract Configuration getConfiguration();

    /**
     * Only FileMessage content counts, and it is the size declared on the message that is
     * compared, not the length of the file on disk.
     */
    protected static boolean needMultiUpload(Message message) {
        return message.getContent() instanceof FileMessage
                && ((FileMessage) message.getContent()).getSize() > Factory.MULTI_UPLOAD_LIMIT;
    }

    protected FilePlatformInfo platform;
    protected NativeObject nativeObj;
    /**
     * Null until run assigns it. Every RequestCallBack method here null-checks it, so events that
     * arrive before run are dropped.
     */
    protected MediaUploadEngine.IMediaUploadResultCallback callback;
    protected Message message;
    protected Configuration configuration;
    protected RequestOption.Upload option;
    protected Request request;
    /**
     * Used here only as the "id" value in the FwLog entries written around getAuth.
     */
    protected long uploadId;
    /**
     * One thread is shared by all uploaders, so compressions run one after another in submit
     * order. The unbounded LinkedBlockingQueue makes extra jobs wait rather than be rejected.
     */
    private static final ThreadPoolExecutor compressExecutor =
            new ThreadPoolExecutor(
                    1,
                    1,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    ExecutorFactory.threadFactory(BaseMediaUploader.COMPRESS));

    static {
        // Lets the single thread exit after 60 seconds idle, so the pool holds no thread while no
        // compression is pending.
        compressExecutor.allowCoreThreadTimeOut(true);
    }

    protected String mAppKey;
    protected String mCurUserId;
    /**
     * Set by cancel. It is read at the start of run and again before a compressed video is
     * uploaded; nothing in this class resets it.
     */
    protected boolean isCancel;

    protected BaseMediaUploader(
            FilePlatformInfo platform, NativeObject nativeObj, Message message) {
        this.platform = platform;
        this.nativeObj = nativeObj;
        this.message = message;
        // When getConfiguration returns non-null it is called twice, so an implementation that
        // builds a new object on each call ends up supplying the second one.
        configuration =
                getConfiguration() != null
                        ? getConfiguration()
                        : new Configuration.Builder().connectTimeout(30).readTimeout(60).build();
    }

    /**
     * Returns without telling the callback when the uploader is already cancelled. Otherwise it
     * either uploads at once or starts compression and uploads from the listener's onCompleted.
     * Precondition: the message content must be a MediaMessageContent with a local path, because
     * it is cast here without a check.
     */
    public void run(
            final CallDispatcher dispatcher,
            final FileInfo fileInfo,
            final MediaUploadEngine.IMediaUploadResultCallback callback) {
        if (isCancel) {
            return;
        }
        this.callback = callback;
        final String uri = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
        if (needVideoCompress(message)) {
            try {
                // The target size is computed before compression is queued. Any failure here, such
                // as missing or non-numeric metadata rejected by Integer.parseInt, lands in the
                // catch below.
                Size size = calculateVideo(NativeClient.getApplicationContext(), uri);
                // The output is written to the media download "video" directory and named by the
                // current time in milliseconds plus ".mp4".
                final String compressedFilePath =
                        LibStorageUtils.getMediaDownloadDir(NativeClient.getApplicationContext(), "video")
                                + File.separator
                                + System.currentTimeMillis()
                                + ".mp4";
                compress(
                        NativeClient.getApplicationContext(),
                        uri,
                        compressedFilePath,
                        size,
                        new Mp4Composer.Listener() {
                            @Override
                            public void onProgress(double progress) {
                                RLog.d(BaseMediaUploader.TAG, "compress onProgress" + progress);
                            }

                            @Override
                            public void onCurrentWrittenVideoTime(long timeUs) {
                                RLog.d(BaseMediaUploader.TAG, "compress onCurrentWrittenVideoTime" + timeUs);
                            }

                            @Override
                            public void onCompleted() {
                                // A cancel during compression stops the flow here: the compressed
                                // file stays on disk and no callback is fired.
                                if (isCancel) {
                                    return;
                                }
                                String realPath = String.format("file://%s", compressedFilePath);
                                // Only a SightMessage has its local path and size replaced with
                                // those of the compressed file. As a result, upload reads the new
                                // file, while fileInfo is still the original and supplies the
                                // key's suffix.
                                if (message.getContent() instanceof SightMessage) {
                                    Uri fileUri = Uri.parse(realPath);
                                    FileInfo compressFileInfo =
                                            FileUtils.getFileInfoByUri(
                                                    NativeClient.getApplicationContext(), fileUri);
                                    ((SightMessage) message.getContent()).setLocalPath(fileUri);
                                    ((SightMessage) message.getContent()).setSize(compressFileInfo.getSize());
                                }

                                upload(dispatcher, fileInfo);
                            }

                            @Override
                            public void onCanceled() {
                                RLog.d(BaseMediaUploader.TAG, "compress onCanceled");
                            }

                            @Override
                            public void onFailed(Exception exception) {
                                RLog.e(BaseMediaUploader.TAG, "compress video error", exception);
                                // Reports the compress-failed code together with the source URI,
                                // not the output path. onCanceled above only logs, so a cancelled
                                // composition reports nothing to the callback.
                                callback.onError(
                                        IRongCoreEnum.CoreErrorCode.RC_VIDEO_COMPRESS_FAILED.code, uri);
                            }
                        });
            } catch (Exception e) {
                RLog.e(TAG, "compress video error", e);
                callback.onError(IRongCoreEnum.CoreErrorCode.RC_VIDEO_COMPRESS_FAILED.code, uri);
            }
        } else {
            upload(dispatcher, fileInfo);
        }
    }

    /**
     * True only for a SightMessage that is not marked original and whose local path string lacks
     * "RONGCLOUD_". Original videos and paths containing that marker are uploaded unchanged.
     */
    private static boolean needVideoCompress(Message message) {
        if (!(message.getContent() instanceof SightMessage)) {
            return false;
        }

        if (((SightMessage) message.getContent()).isOriginal()) {
            return false;
        } else {
            return !(((SightMessage) message.getContent())
                    .getLocalPath()
                    .toString()
                    .contains("RONGCLOUD_"));
        }
    }

    /**
     * Reads width, height and rotation, rounds both sides down to multiples of 16, and fits the
     * result inside the configured compress size while keeping the aspect ratio. Example with a
     * configured 544x960: a 1920x1080 video rounds to 1920x1072. Its long side exceeds 960, so the
     * result is 960 by delivery(536)=528, and a rotation of 90 swaps that to 528x960. The
     * retriever is always released in finally.
     */
    protected Size calculateVideo(Context context, String uri) throws Exception {
        MediaMetadataRetriever mmr = null;
        try {
            int videoWidth;
            int videoHeight;
            int videoRotation;

            int resultWidth;
            int resultHeight;
            mmr = new MediaMetadataRetriever();
            if (FileUtils.uriStartWithFile(Uri.parse(uri))) {
                mmr.setDataSource(Uri.parse(uri).getPath());
            } else {
                mmr.setDataSource(context, Uri.parse(uri));
            }
            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            videoWidth = Integer.parseInt(width);
            videoHeight = Integer.parseInt(height);
            videoRotation = Integer.parseInt(rotation);
            // The sides are rounded before the ratios below are taken, so those ratios use the
            // rounded values; for example, 1080 becomes 1072.
            videoWidth = delivery(videoWidth);
            videoHeight = delivery(videoHeight);
            Size defaultSize = getDefaultCompressSize();
            // These locals take the configured size and, inside this method, hide the class
            // constants with the same names.
            int DEFAULT_VIDEO_COMPRESS_HEIGTH = defaultSize.getHeight();
            int DEFAULT_VIDEO_COMPRESS_WIDTH = defaultSize.getWidth();
            // Portrait or square: the height is bounded by the configured height and the width by
            // the configured width. Example: 720x1280 has a height over 960, so the result is
            // height 960 and width delivery(540)=528.
            if (videoHeight >= videoWidth) {
                if (videoHeight <= DEFAULT_VIDEO_COMPRESS_HEIGTH
                        && videoWidth <= DEFAULT_VIDEO_COMPRESS_WIDTH) {
                    resultWidth = videoWidth;
                    resultHeight = videoHeight;
                } else if (videoHeight <= DEFAULT_VIDEO_COMPRESS_HEIGTH) {
                    resultWidth = DEFAULT_VIDEO_COMPRESS_WIDTH;
                    resultHeight =
                            delivery(((int) ((((double) videoHeight / videoWidth) * resultWidth))));
                } else {
                    resultHeight = DEFAULT_VIDEO_COMPRESS_HEIGTH;
                    resultWidth = delivery((int) (((double) videoWidth / videoHeight) * resultHeight));
                }
            } else {
                // Landscape: the width is checked against the configured height and the height
                // against the configured width, so the configured box is turned on its side.
                if (videoWidth <= DEFAULT_VIDEO_COMPRESS_HEIGTH
                        && videoHeight <= DEFAULT_VIDEO_COMPRESS_WIDTH) {
                    resultWidth = videoWidth;
                    resultHeight = videoHeight;
                } else if (videoWidth <= DEFAULT_VIDEO_COMPRESS_HEIGTH) {
                    resultHeight = DEFAULT_VIDEO_COMPRESS_WIDTH;
                    resultWidth = delivery((int) (((double) videoWidth / videoHeight) * resultHeight));
                } else {
                    resultWidth = DEFAULT_VIDEO_COMPRESS_HEIGTH;
                    resultHeight =
                            delivery((int) (((double) videoHeight / videoWidth) * resultWidth));
                }
            }
            // Swap width and height for videos rotated by 90 or 270 degrees
            if (videoRotation == ROUTAION_90 || videoRotation == ROUTAION_270) {
                // Example: a landscape result of 960x528 with rotation 270 is returned as 528x960.
                // Any other rotation value, such as 180, keeps the order.
                int temp = resultWidth;
                resultWidth = resultHeight;
                resultHeight = temp;
            }
            return new Size(resultWidth, resultHeight);
        } finally {
            if (mmr != null) {
                mmr.release();
            }
        }
    }

    /**
     * Queues the job on the shared single thread and returns at once; results arrive only through
     * the listener. On Android L and later, Mp4Composer writes AVC at the given size and runs on
     * the executor thread itself. Older versions use VideoSlimEncoder with a derived bit rate.
     */
    protected void compress(
            final Context context,
            final String srcPath,
            final String destPath,
            final Size size,
            final Mp4Composer.Listener listener) {
        if (DeviceUtils.isBuildVersionFromAndroidL()) {
            compressExecutor.submit(
                    new Runnable() {
                        @Override
                        public void run() {
                            Mp4Composer mp4Composer =
                                    new Mp4Composer(Uri.parse(srcPath), destPath, context);
                            mp4Composer
                                    .size(size.getWidth(), size.getHeight())
                                    .videoFormatMimeType(VideoFormatMimeType.AVC)
                                    .listener(listener)
                                    .startCurrentThread();
                        }
                    });
        } else {
            compressExecutor.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Half the width times half the height times 10. For example, 528x960
                            // gives 264 * 480 * 10 = 1267200.
                            int bitRate = (size.getWidth() / 2) * (size.getHeight() / 2) * 10;
                            boolean result =
                                    new VideoSlimEncoder()
                                            .convertVideo(
                                                    srcPath,
                                                    destPath,
                                                    size.getWidth(),
                                                    size.getHeight(),
                                                    bitRate,
                                                    new SlimProgressListener() {
                                                        @Override
                                                        public void onProgress(float percent) {
                                                            if (listener != null) {
                                                                // The encoder reports 0 to 100, while
                                                                // Mp4Composer.Listener expects a fraction, so 50
                                                                // becomes 0.5.
                                                                listener.onProgress(percent / 100);
                                                            }
                                                        }
                                                    });
                            // With no listener the encoder result is discarded; progress reports
                            // were already skipped above.
                            if (listener == null) {
                                return;
                            }
                            if (result) {
                                listener.onCompleted();
                            } else {
                                listener.onFailed(new Exception("compress error"));
                            }
                        }
                    });
        }
    }

    /**
     * Builds the upload option from the message's current local path, which may now be the
     * compressed file. The key is FtUtilities.generateKey followed by the suffix of the original
     * file name. option is assigned before buildRequest is called, and getAuthExtra and
     * getDownloadExtra read it later.
     */
    private void upload(final CallDispatcher dispatcher, FileInfo fileInfo) {
        final FtConst.MimeType mimeType = FtUtilities.getMimeType(message);
        final FtConst.MediaType mediaType = FtUtilities.getMediaType(message);
        final String key =
                FtUtilities.generateKey(mAppKey, mCurUserId)
                        + FtUtilities.getSuffixName(fileInfo.getName());
        option =
                RequestOption.Upload.newBuilder(
                                ((MediaMessageContent) message.getContent()).getLocalPath(),
                                key,
                                mimeType,
                                mediaType,
                                message,
                                message.getMessageId(),
                                platform.getHost())
                        .requestCallback(null)
                        .build();
        // enqueue hands the call to the dispatcher and returns without waiting for the transfer.
        Call call = Call.create(dispatcher, buildRequest());
        call.enqueue();
    }

    /**
     * Rounds a size down to a multiple of 16: 1080 becomes 67 * 16 = 1072, 720 stays 720, and any
     * value below 16 becomes 0.
     */
    private int delivery(int value) {
        if (value % 16 != 0) {
            return (value / 16) * 16;
        }
        return value;
    }

    /**
     * Reads the target size from RCConfiguration on each call, so a configuration change applies
     * to the next compression.
     */
    public static Size getDefaultCompressSize() {
        int width = RCConfiguration.getInstance().getSightCompressWidth();
        int height = RCConfiguration.getInstance().getSightCompressHeight();
        Size size = new Size(width, height);
        return size;
    }

    protected String handleURL(String url) {
        if (!url.toLowerCase().startsWith("http")) {
            if (NetUtils.isHttpsEnable()) {
                url = "https://" + url;
            } else {
                url = "http://" + url;
            }
        }
        return url;
    }

    /**
     * Reports the failure with the platform host as the second argument, whereas the error path in
     * onComplete passes the uploaded URL instead.
     */
    @Override
    public void onError(Request request, int code) {
        if (callback != null) {
            callback.onError(code, platform.getHost());
        }
    }

    /**
     * The upload URL is not passed on directly. buildDownloadUrl converts it, and only its outcome
     * reaches the engine's callback.
     */
    @Override
    public void onComplete(final String url) {
        buildDownloadUrl(
                url,
                new IGetUrlResultCallback() {
                    @Override
                    public void onSuccess(String url) {
                        if (callback != null) {
                            callback.onComplete(url);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode, url);
                        }
                    }
                });
    }

    /**
     * Progress from a request marked cancelled is dropped even when a callback is set.
     */
    @Override
    public void onProgress(Request request, int progress) {
        if (request.isCancel) {
            return;
        }
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    /**
     * Passes the URL and the platform host to the engine's onCanceled.
     */
    @Override
    public void onCanceled(String url) {
        if (callback != null) {
            callback.onCanceled(url, platform.getHost());
        }
    }

    /**
     * Same as the five-argument form, with an empty extra.
     */
    protected MediaUploadAuthorInfo getAuth(
            int mediaType, String key, String method, String query) {
        return getAuth(mediaType, key, method, query, "");
    }

    /**
     * Turns the native client's asynchronous token callback into a blocking call, holding the
     * calling thread for up to 10 seconds on a latch. On timeout or interruption the returned info
     * carries RC_NET_UNAVAILABLE. The size is sent in kilobytes rounded up: for example, a
     * fileSize of 1500 gives 2, and 0 gives 0.
     */
    protected MediaUploadAuthorInfo getAuth(
            int mediaType, String key, String method, String query, String extra) {

        FwLog.write(4, 0, FwLog.LogTag.L_MEDIA_AUTH_T.getTag(), "id", uploadId);
        // A one-element array lets the anonymous listener fill in the result, because captured
        // locals must be effectively final.
        final MediaUploadAuthorInfo[] info = {new MediaUploadAuthorInfo()};
        final CountDownLatch latch = new CountDownLatch(1);
        NativeClient.getInstance()
                .getUploadToken(
                        mediaType,
                        key,
                        method,
                        query,
                        "",
                        extra,
                        (long) Math.ceil(fileSize / 1024.0),
                        new NativeObject.FileTokenListener() {
                            @Override
                            public void OnError(
                                    int code,
                                    final String token,
                                    final String alternative,
                                    final String date,
                                    final String path,
                                    final String ossToken,
                                    final String ossPolicy,
                                    final String ossSignature,
                                    final String ossBucketName,
                                    final String s3_credential,
                                    final String s3_algorithm,
                                    final String s3_date,
                                    final String s3_policy,
                                    final String s3_signature,
                                    final String s3_bucketname,
                                    final String stc_authorization,
                                    final String stc_content_sha256,
                                    final String stc_date,
                                    final String stc_bucketname,
                                    final String minio_authorization,
                                    final String minio_content_sha256,
                                    final String minio_date,
                                    final String minio_bucketname,
                                    String download_auth_info,
                                    String oss_config) {
                                if (code == 0) {
                                    info[0].setCode(code);
                                    info[0].setToken(token);
                                    info[0].setAlternative(alternative);
                                    info[0].setPath(path);
                                    info[0].setDate(date);
                                    info[0].setOssAccessKeyId(ossToken);
                                    info[0].setOssPolicy(ossPolicy);
                                    info[0].setOssSignature(ossSignature);
                                    info[0].setBucketName(ossBucketName);

                                    info[0].setS3Credential(s3_credential);
                                    info[0].setS3Algorithm(s3_algorithm);
                                    info[0].setS3Policy(s3_policy);
                                    info[0].setS3Date(s3_date);
                                    info[0].setS3Signature(s3_signature);
                                    info[0].setS3BucketName(s3_bucketname);

                                    info[0].setStcAuthorization(stc_authorization);
                                    info[0].setStcContentSha256(stc_content_sha256);
                                    info[0].setStcDate(stc_date);
                                    info[0].setStcBucketName(stc_bucketname);

                                    info[0].setMinioAuthorization(minio_authorization);
                                    info[0].setMinioContentSha256(minio_content_sha256);
                                    info[0].setMinioDate(minio_date);
                                    info[0].setMinioBucketName(minio_bucketname);

                                    info[0].setDownloadAuthInfo(download_auth_info);
                                } else {
                                    info[0].setCode(code);
                                }
                                // Counting down in both branches releases the waiting thread
                                // whatever code came back.
                                latch.countDown();
                            }
                        });
        try {
            // await returns false when the 10 seconds pass without the listener counting down.
            boolean result = latch.await(10, TimeUnit.SECONDS);
            if (result) {
                FwLog.write(
                        4,
                        0,
                        FwLog.LogTag.L_MEDIA_AUTH_R.getTag(),
                        "id|code",
                        uploadId,
                        info[0].getCode());
                return info[0];
            }
            // A timeout is reported with the same code as an unreachable network.
            info[0].setCode(IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue());
            FwLog.write(
                    4, 0, FwLog.LogTag.L_MEDIA_AUTH_R.getTag(), "id|code", uploadId, info[0].getCode());
            return info[0];
        } catch (InterruptedException e) {
            info[0].setCode(IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue());
            FwLog.write(
                    4, 0, FwLog.LogTag.L_MEDIA_AUTH_R.getTag(), "id|code", uploadId, info[0].getCode());
            // Restores the interrupt flag that await cleared when it threw, so callers further up
            // can still see the interruption.
            Thread.currentThread().interrupt();
            return info[0];
        }
    }

    /**
     * Reorders the arguments and passes an empty extra to the full form.
     */
    protected void getDownloadUrl(
            int mediaType,
            String key,
            String fileName,
            NativeObject.TokenListener callback,
            int pri) {
        getDownloadUrl(mediaType, key, fileName, pri, "", callback);
    }

    /**
     * Sends the size in kilobytes rounded up, as getAuth does, and returns at once; the result
     * arrives through callback.
     */
    protected void getDownloadUrl(
            int mediaType,
            String key,
            String fileName,
            int pri,
            String extra,
            NativeObject.TokenListener callback) {
        NativeClient.getInstance()
                .getDownloadUrl(
                        mediaType,
                        key,
                        fileName,
                        pri,
                        extra,
                        (long) Math.ceil(fileSize / 1024.0),
                        callback);
    }

    /**
     * Outcome of turning an upload URL into a download URL. onComplete maps onSuccess to the
     * engine's onComplete, and onError to the engine's onError together with the uploaded URL.
     */
    public interface IGetUrlResultCallback {
        void onSuccess(String url);

        void onError(int errorCode);
    }

    protected String getDownloadExtra() {
        if (!RongCoreClientImpl.isPrivateSDK()) {
            return "";
        }
        if (platform.getType() == FtConst.ServiceType.MINIO
                && RongCoreClientImpl.isPrivateSDK()) {
            JSONObject extra = new JSONObject();
            String serverIp = option.getServerIp();
            if (!serverIp.toLowerCase().startsWith("http")) {
                serverIp = "https://" + serverIp;
            }
            try {
                extra.put("url", serverIp);
            } catch (JSONException e) {
                RLog.e(TAG, "getExtra", e);
                return "";
            }
            return extra.toString();
        } else {
            return "";
        }
    }

    /**
     * The value is divided by 1024 and rounded up for the token and download-URL requests; until
     * this is called it stays 0.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    protected long fileSize;

    /**
     * Works like getDownloadExtra, but the key is "uploadDomain" and the server IP is passed
     * without adding a scheme. It also depends on option having been set by upload.
     */
    protected String getAuthExtra() {
        if (!RongCoreClientImpl.isPrivateSDK()) {
            return "";
        }
        if (platform.getType() == FtConst.ServiceType.MINIO
                && RongCoreClientImpl.isPrivateSDK()) {
            JSONObject extra = new JSONObject();
            try {
                extra.put("uploadDomain", option.getServerIp());
            } catch (JSONException e) {
                RLog.e(TAG, "getExtra", e);
                return "";
            }
            return extra.toString();
        } else {
            return "";
        }
    }

    /**
     * Only sets the flag. Compression already queued or running, and a Call already enqueued, are
     * not stopped here; only the checks in run and in the compression listener's onCompleted see
     * the flag.
     */
    public void cancel() {
        isCancel = true;
    }

    private static final String TAG = BaseMediaUploader.class.getSimpleName();
    /**
     * Name passed to the thread factory of the compress executor.
     */
    private static final String COMPRESS = "compress";
    private static final int VIDEO_COMPRESS_FACTOR = 16;
    private static final int DEFAULT_VIDEO_COMPRESS_WIDTH = 544;
    private static final int DEFAULT_VIDEO_COMPRESS_HEIGTH = 960;
    /**
     * Rotations in degrees, as read from the video metadata, for which calculateVideo swaps the
     * output width and height.
     */
    private static final int ROUTAION_90 = 90;
    private static final int ROUTAION_270 = 270;
}
