package io.rong.imlib.filetransfer;

/** Constants of file transfer: the storage platforms, content types and media kinds. */
public class FtConst {

    /** The storage platforms a navigation answer may name. */
    public enum ServiceType {
        QI_NIU,
        BAI_DU,
        ALI_OSS,
        PRIVATE_CLOUD,
        AWS_S3,
        STC,
        MINIO
    }

    /** The Content-Type a file is sent with. */
    public enum MimeType {
        IMAGE_JPEG("image/jpeg"),
        IMAGE_PNG("image/png"),
        IMAGE_GIF("image/gif"),
        AUDIO_AAC("audio/aac"),
        AUDIO_AMR("audio/amr"),
        VIDEO_MP4("video/mp4"),
        FILE_HTML("text/html"),
        FILE_TEXT_PLAIN("text/plain"),
        FILE_PDF("application/pdf"),
        FILE_STREAM("application/octet-stream");

        private final String name;

        MimeType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** The kind of media, as the engine's token and URL calls take it (IRongCoreEnum.MediaType). */
    public enum MediaType {
        IMAGE(1),
        AUDIO(2),
        VIDEO(3),
        FILE(4);

        private final int value;

        MediaType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
