/*
 * Tests read receipts, recall, expansions, typing status, blocked words, stream content,
 * translations and burn-after-reading. In each case RongCoreClient is signed in as amy through
 * Messaging.start, and Messaging.Peer engines act as the other users. Every test creates its peers
 * before starting the client, then registers listeners that append short strings to heard. It
 * triggers actions from either side and asserts on heard's order and on stored messages. tearDown
 * stops Messaging after each test.
 */
package io.rong.imlib;

import static io.rong.imlib.Messaging.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReadReceiptInfoV5;
import io.rong.imlib.model.ReadReceiptUsersOption;
import io.rong.imlib.model.ReadReceiptUsersResult;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.imlib.params.StreamMessageRequestParams;
import io.rong.message.GroupReadReceiptV2Message;
import io.rong.message.ReadReceiptMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.StreamMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Receipts, recall and the other message features, between RongCoreClient and a second engine. */
@RunWith(RobolectricTestRunner.class)
public class MessageFeatureTest {
    /**
     * Listeners append from SDK threads while the test thread reads, hence a copy-on-write list.
     * JUnit makes a fresh instance, and so a fresh list, for each test.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // Stops Messaging after each test, so the next one starts its own client and peers.
        Messaging.stop();
    }

    /** The message of the UID once it has reached the client's store. */
    private static Message held(String uid) {
        // A one-element array, because the lambda cannot assign a local variable. It keeps the
        // last lookup so the found message is returned.
        Message[] held = new Message[1];
        TestHost.await(() -> (held[0] = Messaging.<Message>get(cb -> RongCoreClient.getInstance().getMessageByUid(uid, cb))) != null);
        return held[0];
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
                heard.add(targetId + " asks for " + messageUId);
            }

