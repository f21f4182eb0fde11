package io.rong.imlib.filetransfer;

import android.os.SystemClock;

import io.rong.common.rlog.RLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.filetransfer.download.MediaDownloadEngine;
import io.rong.imlib.model.FileInfo;
import io.rong.imlib.stats.StatsDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a file into its temporary path. When part of it is already there and the server
 * answers ranges, it asks for the rest only and appends. A pause or cancel stops it quietly and
 * keeps what was written; onComplete hands on the temporary path.
 */
public class DownloadRequest extends Request {
    private static final String TAG = DownloadRequest.class.getSimpleName();
    private final FileInfo fileInfo;
    private final String tmpPath;

    public DownloadRequest(FileInfo fileInfo, Configuration config, RequestCallBack requestCallBack, String tmpPath) {
        super(config, requestCallBack);
        this.fileInfo = fileInfo;
        this.tmpPath = tmpPath;
    }

    @Override
    public void sendRequest() {
        long startTime = SystemClock.elapsedRealtime();
        File tmp = new File(tmpPath);
        long offset = tmp.exists() ? tmp.length() : 0;
        HttpURLConnection connection = null;
        try {
            if (offset > 0 && !MediaDownloadEngine.checkSupportResumeTransfer(serverIp)) {
                offset = 0;
            }
            connection = NetUtils.createURLConnection(serverIp);
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connTimeout * 1000);
            connection.setReadTimeout(readTimeout * 1000);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                offset = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                requestCallBack.onError(this, code >= 400 && code < 500
                        ? IRongCoreEnum.CoreErrorCode.RC_MEDIA_EXCEPTION.getValue() : code);
                StatsDataManager.getInstance().recordMediaDownload(false, serverIp, -1, -1);
                return;
            }
            long total = offset + connection.getContentLengthLong();
            if (fileLength <= 0 && total > offset) {
                fileLength = total;
            }
            tmp.getParentFile().mkdirs();
            int progress = -1;
            try (InputStream in = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(tmp, offset > 0)) {
                byte[] buffer = new byte[64 * 1024];
                long done = offset;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (isCancel || fileInfo.isStop()) {
                        RLog.d(TAG, "stopped, tag " + tag + " at " + done);
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = fileLength > 0 ? (int) Math.min(100, done * 100 / fileLength) : 0;
                    if (percent > progress) {
                        progress = percent;
                        requestCallBack.onProgress(this, percent);
                    }
                }
            }
            StatsDataManager.getInstance().recordMediaDownload(true, serverIp, (int) tmp.length(),
                    (int) (SystemClock.elapsedRealtime() - startTime));
            requestCallBack.onComplete(tmpPath);
        } catch (Exception e) {
            if (isCancel) {
                return;
            }
            RLog.e(TAG, "download " + serverIp, e);
            StatsDataManager.getInstance().recordMediaDownload(false, serverIp, -1, -1);
            requestCallBack.onError(this, IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue());
        } finally {
            disconnect(connection);
        }
    }

    @Override
    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    @Override
    public String getUploadPlatformTag() {
        return "D";
    }

    @Override
    public String getBoundary() {
        return "";
    }

    @Override
    protected boolean enableEndBoundary() {
        return false;
    }

    @Override
    protected void headers(HttpURLConnection conn) {
    }

    @Override
    public String getContentType() {
        return mimeType == null ? FtConst.MimeType.FILE_STREAM.getName() : mimeType.getName();
    }

    @Override
    public String getFormData() {
        return "";
    }

    @Override
    public String getUploadedUrl(String result) {
        return null;
    }
}
