package io.rong.imlib.filetransfer.upload.uploader;

import io.rong.imlib.NativeObject;
import io.rong.imlib.filetransfer.Request;
import io.rong.imlib.filetransfer.StcS3UploadRequest;
import io.rong.imlib.filetransfer.upload.FilePlatformInfo;
import io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo;
import io.rong.imlib.model.Message;

/**
 * Uploads a media file to an STC S3 bucket in one PUT, the way MinioMediaUploader does, with the
 * STC request, label and URL priority, and getAuth's STC headers and bucket.
 */
public class StcS3MediaUploader extends MinioMediaUploader {

    public StcS3MediaUploader(FilePlatformInfo platform, NativeObject nativeObj, Message message) {
        super(platform, nativeObj, message);
    }

    @Override
    protected Request newRequest() {
        return new StcS3UploadRequest(configuration, this);
    }

    @Override
    protected String platformLabel() {
        return "SS3";
    }

    @Override
    protected int urlPri() {
        return 3;
    }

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
