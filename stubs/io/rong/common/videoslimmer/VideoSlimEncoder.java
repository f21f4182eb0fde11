package io.rong.common.videoslimmer;

import android.net.Uri;

import io.rong.common.mp4compose.composer.Mp4Composer;
import io.rong.common.videoslimmer.listner.SlimProgressListener;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the video slimmer library, which can't be had: it writes the source to the
 * destination unchanged, in chunks, reporting progress from 0 to 100.
 */
public class VideoSlimEncoder {
    public boolean convertVideo(String src, String dest, int width, int height, int bitrate,
            SlimProgressListener listener) {
        try {
            Mp4Composer.copy(null, Uri.fromFile(new File(src.startsWith("file://") ? src.substring(7) : src)), dest,
                    progress -> {
                        if (listener != null) {
                            listener.onProgress((float) (progress * 100));
                        }
                    });
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
