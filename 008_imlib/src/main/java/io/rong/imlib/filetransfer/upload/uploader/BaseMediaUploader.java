/*
 * Turns a media message into an upload to a storage provider. Factory.create picks a subclass by
 * service type and fills in the upload id, app key and user id. run may first shrink a Sight video
 * on a background executor, then upload builds the upload option and enqueues the request that the
 * subclass builds. The request reports back through the RequestCallBack methods here, which
 * forward to the engine's result callback, and a finished upload is first turned into a download
 * URL by the subclass. getAuth gives subclasses a blocking way to fetch provider credentials from
 * the native layer.
 */
package io.rong.imlib.filetransfer.upload.uploader;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import com.daasuu.mp4compose.VideoFormatMimeType;
import com.daasuu.mp4compose.composer.Mp4Composer;

import io.rong.common.FileInfo;
import io.rong.common.FileUtils;
import io.rong.common.LibStorageUtils;
import io.rong.common.RLog;
import io.rong.common.fwlog.FwLog;
import io.rong.common.videoslimmer.VideoSlimEncoder;
import io.rong.common.videoslimmer.listner.SlimProgressListener;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.common.ExecutorHelper;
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
import java.util.concurrent.TimeUnit;

/**
 * 文件上传服务中间层
 */
public abstract class BaseMediaUploader implements RequestCallBack, IMediaUploader {
    private static final String TAG = BaseMediaUploader.class.getSimpleName();
    protected Request request;
    /**
     * Set by upload for each request and null until then. Subclasses read its path, key, MIME type
     * and host in buildRequest, doAuth and buildDownloadUrl, so upload must run before any of
     * them.
     */
    public RequestOption.Upload option;
    protected NativeObject nativeObj;
    protected FilePlatformInfo platform;
    protected Configuration configuration;
    protected Message message;

    /**
     * 数据统计 upload id
     */
    protected long uploadId;
    /**
     * Set at the start of run; every RequestCallBack method here forwards to it only when it is
     * non-null.
     */
    public MediaUploadEngine.IMediaUploadResultCallback callback;


    /**
     * Filled by Factory.create after construction and combined into the object key in upload, so
     * an uploader built directly with its constructor leaves both null.
     */
    protected String mAppKey;
    protected String mCurUserId;

    /**
     * getConfiguration is a subclass override called from this constructor, before the subclass's
     * own field initializers run, so it must not rely on subclass state. When it returns null, as
     * both overrides shown do, a default with connect timeout 30 and read timeout 60 is built.
     */
    public BaseMediaUploader(FilePlatformInfo platform, NativeObject nativeObj, Message message) {
        this.platform = platform;
        this.nativeObj = nativeObj;
        this.message = message;
        configuration =
                (getConfiguration() != null)
                        ? getConfiguration()
                        : new Configuration.Builder()
                                .connectTimeout(30)
                                .readTimeout(60)
                                .build();
    }

    /**
     * Returning null selects the default configuration built in the constructor.
     */
    abstract protected Configuration getConfiguration();

