/*
 * A singleton that uploads one file by trying storage platforms in order and moving to the next
 * platform when one fails. uploadMedia builds the ordered list of uploaders and reads the file
 * info. doUpload then removes the first uploader, runs it, and on error calls itself with the
 * shorter list until the list is empty or error code 34012 arrives. Progress from every attempt
 * for a message is merged through cacheProgress, so the caller only sees rising values, and the
 * entry is removed on success, final failure or cancel. Every final failure reaches the caller as
 * RC_FILE_UPLOAD_FAILED, whatever code the last uploader reported.
 */
package io.rong.imlib.filetransfer.upload;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import io.rong.common.FileInfo;
import io.rong.common.FileUtils;
import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.filetransfer.FtConst;
import io.rong.imlib.filetransfer.FtUtilities;
import io.rong.imlib.filetransfer.upload.uploader.BaseMediaUploader;
import io.rong.imlib.model.Message;
import io.rong.imlib.navigation.NavigationCacheHelper;
import io.rong.imlib.navigation.NavigationClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 *
 * 文件上传调度服务
 */
public class MediaUploadEngine extends AbstractMediaFileService {
    private static final String TAG = MediaUploadEngine.class.getSimpleName();
    /**
     * Holds the highest progress passed to the caller so far, keyed by message id; Hashtable
     * methods are synchronized.
     */
    private Hashtable<Integer, Integer> cacheProgress = new Hashtable<>();

    /**
     * The only instance comes from SingletonHolder, which the JVM initializes lazily on the first
     * getInstance call.
     */
    private MediaUploadEngine() {

    }

