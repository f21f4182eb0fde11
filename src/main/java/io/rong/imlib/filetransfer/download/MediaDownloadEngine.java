/*
 * A single shared engine that queues file downloads. Each download is tagged with a message id or
 * a uid, and that same tag is what the pause methods use to stop it. A download builds a
 * DownloadRequest that writes to a temp path derived from the id, then enqueues it on the
 * inherited dispatcher. A map keyed by the temp-file MD5 of the id records whether that file is
 * downloading, and cancelAll clears it. A static probe checks whether a server answers range
 * requests.
 */
package io.rong.imlib.filetransfer.download;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.imlib.NativeClient;
import io.rong.imlib.filetransfer.Call;
import io.rong.imlib.filetransfer.DownloadRequest;
import io.rong.imlib.filetransfer.PauseCallback;
import io.rong.imlib.filetransfer.Request;
import io.rong.imlib.filetransfer.RequestOption;
import io.rong.imlib.filetransfer.upload.AbstractMediaFileService;
import io.rong.imlib.model.FileInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 媒体文件下载引擎
 */

public class MediaDownloadEngine extends AbstractMediaFileService {
    private static final String TAG = MediaDownloadEngine.class.getSimpleName();
    private Context mContext;
    /**
     * Keys are FileUtils.getTempFileMD5 of a message id or uid; values record whether that file is
     * downloading.
     */
    private Map<String, Boolean> downloadMap;

    private MediaDownloadEngine() {
        // The application context is captured once, on the first getInstance call.
        mContext = NativeClient.getApplicationContext();
        downloadMap = new HashMap<>();
    }

    public static MediaDownloadEngine getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is only initialized on the first getInstance, and the JVM's class
     * initialization creates exactly one instance.
     */
    private static class SingletonHolder {
        private static final MediaDownloadEngine INSTANCE = new MediaDownloadEngine();
    }

    /**
     * @param url 文件下载地址
     * @param length 文件长度
     * @param option 下载相关参数
     */
    public void download(int messageId, String url, long length, RequestOption option) {
        FileInfo file = new FileInfo("", url);
        file.setFileName(option.getFileName());
        file.setStop(false);
        file.setMessageId(option.getMessageId());
        // The temp file path depends only on messageId, so repeat downloads of the same message
        // share one path.
        final String newMd5FileName = FileUtils.getTempFilePath(mContext, messageId);
        final Request httpRequest =
                new DownloadRequest(
                        file, getConfiguration(), option.getRequestCallBack(), newMd5FileName);
        httpRequest.mimeType = option.getMimeType();
        httpRequest.method = "GET";
        httpRequest.serverIp = url;
        // The tag is the message id as text, which matches the key that pause(int) passes to the
        // dispatcher.
        httpRequest.tag = String.valueOf(messageId);
        httpRequest.fileName = option.getFileName();
        httpRequest.fileLength = length;
        httpRequest.isMessage = true;
        // 加入到任务队列
        Call call = Call.create(dispatcher(), httpRequest);
        call.enqueue();
    }

    /**
     * @param uid 客户端上层的 uid
     * @param url 文件下载地址
     * @param option 下载相关参数
     */
    public void download(String uid, String url, RequestOption option) {
        // Unlike the message variant, this one leaves fileLength unset and marks the request as
        // not belonging to a message.
        FileInfo file = new FileInfo("", url);
        file.setFileName(option.getFileName());
        file.setStop(false);
        file.setMessageId(option.getMessageId());
        final String newMd5FileName = FileUtils.getTempFilePath(mContext, uid);
        final Request httpRequest =
                new DownloadRequest(
                        file, getConfiguration(), option.getRequestCallBack(), newMd5FileName);
        httpRequest.mimeType = option.getMimeType();
        httpRequest.method = "GET";
        httpRequest.serverIp = url;
        // The uid itself is the tag, so pause(String) with the same uid stops this download.
        httpRequest.tag = uid;
        httpRequest.fileName = option.getFileName();
        httpRequest.isMessage = false;
        // 加入到任务队列
        Call call = Call.create(dispatcher(), httpRequest);
        call.enqueue();
    }