    /**
     * 上传任务执行入口，需要压缩的小视频先压缩再上传
     */
    @Override
    public void run(final CallDispatcher dispatcher, FileInfo fileInfo, MediaUploadEngine.IMediaUploadResultCallback callback) {
        // Stored first so that the forwarding callbacks and getAuth can reach the caller once the
        // request or the auth runs.
        this.callback = callback;
        // Read before any compression, in both branches, so the content must be a
        // MediaMessageContent with a non-null local path.
        String videoPath = ((MediaMessageContent) message.getContent()).getLocalPath().toString();
        if (needCompress(message)) {
            try {
                // Metadata is read here on the calling thread. A missing dimension makes parseInt
                // throw, which lands in the catch below and is reported as a compression failure.
                final Size outSize = calculateVideo(NativeClient.getApplicationContext(), videoPath);
                // The output path is the media download directory for "video", plus a name made
                // from the current millisecond time and .mp4.
                String outCompressPath = LibStorageUtils.getMediaDownloadDir(NativeClient.getApplicationContext(), "video")
                        + File.separator
                        + System.currentTimeMillis()
                        + ".mp4";
                Mp4Composer.Listener listener = new Mp4Composer.Listener() {
                    @Override
                    public void onProgress(double progress) {
                    }

                    public void onCurrentWrittenVideoTime(long timeUs) {
                    }

                    @Override
                    public void onCompleted() {
                        String videoPathTemp = String.format("file://%s", outCompressPath);
                        // Only Sight content is rewritten. The message then points to the
                        // compressed file and its size, which upload reads through the local path,
                        // while the key and MIME type still come from the original fileInfo name.
                        if (message.getContent() instanceof SightMessage) {
                            Uri uri = Uri.parse(videoPathTemp);
                            FileInfo compressFileInfo = FileUtils.getFileInfoByUri(NativeClient.getApplicationContext(), uri);
                            ((SightMessage) message.getContent()).setLocalPath(uri);
                            ((SightMessage) message.getContent()).setSize(compressFileInfo.getSize());
                        }
                        upload(dispatcher, fileInfo);
                    }

                    public void onCanceled() {
                    }

                    @Override
                    public void onFailed(Exception exception) {
                        // On failure the code is RC_VIDEO_COMPRESS_FAILED with the source path,
                        // and no upload is attempted.
                        RLog.e(TAG, "compress video error", exception);
                        callback.onError(IRongCoreEnum.CoreErrorCode.RC_VIDEO_COMPRESS_FAILED.getValue(), videoPath);
                    }
                };

                // Returns right after queuing work on the compress executor; the outcome arrives
                // only through the listener.
                compress(NativeClient.getApplicationContext(), videoPath, outCompressPath, outSize, listener);
            } catch (Exception e) {
                RLog.e(TAG, "compress video error", e);
                callback.onError(IRongCoreEnum.CoreErrorCode.RC_VIDEO_COMPRESS_FAILED.getValue(), videoPath);
            }
        } else {
            // Content that needs no compression, which includes any non-Sight content, is enqueued
            // at once from the caller's thread.
            upload(dispatcher, fileInfo);
        }
    }

    /**
     * 根据文件名生成 key 和 mime-type，构建请求并加入调度队列
     */
    private void upload(CallDispatcher dispatcher, FileInfo fileInfo) {
        // Both the MIME type and the suffix come from fileInfo's name; the suffix is appended to
        // the key generated from the app key and user id.
        FtConst.MimeType mimeType = FtUtilities.getMimeType(fileInfo.getName());
        String key = FtUtilities.generateKey(mAppKey, mCurUserId) + FtUtilities.getSuffixName(fileInfo.getName());

        // Kept in the field, not a local, because buildRequest, doAuth and buildDownloadUrl read
        // it from there; it must exist before buildRequest runs.
        option = RequestOption.Upload.newBuilder(
                ((MediaMessageContent) message.getContent()).getLocalPath(),
                key,
                mimeType,
                message.getMessageId(),
                platform.getHost())
                .requestCallback(null)
                .build();

        // Both subclasses shown pass this to their request, so its progress, completion, error and
        // cancel events come back through the methods below.
        Request request = buildRequest();
        Call call = Call.create(dispatcher, request);
        call.enqueue();
    }

    /**
     * A Sight video is compressed unless its local path contains the RONGCLOUD_ marker; other
     * content is never compressed.
     */
    private static boolean needCompress(Message message) {
        return message.getContent() instanceof SightMessage
                && !((SightMessage) message.getContent()).getLocalPath().toString().contains("RONGCLOUD_");
    }

    /**
     * True only for FileMessage content larger than MULTI_UPLOAD_LIMIT; a file of exactly the
     * limit does not qualify.
     */
    protected static boolean needMultiUpload(Message message) {
        return message.getContent() instanceof FileMessage
                && ((FileMessage) message.getContent()).getSize() > Factory.MULTI_UPLOAD_LIMIT;
    }

