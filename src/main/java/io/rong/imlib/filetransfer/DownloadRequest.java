/*
 * Runs a download synchronously inside sendRequest. It checks once whether the server serves
 * ranges, then opens the temporary file for append or overwrite. It then loops one HTTP request at
 * a time, copies each body into the file and reports rising percentages. Only a 206 carrying a
 * Content-Range total, or a 200 on an empty start, is accepted. Any other answer ends the run with
 * onError.
 */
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
 * Downloads a file into its temporary path. When the server answers ranges, it asks for the file
 * slice by slice (the engine's slice length), starting after the part already there. A pause or
 * cancel stops it quietly and keeps what was written; onComplete hands on the temporary path.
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
        HttpURLConnection connection = null;
        try {
            boolean ranges = MediaDownloadEngine.checkSupportResumeTransfer(serverIp);
            // Resumes only when the server takes ranges and part of the file is already on disk;
            // otherwise it starts at byte 0.
            long done = ranges && tmp.exists() ? tmp.length() : 0;
            long slice = MediaDownloadEngine.getInstance().getDownloadEachSliceLength();
            long total = -1;
            int progress = -1;
            tmp.getParentFile().mkdirs();
            // Appends when resuming, so earlier bytes stay; with done at 0 the file is truncated
            // first.
            try (FileOutputStream out = new FileOutputStream(tmp, done > 0)) {
                do {
                    connection = NetUtils.createURLConnection(serverIp);
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(connTimeout * 1000);
                    connection.setReadTimeout(readTimeout * 1000);
                    if (ranges) {
                        // With done 1000 and slice 500 this asks for bytes=1000-1499. A slice of 0
                        // or less leaves the end open, as bytes=1000-, so one response carries the
                        // rest.
                        connection.setRequestProperty("Range", "bytes=" + done + "-" + (slice > 0 ? String.valueOf(done + slice - 1) : ""));
                    }
                    int code = connection.getResponseCode();
                    String range = connection.getHeaderField("Content-Range");
                    // A 206 with Content-Range "bytes 1000-1499/5000" sets total to 5000, the full
                    // length after the slash.
                    if (code == HttpURLConnection.HTTP_PARTIAL && range != null && range.contains("/")) {
                        total = Long.parseLong(range.substring(range.indexOf('/') + 1));
                    } else if (code == HttpURLConnection.HTTP_OK && done == 0) {
                        total = connection.getContentLengthLong();
                        ranges = false;
                    } else {
                        // Codes 400 to 499 map to RC_MEDIA_EXCEPTION. Any other code is passed on
                        // as the raw HTTP code, such as a 5xx, a 200 on a resumed file, or a 206
                        // without a usable Content-Range.
                        requestCallBack.onError(this, code >= 400 && code < 500
                                ? IRongCoreEnum.CoreErrorCode.RC_MEDIA_EXCEPTION.getValue() : code);
                        StatsDataManager.getInstance().recordMediaDownload(false, serverIp, -1, -1);
                        return;
                    }
                    // A known file length takes precedence over the server's total for
                    // percentages.
                    long expected = fileLength > 0 ? fileLength : total;
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[64 * 1024];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            // Checked before each write, so the chunk in hand is dropped and the
                            // file ends on whole reads. Returning skips onComplete, and
                            // try-with-resources still closes the file.
                            if (isCancel || fileInfo.isStop()) {
                                RLog.d(TAG, "stopped, tag " + tag + " at " + done);
                                return;
                            }
                            out.write(buffer, 0, n);
                            done += n;
                            // With done 2500 and expected 5000 this gives 50. It is capped at 100
                            // and stays 0 when no length is known.
                            int percent = expected > 0 ? (int) Math.min(100, done * 100 / expected) : 0;
                            // Only a higher percentage is reported, so each value reaches
                            // onProgress at most once per run.
                            if (percent > progress) {
                                progress = percent;
                                requestCallBack.onProgress(this, percent);
                            }
                        }
                    }
                    disconnect(connection);
                    connection = null;
                } while (ranges && done < total);
            }
            StatsDataManager.getInstance().recordMediaDownload(true, serverIp, (int) done,
                    (int) (SystemClock.elapsedRealtime() - startTime));
            requestCallBack.onComplete(tmpPath);
        } catch (Exception e) {
            // Once isCancel is set, any exception ends the run without statistics or onError.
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
