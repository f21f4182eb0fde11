package io.rong.common.mp4compose;

/** Stand-in for the video compressor library's output format: only the format the uploaders name. */
public enum VideoFormatMimeType {
    AVC
}
