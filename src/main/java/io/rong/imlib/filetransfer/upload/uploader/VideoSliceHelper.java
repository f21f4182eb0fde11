package io.rong.imlib.filetransfer.upload.uploader;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a video into parts while the compressor is still writing it. A part is handed out once at
 * least MIN_PART bytes exist past the previous part's end; the rest follows when compression is
 * done. Parts are numbered from 1 and their progress shares add up to UPLOAD_SHARE, the share of
 * the upload beside the compression's 40.
 */
public class VideoSliceHelper {
    private static final long MIN_PART = 5L * 1024 * 1024;
    private static final int UPLOAD_SHARE = 60;

    private final Uri file;
    private final String uploadId;
    private long end;
    private int partNumber;
    private int sharesGiven;

    public VideoSliceHelper(Uri compressedFile, String uploadId) {
        this.file = compressedFile;
        this.uploadId = uploadId;
    }

    /** The next part once enough new bytes exist, or null. percent is the compression's progress. */
    public synchronized UploadFileInfo checkProgressUpload(int percent) {
        long length = length();
        if (length - end < MIN_PART) {
            return null;
        }
        int share = Math.max(0, Math.min(UPLOAD_SHARE, UPLOAD_SHARE * percent / 100) - sharesGiven);
        return nextPart(length, share);
    }

    /** The rest of the file, as one part (an empty one when nothing is left). */
    public synchronized List<UploadFileInfo> checkCompletedUpload() {
        List<UploadFileInfo> parts = new ArrayList<>();
        parts.add(nextPart(length(), UPLOAD_SHARE - sharesGiven));
        return parts;
    }

    private UploadFileInfo nextPart(long newEnd, int share) {
        UploadFileInfo part = new UploadFileInfo(Uri.fromFile(new File(path())), uploadId, ++partNumber, end, newEnd, share);
        end = newEnd;
        sharesGiven += share;
        return part;
    }

    private String path() {
        String path = file.toString();
        return path.startsWith("file://") ? file.getPath() : path;
    }

    private long length() {
        return new File(path()).length();
    }
}
