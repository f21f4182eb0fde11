/*
 * A plain holder whose accessors store or return each field unchanged, with no checks, copies or
 * defaults beyond Java's own. Most fields come in groups by prefix (oss, s3, stc, minio), and a
 * few are unprefixed, such as code, token, path and date. An uploader takes the group it needs;
 * the STC uploaders, for example, copy the three stc signing values onto a request and return
 * stcBucketName as the bucket. Nothing here links the groups, so setting one group leaves the
 * others as they were.
 */
package io.rong.imlib.filetransfer.upload;

/** What the file server grants for one upload; filled from the engine's upload token reply. */
public class MediaUploadAuthorInfo {
    /**
     * Stays 0 when never set, while every String field stays null until its setter runs.
     */
    private int code;
    private String token;
    private String alternative;
    private String path;
    private String date;
    private String ossAccessKeyId;
    private String ossPolicy;
    private String ossSignature;
    /**
     * Has no platform prefix, unlike s3BucketName, stcBucketName and minioBucketName; the STC
     * uploaders' bucketName override returns stcBucketName, not this one.
     */
    private String bucketName;
    /**
     * The s3 group (credential, algorithm, policy, date, signature) is stored apart from the stc
     * group, so values put here are not seen by the STC uploaders' sign.
     */
    private String s3Credential;
    private String s3Algorithm;
    private String s3Policy;
    private String s3Date;
    private String s3Signature;
    private String s3BucketName;
    /**
     * The STC uploaders' sign copies stcAuthorization, stcContentSha256 and stcDate onto the
     * request's stc fields, and StcSliceCompleteRequest.headers sends them as Authorization,
     * x-amz-content-sha256 and x-amz-date. A null here reaches the request as null.
     */
    private String stcAuthorization;
    private String stcContentSha256;
    private String stcDate;
    /**
     * Returned by the STC uploaders' bucketName override.
     */
    private String stcBucketName;
    /**
     * The minio group holds the same three kinds of value as the stc group (authorization, content
     * hash, date) plus a bucket name; the STC uploaders do not read it.
     */
    private String minioAuthorization;
    private String minioContentSha256;
    private String minioDate;
    private String minioBucketName;
    private String downloadAuthInfo;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAlternative() {
        return alternative;
    }

    public void setAlternative(String alternative) {
        this.alternative = alternative;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOssAccessKeyId() {
        return ossAccessKeyId;
    }

    public void setOssAccessKeyId(String ossAccessKeyId) {
        this.ossAccessKeyId = ossAccessKeyId;
    }

    public String getOssPolicy() {
        return ossPolicy;
    }

    public void setOssPolicy(String ossPolicy) {
        this.ossPolicy = ossPolicy;
    }

    public String getOssSignature() {
        return ossSignature;
    }

    public void setOssSignature(String ossSignature) {
        this.ossSignature = ossSignature;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getS3Credential() {
        return s3Credential;
    }

    public void setS3Credential(String s3Credential) {
        this.s3Credential = s3Credential;
    }

    public String getS3Algorithm() {
        return s3Algorithm;
    }

    public void setS3Algorithm(String s3Algorithm) {
        this.s3Algorithm = s3Algorithm;
    }

    public String getS3Policy() {
        return s3Policy;
    }

    public void setS3Policy(String s3Policy) {
        this.s3Policy = s3Policy;
    }

    public String getS3Date() {
        return s3Date;
    }

    public void setS3Date(String s3Date) {
        this.s3Date = s3Date;
    }

    public String getS3Signature() {
        return s3Signature;
    }

    public void setS3Signature(String s3Signature) {
        this.s3Signature = s3Signature;
    }

    public String getS3BucketName() {
        return s3BucketName;
    }

    public void setS3BucketName(String s3BucketName) {
        this.s3BucketName = s3BucketName;
    }

    public String getStcAuthorization() {
        return stcAuthorization;
    }

    public void setStcAuthorization(String stcAuthorization) {
        this.stcAuthorization = stcAuthorization;
    }

    public String getStcContentSha256() {
        return stcContentSha256;
    }

    public void setStcContentSha256(String stcContentSha256) {
        this.stcContentSha256 = stcContentSha256;
    }

    public String getStcDate() {
        return stcDate;
    }

    public void setStcDate(String stcDate) {
        this.stcDate = stcDate;
    }

    public String getStcBucketName() {
        return stcBucketName;
    }

    public void setStcBucketName(String stcBucketName) {
        this.stcBucketName = stcBucketName;
    }

    public String getMinioAuthorization() {
        return minioAuthorization;
    }

    public void setMinioAuthorization(String minioAuthorization) {
        this.minioAuthorization = minioAuthorization;
    }

    public String getMinioContentSha256() {
        return minioContentSha256;
    }

    public void setMinioContentSha256(String minioContentSha256) {
        this.minioContentSha256 = minioContentSha256;
    }

    public String getMinioDate() {
        return minioDate;
    }

    public void setMinioDate(String minioDate) {
        this.minioDate = minioDate;
    }

    public String getMinioBucketName() {
        return minioBucketName;
    }

    public void setMinioBucketName(String minioBucketName) {
        this.minioBucketName = minioBucketName;
    }

    public void setDownloadAuthInfo(String downloadAuthInfo) {
        this.downloadAuthInfo = downloadAuthInfo;
    }
}