            @Override
            public void onMessageReceiptResponse(ConversationType type, String targetId, String messageUId, HashMap<String, Long> respondUserIds) {
            }
        });
        MessageTest.Sent sent = new MessageTest.Sent();
        // A read receipt for sent time 1234. The callback reports message id 0 for it.
        RongCoreClient.getInstance().sendReadReceiptMessage(ConversationType.PRIVATE, "bob", 1234L, sent);
        TestHost.await(sent::done);
        assertEquals(0, sent.message.getMessageId());
        TestHost.await(() -> bob.received.size() == 1);
        assertEquals(1234L, new ReadReceiptMessage(bob.received.get(0).getContent()).getLastMessageSendTime());

        Message first = MessageTest.send(Messaging.message(ConversationType.PRIVATE, "bob", new Messaging.Text("one"))).message;
        Message second = MessageTest.send(Messaging.message(ConversationType.PRIVATE, "bob", new Messaging.Text("two"))).message;
        // Bob's receipt names first's sent time. first becomes READ, while second, sent after it,
        // stays SENT.
        bob.send(ConversationType.PRIVATE, "amy", new ReadReceiptMessage(first.getSentTime(), null));
        TestHost.await(() -> heard.size() == 1);
        assertEquals("bob read to " + first.getSentTime(), heard.get(0));
        assertEquals(Message.SentStatus.READ, Messaging.<Message>get(cb -> RongCoreClient.getInstance().getMessage(first.getMessageId(), cb)).getSentStatus());
        assertEquals(Message.SentStatus.SENT, Messaging.<Message>get(cb -> RongCoreClient.getInstance().getMessage(second.getMessageId(), cb)).getSentStatus());

        NativeObject.Message theirs = bob.send(ConversationType.PRIVATE, "amy", new Messaging.Text("read me"));
        // Bob asks amy for a receipt on bob's own message, and amy's listener hears the request.
        assertTrue(bob.engine.SendReadReceiptRequest(theirs.getUId()));
        TestHost.await(() -> heard.size() == 2);
        assertEquals("bob asks for " + theirs.getUId(), heard.get(1));
        Message received = held(theirs.getUId());
        // Amy asking for a receipt on a message she received, not sent, is refused with
        // PARAMETER_ERROR.
        assertEquals(CoreErrorCode.PARAMETER_ERROR, Messaging.operate(cb -> RongCoreClient.getInstance().sendReadReceiptRequest(received, cb)));
    }

    @Test
    public void groupReceiptsCountReadersAndTheSenderHearsEachOne() {
        Messaging.Peer bob = new Messaging.Peer("bob");
        Messaging.Peer cal = new Messaging.Peer("cal");
        GroupInfo crew = new GroupInfo();
        crew.setGroupId("crew");
        // Group "crew" is created by amy with bob and cal, so each message of hers has 2 readers
        // to count.
        SocialServer.of(Messaging.APP_KEY).createGroup("amy", crew, Arrays.asList("bob", "cal"));
        Messaging.start("amy");
        RongCoreClient.getInstance().setReadReceiptV4Listener((type, targetId, uid, read, total) -> heard.add("v4 " + targetId + " " + read + "/" + total));
        RongCoreClient.getInstance().addMessageReadReceiptV5Listener(responses -> heard.add("v5 " + responses.get(0).getUnreadCount() + " unread"));
        String uid = MessageTest.send(Messaging.message(ConversationType.GROUP, "crew", new Messaging.Text("lunch?"))).message.getUId();
        TestHost.await(() -> cal.received.size() == 1 && bob.received.size() == 1);
        NativeObject.ReceiptContent receipt = (id, read, total) -> new GroupReadReceiptV2Message(id, read, total).encode();
        // The lambda encodes each receipt as a GroupReadReceiptV2Message, and bob reports reading
        // amy's message.
        assertTrue(bob.engine.SendReadReceipts(Collections.singletonList(uid), "RC:GrpReadReceiptV2Msg", receipt));
        TestHost.await(() -> heard.size() == 2);
        // One read out of two reaches both listeners: v4 as 1/2, v5 as one unread.
        assertEquals("[v4 crew 1/2, v5 1 unread]", heard.toString());
        // Bob reports again, then cal. Six entries mean bob's repeat also produced a pair at
        // entries 2 and 3. Entry 4 is cal's, and 2/2 there shows bob was counted only once.
        assertTrue(bob.engine.SendReadReceipts(Collections.singletonList(uid), "RC:GrpReadReceiptV2Msg", receipt));
        assertTrue(cal.engine.SendReadReceipts(Collections.singletonList(uid), "RC:GrpReadReceiptV2Msg", receipt));
        TestHost.await(() -> heard.size() == 6);
        assertEquals("v4 crew 2/2", heard.get(4));

        ConversationIdentifier group = ConversationIdentifier.obtainGroup("crew");
        ReadReceiptInfoV5 info = Messaging.<List<ReadReceiptInfoV5>>get(cb -> RongCoreClient.getInstance().getMessageReadReceiptInfoV5(group, Arrays.asList(uid), cb)).get(0);
        assertEquals("2 read, 0 unread of 2", info.getReadCount() + " read, " + info.getUnreadCount() + " unread of " + info.getTotalCount());
        // Page size 1, ascending, read users only. The first page holds bob and returns page token
        // "1".
        ReadReceiptUsersOption firstReader = new ReadReceiptUsersOption(null, 1, ReadReceiptUsersOption.Order.ASCEND, ReadReceiptUsersOption.ReadStatus.READ);
        ReadReceiptUsersResult page = get(cb -> RongCoreClient.getInstance().getMessagesReadReceiptUsersByPageV5(group, uid, firstReader, cb));
        assertEquals("bob next 1 of 2", page.getUsers().get(0).getUserId() + " next " + page.getPageToken() + " of " + page.getTotalCount());
        ReadReceiptUsersResult asked = get(cb -> RongCoreClient.getInstance().getMessagesReadReceiptByUsersV5(group, uid, Arrays.asList("cal"), cb));
        assertTrue(asked.getUsers().get(0).getTimestamp() > 0);
        // A page count of 0 is rejected with INVALID_PARAMETER_COUNT.
        firstReader.setPageCount(0);
        assertEquals(CoreErrorCode.INVALID_PARAMETER_COUNT, Messaging.<ReadReceiptUsersResult>answer(
                cb -> RongCoreClient.getInstance().getMessagesReadReceiptUsersByPageV5(group, uid, firstReader, cb)).error);

        NativeObject.Message theirs = bob.send(ConversationType.GROUP, "crew", new Messaging.Text("yes"));
        held(theirs.getUId());
        // Amy sends a V4 receipt for bob's group message, and bob receives a
        // GroupReadReceiptV2Message showing 1/2.
        assertEquals(CoreErrorCode.SUCCESS, Messaging.operate(cb -> RongCoreClient.getInstance().sendReadReceiptMessageV4(ConversationType.GROUP, "crew", theirs.getUId(), null, cb)));
        TestHost.await(() -> bob.received.size() == 2);
        GroupReadReceiptV2Message toBob = new GroupReadReceiptV2Message(bob.received.get(1).getContent());
        assertEquals(theirs.getUId() + " 1/2", toBob.getMessageUId() + " " + toBob.getReadCount() + "/" + toBob.getTotalCount());
        // A V4 receipt for amy's own message is refused.
        assertEquals(CoreErrorCode.PARAMETER_ERROR, Messaging.operate(cb -> RongCoreClient.getInstance().sendReadReceiptMessageV4(ConversationType.GROUP, "crew", uid, null, cb)));
    }

    @Test
    public void onlyTheSenderRecallsAndEachStoreKeepsTheNotice() {
        Messaging.Peer bob = new Messaging.Peer("bob");
        Messaging.start("amy");
        RongCoreClient.setOnRecallMessageListener((message, notice) -> heard.add(notice.getOperatorId() + " recalled " + message.getMessageId()));
        Message mine = MessageTest.send(Messaging.message(ConversationType.PRIVATE, "bob", new Messaging.Text("oops"))).message;
        // Recalling returns the notice, which names amy as the operator and keeps the original
        // object name.
        RecallNotificationMessage notice = get(cb -> RongCoreClient.getInstance().recallMessage(mine, "", cb));
        assertEquals("amy", notice.getOperatorId());
        assertEquals("T:Txt", notice.getOriginalObjectName());
        TestHost.await(() -> bob.received.size() == 2);
        assertEquals("RC:RecallNtfMsg", bob.received.get(1).getObjectName());
        // Bob's second message, the recall notice, has the same message id as the original, so
        // bob's stored row was replaced.
        assertEquals(bob.received.get(0).getMessageId(), bob.received.get(1).getMessageId());
        Message stored = get(cb -> RongCoreClient.getInstance().getMessage(mine.getMessageId(), cb));
        // Amy's stored row now holds the recall notice instead of the text.
        assertTrue(stored.getContent() instanceof RecallNotificationMessage);

        NativeObject.Message theirs = bob.send(ConversationType.PRIVATE, "amy", new Messaging.Text("mine"));
        Message received = held(theirs.getUId());
        // Amy cannot recall a message bob sent.
        assertEquals(CoreErrorCode.PARAMETER_ERROR, Messaging.<RecallNotificationMessage>answer(cb -> RongCoreClient.getInstance().recallMessage(received, "", cb)).error);
        bob.engine.RecallMessage(theirs.getUId(), "RC:RecallNtfMsg", new RecallNotificationMessage("bob", 1L, "T:Txt").encode());
        TestHost.await(() -> heard.size() == 1);
        assertEquals("bob recalled " + received.getMessageId(), heard.get(0));
        Message none = new Message();
        // A new Message has no UID, so the recall is rejected for the UID before anything else is
        // checked.
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE_UID,
                Messaging.<RecallNotificationMessage>answer(cb -> RongCoreClient.getInstance().recallMessage(none, "", cb)).error);
    }

    @Test
    public void expansionChangesReachEveryHolderWithinTheLimits() {
        Messaging.Peer bob = new Messaging.Peer("bob");
        Messaging.start("amy");
        RongCoreClient.getInstance().setMessageExpansionListener(new IRongCoreListener.MessageExpansionListener() {
            @Override
            public void onMessageExpansionUpdate(Map<String, String> expansion, Message message) {
                heard.add("update " + expansion + " now " + new TreeMap<>(message.getExpansion()));
            }

            @Override
            public void onMessageExpansionRemove(List<String> keys, Message message) {
                heard.add("remove " + keys + " now " + message.getExpansion());
            }
        });
        Message draft = Messaging.message(ConversationType.PRIVATE, "bob", new Messaging.Text("vote"));
        // Expansion must be enabled before sending. The starting map is a mutable HashMap holding
        // yes=0.
        draft.setCanIncludeExpansion(true);
        draft.setExpansion(new HashMap<>(Collections.singletonMap("yes", "0")));
        String uid = MessageTest.send(draft).message.getUId();
        TestHost.await(() -> bob.received.size() == 1);
        assertEquals(CoreErrorCode.SUCCESS, Messaging.operate(cb -> RongCoreClient.getInstance().updateMessageExpansion(Collections.singletonMap("yes", "1"), uid, cb)));
        // Amy's update reaches bob's stored copy as the JSON {"yes":"1"}.
        assertEquals("{\"yes\":\"1\"}", bob.engine.GetMessageByUid(uid).getExtMsg());
        bob.engine.UpdateMessageExpansion(uid, Collections.singletonMap("no", "1"), Collections.emptyList());
        TestHost.await(() -> heard.size() == 1);
        // The listener gets only bob's change, no=1, while the message's map, sorted through
        // TreeMap, shows the merged result.
        assertEquals("update {no=1} now {no=1, yes=1}", heard.get(0));
        assertEquals(CoreErrorCode.SUCCESS, Messaging.operate(cb -> RongCoreClient.getInstance().removeMessageExpansion(Arrays.asList("no"), uid, cb)));
        assertEquals("{yes=1}", Messaging.<Message>get(cb -> RongCoreClient.getInstance().getMessageByUid(uid, cb)).getExpansion().toString());

        // A key of 33 'k' characters, one too many for the client's key length limit.
        String longKey = new String(new char[33]).replace('\0', 'k');
        assertEquals(CoreErrorCode.RC_MSG_EXPANSION_SIZE_LIMIT_EXCEED, Messaging.operate(cb -> RongCoreClient.getInstance().updateMessageExpansion(Collections.singletonMap(longKey, "1"), uid, cb)));
        // A key containing a dot is rejected with PARAMETER_ERROR, not the size error.
        assertEquals(CoreErrorCode.PARAMETER_ERROR, Messaging.operate(cb -> RongCoreClient.getInstance().updateMessageExpansion(Collections.singletonMap("a.b", "1"), uid, cb)));
        String plain = MessageTest.send(Messaging.message(ConversationType.PRIVATE, "bob", new Messaging.Text("no vote"))).message.getUId();
        // A message sent without canIncludeExpansion cannot be expanded later.
        assertEquals(CoreErrorCode.RC_MESSAGE_CANT_EXPAND, Messaging.operate(cb -> RongCoreClient.getInstance().updateMessageExpansion(Collections.singletonMap("yes", "1"), plain, cb)));
    }

    @Test
    public void typingReachesThePeerAndEndsAfterTheInterval() {
        Messaging.Peer bob = new Messaging.Peer("bob");
        Messaging.start("amy");
        bob.engine.SetFeatureListener(new NativeObject.FeatureListener() {
            @Override
            public void onExpansion(NativeObject.Message message, Map<String, String> updated, List<String> removed) {
            }

            @Override
            public void onTyping(int type, String targetId, String userId, String typingObjectName, long time) {
                heard.add(userId + " types " + typingObjectName + " in " + targetId);
            }
        });
        RongCoreClient.setTypingStatusListener((type, targetId, users) -> heard.add(targetId + ": " + users.size() + " typing"));
        RongCoreClient.getInstance().sendTypingStatus(ConversationType.PRIVATE, "bob", "T:Txt");
        TestHost.await(() -> heard.size() == 1);
        // Bob's feature listener reports amy typing and gives amy as the target id.
        assertEquals("amy types T:Txt in amy", heard.get(0));
        bob.engine.SendTypingStatus(ConversationType.PRIVATE.getValue(), "amy", "", "T:Txt");
        TestHost.await(() -> heard.size() == 2);
        assertEquals("bob: 1 typing", heard.get(1));
        TypingStatus typing = RongCoreClient.getInstance().getTypingUserListFromConversation(ConversationType.PRIVATE, "bob").iterator().next();
        assertEquals("bob T:Txt", typing.getUserId() + " " + typing.getTypingContentType());
        // Six seconds of simulated main-looper time pass without fresh typing from bob. The
        // listener then reports 0 typing and the list is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("bob: 0 typing", heard.get(2));
        assertTrue(RongCoreClient.getInstance().getTypingUserListFromConversation(ConversationType.PRIVATE, "bob").isEmpty());
    }

    @Test
    public void theServerBlocksAMessageWithABlockedWordAndTellsItsSender() {
        Messaging.Peer bob = new Messaging.Peer("bob");
        Messaging.start("amy");
        // Blocked words are set for the whole app key and cleared on the last line, so later tests
        // can send "spam".
        NativeObject.SetBlockedWords(Messaging.APP_KEY, Arrays.asList("spam"));
        RongCoreClient.getInstance().setMessageBlockListener(info -> heard.add(info.getType() + " " + info.getExtra() + " " + info.getBlockMsgUId()));
        MessageTest.Sent sent = MessageTest.send(Messaging.message(ConversationType.PRIVATE, "bob", new Messaging.Text("buy spam")));
        TestHost.await(() -> heard.size() == 1);
        // The block listener gets type BLOCK_CUSTOM, the matching word as extra, and the blocked
        // message's UID.
        assertEquals("BLOCK_CUSTOM spam " + sent.message.getUId(), heard.get(0));
        MessageTest.send(Messaging.message(ConversationType.PRIVATE, "bob", new Messaging.Text("buy bread")));
        // The clean message still reaches bob. His first received message is this one, because the
        // blocked one never arrived.
        TestHost.await(() -> bob.received.size() == 1);
        assertEquals("buy bread", new Messaging.Text(bob.received.get(0).getContent()).text);
        NativeObject.SetBlockedWords(Messaging.APP_KEY, Collections.emptyList());
    }

    @Test
    public void aStreamMessagesTextArrivesPieceByPieceOnRequest() {
        Messaging.Peer bot = new Messaging.Peer("bot");
        Messaging.start("amy");
        RongCoreClient.getInstance().addStreamMessageRequestEventListener(new IRongCoreListener.StreamMessageRequestEventListener() {
            @Override
            public void onRequestInit(String messageUId) {
                heard.add("init");
            }

            @Override
            public void onRequestDelta(Message message, String content) {
                heard.add(content);
            }

            @Override
            public void onRequestComplete(String messageUId, CoreErrorCode code) {
                heard.add(code.toString());
            }
        });
        String text = "{\"content\":\"hello stream world\",\"complete\":true}";
        String uid = bot.send(ConversationType.PRIVATE, "amy", new StreamMessage(text.getBytes(StandardCharsets.UTF_8))).getUId();
        // The stored stream message has empty content until it is requested.
        assertEquals("", ((StreamMessage) held(uid).getContent()).getContent());
        assertEquals(CoreErrorCode.SUCCESS, Messaging.operate(cb -> RongCoreClient.getInstance().requestStreamMessageContent(StreamMessageRequestParams.obtain(uid), cb)));
        TestHost.await(() -> heard.size() == 5);
        // The 18 characters arrive in three deltas of 8, 8 and 2, bracketed by init and SUCCESS.
        assertEquals("[init, hello st, ream wor, ld, SUCCESS]", heard.toString());
        StreamMessage stored = (StreamMessage) Messaging.<Message>get(cb -> RongCoreClient.getInstance().getMessageByUid(uid, cb)).getContent();
        // After completion the stored message holds the whole text and is marked complete.
        assertEquals("hello stream world true", stored.getContent() + " " + stored.isComplete());
        String plain = bot.send(ConversationType.PRIVATE, "amy", new Messaging.Text("hi")).getUId();
        // Requesting stream content for a plain text message is refused.
        assertEquals(CoreErrorCode.PARAMETER_ERROR, Messaging.operate(cb -> RongCoreClient.getInstance().requestStreamMessageContent(StreamMessageRequestParams.obtain(plain), cb)));
    }

    @Test
    public void aSavedTranslationIsReadBackByLanguage() {
        Messaging.Peer bob = new Messaging.Peer("bob");
        Messaging.start("amy");
        assertTrue(RongCoreClient.getInstance().isTextTranslationSupported());
        int id = MessageTest.send(Messaging.message(ConversationType.PRIVATE, "bob", new Messaging.Text("hello"))).message.getMessageId();
        RongCoreClient.getInstance().saveMessageTranslation(id, "fr", "bonjour");
        assertEquals("bonjour", RongCoreClient.getInstance().getTranslationInfo(id, "fr").getTranslatedText());
        // A translation is looked up by language, so "de" finds nothing after only "fr" was saved.
        assertNull(RongCoreClient.getInstance().getTranslationInfo(id, "de"));
        RongCoreClient.getInstance().saveMessageTranslation(id + 1, "fr", "rien");
        // id + 1 names no message in this test, and saving under it leaves nothing to read back.
        assertNull(RongCoreClient.getInstance().getTranslationInfo(id + 1, "fr"));
    }

    @Test
    public void aBurnMessageCountsDownWhileReadAndLeavesBothStores() {
        Messaging.Peer bob = new Messaging.Peer("bob");
        Messaging.start("amy");
        Messaging.Text secret = new Messaging.Text("secret");
        // 3 seconds of destruct time. The ticks below report the remaining time in milliseconds.
        secret.setDestructTime(3);
        String uid = bob.send(ConversationType.PRIVATE, "amy", secret).getUId();
        Message received = held(uid);
        IRongCoreListener.DestructCountDownTimerListener timer = new IRongCoreListener.DestructCountDownTimerListener() {
            @Override
            public void onTick(long timeLong, String messageId) {
                heard.add(String.valueOf(timeLong));
            }

            @Override
            public void onStop(String messageId) {
                heard.add("stop");
            }
        };
        RongCoreClient.getInstance().beginDestructMessage(received, timer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RongCoreClient.getInstance().stopDestructMessage(received);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // One tick at the start (3000) and one after a second (2000). After the stop, five more
        // seconds add nothing.
        assertEquals("[3000, 2000]", heard.toString());
        RongCoreClient.getInstance().beginDestructMessage(received, timer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestHost.await(() -> heard.size() == 4);
        // Restarting continues from the 2 s left: one tick at 1000, then stop, with no repeat of
        // 3000 or 2000.
        assertEquals("[3000, 2000, 1000, stop]", heard.toString());
        // The burnt message is gone from both bob's engine and amy's store.
        assertNull(bob.engine.GetMessageByUid(uid));
        assertNull(Messaging.<Message>get(cb -> RongCoreClient.getInstance().getMessageByUid(uid, cb)));

        RongCoreClient.getInstance().setOnReceiveDestructionMessageListener(message -> heard.add("gone " + message.getUId()));
        Messaging.Text mine = new Messaging.Text("mine");
        mine.setDestructTime(5);
        String sent = MessageTest.send(Messaging.message(ConversationType.PRIVATE, "bob", mine)).message.getUId();
        TestHost.await(() -> bob.received.size() == 1);
        // Bob destructs amy's own burn message. Amy's destruction listener fires and her copy is
        // deleted.
        assertTrue(bob.engine.DestructMessage(sent));
        TestHost.await(() -> heard.size() == 5);
        assertEquals("gone " + sent, heard.get(4));
        assertNull(Messaging.<Message>get(cb -> RongCoreClient.getInstance().getMessageByUid(sent, cb)));
    }
}
