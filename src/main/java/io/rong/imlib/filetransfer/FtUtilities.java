/*
 * Picks the Content-Type and media kind for an outgoing message, and builds object keys and file
 * suffixes. The message overload checks fixed content classes first. It then falls back to the
 * extension of a name taken from a FileMessage, or else from the local path's last segment.
 */
package io.rong.imlib.filetransfer;

import android.net.Uri;
import android.text.TextUtils;

import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.SightMessage;

import java.util.Locale;
import java.util.UUID;

/** Content types, media kinds and object keys of the files to upload. */
public class FtUtilities {

    private FtUtilities() {
    }

    public static FtConst.MimeType getMimeType(Message message) {
        if (message.getContent() instanceof GIFMessage) {
            return FtConst.MimeType.IMAGE_GIF;
        }
        if (message.getContent() instanceof SightMessage) {
            return FtConst.MimeType.VIDEO_MP4;
        }
        String name = null;
        if (message.getContent() instanceof FileMessage) {
            name = ((FileMessage) message.getContent()).getName();
        }
        // The local path is used when there is no FileMessage name, either because the content is
        // another media type or because the name is empty. A non-media content leaves name null,
        // which maps to FILE_STREAM.
        if (TextUtils.isEmpty(name) && message.getContent() instanceof MediaMessageContent) {
            Uri local = ((MediaMessageContent) message.getContent()).getLocalPath();
            name = local == null ? null : local.getLastPathSegment();
        }
        FtConst.MimeType type = getMimeType(name);
        // An image whose extension is missing or unknown, such as photo.heic, is still sent as
        // image/jpeg.
        if (message.getContent() instanceof ImageMessage && type == FtConst.MimeType.FILE_STREAM) {
            return FtConst.MimeType.IMAGE_JPEG;
        }
        return type;
    }

    /** By the name's extension; an unknown one gives FILE_STREAM. */
    public static FtConst.MimeType getMimeType(String fileName) {
        // Compared in lower case, so "A.JPG" matches ".jpg". A null name gives "" and falls to the
        // default.
        switch (getSuffixName(fileName).toLowerCase(Locale.ROOT)) {
            case ".jpg":
            case ".jpeg":
                return FtConst.MimeType.IMAGE_JPEG;
            case ".png":
                return FtConst.MimeType.IMAGE_PNG;
            case ".gif":
                return FtConst.MimeType.IMAGE_GIF;
            case ".aac":
                return FtConst.MimeType.AUDIO_AAC;
            case ".amr":
                return FtConst.MimeType.AUDIO_AMR;
            case ".mp4":
                return FtConst.MimeType.VIDEO_MP4;
            case ".htm":
            case ".html":
                return FtConst.MimeType.FILE_HTML;
            case ".txt":
                return FtConst.MimeType.FILE_TEXT_PLAIN;
            case ".pdf":
                return FtConst.MimeType.FILE_PDF;
            default:
                return FtConst.MimeType.FILE_STREAM;
        }
    }

    public static FtConst.MediaType getMediaType(Message message) {
        if (message.getContent() instanceof ImageMessage || message.getContent() instanceof GIFMessage) {
            return FtConst.MediaType.IMAGE;
        }
        // AUDIO is never returned here: everything other than image, GIF and sight content is
        // FILE.
        if (message.getContent() instanceof SightMessage) {
            return FtConst.MediaType.VIDEO;
        }
        return FtConst.MediaType.FILE;
    }

    /** A key no other upload has: app key, user and a random part, without a suffix. */
    public static String generateKey(String appKey, String userId) {
        String random = UUID.randomUUID().toString().replace("-", "");
        // The prefix is the absolute hash of "appKey_userId", so keys of one user share it. The
        // random part is the UUID's 32 hex digits without dashes; a hash of -123, for example,
        // gives "123_" followed by those digits.
        return String.valueOf(Math.abs((appKey + "_" + userId).hashCode())) + "_" + random;
    }

    /** The extension with its dot, or "" when the name has none. */
    public static String getSuffixName(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // A dot before the last slash belongs to a directory, so "dir.v2/file" gives "".
        // "photo.JPG" gives ".JPG" with its case kept, and ".hidden" gives the whole name.
        return dot < 0 || dot < fileName.lastIndexOf('/') ? "" : fileName.substring(dot);
    }
}
