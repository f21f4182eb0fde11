package io.rong.imlib.model;

/**
 * A download task: where the file comes from, the name to save it under, the message it belongs
 * to, and whether it was stopped.
 */
public class FileInfo {
    private final String id;
    private final String url;
    private String fileName;
    private int messageId;
    private volatile boolean stop;

    public FileInfo(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }
}
