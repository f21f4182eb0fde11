/*
 * Uploads files through MediaTestHost.upload to the local server under each storage platform and
 * reads every returned URL back to compare bytes. assertCarried is the common path: write the
 * platform list, upload and wait, require no error and a final progress of 100, then download and
 * compare. The tests cover each platform type, large multipart files, videos compressed while they
 * upload, streams that return short reads, names with spaces, private-cloud slicing with resume
 * after cancel, fallback to the next platform, and uploads an app makes itself.
 */
package io.rong.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.SightMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** Each uploader carries a file to the local server when its platform is named, and the URL serves it. */
@RunWith(RobolectricTestRunner.class)
public class MediaUploadTest {
    /**
     * Null until the first server() call connects the client. Later tests in the class reuse it.
     */
    private static String server;

    private static String server() throws Exception {
        if (server == null) {
            server = MediaTestHost.connect();
        }
        return server;
    }

    /** Uploads the file under the named platforms and reads it back from the URL. */
    private static void assertCarried(String platform, File file, MessageContent content, int messageId) throws Exception {
        // A null platform leaves the current navigation answer alone. The private-cloud test
        // relies on this to keep its own answer.
        if (platform != null) {
            MediaTestHost.platforms(platform.split(","));
        }
        MediaTestHost.Upload upload = MediaTestHost.uploaded(MediaTestHost.message(messageId, content));
        // The platform string is the assertion message, so a failure names the platform that
        // broke.
        assertEquals(platform, 0, upload.error);
        assertEquals(platform, 100, upload.lastProgress);
        assertRead(file, upload.url.get());
    }

    private static void assertCarried(String platform, File file, int messageId) throws Exception {
        assertCarried(platform, file, MediaTestHost.fileContent(file), messageId);
    }

    private static void assertRead(File file, String url) throws Exception {
        // The read-back copy sits beside the original with ".back" appended, and REPLACE_EXISTING
        // lets later uploads of the same file reuse it.
        File back = new File(file.getPath() + ".back");
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, back.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        MediaTestHost.assertSameBytes(file, back);
    }

    /** A video to send compressed: the compressor stand-in copies it while the parts go out. */
    private static SightMessage video(File file) {
        String path = file.getPath();
        // Registers 1280x720 with rotation 0 for this exact path in Robolectric's retriever
        // shadow. Those are the values any metadata read of this path returns.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        SightMessage sight = new SightMessage();
        sight.setLocalPath(Uri.fromFile(file));
        // Size and local path come from the file, as for a FileMessage.
        sight.setSize(file.length());
        return sight;
    }

    @Test
    public void eachPlatformCarriesTheFile() throws Exception {
        String host = server();
        File small = MediaTestHost.randomFile("small.pdf", 300 * 1024);
        String port = host.substring(host.lastIndexOf(':'));
        // Incremented per upload, so every platform's upload uses a distinct message id.
        int id = 1;
        for (String platform : new String[] {"QI_NIU@" + host, "BAI_DU@" + host, "MINIO@" + host, "STC@" + host,
                "ALI_OSS@0.1" + port, "AWS_S3@0.1" + port}) {
            assertCarried(platform, small, id++);
        }
    }

    @Test
    public void largeFilesGoInPartsAndVideosWhileCompressing() throws Exception {
        String host = server();
        // 11 MiB and 6 MiB files. Both MinIO and STC upload each one in this loop.
        File large = MediaTestHost.randomFile("large.zip", 11 * 1024 * 1024);
        File movie = MediaTestHost.randomFile("movie.mp4", 6 * 1024 * 1024);
        int id = 10;
        for (String platform : new String[] {"MINIO@" + host, "STC@" + host}) {
            assertCarried(platform, large, id++);
            // The same movie bytes go up as a SightMessage, which takes the video path instead of
            // the plain file path.
            assertCarried(platform, movie, video(movie), id++);
        }
    }