    /**
     * Returns an output size from the video's width, height and rotation. Both sides are multiples
     * of 16 and fit within 544 by 960 in whichever orientation the rounded size has.
     */
    protected Size calculateVideo(Context context, String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String bitrate;
        String height;
        String rotation;
        try {
            if (FileUtils.uriStartWithFile(Uri.parse(path))) {
                mmr.setDataSource(Uri.parse(path).getPath());
            } else {
                mmr.setDataSource(context, Uri.parse(path));
            }
            bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } finally {
            // Release runs even when reading fails, and its own failure is only logged, so an
            // earlier exception still propagates.
            try {
                mmr.release();
            } catch (Exception e) {
                RLog.e(TAG, "release retriever error", e);
            }
        }

        // Rotation must be present too; a missing key throws here instead of defaulting to 0.
        int originW = Integer.parseInt(bitrate);
        int originH = Integer.parseInt(height);
        int r = Integer.parseInt(rotation);

        RLog.d(TAG, "Resolution of origin width is " + originW);
        RLog.d(TAG, "Resolution of origin height is " + originH);

        int tempW = originW;
        int tempH = originH;
        // Each side is rounded down to a multiple of 16. For example, 1080 becomes 67*16 = 1072,
        // while 1920 stays as it is.
        if (tempW % 16 != 0) {
            tempW = (tempW / 16) * 16;
        }
        if (tempH % 16 != 0) {
            tempH = (tempH / 16) * 16;
        }

        // For portrait sizes width is limited to 544 and height to 960; the landscape branch swaps
        // the roles, so width is checked against 960.
        int maxW = 544;
        int maxH = 960;
        int outW = tempW;
        int outH = tempH;
        // Example: 1080 by 1920 rounds to 1072 by 1920. Height exceeds 960, so outH is 960 and
        // outW is (int)(960*1072/1920/16)*16 = 33*16 = 528.
        if (tempH >= tempW) {
            if (tempH <= maxH && tempW <= maxW) { // 两边都不超过最大边时直接使用原始大小，不进行压缩
                outW = tempW;
                outH = tempH;
            } else if (tempH <= maxH) { // 只有宽度超出最大宽度时，以最大宽度为准，重新设定高度
                outW = maxW;
                // Example: 640 by 640 fits in height but exceeds 544 wide, so outW is 544 and outH
                // is (int)(544*1.0/16)*16 = 544.
                outH = (int) ((outW * ((double) tempH / tempW)) / 16) * 16;
            } else { // 其他情况，以最大高度为准，重新设定宽度
                outH = maxH;
                outW = (int) ((outH * ((double) tempW / tempH)) / 16) * 16;
            }
        } else {
            // Example: 1920 by 1080 rounds to 1920 by 1072 and exceeds 960 wide, so outW is 960
            // and outH is (int)(960*1072/1920/16)*16 = 528. With rotation 90 the swap below then
            // gives 528 by 960.
            if (tempW <= maxH && tempH <= maxW) { // 两边都不超过最大边时直接使用原始大小，不进行压缩
                outW = tempW;
                outH = tempH;
            } else if (tempW <= maxH) { // 只有高度超出时，高度取较短的最大边，重新设定宽度
                outH = maxW;
                outW = (int) ((outH * ((double) tempW / tempH)) / 16) * 16; // 保证分辨率为16的整数倍
            } else { // 其他情况，宽度取较长的最大边，重新设定高度
                outW = maxH;
                outH = (int) ((outW * ((double) tempH / tempW)) / 16) * 16;
            }
        }
        // The sides are swapped only for a rotation of 90 or 270; any other value, such as 180,
        // keeps them.
        if (r == 90) {
            int temp = outW;
            outW = outH;
            outH = temp;
        } else if (r == 270) {
            int temp = outW;
            outW = outH;
            outH = temp;
        }
        return new Size(outW, outH);
    }

