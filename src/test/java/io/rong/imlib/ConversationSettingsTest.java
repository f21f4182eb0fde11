package io.rong.imlib;

import static io.rong.imlib.Messaging.get;
import static io.rong.imlib.Messaging.operate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.listener.FriendEventListener;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.ConversationStatus;
import io.rong.imlib.model.ConversationTagInfo;
import io.rong.imlib.model.DirectionType;
import io.rong.imlib.model.FriendApplicationStatus;
import io.rong.imlib.model.FriendApplicationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.TagInfo;
import io.rong.imlib.params.MessageFilter;
import io.rong.imlib.params.SearchMessageParams;
import io.rong.push.common.PushCacheHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Tags, top and notification status, search, blacklist, and the push settings, read back as set. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSettingsTest {
    private static final ConversationType PRIVATE = ConversationType.PRIVATE;
    private final RongCoreClient client = RongCoreClient.getInstance();

    @After
    public void tearDown() {
        Messaging.stop();
    }

    private static ConversationIdentifier with(String targetId) {
        return ConversationIdentifier.obtain(PRIVATE, targetId, "");
    }

    private void receive(String targetId, String text) {
        Messaging.<Message>get(cb -> client.insertIncomingMessage(PRIVATE, targetId, targetId, new Message.ReceivedStatus(0), new Messaging.Text(text), cb));
    }

    private static String targets(Consumer<IRongCoreCallback.ResultCallback<List<Conversation>>> call) {
        List<String> targets = new ArrayList<>();
        for (Conversation conversation : get(call)) {
            targets.add(conversation.getTargetId());
        }
        return targets.toString();
    }

    @Test
    public void tagsHoldConversationsWithTheirOwnTopAndUnread() {
        Messaging.start("tom");
        receive("a", "1");
        receive("b", "2");
        receive("b", "3");
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.addTag(new TagInfo("work", "Work"), cb)));
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.updateTag(new TagInfo("work", "Job"), cb)));
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.addConversationsToTag("work", java.util.Arrays.asList(with("a"), with("b")), cb)));
        TagInfo tag = Messaging.<List<TagInfo>>get(cb -> client.getTags(cb)).get(0);
        assertEquals("Job:2", tag.getTagName() + ":" + tag.getCount());

        assertEquals("[b, a]", targets(cb -> client.getConversationsFromTagByPage("work", 0, 5, cb)));
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.setConversationToTopInTag("work", with("a"), true, cb)));
        assertTrue(get(cb -> client.getConversationTopStatusInTag(with("a"), "work", cb)));
        assertEquals("[a]", targets(cb -> client.getConversationsFromTagByPage("work", 0, 1, cb)));
        ConversationTagInfo info = Messaging.<List<ConversationTagInfo>>get(cb -> client.getTagsFromConversation(with("a"), cb)).get(0);
        assertEquals("work", info.getTagInfo().getTagId());
        assertTrue(info.isTop());

        assertEquals(3, (int) Messaging.<Integer>get(cb -> client.getUnreadCountByTag("work", true, cb)));
        assertTrue(get(cb -> client.clearMessagesUnreadStatusByTag("work", cb)));
        assertEquals(0, (int) Messaging.<Integer>get(cb -> client.getUnreadCountByTag("work", true, cb)));
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.removeTagsFromConversation(with("a"), Collections.singletonList("work"), cb)));
        assertTrue(get(cb -> client.clearConversationsByTag("work", false, cb)));
        assertEquals("[a]", targets(cb -> client.getConversationList(cb)));
        assertEquals(0, Messaging.<List<TagInfo>>get(cb -> client.getTags(cb)).get(0).getCount());
        assertEquals("[]", targets(cb -> client.getConversationsFromTagByPage("work", 0, 5, cb)));
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.removeTag("work", cb)));
        assertEquals(0, Messaging.<List<TagInfo>>get(cb -> client.getTags(cb)).size());
    }

    @Test
    public void whatTheUsersOtherDeviceChangedIsHeardOnReconnect() {
        Messaging.start("ivy");
        receive("a", "1");
        List<String> heard = new CopyOnWriteArrayList<>();
        client.setSyncConversationReadStatusListener((type, targetId) -> heard.add("read:" + type + ":" + targetId));
        client.setTagListener(() -> heard.add("tags"));
        client.setConversationTagListener(() -> heard.add("conversationTags"));
        client.setFriendEventListener(new FriendEventListener() {
            @Override
            public void onFriendAdded(DirectionType directionType, String userId, String name, String portraitUri, long time) {}

            @Override
            public void onFriendDeleted(DirectionType directionType, List<String> userIds, long time) {}

            @Override
            public void onFriendApplicationStatusChanged(String userId, FriendApplicationType type,
                    FriendApplicationStatus status, DirectionType directionType, long time, String extra) {}

            @Override
            public void onFriendInfoChangedSync(String userId, String remark, Map<String, String> ext, long time) {
                heard.add("friend:" + userId + ":" + remark);
            }
        });

        Party otherDevice = new Party(Messaging.APP_KEY, "ivy");
        TestHost.await(() -> client.getCurrentConnectionStatus() == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        otherDevice.engine.ClearUnread(PRIVATE.getValue(), "a", "", 0);
        otherDevice.engine.SetTag("home", "Home", true);
        otherDevice.engine.TagConversations("home", Collections.singletonList(NativeObject.key(PRIVATE.getValue(), "a", "")), true);
        otherDevice.call((s, me) -> s.addFriend(me, "a", DirectionType.OneWay.getValue(), ""));
        otherDevice.call((s, me) -> s.setFriendInfo(me, "a", "Al", null));
        otherDevice.engine.Disconnect(false);
        assertTrue(heard.isEmpty());

        Messaging.connect("ivy");
        TestHost.await(() -> heard.size() == 4);
        assertEquals("[read:PRIVATE:a, tags, conversationTags, friend:a:Al]", heard.toString());
        assertEquals(0, (int) Messaging.<Integer>get(cb -> client.getUnreadCount(PRIVATE, "a", cb)));
    }

    @Test
    public void tagLimitsAndMissingTagsAnswerTheirCodes() {
        Messaging.start("una");
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_TAG_ID, operate(cb -> client.addTag(new TagInfo("elevenchars", "x"), cb)));
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_TAG_NAME, operate(cb -> client.addTag(new TagInfo("t", "sixteen chars ab"), cb)));
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.addTag(new TagInfo("t", "T"), cb)));
        assertEquals(CoreErrorCode.PARAMETER_ERROR, operate(cb -> client.addTag(new TagInfo("t", "again"), cb)));
        assertEquals(CoreErrorCode.PARAMETER_ERROR, operate(cb -> client.updateTag(new TagInfo("none", "x"), cb)));
        List<ConversationIdentifier> many = new ArrayList<>();
        for (int i = 0; i <= 1000; i++) {
            many.add(with("u" + i));
        }
        assertEquals(CoreErrorCode.RC_CONVERSATION_TAG_LIMIT_EXCEED, operate(cb -> client.addConversationsToTag("t", many, cb)));
        assertEquals(CoreErrorCode.PARAMETER_ERROR, operate(cb -> client.setConversationToTopInTag("t", with("u1"), true, cb)));
    }

    @Test
    public void topAndNotificationStatusAreKeptAndHeard() {
        Messaging.start("val");
        receive("a", "1");
        receive("b", "2");
        List<ConversationStatus> heard = new ArrayList<>();
        client.setConversationStatusListener(statuses -> heard.addAll(java.util.Arrays.asList(statuses)));
        assertTrue(get(cb -> client.setConversationToTop(PRIVATE, "a", true, cb)));
        assertTrue(get(cb -> client.getConversationTopStatus("a", PRIVATE, cb)));
        assertEquals("[a, b]", targets(cb -> client.getConversationList(cb)));
        assertEquals("[a]", targets(cb -> client.getTopConversationList(cb, PRIVATE)));
        assertTrue(get(cb -> client.setConversationsToTop(java.util.Arrays.asList(with("a"), with("b")), false, null, cb)));
        assertFalse(get(cb -> client.getConversationTopStatus("a", PRIVATE, cb)));

        assertEquals(ConversationNotificationStatus.DO_NOT_DISTURB, Messaging.<ConversationNotificationStatus>get(cb -> client.setConversationNotificationStatus(
                PRIVATE, "b", ConversationNotificationStatus.DO_NOT_DISTURB, cb)));
        assertEquals(ConversationNotificationStatus.DO_NOT_DISTURB, Messaging.<ConversationNotificationStatus>get(cb -> client.getConversationNotificationStatus(PRIVATE, "b", cb)));
        assertEquals("[b]", targets(cb -> client.getBlockedConversationList(cb, PRIVATE)));
        TestHost.await(() -> heard.size() == 4);
        assertTrue(heard.get(0).isTop());
        assertEquals(ConversationNotificationStatus.DO_NOT_DISTURB, heard.get(3).getNotifyStatus());
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_TYPE,
                Messaging.<Boolean>answer(cb -> client.setConversationToTop(null, "a", true, cb)).error);
    }

    @Test
    public void searchMatchesTheWordsOfTheContent() {
        Messaging.start("wes");
        receive("a", "red apple");
        receive("a", "green pear");
        receive("b", "red rose");
        assertEquals(2, Messaging.<List<Message>>get(cb -> client.searchMessages(PRIVATE, "a", "e", 10, 0, cb)).size());
        List<Message> red = get(cb -> client.searchMessages(PRIVATE, "a", "red", 10, 0, cb));
        assertEquals("red apple", ((Messaging.Text) red.get(0).getContent()).text);
        assertEquals(0, Messaging.<List<Message>>get(cb -> client.searchMessages(PRIVATE, "a", "red", 10, red.get(0).getSentTime(), cb)).size());
        assertEquals(1, Messaging.<List<Message>>get(cb -> client.searchMessages(PRIVATE, "a", "e", 0, 0, 1, 10, cb)).size());
        assertEquals(0, Messaging.<List<Message>>get(cb -> client.searchMessages(with("a"), "red", new String[] {"T:Cmd"}, 10, 0, cb)).size());
        assertEquals(2, Messaging.<List<Message>>get(cb -> client.searchMessagesByUser(PRIVATE, "a", "a", 10, 0, cb)).size());
        List<SearchConversationResult> found = get(cb -> client.searchConversations("red", new ConversationType[] {PRIVATE}, null, cb));
        assertEquals(2, found.size());
        assertEquals(1, found.get(0).getMatchCount());

        SearchMessageParams params = new SearchMessageParams();
        params.setKeyword("red");
        params.setLimit(1);
        params.setOrder(SearchMessageParams.Order.ASC);
        MessageFilter filter = new MessageFilter();
        filter.setSenderUserIds(java.util.Arrays.asList("a", "b"));
        params.setMessageFilter(filter);
        Object[] answer = new Object[2];
        client.searchMessagesWithParams(params, new IRongCoreCallback.ExResultCallback<List<Message>, Integer>() {
            @Override
            public void onSuccess(List<Message> messages, Integer total) {
                answer[1] = total;
                answer[0] = messages;
            }

            @Override
            public void onError(CoreErrorCode errorCode) {
                answer[0] = errorCode;
            }
        });
        TestHost.await(() -> answer[0] != null);
        assertEquals(2, answer[1]);
        assertEquals("a", ((List<Message>) answer[0]).get(0).getTargetId());
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_USER_ID,
                Messaging.<List<Message>>answer(cb -> client.searchMessagesByUser(PRIVATE, "a", "", 10, 0, cb)).error);
    }

    @Test
    public void aBlockedUsersMessagesDoNotArrive() {
        Messaging.Peer xia = new Messaging.Peer("xia");
        Messaging.Peer yan = new Messaging.Peer("yan");
        Messaging.start("zoe");
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.addToBlacklist("xia", cb)));
        assertEquals("[xia]", java.util.Arrays.toString(Messaging.<String[]>get(cb -> client.getBlacklist(new IRongCoreCallback.GetBlacklistCallback() {
            @Override
            public void onSuccess(String[] ids) {
                cb.onSuccess(ids);
            }

            @Override
            public void onError(CoreErrorCode e) {
                cb.onError(e);
            }
        }))));
        assertEquals(IRongCoreEnum.BlacklistStatus.IN_BLACK_LIST, Messaging.<IRongCoreEnum.BlacklistStatus>get(cb -> client.getBlacklistStatus("xia", cb)));
        xia.send(PRIVATE, "zoe", new Messaging.Text("blocked"));
        yan.send(PRIVATE, "zoe", new Messaging.Text("heard"));
        TestHost.await(() -> Messaging.<Conversation>get(cb -> client.getConversation(PRIVATE, "yan", cb)) != null);
        assertEquals("[yan]", targets(cb -> client.getConversationList(cb)));

        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.removeFromBlacklist("xia", cb)));
        assertEquals(IRongCoreEnum.BlacklistStatus.NOT_IN_BLACK_LIST, Messaging.<IRongCoreEnum.BlacklistStatus>get(cb -> client.getBlacklistStatus("xia", cb)));
        xia.send(PRIVATE, "zoe", new Messaging.Text("again"));
        TestHost.await(() -> Messaging.<Conversation>get(cb -> client.getConversation(PRIVATE, "xia", cb)) != null);
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_USER_ID, operate(cb -> client.addToBlacklist("", cb)));
    }

    @Test
    public void pushOfflineAndQuietHoursSettingsReadBack() {
        Messaging.start("ada");
        List<Long> heard = new ArrayList<>();
        client.setPushNotificationListener(heard::add);
        assertTrue(get(cb -> client.getPushContentShowStatus(cb)));
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.setPushContentShowStatus(false, cb)));
        assertFalse(get(cb -> client.getPushContentShowStatus(cb)));
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.setPushReceiveStatus(false, cb)));
        assertFalse(get(cb -> client.getPushReceiveStatus(cb)));
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.setPushLanguage(IRongCoreEnum.PushLanguage.AR_SA, cb)));
        assertEquals(IRongCoreEnum.PushLanguage.AR_SA, Messaging.<IRongCoreEnum.PushLanguage>get(cb -> client.getPushLanguage(cb)));
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.setPushLanguageCode("zh_cn", cb)));
        assertEquals(IRongCoreEnum.PushLanguage.ZH_CN, Messaging.<IRongCoreEnum.PushLanguage>get(cb -> client.getPushLanguage(cb)));
        TestHost.await(() -> heard.size() == 4);

        assertEquals("7", Messaging.<String>get(cb -> client.getOfflineMessageDuration(cb)));
        assertTrue(Messaging.<Long>get(cb -> client.setOfflineMessageDuration(3, cb)) > 0);
        assertEquals("3", Messaging.<String>get(cb -> client.getOfflineMessageDuration(cb)));

        PushCacheHelper.getInstance().saveToken(RuntimeEnvironment.getApplication(), Collections.singletonMap("FCM", "fcm-token"));
        assertEquals("fcm-token", Messaging.<String>get(cb -> client.getVendorToken(cb)));

        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.setNotificationQuietHours("22:00:00", 480, cb)));
        assertEquals("22:00:00 480", quietHours());
        assertEquals(CoreErrorCode.SUCCESS, operate(cb -> client.removeNotificationQuietHours(cb)));
        assertEquals("null 0", quietHours());
    }

    private String quietHours() {
        String[] answer = new String[1];
        client.getNotificationQuietHours(new IRongCoreCallback.GetNotificationQuietHoursCallback() {
            @Override
            public void onSuccess(String startTime, int spanMinutes) {
                answer[0] = startTime + " " + spanMinutes;
            }

            @Override
            public void onError(CoreErrorCode errorCode) {
                answer[0] = errorCode.toString();
            }
        });
        TestHost.await(() -> answer[0] != null);
        return answer[0];
    }
}
