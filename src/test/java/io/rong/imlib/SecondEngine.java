/*
 * Blocking helpers for a second chat room participant. engine connects a new engine as a user; the
 * other methods join, quit, set an entry, or read entries or the member count through such an
 * engine, each turning its callback into a CompletableFuture that get reads. post and destroy act
 * on the server for the app key directly, without an engine. Methods that return a code leave the
 * check to the test, while engine and quit assert success themselves.
 */
package io.rong.imlib;

import static org.junit.Assert.assertEquals;

import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The other party of a test: an engine of the stand-in driven directly, and the server's own calls. */
public final class SecondEngine {
    private SecondEngine() {}

    private static <T> T get(CompletableFuture<T> future) {
        // Waits up to five seconds; a timeout, an interrupt or an exceptional completion becomes
        // an AssertionError.
        try {
            return future.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static NativeObject engine(String appKey, String userId) {
        NativeObject engine = new NativeObject();
        engine.InitClient(appKey);
        CompletableFuture<Integer> code = new CompletableFuture<>();
        engine.Connect(NativeObject.issueToken(appKey, userId), (c, id) -> code.complete(c));
        // The connect code must be 0.
        assertEquals(0, (int) get(code));
        return engine;
    }

    public static int join(NativeObject engine, String roomId) {
        CompletableFuture<Integer> code = new CompletableFuture<>();
        // Only the result code is used; the room info that the callback carries is dropped.
        engine.JoinChatRoom(roomId, Conversation.ConversationType.CHATROOM.getValue(), 0, false, (c, info) -> code.complete(c), 0, null);
        return get(code);
    }

    public static void quit(NativeObject engine, String roomId) {
        CompletableFuture<Integer> code = new CompletableFuture<>();
        engine.QuitChatRoom(roomId, Conversation.ConversationType.CHATROOM.getValue(), (c, id, time) -> code.complete(c));
        assertEquals(0, (int) get(code));
    }

    public static int setEntry(NativeObject engine, String roomId, String key, String value) {
        NativeObject.StatusData data = new NativeObject.StatusData();
        data.setKey(key);
        data.setValue(value);
        CompletableFuture<Integer> code = new CompletableFuture<>();
        // The notification passed is an empty StatusNotification.
        engine.SetChatRoomStatus(roomId, data, new NativeObject.StatusNotification(), (c, id, time) -> code.complete(c));
        return get(code);
    }

    /** The room's entries as the server holds them. */
    public static Map<String, String> entries(NativeObject engine, String roomId) {
        CompletableFuture<Map<String, String>> entries = new CompletableFuture<>();
        engine.GetChatRoomKV(roomId, (c, statuses) -> {
            Map<String, String> map = new HashMap<>();
            // A null array gives an empty map, and for a repeated key the later entry wins.
            for (int i = 0; statuses != null && i < statuses.length; i++) {
                map.put(statuses[i].getKey(), statuses[i].getValue());
            }
            entries.complete(map);
        });
        return get(entries);
    }

    /** The room's member count, or -1 when it does not exist. */
    public static int memberCount(NativeObject engine, String roomId) {
        CompletableFuture<Integer> count = new CompletableFuture<>();
        engine.QueryChatroomInfo(roomId, 0, 1, new NativeObject.ChatroomInfoListener() {
            @Override
            public void OnSuccess(int total, NativeObject.UserInfo[] members) {
                // Only the total is kept; the member array is dropped.
                count.complete(total);
            }

            @Override
            public void OnError(int code) {
                // Any error answers -1, whatever its code.
                count.complete(-1);
            }
        });
        return get(count);
    }

    /** A message that a member sent to the room, as the core send path hands it to the server. */
    public static int post(String appKey, String roomId, String sender, String objectName, byte[] content, long sentTime) {
        NativeObject.Message message = new NativeObject.Message();
        message.setConversationType(Conversation.ConversationType.CHATROOM.getValue());
        message.setTargetId(roomId);
        message.setSenderUserId(sender);
        message.setObjectName(objectName);
        message.setContent(content);
        message.setSentTime(sentTime);
        // The unique id joins the room id and the sent time, e.g. "room1" and 1000 give
        // "room11000", so two posts to one room with the same time share an id.
        message.setUId(roomId + sentTime);
        // Returns the server's code for the post.
        return NativeObject.postChatRoomMessage(appKey, message, true);
    }

    public static void destroy(String appKey, String roomId, int type) {
        NativeObject.destroyChatRoom(appKey, roomId, type);
    }
}
