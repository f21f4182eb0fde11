/*
 * Uploads a file in resumable slices, one multipart HTTP request per slice. Progress is kept in a
 * JSON file named after tag in the cache directory, and sendRequest first skips the bytes recorded
 * there as already sent. Each request carries Range, total-size and transaction-id headers taken
 * from that state. After each accepted slice the offset is advanced and the file is rewritten.
 * When the state reports the upload finished, the last response is parsed into the URL, 100 and
 * completion are reported, and the state file is deleted.
 */
package io.rong.imlib.filetransfer;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.common.fwlog.FwLog;
import io.rong.imlib.NativeClient;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.model.PrivateSliceUploadInfo;
import io.rong.imlib.navigation.NavigationCacheHelper;
import io.rong.imlib.stats.StatsDataManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

public class PrivateSliceUploadRequest extends Request {
    /**
     * Fixed boundary used by getContentType, every part delimiter in getFormData and the closing
     * delimiter.
     */
    private static final String Boundary = "--526f6e67436c6f7564";
    /**
     * Log tag; the same text is the JSON key read in getUploadedUrl.
     */
    private static final String TAG = "rc_url";
    private static final String TYPE = "type";
    private static final String PATH = "path";

    /**
     * Loaded in sendRequest before any connection is made; headers reads it for every slice
     * request.
     */
    PrivateSliceUploadInfo privateSliceUploadInfo;

    public PrivateSliceUploadRequest(Configuration config, RequestCallBack requestCallBack) {
        super(config, requestCallBack);
    }

