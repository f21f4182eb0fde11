/*
 * Groups what a transfer needs before it starts. A download uses the public constructor, which
 * leaves serverIp null. An upload is built through Upload.newBuilder: its key becomes fileName,
 * its host fills serverIp, and the callback is added on the builder.
 */
package io.rong.imlib.filetransfer;

import android.net.Uri;

import io.rong.imlib.model.Message;

/** What a transfer is about: the file's name (the object key of an upload), its message and callback. */
public class RequestOption {
    /**
     * For an upload this is the object key given to the builder, not the local file's name.
     */
    private final String fileName;
    private final FtConst.MimeType mimeType;
    private final int messageId;
    private final String serverIp;
    private final RequestCallBack requestCallBack;

    /** A download's option. */
    public RequestOption(String fileName, FtConst.MimeType mimeType, int messageId, RequestCallBack requestCallBack) {
        // No host is passed for a download, so serverIp is null.
        this(fileName, mimeType, messageId, null, requestCallBack);
    }

    RequestOption(String fileName, FtConst.MimeType mimeType, int messageId, String serverIp, RequestCallBack requestCallBack) {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.messageId = messageId;
        this.serverIp = serverIp;
        this.requestCallBack = requestCallBack;
    }

    public String getFileName() {
        return fileName;
    }

    public FtConst.MimeType getMimeType() {
        return mimeType;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getServerIp() {
        return serverIp;
    }

    public RequestCallBack getRequestCallBack() {
        return requestCallBack;
    }

    /** An upload's option: the local file, its key on the platform and the platform's host. */
    public static class Upload extends RequestOption {
        /**
         * getFilePath calls toString on it, so it must not be null.
         */
        private final Uri localPath;
        private final FtConst.MediaType mediaType;
        private final Message message;

        /**
         * Reachable only through Builder.build, since this constructor is private and the
         * Builder's is package-private; outside the package newBuilder is the way in.
         */
        private Upload(Builder builder) {
            super(builder.key, builder.mimeType, builder.messageId, builder.serverIp, builder.requestCallBack);
            localPath = builder.localPath;
            mediaType = builder.mediaType;
            message = builder.message;
        }

        public static Builder newBuilder(Uri localPath, String key, FtConst.MimeType mimeType,
                FtConst.MediaType mediaType, Message message, int messageId, String serverIp) {
            return new Builder(localPath, key, mimeType, mediaType, message, messageId, serverIp);
        }

        public FtConst.MediaType getMediaType() {
            return mediaType;
        }

        public String getFilePath() {
            // Returns the whole Uri string, scheme included, not a bare file-system path.
            return localPath.toString();
        }

        public static class Builder {
            private final Uri localPath;
            private final String key;
            private final FtConst.MimeType mimeType;
            private final FtConst.MediaType mediaType;
            private final Message message;
            private final int messageId;
            private final String serverIp;
            /**
             * The only optional part: it stays null unless requestCallback is called before build.
             */
            private RequestCallBack requestCallBack;

            Builder(Uri localPath, String key, FtConst.MimeType mimeType, FtConst.MediaType mediaType,
                    Message message, int messageId, String serverIp) {
                this.localPath = localPath;
                this.key = key;
                this.mimeType = mimeType;
                this.mediaType = mediaType;
                this.message = message;
                this.messageId = messageId;
                this.serverIp = serverIp;
            }

            public Builder requestCallback(RequestCallBack requestCallBack) {
                // Returns the same Builder so the call can chain straight into build.
                this.requestCallBack = requestCallBack;
                return this;
            }

            public Upload build() {
                return new Upload(this);
            }
        }
    }
}