    /**
     * Queues the conversion on the shared compress executor and returns at once. API 21 and above
     * use Mp4Composer with AVC output, while older versions use VideoSlimEncoder.
     */
    protected void compress(final Context context,
                            final String srcPath,
                            final String destPath,
                            final Size outSize,
                            final Mp4Composer.Listener listener) {

        // Build.VERSION_CODES.LOLLIPOP: 21
        if (Build.VERSION.SDK_INT >= 21) {
            ExecutorHelper.getInstance().CompressExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    Mp4Composer composer;
                    if (FileUtils.uriStartWithFile(Uri.parse(srcPath))) {
                        composer = new Mp4Composer(Uri.parse(srcPath).getPath(), destPath);
                    } else {
                        composer = new Mp4Composer(Uri.parse(srcPath), destPath, context);
                    }
                    composer.size(outSize.getWidth(), outSize.getHeight())
                            .videoFormatMimeType(VideoFormatMimeType.AVC)
                            .listener(listener)
                            .startCurrentThread();
                }
            });
        } else {
            ExecutorHelper.getInstance().CompressExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The bit rate is the product of both half sides times ten; for example, 528
                    // by 960 gives 264*480*10 = 1,267,200.
                    int bitRate = (outSize.getWidth() / 2) * (outSize.getHeight() / 2) * 10;
                    VideoSlimEncoder videoSlimEncoder = new VideoSlimEncoder();
                    boolean flag = videoSlimEncoder.convertVideo(srcPath, destPath, outSize.getWidth(), outSize.getHeight(), bitRate, new SlimProgressListener() {
                        @Override
                        public void onProgress(float percent) {
                            if (listener != null) {
                                // The percent is divided by 100, so 50 is passed on as 0.5.
                                listener.onProgress(percent / 100);
                            }
                        }
                    });
                    if (flag) {
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    } else {
                        listener.onFailed(new Exception("compress error"));
                    }
                }
            });
        }
    }

    /**
     * 没有协议头的地址，按系统是否允许明文流量补全 https:// 或 http://
     */
    protected String handleURL(String url) {
        if (!url.toLowerCase().startsWith("http")) {
            url = (Build.VERSION.SDK_INT >= 28 && !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted()
                    ? "https://" : "http://") + url;
        }
        return url;
    }

    @Override
    public void onError(Request request, int code) {
        if (callback != null) {
            callback.onError(code, platform.getHost());
        }
    }

    @Override
    public void onComplete(String serverUrl) {
        // The subclass turns the server URL into the download URL, and only that result is
        // reported as completion. If that step fails, the error goes out with the original server
        // URL.
        String url = serverUrl;
        buildDownloadUrl(url, new IGetUrlResultCallback() {
            @Override
            public void onSuccess(String downloadUrl) {
                if (callback != null) {
                    callback.onComplete(downloadUrl);
                }
            }

            @Override
            public void onError(int error) {
                if (callback != null) {
                    callback.onError(error, url);
                }
            }
        });

    }

    @Override
    public void onProgress(int progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    @Override
    public void onCanceled(Object tag) {
        // The request's tag is passed through together with the platform host.
        if (callback != null) {
            callback.onCanceled(tag, platform.getHost());
        }
    }

    /**
     * Lets buildDownloadUrl answer at once, as the private uploader does, or later from a native
     * callback, as the Qiniu uploader does.
     */
    public interface IGetUrlResultCallback {
        void onSuccess(String downloadUrl);

        void onError(int error);
    }

    public static class Factory {
        /**
         * For STC, a Sight video that needs compression on API 21 or higher gets the video
         * uploader, a FileMessage over MULTI_UPLOAD_LIMIT gets the slice uploader, and anything
         * else the plain one. A type not listed leaves the result null, and the three fields below
         * are set only on a created uploader.
         */
        public static BaseMediaUploader create(long uploadId, FilePlatformInfo serviceInfo, NativeObject nativeObject, Message message, String appKey, String curUserId) {
            BaseMediaUploader queueRequest = null;
            FtConst.ServiceType type = serviceInfo.getType();
            switch (type) {
                case QI_NIU:
                    queueRequest = new QiniuMediaUploader(serviceInfo, nativeObject, message);
                    break;
                case BAI_DU:
                    queueRequest = new BDMediaUploader(serviceInfo, nativeObject, message);
                    break;
                case ALI_OSS:
                    queueRequest = new AliMediaUploader(serviceInfo, nativeObject, message);
                    break;
                case PRIVATE_CLOUD:
                    queueRequest = new PrivateMediaUploader(serviceInfo, nativeObject, message);
                    break;
                case AWS_S3:
                    queueRequest = new AwsS3MediaUploader(serviceInfo, nativeObject, message);
                    break;
                case STC:
                    if (needCompress(message) && Build.VERSION.SDK_INT >= 21) {//Build.VERSION_CODES.LOLLIPOP: 21
                        queueRequest = new StcS3VideoMediaUploader(serviceInfo, nativeObject, message);
                    } else if (needMultiUpload(message)) {
                        queueRequest = new StcS3SliceMediaUploader(serviceInfo, nativeObject, message);
                    } else {
                        queueRequest = new StcS3MediaUploader(serviceInfo, nativeObject, message);
                    }
                    break;
            }
            if (queueRequest != null) {
                queueRequest.uploadId = uploadId;
                queueRequest.mAppKey = appKey;
                queueRequest.mCurUserId = curUserId;
            }
            return queueRequest;
        }

        /**
         * 10 * 1024 * 1024 = 10,485,760 bytes; needMultiUpload compares FileMessage sizes against
         * it.
         */
        public static final int MULTI_UPLOAD_LIMIT = 10 * 1024 * 1024;
    }

    /**
     * 通过 NativeObject 获取上传凭证，最多等待 5 秒
     *
     * @return 超时或被中断时返回 null
     */
    protected MediaUploadAuthorInfo getAuth(int fileType, String fileName, String httpMethod, String queryInfo) {
        // Blocks the calling thread for up to 5 seconds while the native layer answers through the
        // listener. The listener fills a final object and counts down the latch, and the await
        // makes those writes visible here.
        FwLog.write(3, 1, FwLog.LogTag.L_MEDIA_AUTH_T.getTag(), "id", uploadId);
        final MediaUploadAuthorInfo authorInfo = new MediaUploadAuthorInfo();
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        nativeObj.GetUploadToken(fileType, fileName, httpMethod, queryInfo, new NativeObject.FileTokenListener() {
            @Override
            public void OnError(int errorCode,
                                String token,
                                String domain,
                                String date,
                                String path,
                                String ossAccessKeyId,
                                String ossPolicy,
                                String ossSignature,
                                String ossBucketName,
                                String s3Credential,
                                String s3Algorithm,
                                String s3Date,
                                String s3Policy,
                                String s3Signature,
                                String s3BucketName,
                                String stcAuthorization,
                                String stcContentSha256,
                                String stcDate,
                                String stcBucketName) {
                // Fields for every provider are copied whatever the service type; each subclass
                // reads the ones it needs, and the two shown read only the token.
                if (errorCode == 0) {
                    FwLog.write(3, 1,
                            FwLog.LogTag.L_MEDIA_AUTH_R.getTag(),
                            "id|code",
                            uploadId,
                            0);
                    authorInfo.setToken(token);
                    authorInfo.setAlternative(domain);
                    authorInfo.setPath(path);
                    authorInfo.setDate(date);

                    authorInfo.setOssAccessKeyId(ossAccessKeyId);
                    authorInfo.setOssPolicy(ossPolicy);
                    authorInfo.setOssSignature(ossSignature);
                    authorInfo.setBucketName(ossBucketName);

                    authorInfo.setS3Credential(s3Credential);
                    authorInfo.setS3Algorithm(s3Algorithm);
                    authorInfo.setS3Policy(s3Policy);
                    authorInfo.setS3Date(s3Date);
                    authorInfo.setS3Signature(s3Signature);
                    authorInfo.setS3BucketName(s3BucketName);

                    authorInfo.setStcAuthorization(stcAuthorization);
                    authorInfo.setStcContentSha256(stcContentSha256);
                    authorInfo.setStcDate(stcDate);
                    authorInfo.setStcBucketName(stcBucketName);
                } else {
                    // A nonzero code goes to the result callback with an empty string. The latch
                    // is still released, so the method returns the unfilled info object rather
                    // than null.
                    FwLog.write(2, 1,
                            FwLog.LogTag.L_MEDIA_AUTH_R.getTag(),
                            "id|code",
                            uploadId,
                            errorCode);
                    callback.onError(errorCode, "");
                }
                countDownLatch.countDown();
            }
        });
        boolean flag;
        try {
            // On timeout null is returned, but the listener may still run later, filling the
            // discarded object or reporting an error.
            flag = countDownLatch.await(5, TimeUnit.SECONDS);
            if (flag) {
                RLog.e(TAG, "getAuth success");
                return authorInfo;
            } else {
                RLog.e(TAG, "getAuth timeout ");
                return null;
            }
        } catch (InterruptedException e) {
            RLog.e(TAG, "getAuth error:", e);
            // Restores the interrupt flag so that code further up the stack can still see it.
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