    @Override
    public void sendRequest() {
        // A rejected request reports its code and opens neither the file nor a connection.
        int code = requestCallBack.doAuth(this);
        if (code != 0) {
            requestCallBack.onError(this, code);
            return;
        }
        BufferedInputStream responseStream = null;
        ByteArrayOutputStream responseData = null;
        DataOutputStream os = null;
        FileInputStream is = null;
        OutputStream outputStream = null;
        // Holds the last reported percentage, starting from currentProgress(0), so only higher
        // values reach onProgress.
        int currentProgress = 0;
        try {
            // file URIs open directly, and others through the ContentResolver, whose stream must
            // be a FileInputStream or the cast throws and 30002 is reported.
            if (FileUtils.uriStartWithFile(Uri.parse(filePath))) {
                is = new FileInputStream(new File(Uri.parse(filePath).getPath()));
            } else {
                is = (FileInputStream) mContext.getContentResolver().openInputStream(Uri.parse(filePath));
            }
            // Must come before the state is loaded, because a fresh state record takes fileLength
            // as its total length.
            fileLength = is.available();
            if (fileLength < 0) {
                requestCallBack.onError(this, 31002);
            }

            privateSliceUploadInfo = getPrivateSliceUploadInfo();
            // getSlice() is treated as the count of bytes already uploaded, so the stream is
            // advanced past them before anything is sent.
            if (privateSliceUploadInfo.getSlice() > 0) {
                long remaining = privateSliceUploadInfo.getSlice();
                while (remaining > 0) {
                    // skip may return 0 without being at the end. A single byte is then read
                    // instead, and end of stream throws EOFException, reported as 30002. Example
                    // with 5 remaining: skip 3 leaves 2, skip 0 plus a read leaves 1, and skip 1
                    // leaves 0.
                    long skip = is.skip(remaining);
                    if (skip <= 0) {
                        if (is.read() < 0) throw new EOFException();
                        skip = 1;
                    }
                    remaining -= skip;
                }
            }

            currentProgress = privateSliceUploadInfo.currentProgress(0);
            // Each pass sends getCurrentSlice() bytes over a new connection and, on success, saves
            // the advanced offset; the loop ends when the info reports the upload finished.
            while (!privateSliceUploadInfo.isUploadFinish()) {
                FwLog.write(
                        3,
                        1,
                        FwLog.LogTag.L_MEDIA_UPLOAD_T.getTag(),
                        "id|type",
                        uploadId,
                        getUploadPlatformTag());
                long startTime = SystemClock.elapsedRealtime();
                // Releases the previous slice's streams and connection before opening the next
                // one; on the first pass the local streams are still null.
                closeInputStream(responseStream);
                closeOutputStream(os);
                closeOutputStream(outputStream);
                disconnect(conn);
                conn = NetUtils.createURLConnection(serverIp);
                conn.setUseCaches(false);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod(method);
                conn.setConnectTimeout(TIMEOUT);

                conn.setRequestProperty("Connection", "close");

                String endBoundary = "\r\n--" + getBoundary() + "--";
                if (!enableEndBoundary()) endBoundary = "";

                headers(conn);

                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Content-Type", getContentType());

                String formData = getFormData();
                int currentSlice = privateSliceUploadInfo.getCurrentSlice();
                // writeBytes emits one byte per char, so formData.length() equals the bytes
                // written for it. For example, a 65536-byte slice with 320-char form data and the
                // 26-char closing delimiter declares 65882.
                int total = currentSlice + formData.length() + endBoundary.length();
                conn.setRequestProperty("Content-Length", total + "");
                conn.setFixedLengthStreamingMode(total);
                conn.connect();

                // 写入 http 的 body 部分
                outputStream = conn.getOutputStream();
                os = new DataOutputStream(outputStream);
                os.writeBytes(formData);

                byte[] buffer = new byte[64 * 1024];
                // over counts the slice bytes still to send and write counts the bytes sent in
                // this request. When over reaches 0, the body is closed and the response handled.
                for (int write = 0, over = currentSlice; ; ) {
                    if (over <= 0) {
                        os.writeBytes(endBoundary);
                        os.flush();

                        int responseCode = conn.getResponseCode();
                        final String host = Uri.parse(serverIp).getHost();

                        // For a rejected slice isSuccessful has already reported the error, and
                        // the saved offset is unchanged, so a later attempt resends this slice.
                        if (!isSuccessful(responseCode, host)) return;

                        // 读取响应内容
                        responseStream = new BufferedInputStream(conn.getInputStream());
                        responseData = new ByteArrayOutputStream(1024);
                        int c;
                        while ((c = responseStream.read()) != -1) {
                            responseData.write(c);
                        }

                        FwLog.write(
                                3,
                                1,
                                FwLog.LogTag.L_MEDIA_UPLOAD_R.getTag(),
                                "id|type|code",
                                uploadId,
                                getUploadPlatformTag(),
                                responseCode);

                        final long diff = SystemClock.elapsedRealtime() - startTime;

                        ExecutorFactory.getInstance()
                                .PriorityExecutor()
                                .execute(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                String ip = NavigationCacheHelper.queryRequestIP(host);
                                                FwLog.write(
                                                        -1,
                                                        1,
                                                        FwLog.LogTag.L_MEDIA_STATISTICS_S.getTag(),
                                                        "id|code|type|size|duration|host|ip",
                                                        uploadId,
                                                        responseCode,
                                                        getUploadPlatformTag(),
                                                        fileLength,
                                                        diff,
                                                        host,
                                                        ip);
                                            }
                                        });

                        boolean status = responseCode >= 200 && responseCode < 300;
                        StatsDataManager.getInstance()
                                .recordMediaUpload(
                                        status,
                                        getUploadPlatformTag(),
                                        host,
                                        (int) fileLength,
                                        (int) diff);
                        // 上传成功后更新断点信息
                        privateSliceUploadInfo.setSlice(privateSliceUploadInfo.getSlice() + currentSlice);
                        privateSliceUploadInfo.setTime(System.currentTimeMillis());
                        // Saving after every slice lets a cancelled or failed upload restart from
                        // the last accepted offset.
                        savePrivateSliceUploadInfo(privateSliceUploadInfo);
                        // Leaves only the slice loop; the outer while then re-checks
                        // isUploadFinish.
                        break;
                    }

                    // 分 64K 写入数据
                    if (isCancel) {
                        // Returns without a callback; the state file still holds the last
                        // completed slice.
                        return;
                    } else if (over > buffer.length) {
                        // Reads a full buffer while more than 64 KB of the slice remains. For a
                        // 100000-byte slice the first read takes 65536 bytes if the buffer fills,
                        // leaving 34464.
                        int size = is.read(buffer);
                        os.write(buffer, 0, size);
                        write += size;
                        over -= size;
                    } else {
                        // An array sized to the remaining count keeps the read from taking bytes
                        // that belong to the next slice.
                        byte[] temp = new byte[over];
                        int size = is.read(temp);
                        os.write(temp, 0, size);
                        write += size;
                        over -= size;
                    }

                    // 更新和通知进度
                    int progress = privateSliceUploadInfo.currentProgress(write);
                    if (currentProgress < progress) {
                        requestCallBack.onProgress(this, currentProgress = progress);
                    }
                }
            }

