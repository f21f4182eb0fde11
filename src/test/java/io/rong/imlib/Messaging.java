/*
 * Shared setup for the message tests. start initializes the client under APP_KEY, registers the
 * four content types of TYPES and connects; stop logs out and waits for SIGN_OUT so that a later
 * start or connect can sign in again. Peer gives a second user an engine of its own: it registers
 * the same tags, records what it receives and sends synchronously. get, answer and operate turn
 * callback APIs into blocking calls by polling a flag or slot that the callback fills.
 */
package io.rong.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Parcel;

import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** What the message tests share: content types of each tag flag, a second user, and results. */
public final class Messaging {
    /**
     * Every helper here initializes, registers tags on and issues tokens for this one key, so the
     * client and all peers share one app.
     */
    static final String APP_KEY = "message-app-key";

    private Messaging() {}

    @MessageTag("T:Txt")
    public static class Text extends MessageContent {
        /**
         * Set once per instance. encode turns it into UTF-8 bytes and the byte-array constructor
         * decodes them back, so a round trip keeps the text.
         */
        final String text;

        public Text(String text) {
            this.text = text;
        }

        public Text(byte[] data) {
            this(new String(data, StandardCharsets.UTF_8));
        }

        @Override
        public byte[] encode() {
            return text.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
        }
    }

    /** Stored, not counted. */
    @MessageTag(value = "T:Cmd", flag = MessageTag.ISPERSISTED)
    public static class Command extends Text {
        /**
         * The subclasses keep only the byte-array constructor and differ from Text only in the
         * flag of their tag.
         */
        public Command(byte[] data) {
            super(data);
        }
    }

    /** Tagged with the counted flag alone: stored and counted. */
    @MessageTag(value = "T:Cnt", flag = MessageTag.ISCOUNTED)
    public static class Counted extends Text {
        public Counted(byte[] data) {
            super(data);
        }
    }

    /** Handed on live only, never stored. */
    @MessageTag(value = "T:Sts", flag = MessageTag.STATUS)
    public static class Status extends Text {
        public Status(byte[] data) {
            super(data);
        }
    }

    /**
     * Used both by start for the client and by Peer for its engine, so both sides know the same
     * object names and flags.
     */
    static final List<Class<? extends MessageContent>> TYPES =
            Arrays.asList(Text.class, Command.class, Counted.class, Status.class);

    /** Inits the client for the app key, with the test types, and connects as the user. */
    static void start(String userId) {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.serveRongService(app, APP_KEY);
        RongCoreClient.init(app, APP_KEY);
        // Registration follows init so it lands on the initialized client, and it comes before
        // connecting.
        RongCoreClient.registerMessageType(TYPES);
        connect(userId);
    }

    /** Signs the client out, so the next test of the class can connect again. */
    static void stop() {
        RongCoreClient.getInstance().logout();
        // Polls the connection status, since logout is given no callback here.
        TestHost.await(() -> RongCoreClient.getInstance().getCurrentConnectionStatus()
                == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.SIGN_OUT);
    }

    static void connect(String userId) {
        // Issues a fresh token for userId under APP_KEY and asserts that the user the connection
        // reports is that same user.
        assertEquals(userId, ConnectTest.connect(NativeObject.issueToken(APP_KEY, userId)).userId);
    }

    /** Content of the type's tag, for sends that the engines make directly. */
    static Message message(ConversationType type, String targetId, MessageContent content) {
        // Message.obtain takes the target before the conversation type, the reverse of this
        // method's parameter order.
        return Message.obtain(targetId, type, content);
    }

    /** A second user, on an engine of its own, as another device would be. */
    static class Peer {
        final NativeObject engine = new NativeObject();
        /**
         * Both lists are appended from the engine's listener and read by the test thread, hence
         * copy-on-write lists.
         */
        final List<NativeObject.Message> received = new CopyOnWriteArrayList<>();
        final List<String> deliveries = new CopyOnWriteArrayList<>();

        Peer(String userId) {
            engine.InitClient(APP_KEY);
            for (Class<? extends MessageContent> type : TYPES) {
                // The annotation supplies the same object name and flag the client gets from the
                // class, e.g. "T:Cmd" with ISPERSISTED for Command.
                MessageTag tag = type.getAnnotation(MessageTag.class);
                engine.RegisterMessageType(tag.value(), tag.flag());
            }
            engine.SetMessageListener((message, left, offline, hasPackage, cmdLeft) -> {
                received.add(message);
                // Each entry pairs the listener's left count with how the message came, e.g. left
                // 0 and offline false give "0 live".
                deliveries.add(left + (offline ? " offline" : " live"));
            });
            CountDownLatch connected = new CountDownLatch(1);
            // The latch is counted down whatever the result code, so the constructor does not
            // check that the connection succeeded.
            engine.Connect(NativeObject.issueToken(APP_KEY, userId), (code, id) -> connected.countDown());
            await(connected);
        }

        /** Sends as this user and waits for the server's answer. */
        NativeObject.Message send(ConversationType type, String targetId, MessageContent content) {
            CountDownLatch sent = new CountDownLatch(1);
            // The client-side Message is converted to the engine's form; this same object is
            // passed to SendMessage and then returned.
            NativeObject.Message message = NativeClient.toNativeMessage(message(type, targetId, content));
            engine.SendMessage(message, null, null, null, new NativeObject.SendMessageCallback() {
                @Override
                public void onAttached(NativeObject.Message message) {
                }

                // Both outcomes release the latch, so send also returns after an error, and the
                // error code is not reported.
                @Override
                public void onSuccess(NativeObject.Message message) {
                    sent.countDown();
                }

                @Override
                public void onError(NativeObject.Message message, int errorCode) {
                    sent.countDown();
                }
            });
            await(sent);
            return message;
        }
    }

    private static void await(CountDownLatch latch) {
        try {
            // Waits at most five seconds and ignores whether the count reached zero; only an
            // interrupt turns into a failure.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What a ResultCallback received. */
    static class Result<T> extends IRongCoreCallback.ResultCallback<T> {
        /**
         * The fields are volatile because the callback may run on another thread while
         * TestHost.await polls done. done is written last, so once it reads true, the value or
         * error written before it is visible.
         */
        volatile T value;
        volatile IRongCoreEnum.CoreErrorCode error;
        volatile boolean done;

        @Override
        public void onSuccess(T t) {
            value = t;
            done = true;
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode e) {
            error = e;
            done = true;
        }
    }

    /** Makes the call and returns the value it answered, failing on an error. */
    static <T> T get(Consumer<IRongCoreCallback.ResultCallback<T>> call) {
        Result<T> result = answer(call);
        // A successful call can still return null when onSuccess was given null.
        assertNull(result.error);
        return result.value;
    }

    static <T> Result<T> answer(Consumer<IRongCoreCallback.ResultCallback<T>> call) {
        Result<T> result = new Result<>();
        call.accept(result);
        TestHost.await(() -> result.done);
        return result;
    }

    /** The error an operation answered, or SUCCESS. */
    static IRongCoreEnum.CoreErrorCode operate(Consumer<IRongCoreCallback.OperationCallback> call) {
        // A one-element array lets the anonymous callback store the code; null means no answer
        // yet, which is what the poll waits on.
        IRongCoreEnum.CoreErrorCode[] code = new IRongCoreEnum.CoreErrorCode[1];
        call.accept(new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                code[0] = IRongCoreEnum.CoreErrorCode.SUCCESS;
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                code[0] = errorCode;
            }
        });
        TestHost.await(() -> code[0] != null);
        return code[0];
    }
}
