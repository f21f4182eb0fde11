/*
 * Runs a two-user messaging walkthrough as one Robolectric test that prints each answer instead of
 * asserting it. Every asynchronous call answers through a callback that sets a volatile flag.
 * TestHost.await polls that flag, so each step starts only after the previous one answered.
 * Success and error both set the flag, so a failed step still lets the walk go on. All steps share
 * the process-wide RongCoreClient. The first user therefore logs out and the test waits for
 * SIGN_OUT before the refused connect and the second user's connect.
 */
package io.rong.imlib.example;

import android.app.Application;
import android.os.Parcel;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.MessageTag;
import io.rong.imlib.NativeObject;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.TestHost;
import io.rong.imlib.listener.OnReceiveMessageWrapperListener;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReceivedProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * The README's example, run under Robolectric as the app's host: it starts the stand-ins, inits
 * the client, connects as one user, sends a message of its own content type to a second user and
 * reads the history and the conversation list, tries a token the server never issued, then
 * connects as the second user and reads the message that arrived and the unread count.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectExample {
    /**
     * The one key used to issue both tokens, to serve the service and to init the client.
     */
    private static final String APP_KEY = "example-app-key";

    /** The example's own content type: a line of text, encoded as UTF-8. */
    @MessageTag("EX:Greeting")
    public static class Greeting extends MessageContent {
        /**
         * Encoded as UTF-8 and written to the parcel. A null text would make encode throw on
         * getBytes.
         */
        private final String text;

        public Greeting(String text) {
            this.text = text;
        }

        /**
         * Inverse of encode: the bytes of "hi" (0x68 0x69) rebuild the text "hi".
         */
        public Greeting(byte[] data) {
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
            // Only the text is written; flags are ignored.
            dest.writeString(text);
        }

        @Override
        public String toString() {
            // This is what describe prints for the example's messages, e.g. Greeting "hello,
            // user-2".
            return "Greeting \"" + text + "\"";
        }
    }

    /** Prints what a call answered and keeps it. */
    private static class Printing<T> extends IRongCoreCallback.ResultCallback<T> {
        private final String step;
        /**
         * Set last in onSuccess, after value, so a poller that sees answered true through the
         * volatile write also sees value.
         */
        volatile boolean answered;
        volatile T value;

        Printing(String step) {
            this.step = step;
        }

        @Override
        public void onSuccess(T t) {
            value = t;
            System.out.println(step + ": " + t);
            answered = true;
        }

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode e) {
            // On error, value stays null; only the flag changes.
            System.out.println(step + ": error " + e);
            answered = true;
        }
    }

    /**
     * One printable line per message; the content part comes from the content's toString, which is
     * Greeting's own for this example.
     */
    private static String describe(Message message) {
        return message.getContent() + " from " + message.getSenderUserId() + " (conversation " + message.getTargetId()
                + ", id " + message.getMessageId() + ", " + message.getMessageDirection() + ")";
    }

    private static void printHistory(String targetId) {
        // Used only for printing and its flag: it receives the number of messages, not the list.
        Printing<Integer> history = new Printing<>("history with " + targetId + ", messages");
        RongCoreClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, -1, 10,
                new IRongCoreCallback.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        // answered is set here, before the per-message lines below are printed, so
                        // the caller's await can return while those lines are still being written.
                        history.onSuccess(messages.size());
                        messages.forEach(message -> System.out.println("  " + describe(message)));
                    }

                    @Override
                    public void onError(IRongCoreEnum.CoreErrorCode e) {
                        history.onError(e);
                    }
                });
        // Returns once either branch has answered, success or error.
        TestHost.await(() -> history.answered);
    }

    private static void printConversations() {
        // Its value is never set: onSuccess below prints the list itself and sets the flag
        // directly.
        Printing<List<Conversation>> list = new Printing<>("conversation list");
        RongCoreClient.getInstance().getConversationList(new IRongCoreCallback.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                System.out.println("conversation list: " + conversations.size() + " conversation(s)");
                for (Conversation conversation : conversations) {
                    System.out.println("  " + conversation.getConversationType() + " " + conversation.getTargetId()
                            + ": latest " + conversation.getLatestMessage() + ", unread " + conversation.getUnreadMessageCount());
                }
                // Set only after every conversation line is printed, so the await below ends after
                // the full listing.
                list.answered = true;
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode e) {
                list.onError(e);
            }
        });
        TestHost.await(() -> list.answered);
    }

    /**
     * Ends the wait on success or refusal; onDatabaseOpened prints but leaves answered false,
     * because it is not the connect's final answer.
     */
    private static class PrintingCallback extends IRongCoreCallback.ConnectCallback {
        volatile boolean answered;

        @Override
        public void onSuccess(String userId) {
            System.out.println("connect: success, user id " + userId);
            answered = true;
        }

        @Override
        public void onError(IRongCoreEnum.ConnectionErrorCode errorCode) {
            // Prints both the enum name and its numeric value.
            System.out.println("connect: refused, " + errorCode + " (" + errorCode.getValue() + ")");
            answered = true;
        }

        @Override
        public void onDatabaseOpened(IRongCoreEnum.DatabaseOpenStatus code) {
            System.out.println("connect: database " + code);
        }
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Both users' tokens are issued up front, before the service is served and the client
        // inits.
        String token = NativeObject.issueToken(APP_KEY, "user-1");
        String secondToken = NativeObject.issueToken(APP_KEY, "user-2");
        System.out.println("server: issued tokens for user-1 and user-2");

        // The service is served before init, and the message type is registered before the first
        // connect.
        TestHost.serveRongService(app, APP_KEY);
        RongCoreClient.init(app, APP_KEY);
        RongCoreClient.registerMessageType(Collections.singletonList(Greeting.class));
        // Both listeners stay registered for the whole test, so the status changes and arrivals of
        // both users print through them.
        RongCoreClient.addConnectionStatusListener(
                status -> System.out.println("status: " + status));
        RongCoreClient.addOnReceiveMessageListener(new OnReceiveMessageWrapperListener() {
            @Override
            public void onReceivedMessage(Message message, ReceivedProfile profile) {
                System.out.println("received: " + describe(message) + ", left " + profile.getLeft()
                        + (profile.isOffline() ? ", offline" : ", live"));
            }
        });
        System.out.println("init: " + RongCoreClient.getVersion());

        PrintingCallback first = new PrintingCallback();
        RongCoreClient.connect(token, first);
        TestHost.await(() -> first.answered);
        // Read only after the connect has answered.
        System.out.println("current user id: " + RongCoreClient.getInstance().getCurrentUserId());

        // A one-element array, because the anonymous callback cannot assign a captured local;
        // success and error both set it.
        boolean[] sent = new boolean[1];
        RongCoreClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "user-2",
                new Greeting("hello, user-2"), null, null, new IRongCoreCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        // Printed when the message is attached; only onSuccess or onError end the
                        // wait.
                        System.out.println("send: stored as " + describe(message));
                    }

                    @Override
                    public void onSuccess(Message message) {
                        System.out.println("send: " + message.getSentStatus() + ", uid " + message.getUId());
                        sent[0] = true;
                    }

                    @Override
                    public void onError(Message message, IRongCoreEnum.CoreErrorCode errorCode) {
                        System.out.println("send: error " + errorCode);
                        sent[0] = true;
                    }
                });
        TestHost.await(() -> sent[0]);
        printHistory("user-2");
        printConversations();

        // The test waits for SIGN_OUT, so the next connect starts from a signed-out client, not a
        // half-closed one.
        RongCoreClient.getInstance().logout();
        TestHost.await(() -> RongCoreClient.getInstance().getCurrentConnectionStatus()
                == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.SIGN_OUT);

        PrintingCallback refused = new PrintingCallback();
        // A token that was never issued, so this connect is expected to answer through onError
        // with a refusal code.
        RongCoreClient.connect("a-token-never-issued", refused);
        TestHost.await(() -> refused.answered);

        PrintingCallback second = new PrintingCallback();
        RongCoreClient.connect(secondToken, second);
        TestHost.await(() -> second.answered);
        // From user-2's side, the history of the conversation with user-1 should show the greeting
        // that was sent earlier.
        printHistory("user-1");
        Printing<Integer> unread = new Printing<>("unread count with user-1");
        // The Printing object itself is the callback; it prints the count and ends the wait.
        RongCoreClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, "user-1", unread);
        TestHost.await(() -> unread.answered);
    }
}
