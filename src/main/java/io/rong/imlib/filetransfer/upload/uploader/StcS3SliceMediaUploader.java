/*
 * Supplies the STC parts that the inherited three-phase slice flow asks for. Each phase factory
 * builds its STC request from the shared configuration, with this uploader as the request
 * callback. The instanceof checks let the inherited code tell which phase a request belongs to,
 * and sign copies the three STC authorization values onto whichever request it gets.
 */
package io.rong.imlib.filetransfer.upload.uploader;

import io.rong.imlib.NativeObject;
import io.rong.imlib.filetransfer.Request;
import io.rong.imlib.filetransfer.StcSliceCompleteRequest;
import io.rong.imlib.filetransfer.StcSliceInitRequest;
import io.rong.imlib.filetransfer.StcSliceUploadRequest;
import io.rong.imlib.filetransfer.upload.FilePlatformInfo;
import io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo;
import io.rong.imlib.filetransfer.upload.StcSliceUploadResult;
import io.rong.imlib.model.Message;

import java.util.List;

/**
 * Multipart upload of a large file to STC S3, in the three phases of MinioSliceMediaUploader, with
 * the STC requests, label and URL priority, and getAuth's STC headers and bucket.
 */
public class StcS3SliceMediaUploader extends MinioSliceMediaUploader {

    public StcS3SliceMediaUploader(
            FilePlatformInfo platform, NativeObject nativeObj, Message message) {
        super(platform, nativeObj, message);
    }

    @Override
    protected Request newInitRequest() {
        return new StcSliceInitRequest(configuration, this);
    }

    @Override
    protected Request newPartRequest(UploadFileInfo uploadFileInfo) {
        return new StcSliceUploadRequest(configuration, this, uploadFileInfo);
    }

    /**
     * The request keeps this list and takes its upload id from the first result, so a null or
     * empty list gives a request whose getUploadId is null.
     */
    @Override
    protected Request newCompleteRequest(List<StcSliceUploadResult> results) {
        return new StcSliceCompleteRequest(configuration, this, results);
    }

    @Override
    protected boolean isInitRequest(Request request) {
        return request instanceof StcSliceInitRequest;
    }

    /**
     * Null for any request that is not a part upload, the init and complete requests included.
     */
    @Override
    protected UploadFileInfo partOf(Request request) {
        return request instanceof StcSliceUploadRequest
                ? ((StcSliceUploadRequest) request).getUploadFileInfo()
                : null;
    }

    /**
     * Casts without a check, so it must only be called with an StcSliceUploadRequest; any other
     * request throws ClassCastException.
     */
    @Override
    protected int shareOf(Request request) {
        return ((StcSliceUploadRequest) request).getCurProportion();
    }

    /**
     * Null unless the request is an StcSliceCompleteRequest; for one of those it is the first
     * result's upload id, or null when the results list was empty.
     */
    @Override
    protected String completedUploadId(Request request) {
        return request instanceof StcSliceCompleteRequest
                ? ((StcSliceCompleteRequest) request).getUploadId()
                : null;
    }

    @Override
    protected String platformLabel() {
        return "SS3";
    }

    @Override
    protected int urlPri() {
        return 3;
    }

    /**
     * StcSliceCompleteRequest reads these three fields in headers, which runs after doAuth while
     * the connection is set up, so they must be set before then.
     */
    @Override
    protected void sign(Request request, MediaUploadAuthorInfo authorInfo) {
        request.stcAuthorization = authorInfo.getStcAuthorization();
        request.stcContentSha256 = authorInfo.getStcContentSha256();
        request.stcDate = authorInfo.getStcDate();
    }

    @Override
    protected String bucketName(MediaUploadAuthorInfo authorInfo) {
        return authorInfo.getStcBucketName();
    }
}
