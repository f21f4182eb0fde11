/*
 * Checks the client's local message store and its remote history against a test harness. Each test
 * starts a session for one user with Messaging.start, and tearDown stops it afterwards. The tests
 * drive RongCoreClient's callback-style calls through get, answer or operate, which hand back the
 * delivered result, error or status code for assertions. insert stores incoming messages with
 * fixed sent times so ordering checks are repeatable. texts reduces a result list to one
 * comparable string.
 */
package io.rong.imlib;

import static io.rong.imlib.Messaging.answer;
import static io.rong.imlib.Messaging.operate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.RongCommonDefine.GetMessageDirection;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The local store and history, as an app reads and changes them. */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {
    private static final ConversationType PRIVATE = ConversationType.PRIVATE;
    private final RongCoreClient client = RongCoreClient.getInstance();

    @After
    public void tearDown() {
        Messaging.stop();
    }

    /**
     * Fixes the callback's result type through T, so call sites can write
     * MessageStoreTest.<Integer>get when an (int) unboxing or an assertEquals overload would
     * otherwise leave the type unclear.
     */
    private static <T> T get(java.util.function.Consumer<IRongCoreCallback.ResultCallback<T>> call) {
        return Messaging.get(call);
    }

    /**
     * Uses targetId as both conversation target and sender, so the message reads as received from
     * that peer. ReceivedStatus(0) leaves it unread, which the first-unread check later relies on.
     */
    private Message insert(String targetId, String text, long sentTime) {
        return get(cb -> client.insertIncomingMessage(PRIVATE, targetId, targetId,
                new Message.ReceivedStatus(0), new Messaging.Text(text), sentTime, cb));
    }

    /**
     * Casts every content to Messaging.Text, so a list holding any other content type throws
     * ClassCastException; an empty list yields "[]".
     */
    private static String texts(List<Message> messages) {
        List<String> texts = new ArrayList<>();
        for (Message message : messages) {
            texts.add(((Messaging.Text) message.getContent()).text);
        }
        return texts.toString();
    }

    @Test
    public void insertedMessagesAreReadBackChangedAndDeleted() {
        Messaging.start("mia");
        Message in = insert("ned", "in", 1000);
        Message out = get(cb -> client.insertOutgoingMessage(PRIVATE, "ned", Message.SentStatus.FAILED, new Messaging.Text("out"), cb));
        assertEquals(Message.MessageDirection.RECEIVE, in.getMessageDirection());
        assertEquals("ned", in.getSenderUserId());
        assertEquals(1000, in.getSentTime());
        assertEquals("mia", out.getSenderUserId());
        assertEquals(Message.SentStatus.FAILED, out.getSentStatus());
        // Both the incoming and the outgoing message count in the same conversation with ned.
        assertEquals(2, (int) MessageStoreTest.<Integer>get(cb -> client.getMessageCount(PRIVATE, "ned", cb)));
        assertEquals(in.getMessageId(), (MessageStoreTest.<Message>get(cb -> client.getTheFirstUnreadMessage(PRIVATE, "ned", cb))).getMessageId());
        assertEquals(1000, client.getSendTimeByMessageId(in.getMessageId()));

        assertTrue(get(cb -> client.setMessageExtra(in.getMessageId(), "x", cb)));
        // ReceivedStatus(1) is what makes read.getReceivedStatus().isRead() true and makes the
        // later first-unread lookup return null.
        assertTrue(get(cb -> client.setMessageReceivedStatus(in.getMessageId(), new Message.ReceivedStatus(1), cb)));
        // setMessageSentStatus takes the message object, so the new status must be set on it
        // before the call.
        out.setSentStatus(Message.SentStatus.SENT);
        assertTrue(get(cb -> client.setMessageSentStatus(out, cb)));
        Message read = get(cb -> client.getMessage(in.getMessageId(), cb));
        assertEquals("x", read.getExtra());
        assertTrue(read.getReceivedStatus().isRead());
        assertEquals(Message.SentStatus.SENT, (MessageStoreTest.<Message>get(cb -> client.getMessage(out.getMessageId(), cb))).getSentStatus());
        assertNull(MessageStoreTest.<Message>get(cb -> client.getTheFirstUnreadMessage(PRIVATE, "ned", cb)));

        // Deleting by id removes only that message; clearMessages then removes the rest, leaving a
        // count of 0.
        assertTrue(get(cb -> client.deleteMessages(new int[] {in.getMessageId()}, cb)));
        assertNull(MessageStoreTest.<Message>get(cb -> client.getMessage(in.getMessageId(), cb)));
        assertTrue(get(cb -> client.clearMessages(PRIVATE, "ned", cb)));
        assertEquals(0, (int) MessageStoreTest.<Integer>get(cb -> client.getMessageCount(PRIVATE, "ned", cb)));
        // Message id 0 and a null list are both rejected with parameter errors, not empty results.
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE_ID, Messaging.<Message>answer(cb -> client.getMessage(0, cb)).error);
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE_LIST, Messaging.<Boolean>answer(cb -> client.batchInsertMessage(null, cb)).error);
    }

    @Test
    public void batchInsertAndFetchKeepTheOrder() {
        Messaging.start("ola");
        List<Message> batch = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            Message message = Messaging.message(PRIVATE, "pat", new Messaging.Text("m" + i));
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setSenderUserId("pat");
            // Sent times 100, 200 and 300 fix the order m1, m2, m3 that the fetches below check.
            message.setSentTime(i * 100);
            batch.add(message);
        }
        assertTrue(get(cb -> client.batchInsertOriginalMessage(batch, cb)));
        assertEquals("[m3, m2, m1]", texts(get(cb -> client.getLatestMessages(PRIVATE, "pat", 5, cb))));
        ConversationIdentifier pat = ConversationIdentifier.obtain(PRIVATE, "pat", "");
        assertEquals("[m2, m1]", texts(get(cb -> client.batchFetchOriginalMessage(pat, 0, 2, cb))));
        // After this insert with the flag set to true, the test expects exactly one message stored
        // for pat.
        assertTrue(get(cb -> client.batchInsertMessage(batch.subList(0, 1), true, cb)));
        assertEquals(1, (int) MessageStoreTest.<Integer>get(cb -> client.getMessageCount(PRIVATE, "pat", cb)));
    }

    @Test
    public void historyPagesOlderOrNewerNewestFirst() {
        Messaging.start("quin");
        List<Message> stored = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            stored.add(insert("ray", "m" + i, i * 100));
        }
        // Sent times run from 100 to 500, so third is the id of m3, sent at 300.
        int third = stored.get(2).getMessageId();
        assertEquals("[m5, m4]", texts(get(cb -> client.getHistoryMessages(PRIVATE, "ray", 0, 2, cb))));
        // Anchored on m3's id, only older messages come back, so count 5 still yields just m2 and
        // m1.
        assertEquals("[m2, m1]", texts(get(cb -> client.getHistoryMessages(PRIVATE, "ray", third, 5, cb))));
        assertEquals("[m2, m1]", texts(client.getHistoryMessages(PRIVATE, "ray", third, 2)));
        // BEHIND from m3 returns the newer messages, still listed newest first.
        assertEquals("[m5, m4]", texts(get(cb -> client.getHistoryMessages(PRIVATE, "ray", "T:Txt", third, 5, GetMessageDirection.BEHIND, cb))));
        // No stored message has the object name "T:Cmd", so the filter leaves nothing.
        assertEquals("[]", texts(get(cb -> client.getHistoryMessages(PRIVATE, "ray", "T:Cmd", 0, 5, cb))));
        // Anchored at time 250, the newer messages are m3 (300), m4 and m5; count 2 keeps the two
        // nearest the anchor, m3 and m4, listed as m4, m3.
        assertEquals("[m4, m3]", texts(get(cb -> client.getHistoryMessages(PRIVATE, "ray", Collections.singletonList("T:Txt"), 250, 2, GetMessageDirection.BEHIND, cb))));
        assertEquals("[m2, m1]", texts(get(cb -> client.getHistoryMessages(PRIVATE, "ray", Arrays.asList("T:Txt"), 250, 5, GetMessageDirection.FRONT, cb))));
        // The long cast selects the overload taking before and after counts; the expected result
        // is m3 with one neighbour on each side.
        assertEquals("[m4, m3, m2]", texts(get(cb -> client.getHistoryMessages(PRIVATE, "ray", (long) third, 1, 1, cb))));
        assertEquals(CoreErrorCode.INVALID_PARAMETER_COUNT, Messaging.<List<Message>>answer(cb -> client.getLatestMessages(PRIVATE, "ray", 0, cb)).error);
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_TARGET_ID, Messaging.<List<Message>>answer(cb -> client.getLatestMessages(PRIVATE, "", 5, cb)).error);

        // Cleaning before time 200 removes m1 (100) and m2 (200), so a message at exactly the
        // given time is removed too.
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.cleanHistoryMessages(PRIVATE, "ray", 200, false, cb)));
        assertEquals("[m5, m4, m3]", texts(get(cb -> client.getLatestMessages(PRIVATE, "ray", 5, cb))));
    }

    @Test
    public void remoteHistoryKeepsWhatWasSentAndReceived() {
        // The peer is created before sue starts, so tom exists when the messages are sent.
        Messaging.Peer tom = new Messaging.Peer("tom");
        Messaging.start("sue");
        MessageTest.send(Messaging.message(PRIVATE, "tom", new Messaging.Text("a")));
        tom.send(PRIVATE, "sue", new Messaging.Text("b"));
        Message c = MessageTest.send(Messaging.message(PRIVATE, "tom", new Messaging.Text("c"))).message;
        assertEquals(3, (int) MessageStoreTest.<Integer>get(cb -> client.getMessageCount(PRIVATE, "tom", cb)));
        // Clearing the local store does not touch remote history, which still returns all three
        // messages.
        assertTrue(get(cb -> client.clearMessages(PRIVATE, "tom", cb)));
        assertEquals("[c, b, a]", texts(MessageStoreTest.<List<Message>>get(cb -> client.getRemoteHistoryMessages(PRIVATE, "tom", 0, 5, cb))));
        // Using c's sent time as the anchor excludes c itself and returns only older messages.
        assertEquals("[b, a]", texts(MessageStoreTest.<List<Message>>get(cb -> client.getRemoteHistoryMessages(PRIVATE, "tom", c.getSentTime(), 5, cb))));
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.deleteRemoteMessages(PRIVATE, "tom", new Message[] {c}, cb)));
        assertEquals("[b, a]", texts(MessageStoreTest.<List<Message>>get(cb -> client.getRemoteHistoryMessages(PRIVATE, "tom", 0, 5, cb))));
        // Time 0 here removes the whole remote history for the conversation.
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.cleanRemoteHistoryMessages(PRIVATE, "tom", 0, cb)));
        assertEquals("[]", texts(MessageStoreTest.<List<Message>>get(cb -> client.getRemoteHistoryMessages(PRIVATE, "tom", 0, 5, cb))));
    }
}