    /** 根据消息 ID 停止下载 */
    public void pause(int messageId, PauseCallback callback) {
        // Ids of zero or below are ignored, and the callback is not invoked.
        if (messageId > 0) {
            dispatcher().pause(String.valueOf(messageId), callback);
        }
    }

    /** 根据 Tag 停止下载 */
    public void pause(String tag, PauseCallback callback) {
        // A null or empty tag is ignored without invoking the callback.
        if (!TextUtils.isEmpty(tag)) {
            dispatcher().pause(tag, callback);
        }
    }

    public void cancelAll() {
        dispatcher().cancelAll();
        // Clears the downloading flags along with the queued work, so getDownloadingFromMap then
        // returns false for every id.
        if (downloadMap != null) {
            downloadMap.clear();
        }
    }

    /** 下载时 检查服务器是否支持断点续传 */
    public static boolean checkSupportResumeTransfer(String serverIp) {
        boolean ret = true;
        HttpURLConnection connection = null;
        try {
            URL u = new URL(serverIp);
            connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("GET");
            // Asks for only the first two bytes. Only a 206 Partial Content reply counts as
            // support.
            connection.setRequestProperty("Range", "bytes=0-1");

            // An interceptor may replace the connection before getResponseCode sends the request.
            if (getInstance().getInterceptor() != null) {
                connection = getInstance().getInterceptor().onCheckSupportResume(connection);
            }

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
            } else {
                ret = false;
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a network error, is treated as no support.
            RLog.e(TAG, "checkSupportResumeTransfer", e);
            ret = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
        RLog.d(TAG, "checkSupportResumeTransfer. result:" + ret);
        return ret;
    }

    /** 每个分片的大小 */
    public int getDownloadEachSliceLength() {
        // Reads the integer resource named rc_resume_file_transfer_size_each_slice from the app's
        // package. Returns 0 when no context is available.
        int length = 0;
        if (mContext != null) {
            Resources resources = mContext.getResources();
            int resId =
                    resources.getIdentifier(
                            "rc_resume_file_transfer_size_each_slice",
                            "integer",
                            mContext.getPackageName());
            length = resources.getInteger(resId);
        }
        return length;
    }

    public void addToFileDownloadMap(int messageId, boolean isDownloading) {
        String md5 = FileUtils.getTempFileMD5(mContext, messageId);
        // Putting the same id again overwrites the earlier flag.
        downloadMap.put(md5, isDownloading);
    }

    public void addToFileDownloadMap(String uid, boolean isDownloading) {
        String md5 = FileUtils.getTempFileMD5(mContext, uid);
        downloadMap.put(md5, isDownloading);
    }

    public void removeFromFileDownloadMap(int messageId) {
        String md5 = FileUtils.getTempFileMD5(mContext, messageId);
        if (downloadMap != null) {
            downloadMap.remove(md5);
        }
    }

    public void removeFromFileDownloadMap(String uid) {
        String md5 = FileUtils.getTempFileMD5(mContext, uid);
        if (downloadMap != null) {
            downloadMap.remove(md5);
        }
    }

    public boolean getDownloadingFromMap(Context context, int messageId) {
        // Uses the context passed in, not the stored one, to derive the MD5 key. An empty map or
        // an unknown key yields false.
        String md5 = FileUtils.getTempFileMD5(context, messageId);
        if (downloadMap != null && downloadMap.size() > 0) {
            Boolean downloading = downloadMap.get(md5);
            return downloading != null && downloading;
        }
        return false;
    }

    public boolean getDownloadingFromMap(Context context, String uid) {
        String md5 = FileUtils.getTempFileMD5(context, uid);
        if (downloadMap != null && downloadMap.size() > 0) {
            Boolean downloading = downloadMap.get(md5);
            return downloading != null && downloading;
        }
        return false;
    }

    /** Lets an app take over the connections of transfers; none is set by default. */
    public interface HttpDownloadInterceptor {
        void onUploadConnect(HttpURLConnection connection, Request request, Callback callback);

        /**
         * Returns the connection to use for the range probe, which may be the one given or a
         * replacement.
         */
        HttpURLConnection onCheckSupportResume(HttpURLConnection connection);

        interface Callback {
            void onComplete(HttpURLConnection connection);
        }
    }
}
