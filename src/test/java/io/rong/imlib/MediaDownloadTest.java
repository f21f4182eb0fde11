/*
 * Tests RongCoreClient media downloads against a local media server. One 64 MiB random file is
 * uploaded once and its URL reused by every test. Message downloads are paused and resumed, or
 * cancelled, and checked through MessageDownload's recorded fields. A plain file download is
 * paused and inspected with getDownloadInfo and supportResumeBrokenTransfer, then resumed. A
 * missing URL must fail. Completed downloads are compared byte for byte with the uploaded file,
 * and each test uses its own message id.
 */
package io.rong.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.model.DownloadInfo;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** Downloads of what was uploaded: the same bytes, with progress; paused ones resume, cancelled ones end. */
@RunWith(RobolectricTestRunner.class)
public class MediaDownloadTest {
    /**
     * Static, so the connection and upload carry over between test methods; a non-null server
     * marks setup as done.
     */
    private static String server;
    private static File big;
    private static String bigUrl;

    /** A connected client and a large file on the local server, uploaded once. */
    private static void setUpOnce() throws Exception {
        // null server means setUpOnce has not yet run in this class.
        if (server == null) {
            server = MediaTestHost.connect();
            MediaTestHost.platforms("MINIO@" + server);
            // 64 * 1024 * 1024 = 67108864 bytes, large enough for a download to be caught and
            // paused midway.
            big = MediaTestHost.randomFile("big.bin", 64 * 1024 * 1024);
            MediaTestHost.Upload upload = MediaTestHost.uploaded(MediaTestHost.message(1, MediaTestHost.fileContent(big)));
            bigUrl = upload.url.get();
            assertNotNull(bigUrl);
        }
    }

    /** What an IDownloadMediaMessageCallback heard. */
    static class MessageDownload implements IRongCoreCallback.IDownloadMediaMessageCallback {
        /**
         * volatile so values set in callbacks are seen by the test thread that polls them.
         */
        volatile boolean success;
        volatile boolean canceled;
        volatile CoreErrorCode error;
        /**
         * Stays -1 until the first progress call. A resumed download therefore records where it
         * began, e.g. 40 if its first report is 40.
         */
        volatile int firstProgress = -1;
        volatile int progress;

        @Override
        public void onSuccess(Message message) {
            success = true;
        }

        @Override
        public void onProgress(Message message, int progress) {
            if (firstProgress < 0) {
                firstProgress = progress;
            }
            this.progress = progress;
        }

        @Override
        public void onError(Message message, CoreErrorCode errorCode) {
            error = errorCode;
        }

        @Override
        public void onCanceled(Message message) {
            canceled = true;
        }
    }

    /** A received file message whose file is at url. */
    private static Message received(int messageId, String url, long size) {
        // Only name, size and URL are set; the local path is filled in by a finished download.
        FileMessage content = new FileMessage();
        content.setName("big.bin");
        content.setSize(size);
        content.setMediaUrl(Uri.parse(url));
        return MediaTestHost.message(messageId, content);
    }

    /**
     * Sets true on success or the error code on failure, so a non-null value marks the call
     * finished and tests compare it against true.
     */
    private static IRongCoreCallback.OperationCallback done(AtomicReference<Object> result) {
        return new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                result.set(true);
            }

