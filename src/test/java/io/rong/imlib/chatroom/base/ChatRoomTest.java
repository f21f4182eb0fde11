/*
 * Drives RongChatRoomClient as alice, connected in setUp against the local server. SecondEngine
 * gives bob, or a second alice device, a separate NativeObject that acts on the same rooms and
 * returns plain status codes. Each client call is asynchronous, so the helpers call, op, send and
 * history store what the callback receives and poll the main looper with TestHost.await until a
 * code arrives. setUp first turns on the kvStorage, chatroomMsg and joinMChrm navigation entries
 * for the app key, then serves the service, runs init and connects. tearDown logs out and waits
 * for SIGN_OUT.
 */
package io.rong.imlib.chatroom.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.rong.imlib.SecondEngine;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.LocalInfraRoutes;
import io.rong.imlib.NativeObject;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.TestHost;
import io.rong.imlib.chatroom.message.ChatRoomKVNotiMessage;
import io.rong.imlib.chatroom.message.ChatRoomMemberActionMessage;
import io.rong.imlib.chatroom.message.ChatRoomMemberBanMessage;
import io.rong.imlib.chatroom.message.ChatRoomMemberBlockMessage;
import io.rong.imlib.chatroom.message.ChatRoomSyncMessage;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.ChatRoomMemberAction;
import io.rong.imlib.model.ChatRoomMemberActionModel;
import io.rong.imlib.model.ChatRoomMemberBanEvent;
import io.rong.imlib.model.ChatRoomMemberBlockEvent;
import io.rong.imlib.model.ChatRoomReceiveMessageConfig;
import io.rong.imlib.model.ChatRoomSyncEvent;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** The chat room jobs through RongChatRoomClient as alice, with bob on a second engine of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    static final String APP_KEY = "chat-room-app-key";
    private final RongChatRoomClient client = RongChatRoomClient.getInstance();

    /** What a ResultCallback or OperationCallback received. */
    static class Got<T> extends IRongCoreCallback.ResultCallback<T> {
        /**
         * value stays null on errors and on OperationCallback successes. The helpers wait on code,
         * so onSuccess writes value before code; both fields are volatile, so the waiting thread
         * sees value once code is set.
         */
        volatile T value;
        volatile CoreErrorCode code;

        @Override
        public void onSuccess(T t) {
            value = t;
            code = CoreErrorCode.SUCCESS;
        }

        @Override
        public void onError(CoreErrorCode errorCode) {
            // value is left untouched, which is null for a fresh Got.
            code = errorCode;
        }

        /**
         * Adapts this result to an OperationCallback: success becomes onSuccess(null), so code
         * turns SUCCESS with a null value.
         */
        IRongCoreCallback.OperationCallback op() {
            return new IRongCoreCallback.OperationCallback() {
                @Override
                public void onSuccess() {
                    Got.this.onSuccess(null);
                }

                @Override
                public void onError(CoreErrorCode errorCode) {
                    Got.this.onError(errorCode);
                }
            };
        }
    }

    /**
     * Runs the call with a fresh Got and blocks until a success or error code is stored. After an
     * error the returned value is null.
     */
    static <T> Got<T> call(Consumer<Got<T>> call) {
        Got<T> result = new Got<>();
        call.accept(result);
        TestHost.await(() -> result.code != null);
        return result;
    }

    /**
     * Wraps a call that takes an OperationCallback and returns SUCCESS or its error code;
     * ChatRoomNotInitTest uses it as well.
     */
    static CoreErrorCode op(Consumer<IRongCoreCallback.OperationCallback> call) {
        return ChatRoomTest.<Void>call(r -> call.accept(r.op())).code;
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets each navigation entry to 1 for this app key before init; with it,
        // getJoinMultiChatRoomEnable reads true in joinsListsMembersAndQuits, while
        // ChatRoomNotInitTest sees false without init.
        for (String feature : new String[] {"kvStorage", "chatroomMsg", "joinMChrm"}) {
            LocalInfraRoutes.setNavigation(APP_KEY, feature, 1);
        }
        TestHost.serveRongService(app, APP_KEY);
        RongCoreClient.init(app, APP_KEY);
        connect("alice");
    }

    /**
     * Connects with a freshly issued token and asserts that the callback's id equals userId. Any
     * connection error is stored as UNKNOWN, which ends the wait with a null value, so the
     * assertion fails.
     */
    static void connect(String userId) {
        Got<String> result = new Got<>();
        RongCoreClient.connect(NativeObject.issueToken(APP_KEY, userId), new IRongCoreCallback.ConnectCallback() {
            @Override
            public void onSuccess(String id) {
                result.onSuccess(id);
            }

            @Override
            public void onError(io.rong.imlib.IRongCoreEnum.ConnectionErrorCode errorCode) {
                result.onError(CoreErrorCode.UNKNOWN);
            }

            @Override
            public void onDatabaseOpened(io.rong.imlib.IRongCoreEnum.DatabaseOpenStatus code) {}
        });
        TestHost.await(() -> result.code != null);
        assertEquals(userId, result.value);
    }

    @After
    public void tearDown() {
        RongCoreClient.getInstance().logout();
        TestHost.await(() -> RongCoreClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.SIGN_OUT);
    }

    @Test
    public void joinsListsMembersAndQuits() {
        // bob gets his own engine; the tests expect 0 from SecondEngine calls that succeed.
        NativeObject bob = SecondEngine.engine(APP_KEY, "bob");
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.joinChatRoom("lobby", 0, cb)));
        assertEquals(0, SecondEngine.join(bob, "lobby"));
        assertTrue(client.getJoinMultiChatRoomEnable());

        // With order 2, the first member listed is bob, who joined after alice. With order 1 and
        // room for 5, alice comes first and both members are listed.
        ChatRoomInfo info = ChatRoomTest.<ChatRoomInfo>call(r -> client.getChatRoomInfo("lobby", 1, 2, r)).value;
        assertEquals(2, info.getTotalMemberCount());
        assertEquals("bob", info.getMemberInfo().get(0).getUserId());
        info = ChatRoomTest.<ChatRoomInfo>call(r -> client.getChatRoomInfo("lobby", 5, 1, r)).value;
        assertEquals("alice", info.getMemberInfo().get(0).getUserId());
        assertEquals(2, info.getMemberInfo().size());

        // Binding to an RTC room succeeds while alice is a member. After she quits, both quit and
        // bind report NOT_IN_CHATROOM.
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.bindChatRoomWithRTCRoom("lobby", "rtc-1", cb)));
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.quitChatRoom("lobby", cb)));
        // Only bob remains in the room.
        assertEquals(1, SecondEngine.memberCount(bob, "lobby"));
        assertEquals(CoreErrorCode.NOT_IN_CHATROOM, op(cb -> client.quitChatRoom("lobby", cb)));
        assertEquals(CoreErrorCode.NOT_IN_CHATROOM, op(cb -> client.bindChatRoomWithRTCRoom("lobby", "rtc-1", cb)));
        // joinExistChatRoom does not create a room: nowhere fails, while lobby, still held by bob,
        // can be joined again.
        assertEquals(CoreErrorCode.RC_CHATROOM_NOT_EXIST, op(cb -> client.joinExistChatRoom("nowhere", 0, cb)));
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.joinExistChatRoom("lobby", 0, cb)));
        bob.Disconnect(true);
    }

    @Test
    public void rejoinsItsRoomsAfterAReconnect() {
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.joinChatRoom("stage", 0, cb)));
        // Connecting a second engine as alice moves the client to KICKED_OFFLINE_BY_OTHER_CLIENT.
        // That device then leaves stage, so the room alice had joined is left with no members.
        NativeObject otherDevice = SecondEngine.engine(APP_KEY, "alice");
        TestHost.await(() -> RongCoreClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        SecondEngine.quit(otherDevice, "stage");
        assertEquals(0, SecondEngine.memberCount(otherDevice, "stage"));

        // After the reconnect the client must rejoin stage on its own, bringing the member count
        // back to 1.
        connect("alice");
        TestHost.await(() -> SecondEngine.memberCount(otherDevice, "stage") == 1);
    }

    @Test
    public void entriesOfOneMemberReachTheOther() {
        NativeObject bob = SecondEngine.engine(APP_KEY, "bob");
        // Records KV callbacks by kind: a sync stores an empty map as a marker, while updates and
        // removes accumulate their entries.
        Map<String, Map<String, String>> heard = new HashMap<>();
        client.setKVStatusListener(new RongChatRoomClient.KVStatusListener() {
            @Override
            public void onChatRoomKVSync(String roomId) {
                heard.put("sync", new HashMap<>());
            }

            @Override
            public void onChatRoomKVUpdate(String roomId, Map<String, String> entries) {
                heard.computeIfAbsent("update", k -> new HashMap<>()).putAll(entries);
            }

            @Override
            public void onChatRoomKVRemove(String roomId, Map<String, String> entries) {
                heard.computeIfAbsent("remove", k -> new HashMap<>()).putAll(entries);
            }
        });
        // bob sets topic before alice joins, so she learns it on joining; the wait needs both the
        // sync marker and an update carrying topic.
        assertEquals(0, SecondEngine.join(bob, "kv"));
        assertEquals(0, SecondEngine.setEntry(bob, "kv", "topic", "news"));
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.joinChatRoom("kv", 0, cb)));
        TestHost.await(() -> heard.containsKey("sync") && "news".equals(heard.getOrDefault("update", Map.of()).get("topic")));

        // An entry set while alice is in the room reaches her as an update, and getChatRoomEntry
        // can then read it.
        assertEquals(0, SecondEngine.setEntry(bob, "kv", "host", "bob"));
        TestHost.await(() -> "bob".equals(heard.getOrDefault("update", Map.of()).get("host")));
        assertEquals("bob", ChatRoomTest.<String>call(r -> client.getChatRoomEntry("kv", "host", r)).value);

        // alice's own entry mood shows up at bob's engine, and the room then holds topic, host and
        // mood, hence 3.
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.setChatRoomEntry("kv", "mood", "calm", true, false, "x", cb)));
        assertEquals("calm", SecondEngine.entries(bob, "kv").get("mood"));
        Map<String, String> all = ChatRoomTest.<Map<String, String>>call(r -> client.getAllChatRoomEntries("kv", r)).value;
        assertEquals(3, all.size());

        // Deleting mood reaches alice's listener as a remove and leaves bob's engine with two
        // entries.
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.deleteChatRoomEntry("kv", "mood", false, null, cb)));
        TestHost.await(() -> heard.getOrDefault("remove", Map.of()).containsKey("mood"));
        assertEquals(2, SecondEngine.entries(bob, "kv").size());

        // clearChatRoomMessagesAndKV takes no callback, so the wait queries host again and again
        // until it reports KEY_NOT_EXIST.
        client.clearChatRoomMessagesAndKV("kv");
        TestHost.await(() -> ChatRoomTest.<String>call(r -> client.getChatRoomEntry("kv", "host", r)).code == CoreErrorCode.KEY_NOT_EXIST);
        bob.Disconnect(true);
    }

    @Test
    public void onlyTheOwnerOrAForcedCallChangesAnEntry() {
        NativeObject bob = SecondEngine.engine(APP_KEY, "bob");
        // Setting an entry before joining the room fails with NOT_IN_CHATROOM.
        assertEquals(CoreErrorCode.NOT_IN_CHATROOM, op(cb -> client.setChatRoomEntry("rules", "k", "v", false, false, null, cb)));
        assertEquals(0, SecondEngine.join(bob, "rules"));
        assertEquals(0, SecondEngine.setEntry(bob, "rules", "owned", "bob"));
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.joinChatRoom("rules", 0, cb)));

        // owned was set by bob, so alice's plain set and delete fail with KEY_OF_OTHER_USER;
        // deleting a key that was never set gives KEY_NOT_EXIST.
        assertEquals(CoreErrorCode.KEY_OF_OTHER_USER, op(cb -> client.setChatRoomEntry("rules", "owned", "alice", false, false, null, cb)));
        assertEquals(CoreErrorCode.KEY_OF_OTHER_USER, op(cb -> client.deleteChatRoomEntry("rules", "owned", false, null, cb)));
        assertEquals(CoreErrorCode.KEY_NOT_EXIST, op(cb -> client.deleteChatRoomEntry("rules", "none", false, null, cb)));

        Map<String, CoreErrorCode> failed = new HashMap<>();
        // The batch set fails in part: the overall code is that of the failing key, the error map
        // names only owned, and mine is still written.
        Got<Void> batch = call(r -> client.setChatRoomEntries("rules", Map.of("owned", "a", "mine", "a"), true, false, kv(r, failed)));
        assertEquals(CoreErrorCode.KEY_OF_OTHER_USER, batch.code);
        assertEquals(Map.of("owned", CoreErrorCode.KEY_OF_OTHER_USER), failed);
        assertEquals("a", SecondEngine.entries(bob, "rules").get("mine"));

        failed.clear();
        // In this batch delete only gone, which was never set, appears in the error map, and owned
        // is not reported.
        batch = call(r -> client.deleteChatRoomEntries("rules", Arrays.asList("owned", "gone"), true, kv(r, failed)));
        assertEquals(Map.of("gone", CoreErrorCode.KEY_NOT_EXIST), failed);
        // The force variants override ownership: alice may set, and then delete, the key bob
        // owned.
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.forceSetChatRoomEntry("rules", "owned", "alice", false, false, null, cb)));
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.forceDeleteChatRoomEntry("rules", "owned", false, null, cb)));

        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.quitChatRoom("rules", cb)));
        // After alice quits, bob's engine reads no entries left in rules.
        assertEquals(Map.of(), SecondEngine.entries(bob, "rules"));
        bob.Disconnect(true);
    }

    /**
     * Bridges SetChatRoomKVCallback to Got. It copies the per-key errors into failed before
     * setting the code, so they are in place when the waiting call returns.
     */
    static IRongCoreCallback.SetChatRoomKVCallback kv(Got<Void> result, Map<String, CoreErrorCode> failed) {
        return new IRongCoreCallback.SetChatRoomKVCallback() {
            @Override
            public void onSuccess() {
                result.onSuccess(null);
            }

            @Override
            public void onError(CoreErrorCode errorCode, Map<String, CoreErrorCode> errorMap) {
                failed.putAll(errorMap);
                result.onError(errorCode);
            }
        };
    }

    @Test
    public void pagesThroughTheRoomHistory() {
        NativeObject bob = SecondEngine.engine(APP_KEY, "bob");
        assertEquals(0, SecondEngine.join(bob, "history"));
        // bob posts three RC:chrmKVNotiMsg messages with keys k1 to k3 and sent times 1000, 2000
        // and 3000.
        for (int i = 1; i <= 3; i++) {
            byte[] content = ChatRoomKVNotiMessage.obtain("k" + i, "v", ChatRoomKVNotiMessage.NotificationType.TYPE_SET_KEY, null).encode();
            assertEquals(0, SecondEngine.post(APP_KEY, "history", "bob", "RC:chrmKVNotiMsg", content, i * 1000L));
        }
        // Reading history before joining the room fails.
        assertEquals(CoreErrorCode.NOT_IN_CHATROOM, history("history", 0, 1, 0).code);
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.joinChatRoom("history", 0, cb)));

        // With order 0, pages run newest first: two messages from time 0 give k3 then k2, and
        // syncTime is 2000, the oldest sent time on the page.
        History page = history("history", 0, 2, 0);
        assertEquals(2, page.messages.size());
        assertEquals("k3", ((ChatRoomKVNotiMessage) page.messages.get(0).getContent()).getKey());
        assertEquals(2000L, page.syncTime);
        // Passing that syncTime as the next recordTime returns the one older message, which bob
        // sent at 1000.
        page = history("history", page.syncTime, 2, 0);
        assertEquals(1, page.messages.size());
        assertEquals("bob", page.messages.get(0).getSenderUserId());
        // Order 1 reads forward from 1000: the first message is the one at 2000, and syncTime
        // becomes 3000, the newest returned.
        page = history("history", 1000L, 5, 1);
        assertEquals(2000L, page.messages.get(0).getSentTime());
        assertEquals(3000L, page.syncTime);
        bob.Disconnect(true);
    }

    @Test
    public void aMessageSentToTheRoomIsKeptInItsHistory() {
        ChatRoomKVNotiMessage content = ChatRoomKVNotiMessage.obtain("topic", "news", ChatRoomKVNotiMessage.NotificationType.TYPE_SET_KEY, null);
        // A room nobody has joined yields RC_CHATROOM_NOT_EXIST. Once bob joins, alice's send
        // fails with NOT_IN_CHATROOM until she joins too.
        assertEquals(CoreErrorCode.RC_CHATROOM_NOT_EXIST, send("newsroom", content));
        NativeObject bob = SecondEngine.engine(APP_KEY, "bob");
        assertEquals(0, SecondEngine.join(bob, "newsroom"));
        assertEquals(CoreErrorCode.NOT_IN_CHATROOM, send("newsroom", content));
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.joinChatRoom("newsroom", 0, cb)));

        assertEquals(CoreErrorCode.SUCCESS, send("newsroom", content));
        // alice's message heads the room history, and its content decodes back to the key it was
        // built with.
        History page = history("newsroom", 0, 5, 0);
        assertEquals("alice", page.messages.get(0).getSenderUserId());
        assertEquals("topic", ((ChatRoomKVNotiMessage) page.messages.get(0).getContent()).getKey());
        bob.Disconnect(true);
    }

    /**
     * Sends through RongCoreClient, not the chat room client. onAttached is ignored, and the
     * one-element array carries the code out of the callback to the waiting loop.
     */
    private static CoreErrorCode send(String roomId, MessageContent content) {
        CoreErrorCode[] code = new CoreErrorCode[1];
        RongCoreClient.getInstance().sendMessage(Message.obtain(roomId, Conversation.ConversationType.CHATROOM, content), null, null,
                new IRongCoreCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {}

                    @Override
                    public void onSuccess(Message message) {
                        code[0] = CoreErrorCode.SUCCESS;
                    }

                    @Override
                    public void onError(Message message, CoreErrorCode errorCode) {
                        code[0] = errorCode;
                    }
                });
        TestHost.await(() -> code[0] != null);
        return code[0];
    }

    /**
     * Holds what the history callback delivered. On success, code is written after messages and
     * syncTime, so both are set once the wait on code ends.
     */
    static class History {
        volatile List<Message> messages;
        volatile long syncTime;
        volatile CoreErrorCode code;
    }

    /**
     * recordTime, count and order go straight to getChatroomHistoryMessages;
     * pagesThroughTheRoomHistory shows how orders 0 and 1 page.
     */
    History history(String roomId, long recordTime, int count, int order) {
        History history = new History();
        client.getChatroomHistoryMessages(roomId, recordTime, count, order, new IRongCoreCallback.IChatRoomHistoryMessageCallback() {
            @Override
            public void onSuccess(List<Message> list, long syncTime) {
                history.messages = list;
                history.syncTime = syncTime;
                history.code = CoreErrorCode.SUCCESS;
            }

            @Override
            public void onError(CoreErrorCode errorCode) {
                history.code = errorCode;
            }
        });
        TestHost.await(() -> history.code != null);
        return history;
    }

    @Test
    public void hearsRoomEventsAndKeepsReceiveSettings() {
        List<Object> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Each room event is recorded as the room id followed by the event type.
        client.setChatRoomEventListener((roomId, type) -> events.add(roomId + type));
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.joinChatRoom("doomed", 0, cb)));
        // The 1 passed to destroy should arrive as the event type, giving doomed1. Afterwards,
        // reading an entry of that room fails with KV_STORE_NOT_SYNC.
        SecondEngine.destroy(APP_KEY, "doomed", 1);
        TestHost.await(() -> events.contains("doomed1"));
        assertEquals(CoreErrorCode.KV_STORE_NOT_SYNC, ChatRoomTest.<String>call(r -> client.getChatRoomEntry("doomed", "k", r)).code);

        // Both onMemberChange forms fire for one member action message: one records the first
        // action's user id and the other the member count, giving bob and 2.
        RongChatRoomClient.setChatRoomMemberListener(new RongChatRoomClient.ChatRoomMemberActionListener() {
            @Override
            public void onMemberChange(List<ChatRoomMemberAction> actions, String roomId) {
                events.add(actions.get(0).getUserId());
            }

            @Override
            public void onMemberChange(ChatRoomMemberActionModel model) {
                events.add(model.getMemberCount());
            }
        });
        RongChatRoomClient.ChatRoomNotifyEventListener notify = new RongChatRoomClient.ChatRoomNotifyEventListener() {
            @Override
            public void onChatRoomNotifyBan(ChatRoomMemberBanEvent event) {
                events.add(event.getBanType());
            }

            @Override
            public void onChatRoomNotifyBlock(ChatRoomMemberBlockEvent event) {
                events.add(event.getOperateType());
            }

            @Override
            public void onChatRoomNotifyMultiLoginSync(ChatRoomSyncEvent event) {
                events.add(event.getReason());
            }
        };
        client.addChatRoomNotifyEventListener(notify);
        // Each message is handed straight to the extension module as if received. Four messages
        // plus doomed1 yield six events, because the member message counts twice.
        receive(new ChatRoomMemberActionMessage("{\"members\":[{\"userId\":\"bob\",\"action\":1}],\"memberCount\":2}".getBytes()));
        receive(new ChatRoomMemberBanMessage("{\"chatroomId\":\"r\",\"banType\":1}".getBytes()));
        receive(new ChatRoomMemberBlockMessage("{\"chatroomId\":\"r\",\"operateType\":1}".getBytes()));
        receive(new ChatRoomSyncMessage("{\"chatroomId\":\"r\",\"status\":0,\"reason\":2}".getBytes()));
        TestHost.await(() -> events.size() == 6);
        // banType 1, operateType 1 and reason 2 in the JSON come back as MUTE_USERS, BLOCK and
        // KICKED_BY_OTHER_CLIENT_JOIN.
        assertEquals(Arrays.asList("doomed1", "bob", 2, ChatRoomMemberBanEvent.ChatRoomMemberBanType.MUTE_USERS,
                ChatRoomMemberBlockEvent.ChatRoomOperateType.BLOCK,
                ChatRoomSyncEvent.ChatRoomSyncStatusReason.KICKED_BY_OTHER_CLIENT_JOIN), events);
        client.removeChatRoomNotifyEventListener(notify);

        // A receive level of 2 is set for quiet while connected and still reads 2 after logout;
        // loud, never set, reads 0.
        ChatRoomReceiveMessageConfig config = new ChatRoomReceiveMessageConfig();
        config.setChatRoomId("quiet");
        config.setLevelValue(2);
        assertEquals(CoreErrorCode.SUCCESS, op(cb -> client.setChatRoomsReceiveMessageConfig(Arrays.asList(config), cb)));
        RongCoreClient.getInstance().logout();
        TestHost.await(() -> RongCoreClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.SIGN_OUT);
        List<ChatRoomReceiveMessageConfig> configs = ChatRoomTest.<List<ChatRoomReceiveMessageConfig>>call(
                r -> client.getChatRoomsReceiveMessageConfig(Arrays.asList("quiet", "loud"), r)).value;
        assertEquals(2, configs.get(0).getLevelValue());
        assertEquals(0, configs.get(1).getLevelValue());
        // Joining after logout fails with RC_NET_UNAVAILABLE.
        assertEquals(CoreErrorCode.RC_NET_UNAVAILABLE, op(cb -> client.joinChatRoom("late", 0, cb)));
    }

    /**
     * Hands a message targeted at room r straight to ChatRoomExtensionModule and asserts that
     * onReceiveMessage returns true.
     */
    static void receive(MessageContent content) {
        Message message = new Message();
        message.setTargetId("r");
        message.setContent(content);
        assertTrue(ChatRoomExtensionModule.getInstance().onReceiveMessage(message, 0, false, 0));
    }
}
