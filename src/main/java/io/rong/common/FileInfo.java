package io.rong.common;

/** Name and size of a local file, as {@link FileUtils#getFileInfoByUri} finds them. */
public class FileInfo {

    private final String name;
    private final long size;

    FileInfo(String name, long size) {
        this.name = name;
        this.size = size;
    }

    /** The display name, "" when unknown. */
    public String getName() {
        return name;
    }

    /** The length in bytes, 0 when unknown. */
    public long getSize() {
        return size;
    }
}
