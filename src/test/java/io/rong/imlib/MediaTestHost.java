/*
 * Shared setup for the media tests. connect starts the local server, serves the Rong service,
 * inits the client with APP_KEY and connects alice, and tests do this before writing any
 * navigation answer. naviAnswer writes the navigation JSON into the preferences the client reads,
 * and platforms builds that JSON from "TYPE@host" strings. Upload and upload call the service's
 * uploadMedia directly and collect its URL, error and progress. awaitLong stretches TestHost.await
 * for large files.
 */
package io.rong.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

/** The media tests' host: a connected client, the navigation answer, files and their upload. */
final class MediaTestHost {
    /**
     * Used for init, for issuing tokens and as the preference key that naviAnswer writes under.
     */
    static final String APP_KEY = "media-app-key";

    private MediaTestHost() {}

    /** Starts the local server, inits and connects a user; returns the server's address. */
    static String connect() throws IOException {
        // The server is started before init, so it is up before the client is initialised and
        // connected.
        String server = LocalServer.start().getAddress();
        Application app = RuntimeEnvironment.getApplication();
        TestHost.serveRongService(app, APP_KEY);
        RongCoreClient.init(app, APP_KEY);
        // Connects as alice. Messages built by message() go to bob.
        assertNotNull(ConnectTest.connect(NativeObject.issueToken(APP_KEY, "alice")).userId);
        return server;
    }

    /** The navigation answer the client holds, as the navigation server would have sent it. */
    static void naviAnswer(String json) {
        // commit writes synchronously, so the answer is in place before the next send or upload
        // reads it. Each call replaces the previous answer for APP_KEY.
        NativeClient.getApplicationContext().getSharedPreferences("RongNavigation", Context.MODE_PRIVATE)
                .edit().putString(APP_KEY, json).commit();
    }

    /** A navigation answer that names these platforms, in this order, as "TYPE@host". */
    static void platforms(String... platforms) {
        StringBuilder media = new StringBuilder();
        for (int i = 0; i < platforms.length; i++) {
            // The limit of 2 keeps everything after the first "@" as the host. An entry with no
            // "@" leaves parts with one element, and parts[1] throws.
            String[] parts = platforms[i].split("@", 2);
            media.append(i == 0 ? "" : ",").append("{\"type\":\"").append(parts[0]).append("\",\"host\":\"")
                    .append(parts[1]).append("\",\"order\":\"").append(i).append("\"}");
        }
        naviAnswer("{\"media\":[" + media + "]}");
    }

    static File randomFile(String name, int size) throws IOException {
        byte[] data = new byte[size];
        // Seeded with the size, so two files of equal size get identical bytes whatever their
        // names.
        new Random(size).nextBytes(data);
        // Goes in the app's cache dir, and a second call with the same name overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    static Message message(int messageId, MessageContent content) {
        // Always a private message to bob.
        Message message = Message.obtain("bob", Conversation.ConversationType.PRIVATE, content);
        // Upload tests give each upload its own id. The private-cloud resume test reuses an id on
        // purpose.
        message.setMessageId(messageId);
        return message;
    }

    static FileMessage fileContent(File file) {
        FileMessage content = new FileMessage();
        content.setLocalPath(Uri.fromFile(file));
        content.setName(file.getName());
        // File.length() is 0 for a path that does not exist, so missing files still yield content
        // with size 0.
        content.setSize(file.length());
        return content;
    }

    /** What an upload reported: its URL or error, and its progress. */
    static class Upload extends IUploadCallback.Stub {
        /**
         * Stays null until onComplete, and done() reads it to spot success.
         */
        final AtomicReference<String> url = new AtomicReference<>();
        /**
         * 0 means no failure has been reported yet, since done() treats any non-zero code as the
         * end.
         */
        volatile int error;
        /**
         * -1 marks "no report yet", so only the first onProgress value is kept. The resume test
         * reads it to see where a second upload started.
         */
        volatile int firstProgress = -1;
        volatile int lastProgress;

        @Override
        public void onComplete(String url) {
            this.url.set(url);
        }

        @Override
        public void onProgress(int progress) {
            if (firstProgress < 0) {
                firstProgress = progress;
            }
            lastProgress = progress;
        }

        @Override
        public void onFailure(int errorCode) {
            error = errorCode;
        }

        boolean done() {
            return url.get() != null || error != 0;
        }
    }

    /** Uploads the message's file through the service, as a media send does. */
    static Upload upload(Message message) throws Exception {
        Upload upload = new Upload();
        // Goes straight to the service's uploadMedia, so only Upload hears progress and the
        // result, and no send callback fires.
        RongCoreClientImpl.getInstanceForInterior().provider.getService().uploadMedia(message, upload);
        return upload;
    }

    static Upload uploaded(Message message) throws Exception {
        Upload upload = upload(message);
        awaitLong(upload::done);
        return upload;
    }

    /** TestHost.await with room for large files. */
    static void awaitLong(java.util.concurrent.Callable<Boolean> condition) {
        // Up to six full TestHost.await rounds. Only the sixth round's AssertionError is rethrown,
        // so a slow condition gets six times the usual timeout.
        for (int i = 0; i < 6; i++) {
            try {
                TestHost.await(condition);
                return;
            } catch (AssertionError e) {
                if (i == 5) {
                    throw e;
                }
            }
        }
    }

    static void assertSameBytes(File expected, File actual) throws IOException {
        // Lengths are compared first, so a truncated copy fails with a readable size mismatch
        // before the full byte comparison.
        assertEquals(expected.length(), actual.length());
        assertEquals(true, java.util.Arrays.equals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath())));
    }

    /** A ResultCallback that keeps its value (or null on error). */
    static <T> IRongCoreCallback.ResultCallback<T> result(AtomicReference<T> value) {
        // onError throws on whatever thread delivers the callback. The value then stays null, and
        // a test waiting on it times out.
        return new IRongCoreCallback.ResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                value.set(t);
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                throw new AssertionError(errorCode);
            }
        };
    }
}