            // responseData holds only the last slice's response, which is what is parsed for the
            // URL.
            String url = getUploadedUrl(responseData.toString());
            // 上传完成
            requestCallBack.onProgress(this, 100);
            requestCallBack.onComplete(url);
            // Deleted only after onComplete, so every failure or cancel path leaves the state in
            // place for the next attempt.
            deletePrivateSliceUploadInfo();
        } catch (Exception e) {
            // Any exception, including the EOFException from skipping, reports 30002 and records a
            // failed upload.
            requestCallBack.onError(this, 30002);
            FwLog.write(
                    2,
                    1,
                    FwLog.LogTag.L_MEDIA_S.getTag(),
                    "stacks",
                    FwLog.stackToString(e));
            StatsDataManager.getInstance()
                    .recordMediaUpload(
                            false, getUploadPlatformTag(), Uri.parse(serverIp).getHost(), -1, -1);
        } finally {
            closeOutputStream(responseData);
            closeInputStream(responseStream);
            closeOutputStream(os);
            closeOutputStream(outputStream);
            closeInputStream(is);
            disconnect(conn);
        }
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + getBoundary();
    }

    @Override
    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    @Override
    public String getUploadPlatformTag() {
        return "P";
    }

    @Override
    protected void headers(HttpURLConnection conn) {
        conn.setRequestProperty("Range", privateSliceUploadInfo.getRange());
        conn.setRequestProperty("X-File-Total-Size", String.valueOf(privateSliceUploadInfo.getTotalLength()));
        conn.setRequestProperty("X-File-TransactionId", privateSliceUploadInfo.getUploadId());
    }

    @Override
    protected boolean enableEndBoundary() {
        return true;
    }

    @Override
    public String getBoundary() {
        return Boundary;
    }

    @Override
    public String getFormData() {
        String filed = "";
        filed += "--";
        filed += Boundary;
        filed += "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n";
        filed += token;

        filed += "\r\n--";
        filed += Boundary;
        filed += "\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n";
        filed += fileName;

        filed += "\r\n--";
        filed += Boundary;
        filed += "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"";
        filed += fileNameEncoding(filePath.substring(filePath.lastIndexOf("/") + 1));
        filed += "\"\r\nContent-Type: application/octet-stream";
        filed += "\r\n\r\n";
        return filed;
    }

    @Override
    public String getUploadedUrl(String data) {
        String url = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject body = jsonObject.getJSONObject("rc_url");
                int type = body.getInt(TYPE);
                String path = body.getString(PATH);
                url = type == 1 ? path : (serverIp + path);
            } catch (Exception e) {
                RLog.e(TAG, "getUploadedUrl error:" + data);
                RLog.e(TAG, "getUploadedUrl ", e);
            }
        }
        return url;
    }

    /**
     * URLEncoder output is ASCII, with spaces as +, so writeBytes and the length count stay
     * consistent. If encoding throws, the raw name is used.
     */
    private String fileNameEncoding(String fileName) {
        try {
            return URLEncoder.encode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "fileNameEncoding ", e);
            return fileName;
        }
    }

    /**
     * Reads the state from private_upload_<tag>.json in the cache directory, keyed only by tag.
     * Empty or null content starts fresh with a random UUID transaction id and fileLength as the
     * total. Otherwise the saved JSON, with its id and offset, is reused.
     */
    private PrivateSliceUploadInfo getPrivateSliceUploadInfo() {
        String saveCacheDir = NativeClient.getInstance().getSaveCacheDir();
        String path = saveCacheDir + File.separator + "private_upload_" + tag + ".json";

        String json = FileUtils.getStringFromFile(path);
        PrivateSliceUploadInfo info;
        if (TextUtils.isEmpty(json)) {
            info = new PrivateSliceUploadInfo();
            info.setMessageId(tag);
            info.setUploadUrl(serverIp);
            info.setUploadId(UUID.randomUUID().toString());
            info.setTotalLength(fileLength);
        } else {
            info = new Gson().fromJson(json, PrivateSliceUploadInfo.class);
        }
        return info;
    }

    /**
     * Writes JSON to the same path getPrivateSliceUploadInfo reads; the path is built identically
     * in all three state helpers.
     */
    private void savePrivateSliceUploadInfo(PrivateSliceUploadInfo privateSliceUploadInfo) {
        String saveCacheDir = NativeClient.getInstance().getSaveCacheDir();
        String path = saveCacheDir + File.separator + "private_upload_" + tag + ".json";
        FileUtils.saveFile(new Gson().toJson(privateSliceUploadInfo), path);
    }

    /**
     * Removes the state after a completed upload, so the next upload with this tag starts from
     * zero.
     */
    private void deletePrivateSliceUploadInfo() {
        String saveCacheDir = NativeClient.getInstance().getSaveCacheDir();
        String path = saveCacheDir + File.separator + "private_upload_" + tag + ".json";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
