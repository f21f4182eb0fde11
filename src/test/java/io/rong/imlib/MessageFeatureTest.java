package io.rong.imlib;

import static io.rong.imlib.Messaging.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.message.ReadReceiptMessage;
import io.rong.message.RecallNotificationMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Receipts, recall and the other message features, between RongCoreClient and a second engine. */
@RunWith(RobolectricTestRunner.class)
public class MessageFeatureTest {
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        Messaging.stop();
    }

    @Test
    public void aReadReceiptReachesThePeerAndThePeersReachesTheListener() {
        Messaging.Peer bob = new Messaging.Peer("bob");
        Messaging.start("amy");
        RongCoreClient.setReadReceiptListener(new IRongCoreListener.ReadReceiptListener() {
            @Override
            public void onReadReceiptReceived(Message message) {
                heard.add(message.getSenderUserId() + " read to " + ((ReadReceiptMessage) message.getContent()).getLastMessageSendTime());
            }

            @Override
            public void onMessageReceiptRequest(ConversationType type, String targetId, String messageUId) {
            }

            @Override
            public void onMessageReceiptResponse(ConversationType type, String targetId, String messageUId, HashMap<String, Long> respondUserIds) {
            }
        });
        MessageTest.Sent sent = new MessageTest.Sent();
        RongCoreClient.getInstance().sendReadReceiptMessage(ConversationType.PRIVATE, "bob", 1234L, sent);
        TestHost.await(sent::done);
        assertEquals(0, sent.message.getMessageId());
        TestHost.await(() -> bob.received.size() == 1);
        assertEquals(1234L, new ReadReceiptMessage(bob.received.get(0).getContent()).getLastMessageSendTime());

        bob.send(ConversationType.PRIVATE, "amy", new ReadReceiptMessage(99L, null));
        TestHost.await(() -> heard.size() == 1);
        assertEquals("bob read to 99", heard.get(0));
    }

    @Test
    public void onlyTheSenderRecallsAndEachStoreKeepsTheNotice() {
        Messaging.Peer bob = new Messaging.Peer("bob");
        Messaging.start("amy");
        RongCoreClient.setOnRecallMessageListener((message, notice) -> heard.add(notice.getOperatorId() + " recalled " + message.getMessageId()));
        Message mine = MessageTest.send(Messaging.message(ConversationType.PRIVATE, "bob", new Messaging.Text("oops"))).message;
        RecallNotificationMessage notice = get(cb -> RongCoreClient.getInstance().recallMessage(mine, "", cb));
        assertEquals("amy", notice.getOperatorId());
        assertEquals("T:Txt", notice.getOriginalObjectName());
        TestHost.await(() -> bob.received.size() == 2);
        assertEquals("RC:RecallNtfMsg", bob.received.get(1).getObjectName());
        assertEquals(bob.received.get(0).getMessageId(), bob.received.get(1).getMessageId());
        Message stored = get(cb -> RongCoreClient.getInstance().getMessage(mine.getMessageId(), cb));
        assertTrue(stored.getContent() instanceof RecallNotificationMessage);

        NativeObject.Message theirs = bob.send(ConversationType.PRIVATE, "amy", new Messaging.Text("mine"));
        Message received = get(cb -> RongCoreClient.getInstance().getMessageByUid(theirs.getUId(), cb));
        assertEquals(CoreErrorCode.PARAMETER_ERROR, Messaging.<RecallNotificationMessage>answer(cb -> RongCoreClient.getInstance().recallMessage(received, "", cb)).error);
        bob.engine.RecallMessage(theirs.getUId(), "RC:RecallNtfMsg", new RecallNotificationMessage("bob", 1L, "T:Txt").encode());
        TestHost.await(() -> heard.size() == 1);
        assertEquals("bob recalled " + received.getMessageId(), heard.get(0));
        Message none = new Message();
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE_UID,
                Messaging.<RecallNotificationMessage>answer(cb -> RongCoreClient.getInstance().recallMessage(none, "", cb)).error);
    }
}
