package io.rong.imlib.filetransfer.upload;

/** One uploaded part: its number, the ETag the server gave it, and its upload id. */
public class StcSliceUploadResult {
    private String eTag;
    private int partNumber;
    private String uploadId;

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }
}