            @Override
            public void onError(CoreErrorCode errorCode) {
                result.set(errorCode);
            }
        };
    }

    @Test
    public void aPausedMessageDownloadResumesFromThePartHeld() throws Exception {
        setUpOnce();
        Message message = received(5, bigUrl, big.length());
        MessageDownload first = new MessageDownload();
        RongCoreClient.getInstance().downloadMediaMessage(message, first);
        // Waits for some progress so the pause lands on a running download.
        TestHost.await(() -> first.progress > 0);
        assertTrue(RongCoreClient.getInstance().isFileDownloading(message));
        AtomicReference<Object> paused = new AtomicReference<>();
        RongCoreClient.getInstance().pauseDownloadMediaMessage(message, done(paused));
        TestHost.await(() -> paused.get() != null);
        assertEquals(true, paused.get());
        assertFalse(first.success);
        assertFalse(RongCoreClient.getInstance().isFileDownloading(message));
        // Progress at the moment of pausing; the second run must report at least this on its first
        // progress.
        int heldAt = first.progress;

        MessageDownload second = new MessageDownload();
        RongCoreClient.getInstance().downloadMediaMessage(message, second);
        // awaitLong because most of 64 MiB may still have to download.
        MediaTestHost.awaitLong(() -> second.success || second.error != null);
        assertTrue(second.success);
        // A download restarted from zero would first report below heldAt, so firstProgress >=
        // heldAt shows the held part was kept.
        assertTrue("resumed at " + second.firstProgress + ", held " + heldAt, second.firstProgress >= heldAt);
        FileMessage content = (FileMessage) message.getContent();
        MediaTestHost.assertSameBytes(big, new File(content.getLocalPath().getPath()));
    }

    @Test
    public void aCancelledMessageDownloadEndsAndDropsItsPart() throws Exception {
        setUpOnce();
        Message message = received(6, bigUrl, big.length());
        MessageDownload download = new MessageDownload();
        RongCoreClient.getInstance().downloadMediaMessage(message, download);
        TestHost.await(() -> download.progress > 0);
        AtomicReference<Object> canceled = new AtomicReference<>();
        RongCoreClient.getInstance().cancelDownloadMediaMessage(message, done(canceled));
        // Both the operation callback and the download's own onCanceled must fire.
        TestHost.await(() -> canceled.get() != null && download.canceled);
        assertFalse(download.success);
        // The temp file for message id 6 must be gone once the download is cancelled.
        assertFalse(new File(io.rong.common.FileUtils.getTempFilePath(NativeClient.getApplicationContext(), 6)).exists());
    }

    @Test
    public void aPausedFileDownloadShowsItsPartAndResumes() throws Exception {
        setUpOnce();
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Integer> progress = new AtomicReference<>(0);
        // Downloads go into a saved folder under the app's files directory.
        File dir = new File(NativeClient.getApplicationContext().getFilesDir(), "saved");
        // One callback serves both runs. result gets the local path or an error code, and progress
        // keeps the latest value.
        IRongCoreCallback.IDownloadMediaFileCallback callback = new IRongCoreCallback.IDownloadMediaFileCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onSuccess(String uid, String localPath) {
                result.set(localPath);
            }

            @Override
            public void onProgress(int value) {
                progress.set(value);
            }

            @Override
            public void onError(CoreErrorCode errorCode) {
                result.set(errorCode);
            }

            @Override
            public void onCanceled() {
            }

            @Override
            public void onFileNameChanged(String filename) {
            }
        };
        // File downloads are keyed by URL, so the pause, getDownloadInfo,
        // supportResumeBrokenTransfer and the second call all name bigUrl.
        RongCoreClient.getInstance().downloadMediaFile(bigUrl, "file", "RC:FileMsg", dir.getPath(), callback);
        TestHost.await(() -> progress.get() > 0);
        AtomicReference<Object> paused = new AtomicReference<>();
        RongCoreClient.getInstance().pauseDownloadMediaFile(bigUrl, done(paused));
        TestHost.await(() -> paused.get() != null);
        AtomicReference<DownloadInfo> info = new AtomicReference<>();
        RongCoreClient.getInstance().getDownloadInfo(bigUrl, MediaTestHost.result(info));
        TestHost.await(() -> info.get() != null);
        // A current length strictly between 0 and the full size shows a partial file is held after
        // the pause.
        assertTrue(info.get().getCurrentLength() > 0 && info.get().getCurrentLength() < big.length());
        AtomicReference<Boolean> resumable = new AtomicReference<>();
        RongCoreClient.getInstance().supportResumeBrokenTransfer(bigUrl, MediaTestHost.result(resumable));
        TestHost.await(() -> resumable.get() != null);
        assertTrue(resumable.get());

        // The same call again resumes the download; result becomes the path of the complete file.
        RongCoreClient.getInstance().downloadMediaFile(bigUrl, "file", "RC:FileMsg", dir.getPath(), callback);
        MediaTestHost.awaitLong(() -> result.get() != null);
        MediaTestHost.assertSameBytes(big, new File((String) result.get()));
    }

    @Test
    public void aMissingFileIsAnErrorAndCannotResume() throws Exception {
        setUpOnce();
        MessageDownload download = new MessageDownload();
        // A URL with nothing behind it; the download must end in RC_MEDIA_EXCEPTION rather than
        // success.
        RongCoreClient.getInstance().downloadMediaMessage(received(7, server + "/missing.bin", 10), download);
        TestHost.await(() -> download.error != null);
        assertEquals(CoreErrorCode.RC_MEDIA_EXCEPTION, download.error);
        AtomicReference<Boolean> resumable = new AtomicReference<>();
        // The same missing URL reports no resume support.
        RongCoreClient.getInstance().supportResumeBrokenTransfer(server + "/missing.bin", MediaTestHost.result(resumable));
        TestHost.await(() -> resumable.get() != null);
        assertFalse(resumable.get());
    }
}
