/*
 * Sends file and image messages through RongCoreClient to a local server and checks what the
 * sender and the receiver each end up with. A Sent callback records every event of one send, and
 * await polls its done() while moving the main looper's clock forward. Each test writes a
 * navigation answer first: a platform list or a private-cloud flag. That answer decides where the
 * upload goes, and then a send is started and awaited. The first test then logs out and reconnects
 * as bob, so the same messages can be checked from the receiving side and one of them downloaded.
 */
package io.rong.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.MediaMessageContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** Media messages as an app sends them: the file goes up, the message carries its URL to the receiver. */
@RunWith(RobolectricTestRunner.class)
public class MediaSendTest {
    /**
     * Null until the first server() call, which connects the client. Later tests in the same class
     * reuse that address and connection.
     */
    private static String server;

    /**
     * Connects lazily, so a test that needs the client calls this before it writes any navigation
     * answer.
     */
    private static String server() throws Exception {
        if (server == null) {
            server = MediaTestHost.connect();
        }
        return server;
    }

    /** What a media send's callback heard. */
    static class Sent implements IRongCoreCallback.ISendMediaMessageCallback {
        volatile Message attached;
        volatile Message sent;
        volatile CoreErrorCode error;
        volatile boolean canceled;
        /**
         * Keeps only the latest reported percentage, so a finished upload should leave 100.
         */
        volatile int progress;

        @Override
        public void onAttached(Message message) {
            attached = message;
        }

        @Override
        public void onProgress(Message message, int progress) {
            this.progress = progress;
        }

        @Override
        public void onSuccess(Message message) {
            sent = message;
        }

        @Override
        public void onError(Message message, CoreErrorCode errorCode) {
            error = errorCode;
        }

        @Override
        public void onCanceled(Message message) {
            canceled = true;
        }

        /**
         * True once any of the three terminal callbacks has fired. onAttached and onProgress alone
         * never end the wait.
         */
        boolean done() {
            return sent != null || error != null || canceled;
        }
    }

