package io.rong.message;

import android.net.Uri;
import android.text.TextUtils;

import io.rong.imlib.model.MessageContent;

/**
 * Base of contents that carry a file: its local path before upload, and its remote URL after.
 * Subclasses encode and parcel both.
 */
public abstract class MediaMessageContent extends MessageContent {
    private Uri localPath;
    private Uri mediaUrl;

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /** Empty text gives null. */
    protected static Uri parseUri(String text) {
        return TextUtils.isEmpty(text) ? null : Uri.parse(text);
    }
}
