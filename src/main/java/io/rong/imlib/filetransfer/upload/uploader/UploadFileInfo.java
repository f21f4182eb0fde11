package io.rong.imlib.filetransfer.upload.uploader;

import android.net.Uri;

/** One part of a sliced upload: the bytes from seekTo up to the end offset, and its share of the progress. */
public class UploadFileInfo {
    private final Uri filePath;
    private final String uploadId;
    private final int partNumber;
    private final long seekTo;
    private final long endOffset;
    private final int proportion;

    public UploadFileInfo(Uri filePath, String uploadId, int partNumber, long seekTo, long endOffset, int proportion) {
        this.filePath = filePath;
        this.uploadId = uploadId;
        this.partNumber = partNumber;
        this.seekTo = seekTo;
        this.endOffset = endOffset;
        this.proportion = proportion;
    }

    public Uri getFilePath() {
        return filePath;
    }

    public String getUploadId() {
        return uploadId;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public long getSeekTo() {
        return seekTo;
    }

    /** The end offset of the part (exclusive). */
    public long getUploadLength() {
        return endOffset;
    }

    public int getProportion() {
        return proportion;
    }
}
