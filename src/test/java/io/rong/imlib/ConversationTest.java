package io.rong.imlib;

import static io.rong.imlib.Messaging.operate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** The conversation list, unread counts and drafts, from what was received and stored. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    private static final ConversationType PRIVATE = ConversationType.PRIVATE;
    private static final ConversationType GROUP = ConversationType.GROUP;
    private final RongCoreClient client = RongCoreClient.getInstance();

    @After
    public void tearDown() {
        Messaging.stop();
    }

    private static List<String> targets(Consumer<IRongCoreCallback.ResultCallback<List<Conversation>>> call) {
        List<String> targets = new ArrayList<>();
        for (Conversation conversation : Messaging.get(call)) {
            targets.add(conversation.getTargetId() + ":" + conversation.getUnreadMessageCount());
        }
        return targets;
    }

    private static int count(Consumer<IRongCoreCallback.ResultCallback<Integer>> call) {
        return Messaging.get(call);
    }

    @Test
    public void receivedMessagesMakeTheListAndItsUnreadCounts() {
        Messaging.Peer ann = new Messaging.Peer("ann");
        Messaging.Peer ben = new Messaging.Peer("ben");
        GroupInfo club = new GroupInfo();
        club.setGroupId("club");
        SocialServer.of(Messaging.APP_KEY).createGroup("ben", club, Arrays.asList("cal"));
        Messaging.start("cal");
        ann.send(PRIVATE, "cal", new Messaging.Text("1"));
        ann.send(PRIVATE, "cal", new Messaging.Text("2"));
        ben.send(GROUP, "club", new Messaging.Text("3"));
        TestHost.await(() -> count(cb -> client.getTotalUnreadCount(cb)) == 3);

        assertEquals("[club:1, ann:2]", targets(cb -> client.getConversationList(cb)).toString());
        assertEquals("[ann:2]", targets(cb -> client.getConversationList(cb, PRIVATE)).toString());
        assertEquals("[club:1]", targets(cb -> client.getConversationListByPage(cb, Long.MAX_VALUE, 1, PRIVATE, GROUP)).toString());
        long clubTime = Messaging.<Conversation>get(cb -> client.getConversation(GROUP, "club", cb)).getSentTime();
        assertEquals("[ann:2]", targets(cb -> client.getConversationListByPage(cb, clubTime, 5, PRIVATE, GROUP)).toString());
        Conversation withAnn = Messaging.get(cb -> client.getConversation(PRIVATE, "ann", cb));
        assertEquals("2", ((Messaging.Text) withAnn.getLatestMessage()).text);
        assertEquals(1, Messaging.<List<Conversation>>get(cb -> client.getConversations(
                Arrays.asList(ConversationIdentifier.obtain(PRIVATE, "ann", ""), ConversationIdentifier.obtain(PRIVATE, "nobody", "")), cb)).size());

        assertEquals(2, count(cb -> client.getUnreadCount(PRIVATE, "ann", cb)));
        assertEquals(2, count(cb -> client.getUnreadCount("ann", PRIVATE, new String[] {"T:Txt"}, cb)));
        assertEquals(2, count(cb -> client.getUnreadCount(cb, PRIVATE)));
        assertEquals(3, count(cb -> client.getUnreadCount(new ConversationType[] {PRIVATE, GROUP}, cb)));
        assertEquals(3, count(cb -> client.getUnreadCount(new ConversationType[] {PRIVATE, GROUP}, false, cb)));
        assertEquals(1, count(cb -> client.getTotalUnreadCount(cb, Conversation.obtain(GROUP, "club", ""))));

        Message first = Messaging.get(cb -> client.getTheFirstUnreadMessage(PRIVATE, "ann", cb));
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.clearMessagesUnreadStatus(PRIVATE, "ann", first.getSentTime(), cb)));
        assertEquals(1, count(cb -> client.getUnreadCount(PRIVATE, "ann", cb)));
        assertEquals("[club:1, ann:1]", targets(cb -> client.getUnreadConversationList(cb, PRIVATE, GROUP)).toString());
        assertTrue(Messaging.get(cb -> client.clearMessagesUnreadStatus(PRIVATE, "ann", cb)));
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.syncConversationReadStatus(GROUP, "club", 0, cb)));
        assertEquals(0, count(cb -> client.getTotalUnreadCount(cb)));
        assertEquals("[]", targets(cb -> client.getUnreadConversationList(cb, PRIVATE, GROUP)).toString());
        assertEquals(CoreErrorCode.INVALID_PARAMETER_CONVERSATION_TYPE_LIST,
                Messaging.<Integer>answer(cb -> client.getUnreadCount(cb)).error);
        assertEquals(CoreErrorCode.INVALID_PARAMETER_COUNT,
                Messaging.<List<Conversation>>answer(cb -> client.getConversationListByPage(cb, 0, 0, PRIVATE)).error);
    }

    @Test
    public void conversationsAreRemovedAndCleared() {
        Messaging.start("dan");
        Messaging.<Message>get(cb -> client.insertIncomingMessage(PRIVATE, "eve", "eve", new Message.ReceivedStatus(0), new Messaging.Text("x"), cb));
        Messaging.<Message>get(cb -> client.insertIncomingMessage(GROUP, "gym", "eve", new Message.ReceivedStatus(0), new Messaging.Text("y"), cb));
        assertTrue(Messaging.get(cb -> client.removeConversation(PRIVATE, "eve", cb)));
        assertNull(Messaging.<Conversation>get(cb -> client.getConversation(PRIVATE, "eve", cb)));
        assertEquals(1, count(cb -> client.getMessageCount(PRIVATE, "eve", cb)));
        assertTrue(Messaging.get(cb -> client.updateConversationInfo(GROUP, "gym", "Gym", null, cb)));
        assertEquals("Gym", Messaging.<Conversation>get(cb -> client.getConversation(GROUP, "gym", cb)).getConversationTitle());
        assertTrue(Messaging.get(cb -> client.clearConversations(cb, GROUP)));
        assertEquals("[]", targets(cb -> client.getConversationList(cb)).toString());
        assertEquals(0, count(cb -> client.getMessageCount(GROUP, "gym", cb)));
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_TYPE,
                Messaging.<Conversation>answer(cb -> client.getConversation(null, "eve", cb)).error);
    }

    @Test
    public void aDraftIsSavedReadAndCleared() {
        Messaging.start("fay");
        assertTrue(Messaging.get(cb -> client.saveTextMessageDraft(PRIVATE, "gus", "half a thought", cb)));
        assertEquals("half a thought", Messaging.<String>get(cb -> client.getTextMessageDraft(PRIVATE, "gus", cb)));
        assertEquals("half a thought", Messaging.<Conversation>get(cb -> client.getConversation(PRIVATE, "gus", cb)).getDraft());
        assertTrue(Messaging.get(cb -> client.clearTextMessageDraft(PRIVATE, "gus", cb)));
        assertNull(Messaging.<String>get(cb -> client.getTextMessageDraft(PRIVATE, "gus", cb)));
    }
}
