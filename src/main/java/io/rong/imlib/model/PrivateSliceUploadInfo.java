package io.rong.imlib.model;

/**
 * Saved state of a sliced upload to a private file server, so an interrupted upload resumes
 * where the server last acknowledged. It is stored as JSON (Gson), so it keeps plain fields.
 */
public class PrivateSliceUploadInfo {
    /** Bytes sent in one request. */
    private static final int SLICE_SIZE = 1024 * 1024;

    private String messageId;
    private String uploadUrl;
    /** Transaction id shared by all slices of one upload. */
    private String uploadId;
    private long totalLength;
    /** Bytes the server has acknowledged so far. */
    private long slice;
    /** When the last slice was acknowledged (ms). */
    private long time;

    public PrivateSliceUploadInfo() {
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getSlice() {
        return slice;
    }

    public void setSlice(long slice) {
        this.slice = slice;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** Size of the next slice: a full slice, or what is left of the file. */
    public int getCurrentSlice() {
        return (int) Math.max(0, Math.min(SLICE_SIZE, totalLength - slice));
    }

    /** The Range header of the next slice, "bytes=first-last" (inclusive). */
    public String getRange() {
        return "bytes=" + slice + "-" + (slice + getCurrentSlice() - 1);
    }

    /** Percent done once {@code written} more bytes of the current slice are out. */
    public int currentProgress(int written) {
        if (totalLength <= 0) {
            return 0;
        }
        return (int) Math.min(100, (slice + written) * 100 / totalLength);
    }

    public boolean isUploadFinish() {
        return slice >= totalLength;
    }
}
