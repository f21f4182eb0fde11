package io.rong.common.videoslimmer.listner;

/** Stand-in for the video slimmer library's progress listener (0 to 100). */
public interface SlimProgressListener {
    void onProgress(float percent);
}
