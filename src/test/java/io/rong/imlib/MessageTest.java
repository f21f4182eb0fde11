/*
 * Tests delivery between the client under test and peer users simulated by Messaging.Peer. It
 * covers send callbacks, offline delivery on reconnect, which content types are stored or counted
 * unread, send errors, and group and directional delivery. Sent records each send callback in
 * order, and send blocks on TestHost.await until success or error. The shared receive listener
 * formats each incoming message with the ReceivedProfile's left count and its offline or live
 * flag, so one string assertion checks all of them.
 */
package io.rong.imlib;

import static io.rong.imlib.Messaging.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.listener.OnReceiveMessageWrapperListener;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReceivedProfile;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sending and receiving between two users, through RongCoreClient and a second engine. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * The listener fills this list while TestHost.await polls it, so a list that tolerates access
     * from several threads is used.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final OnReceiveMessageWrapperListener listener = new OnReceiveMessageWrapperListener() {
        @Override
        public void onReceivedMessage(Message message, ReceivedProfile profile) {
            // Produces entries such as "one from bob left 1 offline".
            received.add(((Messaging.Text) message.getContent()).text + " from " + message.getSenderUserId()
                    + " left " + profile.getLeft() + (profile.isOffline() ? " offline" : " live"));
        }
    };

    @After
    public void tearDown() {
        Messaging.stop();
    }

    /** What an ISendMessageCallback received, in order. */
    static class Sent implements IRongCoreCallback.ISendMessageCallback {
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * message and error are volatile so the awaiting thread sees values set inside the
         * callbacks.
         */
        volatile Message message;
        volatile CoreErrorCode error;

        @Override
        public void onAttached(Message message) {
            events.add("attached " + message.getSentStatus());
        }

        @Override
        public void onSuccess(Message message) {
            this.message = message;
            events.add("success");
        }

        @Override
        public void onError(Message message, CoreErrorCode errorCode) {
            this.message = message;
            error = errorCode;
            events.add("error");
        }

        /**
         * onAttached alone does not finish a send; only a success or error event does.
         */
        boolean done() {
            return events.contains("success") || events.contains("error");
        }
    }

    /**
     * Sends with null for the two optional arguments and waits for a terminal callback. It returns
     * on failure too, leaving the code in error; MessageStoreTest reuses it.
     */
    static Sent send(Message message) {
        Sent sent = new Sent();
        RongCoreClient.getInstance().sendMessage(message, null, null, sent);
        TestHost.await(sent::done);
        return sent;
    }

    @Test
    public void sendReachesAConnectedUserLiveAndAnOfflineOneOnConnect() {
        Messaging.Peer bob = new Messaging.Peer("bob");
        Messaging.start("alice");
        Sent sent = send(Messaging.message(ConversationType.PRIVATE, "bob", new Messaging.Text("hi bob")));
        // The message is attached with status SENDING before success is reported.
        assertEquals("[attached SENDING, success]", sent.events.toString());
        assertTrue(sent.message.getMessageId() > 0);
        assertNotNull(sent.message.getUId());
        assertTrue(sent.message.getSentTime() > 0);
        assertEquals(Message.SentStatus.SENT, sent.message.getSentStatus());
        TestHost.await(() -> bob.received.size() == 1);
        assertEquals("alice", bob.received.get(0).getSenderUserId());
        assertEquals("alice", bob.received.get(0).getTargetId());
        assertEquals("[0 live]", bob.deliveries.toString());

        // This listener exists only to wait for UNCONNECTED and is removed right after.
        List<ConnectionStatus> statuses = new CopyOnWriteArrayList<>();
        IRongCoreListener.ConnectionStatusListener statusListener = statuses::add;
        RongCoreClient.addConnectionStatusListener(statusListener);
        RongCoreClient.getInstance().disconnect();
        TestHost.await(() -> statuses.contains(ConnectionStatus.UNCONNECTED));
        RongCoreClient.removeConnectionStatusListener(statusListener);
        // While alice is offline, bob sends two texts around a status message. Only the two texts
        // arrive on reconnect, with left counting down from 1 to 0.
        bob.send(ConversationType.PRIVATE, "alice", new Messaging.Text("one"));
        bob.send(ConversationType.PRIVATE, "alice", new Messaging.Status("typing".getBytes()));
        bob.send(ConversationType.PRIVATE, "alice", new Messaging.Text("two"));
        // The listener is registered before reconnecting so the offline batch is not missed.
        RongCoreClient.addOnReceiveMessageListener(listener);
        Messaging.connect("alice");
        TestHost.await(() -> received.size() == 2);
        assertEquals("[one from bob left 1 offline, two from bob left 0 offline]", received.toString());

        received.clear();
        // A status message does reach a connected user, reported live with left 0.
        bob.send(ConversationType.PRIVATE, "alice", new Messaging.Status("typing".getBytes()));
        TestHost.await(() -> received.size() == 1);
        assertEquals("typing from bob left 0 live", received.get(0));
        // Returns true because the listener was registered above.
        assertTrue(RongCoreClient.removeOnReceiveMessageListener(listener));
    }

    @Test
    public void aStatusMessageIsNotStoredAndAnUncountedOneIsNotUnread() {
        Messaging.Peer carol = new Messaging.Peer("carol");
        Messaging.start("dave");
        Sent status = send(Messaging.message(ConversationType.PRIVATE, "carol", new Messaging.Status("typing".getBytes())));
        // Message id 0 shows the status message was not stored.
        assertEquals(0, status.message.getMessageId());
        carol.send(ConversationType.PRIVATE, "dave", new Messaging.Command("sync".getBytes()));
        carol.send(ConversationType.PRIVATE, "dave", new Messaging.Text("hello"));
        carol.send(ConversationType.PRIVATE, "dave", new Messaging.Counted("ping".getBytes()));
        // The three peer messages arrive asynchronously, so the count is awaited. Command, text
        // and counted messages are all stored, giving 3.
        TestHost.await(() -> count("carol") == 3);
        // Of the three stored messages only the text and the counted one are unread, giving 2; the
        // command is not.
        assertEquals(2, (int) Messaging.<Integer>get(cb -> RongCoreClient.getInstance().getUnreadCount(ConversationType.PRIVATE, "carol", cb)));
    }

    private int count(String targetId) {
        return Messaging.<Integer>get(cb -> RongCoreClient.getInstance().getMessageCount(ConversationType.PRIVATE, targetId, cb));
    }

    @Test
    public void sendsReportTheirErrors() {
        Messaging.start("erin");
        // Each invalid input comes back through onError with its own code.
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE, send(null).error);
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_TARGET_ID,
                send(Messaging.message(ConversationType.PRIVATE, "", new Messaging.Text("x"))).error);
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_TYPE,
                send(Messaging.message(ConversationType.NONE, "frank", new Messaging.Text("x"))).error);
        Sent directional = new Sent();
        RongCoreClient.getInstance().sendDirectionalMessage(ConversationType.PRIVATE, "frank", new Messaging.Text("x"),
                new String[] {"frank"}, null, null, directional);
        TestHost.await(directional::done);
        // A directional message in a PRIVATE conversation is rejected with a conversation-type
        // error.
        assertEquals(CoreErrorCode.RC_DIRECTIONAL_MESSAGE_INVALID_CONVERSATION_TYPE, directional.error);

        RongCoreClient.getInstance().disconnect();
        TestHost.await(() -> RongCoreClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.UNCONNECTED);
        // Offline, the send is still attached first and then fails with RC_NET_UNAVAILABLE and
        // status FAILED.
        Sent offline = send(Messaging.message(ConversationType.PRIVATE, "frank", new Messaging.Text("x")));
        assertEquals("[attached SENDING, error]", offline.events.toString());
        assertEquals(CoreErrorCode.RC_NET_UNAVAILABLE, offline.error);
        assertEquals(Message.SentStatus.FAILED, offline.message.getSentStatus());
    }

    @Test
    public void aGroupMessageReachesTheMembersAndADirectionalOneOnlyTheNamedUsers() {
        Messaging.Peer gina = new Messaging.Peer("gina");
        Messaging.Peer hank = new Messaging.Peer("hank");
        Messaging.Peer outsider = new Messaging.Peer("otto");
        GroupInfo team = new GroupInfo();
        team.setGroupId("team");
        // The group is created on the server with ivan as owner and gina and hank as members
        // before ivan starts.
        SocialServer.of(Messaging.APP_KEY).createGroup("ivan", team, Arrays.asList("gina", "hank"));
        Messaging.start("ivan");
        Sent sent = new Sent();
        RongCoreClient.getInstance().sendDirectionalMessage(ConversationType.GROUP, "team", new Messaging.Text("psst"),
                new String[] {"gina"}, null, null, sent);
        // The directional message reaches gina only, and its target is the group id, not the
        // sender.
        TestHost.await(() -> gina.received.size() == 1);
        assertEquals("team", gina.received.get(0).getTargetId());
        send(Messaging.message(ConversationType.GROUP, "team", new Messaging.Text("all")));
        TestHost.await(() -> hank.received.size() == 1);
        // By the time hank has the plain group message, gina holds both messages; otto, not a
        // member, holds none.
        assertEquals(2, gina.received.size());
        assertEquals(0, outsider.received.size());
    }
}