    @Test
    public void largeFilesGoInPartsWhenTheirStreamReadsInPieces() throws Exception {
        String host = server();
        File large = MediaTestHost.randomFile("stream.zip", 11 * 1024 * 1024);
        // A content URI whose stream comes from the shadow content resolver, not from a file path.
        Uri uri = Uri.parse("content://media.test/stream.zip");
        // A content provider's stream, which hands out at most 1000 bytes a read.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(large) {
                    @Override
                    public int read(byte[] buffer) throws IOException {
                        // Only read(byte[]) is capped. One such read returns at most 1000 bytes,
                        // so the uploader must keep reading until the stream ends.
                        return read(buffer, 0, Math.min(buffer.length, 1000));
                    }
                };
            } catch (IOException e) {
                // The supplier cannot throw a checked exception, so a failure to open the file
                // becomes an AssertionError.
                throw new AssertionError(e);
            }
        });
        FileMessage content = MediaTestHost.fileContent(large);
        // Only the local path changes to the content URI. Name and size still come from the file.
        content.setLocalPath(uri);
        // One content object serves both platforms, with separate message ids 40 and 41.
        assertCarried("MINIO@" + host, large, content, 40);
        assertCarried("STC@" + host, large, content, 41);
    }

    @Test
    public void filesWhoseNamesHoldASpaceAreSent() throws Exception {
        String host = server();
        // Covers a 64 KiB video, a 1000-byte text file and an 11 MiB archive, each with a space in
        // its name.
        File movie = MediaTestHost.randomFile("my movie.mp4", 64 * 1024);
        assertCarried("STC@" + host, movie, video(movie), 42);
        assertCarried("MINIO@" + host, MediaTestHost.randomFile("my notes.txt", 1000), 43);
        assertCarried("MINIO@" + host, MediaTestHost.randomFile("my album.zip", 11 * 1024 * 1024), 44);
    }

    @Test
    public void privateServerTakesSmallFilesWholeAndLargeOnesInSlices() throws Exception {
        server();
        // Private cloud with no media list, so uploads go to the file server the client was set up
        // with.
        MediaTestHost.naviAnswer("{\"privateCloud\":1}");
        File small = MediaTestHost.randomFile("a.txt", 1000);
        // The null platform keeps the private-cloud answer just written.
        assertCarried(null, small, MediaTestHost.fileContent(small), 20);
        File large = MediaTestHost.randomFile("b.bin", 6 * 1024 * 1024);
        Message message = MediaTestHost.message(21, MediaTestHost.fileContent(large));
        // Started without waiting, so progress can be watched and the upload cancelled mid-way.
        MediaTestHost.Upload first = MediaTestHost.upload(message);
        TestHost.await(() -> first.lastProgress > 20);
        // Cancels through the client using the same message, id 21.
        RongCoreClient.getInstance().cancelSendMediaMessage(message, null);
        TestHost.await(() -> first.error != 0);
        // A second upload of the same message id. Its first progress report above 16 shows it
        // resumed from the slices already sent rather than starting at 0.
        MediaTestHost.Upload resumed = MediaTestHost.uploaded(message);
        assertEquals(0, resumed.error);
        assertTrue("resumed at " + resumed.firstProgress, resumed.firstProgress > 16);
        assertRead(large, resumed.url.get());
    }

    @Test
    public void aFailingPlatformGivesWayToTheNext() throws Exception {
        String host = server();
        File file = MediaTestHost.randomFile("c.png", 2000);
        // The unreachable MinIO entry comes first and the local QI_NIU second. The upload must
        // still succeed by moving on to QI_NIU.
        assertCarried("MINIO@http://127.0.0.1:1,QI_NIU@" + host, file, 30);
        MediaTestHost.platforms("MINIO@http://127.0.0.1:1");
        // With only the unreachable entry left, the upload fails with RC_FILE_UPLOAD_FAILED's
        // numeric value.
        assertEquals(IRongCoreEnum.CoreErrorCode.RC_FILE_UPLOAD_FAILED.getValue(),
                MediaTestHost.uploaded(MediaTestHost.message(31, MediaTestHost.fileContent(file))).error);
    }

    @Test
    public void anAppUploadsWithTheCredentialsItAskedFor() throws Exception {
        String host = server();
        AtomicReference<MediaUploadAuthorInfo> info = new AtomicReference<>();
        RongCoreClient.getInstance().getMediaUploadAuthorInfo("1", "", MediaTestHost.result(info));
        TestHost.await(() -> info.get() != null);
        // The PUT goes to host + "/" + bucket name + path, all taken from the author info the
        // client fetched.
        HttpURLConnection put = (HttpURLConnection) new URL(host + "/" + info.get().getMinioBucketName()
                + info.get().getPath()).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // The Authorization and x-amz-date headers come straight from the author info. With them
        // the server accepts the app's own PUT with 200.
        put.setRequestProperty("Authorization", info.get().getMinioAuthorization());
        put.setRequestProperty("x-amz-date", info.get().getMinioDate());
        put.getOutputStream().write(new byte[] {1, 2, 3});
        assertEquals(200, put.getResponseCode());
        AtomicReference<String> token = new AtomicReference<>();
        // A download token is asked for the host plus the same path, and it must come back
        // non-empty.
        RongCoreClient.getInstance().getPrivateDownloadToken(host + info.get().getPath(), MediaTestHost.result(token));
        TestHost.await(() -> token.get() != null);
        assertTrue(token.get().length() > 0);

        // The limits are read from the navigation answer as soon as it is written, with no
        // reconnect in between.
        MediaTestHost.naviAnswer("{\"gifSize\":1024,\"videoTime\":60}");
        assertEquals(1024, RongCoreClient.getInstance().getGIFLimitSize());
        assertEquals(60, RongCoreClient.getInstance().getVideoLimitTime());
    }
}
