package io.rong.common.mp4compose.composer;

import android.content.Context;
import android.net.Uri;

import io.rong.common.mp4compose.VideoFormatMimeType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the video compressor library, which can't be had: it writes the source to the
 * destination unchanged, in chunks, flushing and reporting progress after each, so the output
 * grows as a real compressor's does.
 */
public class Mp4Composer {
    private static final int CHUNK = 1024 * 1024;

    private final Uri src;
    private final String dest;
    private final Context context;
    private Listener listener;

    public interface Listener {
        void onProgress(double progress);

        void onCurrentWrittenVideoTime(long timeUs);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    public Mp4Composer(Uri src, String dest, Context context) {
        this.src = src;
        this.dest = dest;
        this.context = context;
    }

    public Mp4Composer size(int width, int height) {
        return this;
    }

    public Mp4Composer videoFormatMimeType(VideoFormatMimeType type) {
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** Runs on the calling thread. */
    public void startCurrentThread() {
        try {
            copy(context, src, dest, progress -> {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            });
        } catch (IOException e) {
            if (listener != null) {
                listener.onFailed(e);
            }
            return;
        }
        if (listener != null) {
            listener.onCompleted();
        }
    }

    /** Progress of a copy, 0 to 1. */
    public interface Progress {
        void onProgress(double progress);
    }

    /** Copies src (file:// or content://) to dest in chunks, reporting after each flushed chunk. */
    public static void copy(Context context, Uri src, String dest, Progress progress) throws IOException {
        long total;
        InputStream in;
        if ("file".equals(src.getScheme())) {
            java.io.File file = new java.io.File(src.getPath());
            total = file.length();
            in = new java.io.FileInputStream(file);
        } else {
            in = context.getContentResolver().openInputStream(src);
            if (in == null) {
                throw new IOException("cannot open " + src);
            }
            total = in.available();
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[CHUNK];
            long done = 0;
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
                done += n;
                progress.onProgress(total <= 0 ? 1 : Math.min(1, done / (double) total));
            }
        }
    }
}