    public static MediaUploadEngine getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final MediaUploadEngine INSTANCE = new MediaUploadEngine();
    }

    /**
     * Results of one uploader's run; doUpload turns them into calls on the caller's
     * IResultProgressCallback.
     */
    public interface IMediaUploadResultCallback {
        void onError(int code, String serverInfo);

        void onComplete(String url);

        void onProgress(int progress);

        void onCanceled(Object tag, String url);
       }

    /**
     * 按平台顺序上传文件，某一平台失败时切换到下一个平台
     *
     * @param message     消息实体
     */
    public void uploadMedia(NativeObject nativeObj,
                            Message message,
                            Uri fileUri,
                            String enterServer,
                            String appKey,
                            String curUserId,
                            final NativeClient.IResultProgressCallback<String> callback) {

        // A null or empty list means no platform produced an uploader, and this is reported as an
        // upload failure before the file is checked.
        List<BaseMediaUploader> sortedUploaderList = buildUploaderListSorted(nativeObj, enterServer, message, appKey, curUserId);
        if (sortedUploaderList == null || sortedUploaderList.size() == 0) {
            callback.onError(IRongCoreEnum.CoreErrorCode.RC_FILE_UPLOAD_FAILED.getValue());
            return;
        }
        // A Uri that cannot be turned into file info is reported as a parameter error, and no
        // upload starts.
        FileInfo fileInfo = FileUtils.getFileInfoByUri(NativeClient.getApplicationContext(), fileUri);
        if (fileInfo == null) {
            RLog.e(TAG, "Uri error path is " + fileUri.toString());
            callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR.getValue());
            return;
        }
        // 逐一上传
        doUpload(sortedUploaderList, fileInfo, message, callback);
    }

    private void doUpload(final List<BaseMediaUploader> sortedUploaderList,
                          final FileInfo fileInfo,
                          final Message message,
                          final NativeClient.IResultProgressCallback<String> callback) {
        if (sortedUploaderList == null || sortedUploaderList.size() == 0)
            return;
        final long startTime = SystemClock.elapsedRealtime();
        // The first uploader is removed from the shared list, so the list that the error handler
        // passes on holds only platforms not yet tried.
        BaseMediaUploader uploader = sortedUploaderList.remove(0);
        uploader.setFileSize(fileInfo.getSize());
        uploader.run(dispatcher(), fileInfo, new IMediaUploadResultCallback() {
            @Override
            public void onError(int code, String serverInfo) {
                // The next platform is tried only while uploaders remain and the code is not
                // 34012; with three platforms, two failures move on to the third, and a third
                // failure ends here.
                if (sortedUploaderList != null && sortedUploaderList.size() != 0 && code != 34012) {
                    doUpload(sortedUploaderList, fileInfo, message, callback);
                } else {
                    // startTime is captured on each doUpload call, so the logged duration covers
                    // only the last attempt.
                    long duration = SystemClock.elapsedRealtime() - startTime;
                    // Size is logged in whole KiB by integer division, so 1536 bytes logs as 1;
                    // serverInfo fills the fileUri field.
                    FwLog.write(1,
                            1,
                            FwLog.LogTag.L_MEDIA_S.getTag(),
                            "type|media_type|user_stop|size|fileUri|duration|code",
                            "upload",
                            FtUtilities.getMimeType(fileInfo.getName()),
                            false,
                            fileInfo.getSize() / 1024L,
                            serverInfo,
                            duration,
                            code
                    );
                    RLog.d(TAG, "uploadMedia onError code =" + code);
                    callback.onError(IRongCoreEnum.CoreErrorCode.RC_FILE_UPLOAD_FAILED.getValue());
                    // Removing the entry lets a later upload with the same message id report
                    // progress from zero again.
                    cacheProgress.remove(message.getMessageId());
                }
            }

            @Override
            public void onComplete(String url) {
                callback.onSuccess(url);
                cacheProgress.remove(message.getMessageId());
                long duration = SystemClock.elapsedRealtime() - startTime;
                FwLog.write(4,
                        1,
                        FwLog.LogTag.L_MEDIA_S.getTag(),
                        "type|media_type|user_stop|size|fileUri|duration|code",
                        "upload",
                        FtUtilities.getMimeType(fileInfo.getName()),
                        false,
                        fileInfo.getSize() / 1024L,
                        url,
                        duration,
                        0);
            }

            @Override
            public void onProgress(int progress) {
                // Only rising values are passed on: if the first platform reached 60 and failed,
                // the next platform's 10 through 60 are dropped and 61 is the next value the
                // caller sees.
                Integer latestProgressByMessageId = cacheProgress.get(message.getMessageId());
                if (latestProgressByMessageId == null ||
                        latestProgressByMessageId < progress) {
                    callback.onProgress(progress);
                    cacheProgress.put(message.getMessageId(), progress);

                }
            }

            @Override
            public void onCanceled(Object tag, String url) {

                // A cancel does not try other platforms; it logs with user_stop set to true and
                // reports the message id to the caller, not the url.
                long duration = SystemClock.elapsedRealtime() - startTime;
                FwLog.write(4,
                        1,
                        FwLog.LogTag.L_MEDIA_S.getTag(),
                        "type|media_type|user_stop|size|fileUri|duration|code",
                        "upload",
                        FtUtilities.getMimeType(fileInfo.getName()),
                        true,
                        fileInfo.getSize() / 1024L,
                        url,
                        duration,
                        0);
                callback.onCanceled(message.getMessageId());
                cacheProgress.remove(message.getMessageId());
            }
        });

    }

    private List<BaseMediaUploader> buildUploaderListSorted(NativeObject nativeObj,
                                                            String enterServer,
                                                            Message message,
                                                            String appKey,
                                                            String curUserId) {
        // Private cloud with a non-empty entry server gives two platforms on that server, private
        // cloud first and then QI_NIU; otherwise the order comes from the navigation media server
        // configs.
        List<FilePlatformInfo> sortedPlatforms = new ArrayList<>();
        if (NavigationCacheHelper.getPrivateCloudConfig(NativeClient.getApplicationContext()) && !TextUtils.isEmpty(enterServer)) {
            sortedPlatforms.add(new FilePlatformInfo(enterServer, "0", FtConst.ServiceType.PRIVATE_CLOUD));
            sortedPlatforms.add(new FilePlatformInfo(enterServer, "1", FtConst.ServiceType.QI_NIU));
        } else {
            sortedPlatforms = NavigationClient.getInstance().getMediaServerConfigs(NativeClient.getApplicationContext());
        }

        if (sortedPlatforms == null || sortedPlatforms.size() == 0) {
            return null;
        }

        // Every uploader built in this call shares one uploadId, taken from the wall clock.
        long uploadId = System.currentTimeMillis();
        List<BaseMediaUploader> sortedUploaderList = new ArrayList<>();
        for (FilePlatformInfo platform : sortedPlatforms) {
            BaseMediaUploader uploader = BaseMediaUploader.Factory.create(uploadId, platform, nativeObj, message, appKey, curUserId);
            // The factory can return null for a platform; that platform is skipped, so the list
            // can be shorter than the platform list or even empty.
            if (uploader != null) sortedUploaderList.add(uploader);
        }
        return sortedUploaderList;
    }

}
