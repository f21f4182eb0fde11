package io.rong.imlib.model;

/**
 * Progress of one media download: the source URL, where the file is saved, and how many of its
 * bytes have arrived.
 */
public class DownloadInfo {
    private final String url;
    private final String path;
    private final long currentLength;

    public DownloadInfo(String url, String path, long currentLength) {
        this.url = url;
        this.path = path;
        this.currentLength = currentLength;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public long getCurrentLength() {
        return currentLength;
    }
}