    /** Waits as TestHost.await does, letting the main looper's clock run: failures are posted 100 ms late. */
    private static void await(java.util.concurrent.Callable<Boolean> condition) {
        MediaTestHost.awaitLong(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.call();
        });
    }

    /**
     * The content is cast to MediaMessageContent, so this throws ClassCastException for a message
     * that is not media.
     */
    private static Uri url(Message message) {
        return ((MediaMessageContent) message.getContent()).getMediaUrl();
    }

    /**
     * Returns at most 10 messages, so the later before + 3 comparison holds only while the
     * conversation starts with 7 or fewer.
     */
    private static List<Message> history(String targetId) {
        return Messaging.get(cb -> RongCoreClient.getInstance().getHistoryMessages(ConversationType.PRIVATE, targetId, -1, 10, cb));
    }

    /**
     * Reads the message back from the store by id, so tests see the persisted sent status rather
     * than the callback's copy.
     */
    private static Message stored(Message message) {
        return Messaging.<Message>get(cb -> RongCoreClient.getInstance().getMessage(message.getMessageId(), cb));
    }

    @Test
    public void aMediaMessageReachesTheReceiverWhoDownloadsTheSameBytes() throws Exception {
        // A single MinIO platform pointing at the local server, so the upload goes there.
        MediaTestHost.platforms("MINIO@" + server());
        // 300 * 1024 = 307200 bytes of seeded random data.
        File file = MediaTestHost.randomFile("report.pdf", 300 * 1024);
        // The starting count is taken so the final check counts only this test's three messages.
        int before = history("bob").size();
        Sent sent = new Sent();
        RongCoreClient.getInstance().sendMediaMessage(MediaTestHost.message(0, MediaTestHost.fileContent(file)), null, null, sent);
        await(sent::done);
        assertNull(sent.error);
        assertNotNull(sent.attached);
        // The last progress report must be 100 for a completed upload.
        assertEquals(100, sent.progress);
        // The attached and the sent message share one id, so the success reports the same stored
        // row that onAttached announced.
        assertEquals(sent.attached.getMessageId(), sent.sent.getMessageId());

        Sent image = new Sent();
        ImageMessage picture = new ImageMessage();
        picture.setLocalPath(Uri.fromFile(MediaTestHost.randomFile("photo.jpg", 2000)));
        // The Sent recorder goes through imageCallback because sendImageMessage takes a different
        // callback type.
        RongCoreClient.getInstance().sendImageMessage(ConversationType.PRIVATE, "bob", picture, null, null, imageCallback(image));
        await(image::done);
        assertNull(image.error);
        // A successful image send leaves a media URL on its content.
        assertNotNull(url(image.sent));

        // The app uploads the file itself and hands the uploader the URL.
        Sent own = new Sent();
        FileMessage uploadedByApp = MediaTestHost.fileContent(file);
        // With the uploader variant the client hands the upload to the app in onAttached. This
        // send's success then depends on uploader.success.
        RongCoreClient.getInstance().sendMediaMessage(MediaTestHost.message(0, uploadedByApp), null, null,
                new IRongCoreCallback.ISendMediaMessageCallbackWithUploader() {
                    @Override
                    public void onAttached(Message message, IRongCoreCallback.MediaMessageUploader uploader) {
                        // Reuses the URL the first send produced. sent.sent is non-null here
                        // because the test awaited that send's completion earlier.
                        uploader.success(url(sent.sent));
                    }

                    @Override
                    public void onProgress(Message message, int progress) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                        own.onSuccess(message);
                    }

                    @Override
                    public void onError(Message message, CoreErrorCode errorCode) {
                        own.onError(message, errorCode);
                    }

                    @Override
                    public void onCanceled(Message message) {
                    }
                });
        await(own::done);
        assertNull(own.error);
        // Exactly three new messages in the conversation with bob: the file, the image and the
        // app-uploaded file.
        assertEquals(before + 3, history("bob").size());

        // Logs out and waits for SIGN_OUT before connecting as bob, so the next history is read
        // from bob's side.
        RongCoreClient.getInstance().logout();
        TestHost.await(() -> RongCoreClient.getInstance().getCurrentConnectionStatus()
                == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.SIGN_OUT);
        assertEquals("bob", ConnectTest.connect(NativeObject.issueToken(MediaTestHost.APP_KEY, "bob")).userId);
        // From bob's side the conversation target is alice, and it must hold the three messages
        // she sent.
        TestHost.await(() -> history("alice").size() == 3);
        // Takes the first FileMessage. Both file sends carry the same URL, so either one passes
        // the next check.
        Message received = history("alice").stream().filter(m -> m.getContent() instanceof FileMessage).findFirst().get();
        // The receiver gets the exact URL the sender's upload produced.
        assertEquals(url(sent.sent), url(received));
        MediaDownloadTest.MessageDownload download = new MediaDownloadTest.MessageDownload();
        RongCoreClient.getInstance().downloadMediaMessage(received, download);
        // Waits until the download succeeds or reports an error.
        MediaTestHost.awaitLong(() -> download.success || download.error != null);
        // After the download the received content's local path must point at a copy whose bytes
        // match the original file.
        MediaTestHost.assertSameBytes(file, new File(((FileMessage) received.getContent()).getLocalPath().getPath()));
    }

    /**
     * Forwards each image callback to a Sent. SendImageMessageCallback has no onCanceled here, so
     * canceled stays false.
     */
    private static IRongCoreCallback.SendImageMessageCallback imageCallback(Sent sent) {
        return new IRongCoreCallback.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {
                sent.onAttached(message);
            }

            @Override
            public void onProgress(Message message, int progress) {
                sent.onProgress(message, progress);
            }

            @Override
            public void onError(Message message, CoreErrorCode errorCode) {
                sent.onError(message, errorCode);
            }

            @Override
            public void onSuccess(Message message) {
                sent.onSuccess(message);
            }
        };
    }

    @Test
    public void cancelStopsAnUploadInProgress() throws Exception {
        // Called only to connect. The private-cloud answer on the next line carries no media list.
        server();
        MediaTestHost.naviAnswer("{\"privateCloud\":1}");
        Sent sent = new Sent();
        RongCoreClient.getInstance().sendMediaMessage(MediaTestHost.message(0,
                MediaTestHost.fileContent(MediaTestHost.randomFile("movie.bin", 6 * 1024 * 1024))), null, null, sent);
        TestHost.await(() -> sent.progress > 20);
        // Cancels by the attached message, which carries the stored id the client assigned.
        RongCoreClient.getInstance().cancelSendMediaMessage(sent.attached, null);
        await(sent::done);
        assertTrue(sent.canceled);
        // Cancelling must also persist CANCELED on the stored row, not just fire onCanceled.
        assertEquals(Message.SentStatus.CANCELED, stored(sent.attached).getSentStatus());
    }

    /** The file server is the one TestHost gave setServerInfo before init; navigation's MinIO is not asked. */
    @Test
    public void aPrivateCloudAppSendsToTheFileServerOfSetServerInfo() throws Exception {
        String host = server();
        MediaTestHost.naviAnswer("{\"privateCloud\":1,\"media\":[{\"type\":\"MINIO\",\"host\":\"http://127.0.0.1:1\"}]}");
        Sent sent = new Sent();
        // Built with Message.obtain for target "cy" instead of MediaTestHost.message, so it
        // carries no preset message id.
        RongCoreClient.getInstance().sendMediaMessage(Message.obtain("cy", ConversationType.PRIVATE,
                MediaTestHost.fileContent(MediaTestHost.randomFile("plan.bin", 6 * 1024 * 1024))), null, null, sent);
        await(sent::done);
        assertNull(sent.error);
        // The URL is passed as the assertion message, so a failure shows which server answered.
        assertTrue(url(sent.sent).toString(), url(sent.sent).toString().startsWith(host));
    }

    @Test
    public void badMessagesAndMissingFilesFail() throws Exception {
        MediaTestHost.platforms("MINIO@" + server());
        Sent noTarget = new Sent();
        // The error is checked without awaiting, so an empty target id must be reported before
        // sendMediaMessage returns.
        RongCoreClient.getInstance().sendMediaMessage(Message.obtain("", ConversationType.PRIVATE,
                MediaTestHost.fileContent(new File("x"))), null, null, noTarget);
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_TARGET_ID, noTarget.error);

        Sent missing = new Sent();
        RongCoreClient.getInstance().sendMediaMessage(MediaTestHost.message(0,
                MediaTestHost.fileContent(new File("/no/such/file.pdf"))), null, null, missing);
        await(missing::done);
        assertEquals(CoreErrorCode.RC_FILE_UPLOAD_FAILED, missing.error);
        // The failed upload leaves FAILED on the stored row.
        assertEquals(Message.SentStatus.FAILED, stored(missing.attached).getSentStatus());
    }
}
