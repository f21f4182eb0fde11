package io.rong.imlib;

import org.json.JSONException;
import io.rong.imlib.model.ChatroomStatus;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the native IM engine and for the IM server behind it, neither of which can be had
 * here. The server part lives in memory, shared by every engine in this process: each app key has
 * its users and the tokens issued for them, and the set of engines online per user. Each
 * NativeObject is one client engine; it answers on its own worker thread, as the native engine
 * does. Status and error codes are those of ConnectionStatus and ConnectionErrorCode.
 */
public class NativeObject {

    /** Status codes (ConnectionStatus values). */
    static final int STATUS_CONNECTED = 0;
    static final int STATUS_CONNECTING = 1;
    static final int STATUS_UNCONNECTED = 2;
    static final int STATUS_KICKED = 3;
    static final int STATUS_TOKEN_INCORRECT = 4;
    static final int STATUS_SIGN_OUT = 12;

    /** Error codes (ConnectionErrorCode values). */
    static final int ERROR_APP_KEY_REJECTED = 31002;
    static final int ERROR_TOKEN_INCORRECT = 31004;
    static final int ERROR_OTHER_DEVICE_LOGIN = 31023;

    /** The server side: app key, then token to user id, and the engine each user is online on. */
    private static final Map<String, Map<String, String>> TOKENS = new HashMap<>();
    private static final Map<String, Map<String, NativeObject>> ONLINE = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public interface ConnectionStatusListener {
        void OnConnectionStatusChanged(int status);
    }

    public interface ConnectAckCallback {
        void operationComplete(int code, String userId);
    }

    /**
     * A message as the engine stores and hands it on: the content is the encoded bytes of its
     * content type, objectName its tag. messageDirection is true for a received message.
     */
    public static class Message {
        private long messageId;
        private byte[] content;
        private boolean messageDirection;
        private int readStatus;
        private long receivedTime;
        private long sentTime;
        private String objectName;
        private int sentStatus;
        private String senderUserId;
        private String extra;
        private String uId;
        private String readReceiptInfo;
        private boolean disableNotification;
        private boolean extSupport;
        private long destructTime;
        private String extMsg;
        private boolean hasMoreMsg;
        private String targetId;
        private int conversationType;
        private String channelId;
        private boolean hasChanged;

        public long getMessageId() {
            return messageId;
        }

        public void setMessageId(long messageId) {
            this.messageId = messageId;
        }

        public byte[] getContent() {
            return content;
        }

        public void setContent(byte[] content) {
            this.content = content;
        }

        public boolean getMessageDirection() {
            return messageDirection;
        }

        public void setMessageDirection(boolean messageDirection) {
            this.messageDirection = messageDirection;
        }

        public int getReadStatus() {
            return readStatus;
        }

        public void setReadStatus(int readStatus) {
            this.readStatus = readStatus;
        }

        public long getReceivedTime() {
            return receivedTime;
        }

        public void setReceivedTime(long receivedTime) {
            this.receivedTime = receivedTime;
        }

        public long getSentTime() {
            return sentTime;
        }

        public void setSentTime(long sentTime) {
            this.sentTime = sentTime;
        }

        public String getObjectName() {
            return objectName;
        }

        public void setObjectName(String objectName) {
            this.objectName = objectName;
        }

        public int getSentStatus() {
            return sentStatus;
        }

        public void setSentStatus(int sentStatus) {
            this.sentStatus = sentStatus;
        }

        public String getSenderUserId() {
            return senderUserId;
        }

        public void setSenderUserId(String senderUserId) {
            this.senderUserId = senderUserId;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public String getUId() {
            return uId;
        }

        public void setUId(String uId) {
            this.uId = uId;
        }

        public void setReadReceiptInfo(String readReceiptInfo) {
            this.readReceiptInfo = readReceiptInfo;
        }

        public boolean isDisableNotification() {
            return disableNotification;
        }

        public void setDisableNotification(boolean disableNotification) {
            this.disableNotification = disableNotification;
        }

        public boolean isExtSupport() {
            return extSupport;
        }

        /** Seconds a burn-after-reading message lasts once read; 0 for none. */
        public long getDestructTime() {
            return destructTime;
        }

        public void setDestructTime(long destructTime) {
            this.destructTime = destructTime;
        }

        public void setExtSupport(boolean extSupport) {
            this.extSupport = extSupport;
        }

        public String getExtMsg() {
            return extMsg;
        }

        public void setExtMsg(String extMsg) {
            this.extMsg = extMsg;
        }

        public void setHasMoreMsg(boolean hasMoreMsg) {
            this.hasMoreMsg = hasMoreMsg;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public int getConversationType() {
            return conversationType;
        }

        public void setConversationType(int conversationType) {
            this.conversationType = conversationType;
        }

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setHasChanged(boolean hasChanged) {
            this.hasChanged = hasChanged;
        }

        /** What tells the content apart for rendering: its tag. */
        public String getContentRecognition() {
            return objectName;
        }
    }

    /** A discussion as the server keeps it; userIds are comma-separated, the admin included. */
    public static class DiscussionInfo {
        private final String discussionId;
        private final String discussionName;
        private final String adminId;
        private final String userIds;
        private final int inviteStatus;

        DiscussionInfo(String discussionId, String discussionName, String adminId, String userIds, int inviteStatus) {
            this.discussionId = discussionId;
            this.discussionName = discussionName;
            this.adminId = adminId;
            this.userIds = userIds;
            this.inviteStatus = inviteStatus;
        }

        public String getDiscussionId() {
            return discussionId;
        }

        public String getDiscussionName() {
            return discussionName;
        }

        public String getAdminId() {
            return adminId;
        }

        public String getUserIds() {
            return userIds;
        }

        public int getInviteStatus() {
            return inviteStatus;
        }
    }

    /** One subscription as the server reports it: who, which event, and each platform's state. */
    public static class SubscribeEvent {
        private final String userId;
        private final int subscribeType;
        private final long subscribeTime;
        private final int expiryTime;
        private final SubscribeStatus[] details;

        SubscribeEvent(String userId, int subscribeType, long subscribeTime, int expiryTime, SubscribeStatus[] details) {
            this.userId = userId;
            this.subscribeType = subscribeType;
            this.subscribeTime = subscribeTime;
            this.expiryTime = expiryTime;
            this.details = details;
        }

        public String getUserId() {
            return userId;
        }

        public int getSubscribeType() {
            return subscribeType;
        }

        public long getSubscribeTime() {
            return subscribeTime;
        }

        public int getExpiryTime() {
            return expiryTime;
        }

        public SubscribeStatus[] getDetails() {
            return details;
        }
    }

    /** A subscribed user's state on one platform. */
    public static class SubscribeStatus {
        private final int changeValue;
        private final long changeTime;
        private final int platform;

        SubscribeStatus(int changeValue, long changeTime, int platform) {
            this.changeValue = changeValue;
            this.changeTime = changeTime;
            this.platform = platform;
        }

        public int getChangeValue() {
            return changeValue;
        }

        public long getChangeTime() {
            return changeTime;
        }

        public int getPlatform() {
            return platform;
        }
    }

    private final ExecutorService worker =
            Executors.newSingleThreadExecutor(
                    r -> {
                        Thread thread = new Thread(r, "NativeObject");
                        thread.setDaemon(true);
                        return thread;
                    });
    private String appKey;
    private String userId;
    private String token;
    private ConnectionStatusListener statusListener;
    /** Whether a connect of this engine kicks the user's other device; when off, the connect is refused instead. */
    private volatile boolean reconnectKick = true;
    /** Whether a received message whose UID is already stored is dropped. */
    private volatile boolean checkDuplicate;

    /**
     * The app server's call to the IM server: registers the user under the app key and issues a
     * new token for it. Earlier tokens of the user stay valid.
     */
    public static String issueToken(String appKey, String userId) {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        synchronized (TOKENS) {
            tokensOf(appKey).put(token.toString(), userId);
        }
        return token.toString();
    }

    /** The server's check of a token: the user it was issued for under the app key, or null. */
    static String userIdOfToken(String appKey, String token) {
        synchronized (TOKENS) {
            return tokensOf(appKey).get(token);
        }
    }

    private static Map<String, String> tokensOf(String appKey) {
        Map<String, String> tokens = TOKENS.get(appKey);
        if (tokens == null) {
            tokens = new HashMap<>();
            TOKENS.put(appKey, tokens);
        }
        return tokens;
    }

    private static Map<String, NativeObject> onlineOf(String appKey) {
        Map<String, NativeObject> online = ONLINE.get(appKey);
        if (online == null) {
            online = new HashMap<>();
            ONLINE.put(appKey, online);
        }
        return online;
    }

    public void InitClient(String appKey) {
        this.appKey = appKey;
    }

    public void SetConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public String GetCurrentUserId() {
        return userId;
    }

    public String GetToken() {
        return token;
    }

    /**
     * Checks the token against the server: a token issued under another app key is refused as a
     * wrong app key, an unknown one as an incorrect token. On success the user comes online here,
     * and an engine on which the same user was online is kicked off, unless reconnect kick is off
     * on this engine: then this connect is refused and the other engine stays online.
     */
    public void Connect(final String token, final ConnectAckCallback callback) {
        worker.execute(
                () -> {
                    setStatus(STATUS_CONNECTING);
                    String owner;
                    boolean otherApp = false;
                    boolean refused;
                    NativeObject kicked;
                    synchronized (TOKENS) {
                        owner = tokensOf(appKey).get(token);
                        if (owner == null) {
                            for (Map<String, String> tokens : TOKENS.values()) {
                                otherApp |= tokens.containsKey(token);
                            }
                        }
                        NativeObject other = owner == null ? null : onlineOf(appKey).get(owner);
                        refused = !reconnectKick && other != null && other != this;
                        if (owner != null && !refused) {
                            goOffline();
                            kicked = onlineOf(appKey).put(owner, this);
                            devicesOf(appKey, owner).putIfAbsent(this, new ArrayList<>());
                            this.userId = owner;
                            this.token = token;
                        } else {
                            kicked = null;
                        }
                    }
                    if (refused) {
                        setStatus(STATUS_UNCONNECTED);
                        callback.operationComplete(ERROR_OTHER_DEVICE_LOGIN, null);
                        return;
                    }
                    if (owner == null) {
                        setStatus(otherApp ? STATUS_UNCONNECTED : STATUS_TOKEN_INCORRECT);
                        callback.operationComplete(
                                otherApp ? ERROR_APP_KEY_REJECTED : ERROR_TOKEN_INCORRECT, null);
                        return;
                    }
                    if (kicked != null && kicked != this) {
                        kicked.kick();
                    }
                    setStatus(STATUS_CONNECTED);
                    callback.operationComplete(0, owner);
                    deliverQueued();
                    deliverUnheard();
                    if (kicked == null) {
                        SocialServer.of(appKey).onlineChanged(owner);
                    }
                });
    }

    public void SetReconnectKickEnable(boolean enable) {
        reconnectKick = enable;
    }

    public void SetCheckDuplicateMessage(boolean check) {
        checkDuplicate = check;
    }

    public interface PingCallback {
        void onAnswer(int code);
    }

    /** The server answers a ping of an online engine; one offline gets the not-connected code. */
    public void Ping(final PingCallback callback) {
        worker.execute(() -> {
            boolean online;
            synchronized (TOKENS) {
                online = userId != null && onlineOf(appKey).get(userId) == this;
            }
            callback.onAnswer(online ? 0 : ERROR_NOT_CONNECTED);
        });
    }

    /** Goes offline; a sign-out also forgets the user on this engine. */
    public void Disconnect(final boolean signOut) {
        worker.execute(
                () -> {
                    String offline;
                    synchronized (TOKENS) {
                        offline = userId != null && onlineOf(appKey).get(userId) == this ? userId : null;
                        goOffline();
                        if (signOut) {
                            userId = null;
                            token = null;
                        }
                    }
                    setStatus(signOut ? STATUS_SIGN_OUT : STATUS_UNCONNECTED);
                    if (offline != null) {
                        SocialServer.of(appKey).onlineChanged(offline);
                    }
                });
    }

    private void kick() {
        worker.execute(
                () -> {
                    synchronized (TOKENS) {
                        if (userId != null && onlineOf(appKey).get(userId) == this) {
                            return;
                        }
                    }
                    setStatus(STATUS_KICKED);
                });
    }

    /** Called with TOKENS held. */
    private void goOffline() {
        if (userId != null && appKey != null && onlineOf(appKey).get(userId) == this) {
            onlineOf(appKey).remove(userId);
        }
    }

    private void setStatus(int newStatus) {
        ConnectionStatusListener listener = statusListener;
        if (listener != null) {
            listener.OnConnectionStatusChanged(newStatus);
        }
    }

    /** Error code (CoreErrorCode RC_NET_UNAVAILABLE) of a call while no user is connected on the engine. */
    static final int ERROR_NOT_CONNECTED = 30002;

    /** Tag flag bits (of MessageTag values): stored, counted as unread, or status only (never queued). */
    static final int FLAG_PERSISTED = 1;
    static final int FLAG_COUNTED = 2;
    static final int FLAG_STATUS = 16;
    /** The read bit of a received message's read status (ReceivedStatus). */
    static final int READ = 1;
    static final int SENT_STATUS_SENDING = 1;
    static final int SENT_STATUS_FAILED = 2;
    static final int SENT_STATUS_SENT = 3;
    static final int TYPE_PRIVATE = 1;
    static final int TYPE_SYSTEM = 6;
    static final int TYPE_GROUP = 3;

    /**
     * The server side, per app key: each user's local store (kept here so that a user finds it on
     * any engine), and the messages waiting for users who are not online.
     */
    private static final Map<String, Map<String, Store>> STORES = new HashMap<>();
    private static final Map<String, Map<String, List<Message>>> QUEUED = new HashMap<>();
    private static long lastServerTime;

    private final Map<String, Integer> messageFlags = new HashMap<>();
    private ReceiveMessageListener receiveListener;

    public interface ReceiveMessageListener {
        void onReceived(Message message, int left, boolean offline, boolean hasPackage, int cmdLeft);
    }

    public interface SendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, int errorCode);
    }

    /** A conversation as a user's store keeps it; its unread count and latest message are computed. */
    public static class Conversation {
        private final int conversationType;
        private final String targetId;
        private final String channelId;
        private String title;
        private String draft;
        private long operationTime;
        private boolean top;
        private int notificationStatus = 1;
        private int unreadCount;
        private Message latestMessage;

        Conversation(int conversationType, String targetId, String channelId) {
            this.conversationType = conversationType;
            this.targetId = targetId;
            this.channelId = channelId;
        }

        public int getConversationType() {
            return conversationType;
        }

        public String getTargetId() {
            return targetId;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getTitle() {
            return title;
        }

        public String getDraft() {
            return draft;
        }

        public long getOperationTime() {
            return operationTime;
        }

        public boolean isTop() {
            return top;
        }

        public int getNotificationStatus() {
            return notificationStatus;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public Message getLatestMessage() {
            return latestMessage;
        }
    }

    /** One user's local store: messages by id, and conversations by their key. */
    static class Store {
        long nextId = 1;
        final Map<Long, Message> messages = new LinkedHashMap<>();
        final Map<String, Conversation> conversations = new LinkedHashMap<>();
        /** The server's copy of the user's messages, for remote history. */
        final List<Message> remote = new ArrayList<>();
    }

    static String key(int type, String targetId, String channelId) {
        return type + "|" + targetId + "|" + (channelId == null ? "" : channelId);
    }

    private static String key(Message message) {
        return key(message.getConversationType(), message.getTargetId(), message.getChannelId());
    }

    /** Called with STORES held. */
    private static Store storeOf(String appKey, String userId) {
        Map<String, Store> stores = STORES.get(appKey);
        if (stores == null) {
            stores = new HashMap<>();
            STORES.put(appKey, stores);
        }
        Store store = stores.get(userId);
        if (store == null) {
            store = new Store();
            stores.put(userId, store);
        }
        return store;
    }

    /** The store of the user this engine serves, or null before a connect. Called with STORES held. */
    Store store() {
        return userId == null ? null : storeOf(appKey, userId);
    }

    private static synchronized long serverTime() {
        lastServerTime = Math.max(System.currentTimeMillis(), lastServerTime + 1);
        return lastServerTime;
    }

    public void SetMessageListener(ReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /** Registers a content tag with its MessageTag flags; a tag never registered is stored and counted. */
    public void RegisterMessageType(String objectName, int flag) {
        synchronized (messageFlags) {
            messageFlags.put(objectName, flag);
        }
    }

    private int flagOf(String objectName) {
        synchronized (messageFlags) {
            Integer flag = messageFlags.get(objectName);
            return flag == null ? FLAG_PERSISTED | FLAG_COUNTED : flag;
        }
    }

    private boolean persisted(String objectName) {
        return (flagOf(objectName) & FLAG_PERSISTED) != 0;
    }

    private boolean counted(Message message) {
        return message.getMessageDirection() && (message.getReadStatus() & READ) == 0
                && (flagOf(message.getObjectName()) & FLAG_COUNTED) != 0;
    }

    /**
     * Stores a message in this user's store when its tag is persisted, giving it the next id and
     * making its conversation the latest. Returns the message, with id 0 when it is not stored.
     * Called with STORES held.
     */
    private Message save(Store store, Message message) {
        if (message.getReceivedTime() == 0) {
            message.setReceivedTime(System.currentTimeMillis());
        }
        if (message.getSentTime() == 0) {
            message.setSentTime(message.getReceivedTime());
        }
        if (!persisted(message.getObjectName())) {
            message.setMessageId(0);
            return message;
        }
        message.setMessageId(store.nextId++);
        store.messages.put(message.getMessageId(), message);
        Conversation conversation = conversationOf(store, message.getConversationType(),
                message.getTargetId(), message.getChannelId());
        conversation.operationTime = Math.max(conversation.operationTime, message.getSentTime());
        return message;
    }

    private static Conversation conversationOf(Store store, int type, String targetId, String channelId) {
        String key = key(type, targetId, channelId);
        Conversation conversation = store.conversations.get(key);
        if (conversation == null) {
            conversation = new Conversation(type, targetId, channelId == null ? "" : channelId);
            store.conversations.put(key, conversation);
        }
        return conversation;
    }

    /**
     * The users a message reaches: the named users, the private peer, the group's or the
     * discussion's members, or else every user of the app key.
     */
    private static List<String> receiversOf(String appKey, String sender, Message message, String[] userIds) {
        List<String> receivers = new ArrayList<>();
        if (userIds != null && userIds.length > 0) {
            receivers.addAll(java.util.Arrays.asList(userIds));
        } else if (message.getConversationType() == TYPE_PRIVATE || message.getConversationType() == TYPE_SYSTEM) {
            receivers.add(message.getTargetId());
        } else if (message.getConversationType() == TYPE_GROUP) {
            receivers.addAll(SocialServer.of(appKey).memberIdsOf(message.getTargetId()));
        } else if (message.getConversationType() == DISCUSSION_CONVERSATION) {
            synchronized (DISCUSSIONS) {
                Map<String, DiscussionRecord> discussions = DISCUSSIONS.get(appKey);
                DiscussionRecord discussion = discussions == null ? null : discussions.get(message.getTargetId());
                if (discussion != null) {
                    receivers.addAll(discussion.members);
                }
            }
        } else {
            synchronized (TOKENS) {
                receivers.addAll(new java.util.TreeSet<>(tokensOf(appKey).values()));
            }
        }
        receivers.remove(sender);
        return receivers;
    }

    /**
     * Sends a message: stores it as sending, then the server gives it a UID and sent time and
     * routes a copy to each receiver, live to an online engine, else queued for its next connect.
     */
    public void SendMessage(final Message message, final String pushContent, final String pushData,
            final String[] userIds, final SendMessageCallback callback) {
        worker.execute(() -> {
            final String sender;
            final boolean online;
            synchronized (STORES) {
                sender = userId;
                message.setMessageDirection(false);
                message.setSenderUserId(sender);
                message.setSentStatus(SENT_STATUS_SENDING);
                message.setReadStatus(READ);
                message.setSentTime(0);
                message.setReceivedTime(0);
                Message stored = sender == null ? null : store().messages.get(message.getMessageId());
                if (stored != null && !stored.getMessageDirection() && stored.getUId() == null) {
                    // A stored message not yet sent (a media message after its upload) is sent as itself.
                    store().messages.put(message.getMessageId(), message);
                } else if (sender != null) {
                    save(store(), message);
                }
            }
            callback.onAttached(message);
            synchronized (TOKENS) {
                online = sender != null && onlineOf(appKey).get(sender) == this;
            }
            if (!online) {
                message.setSentStatus(SENT_STATUS_FAILED);
                callback.onError(message, ERROR_NOT_CONNECTED);
                return;
            }
            synchronized (STORES) {
                message.setSentTime(serverTime());
                message.setUId(java.util.UUID.randomUUID().toString());
                message.setSentStatus(SENT_STATUS_SENT);
                if (persisted(message.getObjectName())) {
                    storeOf(appKey, sender).remote.add(message);
                }
            }
            if (message.getConversationType() == CHATROOM) {
                int code = postChatRoomMessage(appKey, copyFor(message, sender), persisted(message.getObjectName()));
                if (code != 0) {
                    message.setSentStatus(SENT_STATUS_FAILED);
                    callback.onError(message, code);
                    return;
                }
            } else if (!blocked(message)) {
                for (String receiver : receiversOf(appKey, sender, message, userIds)) {
                    if (!blocks(appKey, receiver, sender)) {
                        route(receiver, streamed(copyFor(message, sender)));
                    }
                }
            }
            callback.onSuccess(message);
        });
    }

    /** The receiver's copy: received, from the sender, in the sender's conversation seen from the other side. */
    private static Message copyFor(Message sent, String sender) {
        Message copy = new Message();
        copy.setConversationType(sent.getConversationType());
        copy.setTargetId(sent.getConversationType() == TYPE_PRIVATE ? sender : sent.getTargetId());
        copy.setChannelId(sent.getChannelId());
        copy.setContent(sent.getContent());
        copy.setObjectName(sent.getObjectName());
        copy.setMessageDirection(true);
        copy.setSenderUserId(sender);
        copy.setSentTime(sent.getSentTime());
        copy.setUId(sent.getUId());
        copy.setSentStatus(SENT_STATUS_SENT);
        copy.setDisableNotification(sent.isDisableNotification());
        copy.setExtSupport(sent.isExtSupport());
        copy.setExtMsg(sent.getExtMsg());
        copy.setDestructTime(sent.getDestructTime());
        return copy;
    }

    /** Hands a message to the receiver's engine while it is online, else queues it for its next connect. */
    private void route(String receiver, Message message) {
        NativeObject engine;
        synchronized (TOKENS) {
            engine = onlineOf(appKey).get(receiver);
            if (engine == null && (flagOf(message.getObjectName()) & FLAG_STATUS) == 0) {
                Map<String, List<Message>> queued = QUEUED.get(appKey);
                if (queued == null) {
                    queued = new HashMap<>();
                    QUEUED.put(appKey, queued);
                }
                List<Message> list = queued.get(receiver);
                if (list == null) {
                    list = new ArrayList<>();
                    queued.put(receiver, list);
                }
                list.add(message);
            }
        }
        if (engine != null) {
            engine.receive(Collections.singletonList(message), false);
        }
    }

    /** On connect: hands on what was queued for this user, with left counting down. */
    private void deliverQueued() {
        List<Message> queued;
        synchronized (TOKENS) {
            Map<String, List<Message>> all = QUEUED.get(appKey);
            queued = all == null ? null : all.remove(userId);
        }
        if (queued != null) {
            receive(queued, true);
        }
    }

    /** On connect: hands on what the user's other devices changed while this one was away. */
    private void deliverUnheard() {
        List<EngineEvent> unheard;
        synchronized (TOKENS) {
            List<EngineEvent> mine = devicesOf(appKey, userId).get(this);
            unheard = new ArrayList<>(mine);
            mine.clear();
        }
        for (EngineEvent event : unheard) {
            hear(event);
        }
    }

    private void receive(final List<Message> messages, final boolean offline) {
        worker.execute(() -> {
            for (int i = 0; i < messages.size(); i++) {
                Message message = messages.get(i);
                synchronized (STORES) {
                    if (checkDuplicate && message.getUId() != null && GetMessageByUid(message.getUId()) != null) {
                        continue;
                    }
                    message.setReceivedTime(0);
                    if (!recalledIn(store(), message)) {
                        save(store(), message);
                        if (message.getMessageId() > 0) {
                            store().remote.add(message);
                        }
                    }
                }
                ReceiveMessageListener listener = receiveListener;
                if (listener != null) {
                    listener.onReceived(message, messages.size() - 1 - i, offline, false, 0);
                }
            }
        });
    }

    /** Inserts a message into this user's store without sending it; null before a connect. */
    public Message InsertMessage(Message message) {
        synchronized (STORES) {
            Store store = store();
            return store == null ? null : save(store, message);
        }
    }

    /** Inserts messages in order; clearOld first empties the conversations they belong to. */
    public boolean BatchInsertMessage(List<Message> messages, boolean clearOld) {
        synchronized (STORES) {
            Store store = store();
            if (store == null) {
                return false;
            }
            if (clearOld) {
                for (Message message : messages) {
                    store.messages.values().removeIf(m -> key(m).equals(key(message)));
                }
            }
            for (Message message : messages) {
                save(store, message);
            }
            return true;
        }
    }

    public Message GetMessage(long messageId) {
        synchronized (STORES) {
            Store store = store();
            return store == null ? null : store.messages.get(messageId);
        }
    }

    public Message GetMessageByUid(String uid) {
        synchronized (STORES) {
            Store store = store();
            if (store != null) {
                for (Message message : store.messages.values()) {
                    if (uid.equals(message.getUId())) {
                        return message;
                    }
                }
            }
            return null;
        }
    }

    /** The conversation's stored messages, oldest first (by sent time, then id). Called with STORES held. */
    private List<Message> messagesOf(int type, String targetId, String channelId) {
        List<Message> list = new ArrayList<>();
        Store store = store();
        if (store != null) {
            String key = key(type, targetId, channelId);
            for (Message message : store.messages.values()) {
                if (key.equals(key(message))) {
                    list.add(message);
                }
            }
        }
        list.sort((a, b) -> a.getSentTime() != b.getSentTime()
                ? Long.compare(a.getSentTime(), b.getSentTime()) : Long.compare(a.getMessageId(), b.getMessageId()));
        return list;
    }

    /**
     * A page of a conversation's history, newest first: up to count messages of the given tags
     * (all when null) older than the base (before) or newer than it (after). The base is the
     * message baseId when it is above 0, else the sent time baseTime when above 0, else the newest
     * end (before) or the oldest end (after). Messages newer than the base are the count nearest to it.
     */
    public List<Message> GetHistoryMessages(int type, String targetId, String channelId, List<String> objectNames,
            long baseId, long baseTime, int count, boolean before) {
        synchronized (STORES) {
            List<Message> all = messagesOf(type, targetId, channelId);
            Message base = baseId > 0 ? store().messages.get(baseId) : null;
            long time = base != null ? base.getSentTime() : baseTime;
            List<Message> page = new ArrayList<>();
            for (Message message : all) {
                boolean inRange;
                if (base != null) {
                    int order = message.getSentTime() != time ? Long.compare(message.getSentTime(), time)
                            : Long.compare(message.getMessageId(), baseId);
                    inRange = before ? order < 0 : order > 0;
                } else if (baseId > 0) {
                    inRange = before ? message.getMessageId() < baseId : message.getMessageId() > baseId;
                } else if (time > 0) {
                    inRange = before ? message.getSentTime() < time : message.getSentTime() > time;
                } else {
                    inRange = true;
                }
                if (inRange && (objectNames == null || objectNames.contains(message.getObjectName()))) {
                    page.add(message);
                }
            }
            if (before) {
                page = page.subList(Math.max(0, page.size() - count), page.size());
            } else {
                page = page.subList(0, Math.min(count, page.size()));
            }
            List<Message> result = new ArrayList<>(page);
            Collections.reverse(result);
            return result;
        }
    }

    public int GetMessageCount(int type, String targetId, String channelId) {
        synchronized (STORES) {
            return messagesOf(type, targetId, channelId).size();
        }
    }

    public boolean DeleteMessages(long[] messageIds) {
        synchronized (STORES) {
            Store store = store();
            boolean deleted = false;
            for (long id : messageIds) {
                deleted |= store != null && store.messages.remove(id) != null;
            }
            return deleted;
        }
    }

    /** Deletes the conversation's messages sent at or before recordTime (all when 0), and the server's copies too when remote. */
    public boolean CleanHistoryMessages(int type, String targetId, String channelId, long recordTime, boolean local, boolean remote) {
        synchronized (STORES) {
            Store store = store();
            if (store == null) {
                return false;
            }
            String key = key(type, targetId, channelId);
            java.util.function.Predicate<Message> old =
                    m -> key.equals(key(m)) && (recordTime <= 0 || m.getSentTime() <= recordTime);
            if (local) {
                store.messages.values().removeIf(old);
            }
            if (remote) {
                store.remote.removeIf(old);
            }
            return true;
        }
    }

    /** Deletes the server's copies of the messages with these UIDs. */
    public boolean DeleteRemoteMessages(int type, String targetId, String channelId, List<String> uids) {
        synchronized (STORES) {
            Store store = store();
            String key = key(type, targetId, channelId);
            if (store != null) {
                store.remote.removeIf(m -> key.equals(key(m)) && uids.contains(m.getUId()));
            }
            return store != null;
        }
    }

    /** The server's copies, newest first: up to count messages sent before recordTime (the newest when 0). */
    public List<Message> GetRemoteHistoryMessages(int type, String targetId, String channelId, long recordTime, int count) {
        synchronized (STORES) {
            List<Message> result = new ArrayList<>();
            Store store = store();
            String key = key(type, targetId, channelId);
            for (int i = store == null ? -1 : store.remote.size() - 1; i >= 0 && result.size() < count; i--) {
                Message message = store.remote.get(i);
                if (key.equals(key(message)) && (recordTime <= 0 || message.getSentTime() < recordTime)) {
                    result.add(message);
                }
            }
            return result;
        }
    }

    /** Sets one of a stored message's fields: its extra, read status or sent status. */
    public boolean SetMessageExtra(long messageId, String extra) {
        Message message = GetMessage(messageId);
        if (message != null) {
            message.setExtra(extra);
        }
        return message != null;
    }

    public boolean SetReadStatus(long messageId, int readStatus) {
        Message message = GetMessage(messageId);
        if (message != null) {
            message.setReadStatus(readStatus);
        }
        return message != null;
    }

    public boolean SetSendStatus(long messageId, int sentStatus) {
        Message message = GetMessage(messageId);
        if (message != null) {
            message.setSentStatus(sentStatus);
        }
        return message != null;
    }

    /** The conversation's oldest unread counted message, or null. */
    public Message GetFirstUnreadMessage(int type, String targetId, String channelId) {
        synchronized (STORES) {
            for (Message message : messagesOf(type, targetId, channelId)) {
                if (counted(message)) {
                    return message;
                }
            }
            return null;
        }
    }

    /** The conversation's unread counted messages of the given tags (all when null). */
    public int GetUnreadCount(int type, String targetId, String channelId, List<String> objectNames) {
        synchronized (STORES) {
            int count = 0;
            for (Message message : messagesOf(type, targetId, channelId)) {
                count += counted(message) && (objectNames == null || objectNames.contains(message.getObjectName())) ? 1 : 0;
            }
            return count;
        }
    }

    /** Marks the conversation's received messages sent at or before timestamp (all when 0) as read. */
    public boolean ClearUnread(int type, String targetId, String channelId, long timestamp) {
        synchronized (STORES) {
            for (Message message : messagesOf(type, targetId, channelId)) {
                if (message.getMessageDirection() && (timestamp <= 0 || message.getSentTime() <= timestamp)) {
                    message.setReadStatus(message.getReadStatus() | READ);
                }
            }
            return tellDevices(store() != null, listener -> listener.onSyncReadStatus(type, targetId));
        }
    }

    /** Called with STORES held: fills in the computed fields. */
    private Conversation fill(Conversation conversation) {
        List<Message> messages = messagesOf(conversation.conversationType, conversation.targetId, conversation.channelId);
        conversation.latestMessage = messages.isEmpty() ? null : messages.get(messages.size() - 1);
        conversation.unreadCount = 0;
        for (Message message : messages) {
            conversation.unreadCount += counted(message) ? 1 : 0;
        }
        return conversation;
    }

    public Conversation GetConversation(int type, String targetId, String channelId) {
        synchronized (STORES) {
            Store store = store();
            Conversation conversation = store == null ? null : store.conversations.get(key(type, targetId, channelId));
            return conversation == null ? null : fill(conversation);
        }
    }

    /**
     * The user's conversations of the given types (all when null), latest first: those whose
     * operation time is before beforeTime (all when 0), topped ones first when topFirst, at most count.
     */
    public List<Conversation> GetConversationList(int[] types, long beforeTime, int count, boolean topFirst) {
        synchronized (STORES) {
            List<Conversation> list = new ArrayList<>();
            Store store = store();
            if (store == null) {
                return list;
            }
            for (Conversation conversation : store.conversations.values()) {
                boolean typed = types == null;
                for (int i = 0; types != null && i < types.length; i++) {
                    typed |= types[i] == conversation.conversationType;
                }
                if (typed && (beforeTime <= 0 || conversation.operationTime < beforeTime)) {
                    list.add(fill(conversation));
                }
            }
            list.sort((a, b) -> topFirst && a.top != b.top ? (a.top ? -1 : 1) : Long.compare(b.operationTime, a.operationTime));
            return list.size() > count ? new ArrayList<>(list.subList(0, count)) : list;
        }
    }

    /** Removes the conversation from the list, and its messages too when withMessages. */
    public boolean RemoveConversation(int type, String targetId, String channelId, boolean withMessages) {
        synchronized (STORES) {
            Store store = store();
            if (store == null) {
                return false;
            }
            if (withMessages) {
                CleanHistoryMessages(type, targetId, channelId, 0, true, false);
            }
            return store.conversations.remove(key(type, targetId, channelId)) != null;
        }
    }

    /** The conversation of this store, made when missing: for drafts and conversation info. */
    private Conversation ensureConversation(int type, String targetId, String channelId) {
        synchronized (STORES) {
            Store store = store();
            return store == null ? null : conversationOf(store, type, targetId, channelId);
        }
    }

    public boolean SetDraft(int type, String targetId, String channelId, String draft) {
        synchronized (STORES) {
            Conversation conversation = ensureConversation(type, targetId, channelId);
            if (conversation != null) {
                conversation.draft = draft;
                if (draft != null) {
                    conversation.operationTime = System.currentTimeMillis();
                }
            }
            return conversation != null;
        }
    }

    public boolean SetConversationTitle(int type, String targetId, String channelId, String title) {
        synchronized (STORES) {
            Conversation conversation = ensureConversation(type, targetId, channelId);
            if (conversation != null) {
                conversation.title = title;
            }
            return conversation != null;
        }
    }

    /** Rebuilds the conversation list from the server's copies of the user's messages. */
    public boolean SyncConversations() {
        synchronized (STORES) {
            Store store = store();
            for (int i = 0; store != null && i < store.remote.size(); i++) {
                Message message = store.remote.get(i);
                Conversation conversation = conversationOf(store, message.getConversationType(),
                        message.getTargetId(), message.getChannelId());
                conversation.operationTime = Math.max(conversation.operationTime, message.getSentTime());
            }
            return store != null;
        }
    }

    /** The server's settings of each user (by app key, then user id), guarded by STORES. */
    private static final Map<String, Map<String, Settings>> SETTINGS = new HashMap<>();

    /** A user's tags (by id, in the order made), blacklist and push settings. */
    static class Settings {
        final Map<String, Tag> tags = new LinkedHashMap<>();
        final java.util.Set<String> blacklist = new java.util.LinkedHashSet<>();
        final Map<String, String> push = new HashMap<>();
    }

    /** A tag: its name, when it was made, and its conversations (by key) with their top status in it. */
    public static class Tag {
        private final String tagId;
        private String name;
        private final long time;
        private final Map<String, Boolean> conversations = new LinkedHashMap<>();
        private int count;

        Tag(String tagId, String name, long time) {
            this.tagId = tagId;
            this.name = name;
            this.time = time;
        }

        public String getTagId() {
            return tagId;
        }

        public String getName() {
            return name;
        }

        public long getTime() {
            return time;
        }

        public int getCount() {
            return count;
        }
    }

    /** Called with STORES held. */
    private static Settings settingsOf(String appKey, String userId) {
        Map<String, Settings> all = SETTINGS.get(appKey);
        if (all == null) {
            all = new HashMap<>();
            SETTINGS.put(appKey, all);
        }
        Settings settings = all.get(userId);
        if (settings == null) {
            settings = new Settings();
            all.put(userId, settings);
        }
        return settings;
    }

    /** The settings of the user this engine serves, or null before a connect. Called with STORES held. */
    private Settings settings() {
        return userId == null ? null : settingsOf(appKey, userId);
    }

    /** Whether the receiver has the sender in its blacklist: then the server does not route to it. */
    private static boolean blocks(String appKey, String receiver, String sender) {
        synchronized (STORES) {
            return settingsOf(appKey, receiver).blacklist.contains(sender);
        }
    }

    /** Makes a tag (add) or renames one; false when it already exists (add), or is missing (rename). */
    public boolean SetTag(String tagId, String name, boolean add) {
        synchronized (STORES) {
            Settings settings = settings();
            Tag tag = settings == null ? null : settings.tags.get(tagId);
            if (settings == null || add == (tag != null)) {
                return false;
            }
            if (add) {
                settings.tags.put(tagId, new Tag(tagId, name, serverTime()));
            } else {
                tag.name = name;
            }
            return tellDevices(true, FeatureListener::onTagsChanged);
        }
    }

    public boolean RemoveTag(String tagId) {
        synchronized (STORES) {
            Settings settings = settings();
            return tellDevices(settings != null && settings.tags.remove(tagId) != null, FeatureListener::onTagsChanged);
        }
    }

    /** Called with STORES held: counts the tag's conversations that the store holds. */
    private Tag fill(Tag tag) {
        tag.count = 0;
        for (String key : tag.conversations.keySet()) {
            tag.count += store().conversations.containsKey(key) ? 1 : 0;
        }
        return tag;
    }

    public List<Tag> GetTags() {
        synchronized (STORES) {
            List<Tag> tags = new ArrayList<>();
            Settings settings = settings();
            for (Tag tag : settings == null ? Collections.<Tag>emptyList() : settings.tags.values()) {
                tags.add(fill(tag));
            }
            return tags;
        }
    }

    /** Adds the conversations (keys made by key()) to the tag, or removes them; false when the tag is missing. */
    public boolean TagConversations(String tagId, List<String> keys, boolean add) {
        synchronized (STORES) {
            Settings settings = settings();
            Tag tag = settings == null ? null : settings.tags.get(tagId);
            for (int i = 0; tag != null && i < keys.size(); i++) {
                if (!add) {
                    tag.conversations.remove(keys.get(i));
                } else if (!tag.conversations.containsKey(keys.get(i))) {
                    tag.conversations.put(keys.get(i), false);
                }
            }
            return tellDevices(tag != null, FeatureListener::onConversationTagsChanged);
        }
    }

    /** The tags of a conversation, each with the conversation's top status in it (by tag id, in tag order). */
    public Map<Tag, Boolean> GetTagsOfConversation(int type, String targetId, String channelId) {
        synchronized (STORES) {
            Map<Tag, Boolean> tags = new LinkedHashMap<>();
            Settings settings = settings();
            String key = key(type, targetId, channelId);
            for (Tag tag : settings == null ? Collections.<Tag>emptyList() : settings.tags.values()) {
                if (tag.conversations.containsKey(key)) {
                    tags.put(fill(tag), tag.conversations.get(key));
                }
            }
            return tags;
        }
    }

    /** Sets the conversation's top status in the tag; false when it is not in the tag. */
    public boolean SetConversationTopInTag(String tagId, int type, String targetId, String channelId, boolean top) {
        synchronized (STORES) {
            Settings settings = settings();
            Tag tag = settings == null ? null : settings.tags.get(tagId);
            String key = key(type, targetId, channelId);
            if (tag == null || !tag.conversations.containsKey(key)) {
                return false;
            }
            tag.conversations.put(key, top);
            return tellDevices(true, FeatureListener::onConversationTagsChanged);
        }
    }

    /**
     * A page of the tag's conversations that the store holds: those top in the tag first, then
     * latest first, whose operation time is before beforeTime (all when 0), at most count.
     */
    public List<Conversation> GetConversationsOfTag(String tagId, long beforeTime, int count) {
        synchronized (STORES) {
            List<Conversation> list = new ArrayList<>();
            Settings settings = settings();
            Tag tag = settings == null ? null : settings.tags.get(tagId);
            for (Map.Entry<String, Boolean> entry : tag == null ? Collections.<String, Boolean>emptyMap().entrySet() : tag.conversations.entrySet()) {
                Conversation conversation = store().conversations.get(entry.getKey());
                if (conversation != null && (beforeTime <= 0 || conversation.operationTime < beforeTime)) {
                    list.add(fill(conversation));
                }
            }
            list.sort((a, b) -> {
                boolean aTop = tag.conversations.get(key(a.conversationType, a.targetId, a.channelId));
                boolean bTop = tag.conversations.get(key(b.conversationType, b.targetId, b.channelId));
                return aTop != bTop ? (aTop ? -1 : 1) : Long.compare(b.operationTime, a.operationTime);
            });
            return list.size() > count ? new ArrayList<>(list.subList(0, count)) : list;
        }
    }

    /** Tops the conversation or not, making it first when create; false when it is missing and not made. */
    public boolean SetConversationTop(int type, String targetId, String channelId, boolean top, boolean create, boolean updateTime) {
        synchronized (STORES) {
            Store store = store();
            Conversation conversation = store == null ? null : create ? ensureConversation(type, targetId, channelId)
                    : store.conversations.get(key(type, targetId, channelId));
            if (conversation != null) {
                conversation.top = top;
                if (updateTime) {
                    conversation.operationTime = serverTime();
                }
            }
            return conversation != null;
        }
    }

    public boolean SetConversationNotificationStatus(int type, String targetId, String channelId, int status) {
        synchronized (STORES) {
            Conversation conversation = ensureConversation(type, targetId, channelId);
            if (conversation != null) {
                conversation.notificationStatus = status;
            }
            return conversation != null;
        }
    }

    public boolean SetBlacklist(String blockedId, boolean add) {
        synchronized (STORES) {
            Settings settings = settings();
            if (settings != null && add) {
                settings.blacklist.add(blockedId);
            } else if (settings != null) {
                settings.blacklist.remove(blockedId);
            }
            return settings != null;
        }
    }

    public List<String> GetBlacklist() {
        synchronized (STORES) {
            Settings settings = settings();
            return settings == null ? new ArrayList<>() : new ArrayList<>(settings.blacklist);
        }
    }

    /** Sets one of the user's push settings (removes it when value is null); false before a connect. */
    public boolean SetPushSetting(String name, String value) {
        synchronized (STORES) {
            Settings settings = settings();
            if (settings != null && value == null) {
                settings.push.remove(name);
            } else if (settings != null) {
                settings.push.put(name, value);
            }
            return settings != null;
        }
    }

    /** One of the user's push settings, null when not set. */
    public String GetPushSetting(String name) {
        synchronized (STORES) {
            Settings settings = settings();
            return settings == null ? null : settings.push.get(name);
        }
    }

    /** Error code (CoreErrorCode value) of a feature call on no message of the user's. */
    static final int ERROR_PARAMETER = 33003;

    /**
     * Recalls a message that this user sent: in the sender's store and on the server its content
     * becomes the notice, which is routed with the message's UID to the receivers, whose stores
     * replace the message in place. Returns the recalled message, or null when it is not the user's.
     */
    public Message RecallMessage(String uid, String noticeObjectName, byte[] notice) {
        Message sent;
        synchronized (STORES) {
            sent = store() == null ? null : GetMessageByUid(uid);
            if (sent == null || sent.getMessageDirection() || !userId.equals(sent.getSenderUserId())) {
                return null;
            }
            sent.setObjectName(noticeObjectName);
            sent.setContent(notice);
        }
        for (String receiver : receiversOf(appKey, userId, sent, null)) {
            route(receiver, copyFor(sent, userId));
        }
        return sent;
    }

    /** The server's record of who read each message: per app key and message UID, reader to read time, in reading order. */
    private static final Map<String, Map<String, Map<String, Long>>> READERS = new HashMap<>();

    /** Builds the content of the receipt a message's sender receives. */
    public interface ReceiptContent {
        byte[] encode(String uid, int readCount, int totalCount);
    }

    /** A message's receipts: its readers in reading order and its receivers. */
    public static class ReadReceipt {
        public final Map<String, Long> readers;
        public final List<String> receivers;

        ReadReceipt(Map<String, Long> readers, List<String> receivers) {
            this.readers = readers;
            this.receivers = receivers;
        }
    }

    /** Called with STORES held. */
    private Map<String, Long> readersOf(String uid) {
        Map<String, Map<String, Long>> app = READERS.get(appKey);
        if (app == null) {
            app = new HashMap<>();
            READERS.put(appKey, app);
        }
        Map<String, Long> readers = app.get(uid);
        if (readers == null) {
            readers = new LinkedHashMap<>();
            app.put(uid, readers);
        }
        return readers;
    }

    /** Asks the receivers of this user's sent message, those online, for their receipts; false when it is no such message. */
    public boolean SendReadReceiptRequest(final String uid) {
        final Message sent;
        synchronized (STORES) {
            sent = store() == null ? null : GetMessageByUid(uid);
        }
        if (sent == null || sent.getMessageDirection()) {
            return false;
        }
        final String seenAs = sent.getConversationType() == TYPE_PRIVATE ? userId : sent.getTargetId();
        for (String receiver : receiversOf(appKey, userId, sent, null)) {
            tell(receiver, listener -> listener.onReceiptRequest(sent.getConversationType(), seenAs, uid));
        }
        return true;
    }

    /**
     * Records that this user read the received messages of the UIDs, a second read keeping the
     * first time, and sends each sender a receipt of the tag with the counts; false when one of
     * them is not a message this user received.
     */
    public boolean SendReadReceipts(List<String> uids, String receiptObjectName, ReceiptContent content) {
        List<Message> receipts = new ArrayList<>();
        synchronized (STORES) {
            List<Message> read = new ArrayList<>();
            for (String uid : uids) {
                Message message = store() == null ? null : GetMessageByUid(uid);
                if (message == null || !message.getMessageDirection()) {
                    return false;
                }
                read.add(message);
            }
            for (Message message : read) {
                Map<String, Long> readers = readersOf(message.getUId());
                if (!readers.containsKey(userId)) {
                    readers.put(userId, serverTime());
                }
                Message receipt = new Message();
                receipt.setConversationType(message.getConversationType());
                receipt.setTargetId(message.getTargetId());
                receipt.setChannelId(message.getChannelId());
                receipt.setObjectName(receiptObjectName);
                receipt.setContent(content.encode(message.getUId(), readers.size(), receiversOf(message).size()));
                receipt.setSenderUserId(message.getSenderUserId());
                receipt.setSentTime(serverTime());
                receipts.add(receipt);
            }
        }
        for (Message receipt : receipts) {
            route(receipt.getSenderUserId(), copyFor(receipt, userId));
        }
        return true;
    }

    /** The receivers of a stored message, the sender left out. */
    private List<String> receiversOf(Message message) {
        Message sent = new Message();
        sent.setConversationType(message.getConversationType());
        sent.setTargetId(message.getMessageDirection() && message.getConversationType() == TYPE_PRIVATE
                ? userId : message.getTargetId());
        return receiversOf(appKey, message.getSenderUserId(), sent, null);
    }

    /** The receipts of a message in this user's store, or null when it holds none of the UID. */
    public ReadReceipt GetReadReceipt(String uid) {
        synchronized (STORES) {
            Message message = store() == null ? null : GetMessageByUid(uid);
            return message == null ? null : new ReadReceipt(new LinkedHashMap<>(readersOf(uid)), receiversOf(message));
        }
    }

    /** Error code of an expansion change on a message sent without expansion (RC_MESSAGE_CANT_EXPAND). */
    static final int ERROR_CANT_EXPAND = 34102;

    /**
     * Hears what other users do to the messages and conversations of this engine's user, beside
     * messages, and what the user's other devices change.
     */
    public interface FeatureListener {
        void onExpansion(Message message, Map<String, String> updated, List<String> removed);

        void onTyping(int type, String targetId, String userId, String typingObjectName, long time);

        /** The server's content check kept this user's message from its receivers (blockType: MessageBlockType). */
        default void onBlocked(Message message, int blockType, String word) {}

        default void onStreamInit(String uid) {}

        default void onStreamDelta(Message message, String piece) {}

        default void onStreamComplete(String uid, int code) {}

        /** A sender asks for receipts of its message. */
        default void onReceiptRequest(int type, String targetId, String uid) {}

        /** The receiver finished reading a burn-after-reading message of this user's; it is gone from both stores. */
        default void onDestructed(Message message) {}

        /** Another device of the user read the conversation. */
        default void onSyncReadStatus(int type, String targetId) {}

        /** Another device of the user made, renamed or removed a tag. */
        default void onTagsChanged() {}

        /** Another device of the user put conversations into a tag, took them out, or topped one in it. */
        default void onConversationTagsChanged() {}
    }

    /**
     * Ends a burn-after-reading message this user received: it goes from this user's store and
     * the sender's, and the sender is told. False when it is no such message.
     */
    public boolean DestructMessage(String uid) {
        final Message read;
        Message sent = null;
        synchronized (STORES) {
            read = store() == null ? null : GetMessageByUid(uid);
            if (read == null || !read.getMessageDirection() || read.getDestructTime() <= 0) {
                return false;
            }
            store().messages.remove(read.getMessageId());
            store().remote.remove(read);
            Store theirs = storeOf(appKey, read.getSenderUserId());
            for (Message message : theirs.messages.values()) {
                if (uid.equals(message.getUId())) {
                    sent = message;
                }
            }
            if (sent != null) {
                theirs.messages.remove(sent.getMessageId());
                theirs.remote.remove(sent);
            }
        }
        final Message gone = sent;
        if (gone != null) {
            tell(read.getSenderUserId(), listener -> listener.onDestructed(gone));
        }
        return true;
    }

    /** The server's content check, per app key: words whose messages are not delivered (MessageBlockType BLOCK_CUSTOM). */
    private static final Map<String, Set<String>> BLOCKED_WORDS = new HashMap<>();
    static final int BLOCK_CUSTOM = 2;

    /** The app's blocked words, as the server's console sets them. */
    public static void SetBlockedWords(String appKey, Collection<String> words) {
        synchronized (BLOCKED_WORDS) {
            BLOCKED_WORDS.put(appKey, new LinkedHashSet<>(words));
        }
    }

    /** True, after telling the sender, when the message's content holds a blocked word. */
    private boolean blocked(final Message message) {
        String text = message.getContent() == null ? "" : new String(message.getContent(), StandardCharsets.UTF_8);
        synchronized (BLOCKED_WORDS) {
            for (final String word : BLOCKED_WORDS.getOrDefault(appKey, Collections.emptySet())) {
                if (text.contains(word)) {
                    FeatureListener listener = featureListener;
                    if (listener != null) {
                        worker.execute(() -> listener.onBlocked(message, BLOCK_CUSTOM, word));
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /** The tag of stream messages, whose text the server keeps and hands out piece by piece on request. */
    static final String STREAM = "RC:StreamMsg";
    /** Characters in each piece of a stream. */
    static final int STREAM_PIECE = 8;
    private static final Map<String, String> STREAMS = new HashMap<>();

    /** A receiver's copy of a stream message starts empty; the server keeps its text under the UID. */
    private Message streamed(Message copy) {
        if (STREAM.equals(copy.getObjectName())) {
            try {
                String text = new JSONObject(new String(copy.getContent(), StandardCharsets.UTF_8)).optString("content");
                synchronized (STREAMS) {
                    STREAMS.put(appKey + "|" + copy.getUId(), text);
                }
                copy.setContent(streamContent("", false));
            } catch (JSONException e) {
                return copy;
            }
        }
        return copy;
    }

    private static byte[] streamContent(String text, boolean complete) {
        try {
            return new JSONObject().put("content", text).put("complete", complete).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands the text of a received stream message to this engine's listener piece by piece, the
     * stored message growing with each; 0, or the error code when it is no stream this user holds.
     */
    public int RequestStreamMessageContent(final String uid) {
        final Message message;
        final String text;
        synchronized (STORES) {
            message = store() == null ? null : GetMessageByUid(uid);
        }
        synchronized (STREAMS) {
            text = STREAMS.get(appKey + "|" + uid);
        }
        if (message == null || !STREAM.equals(message.getObjectName()) || text == null) {
            return ERROR_PARAMETER;
        }
        worker.execute(() -> {
            FeatureListener listener = featureListener;
            if (listener == null) {
                return;
            }
            listener.onStreamInit(uid);
            for (int end = Math.min(STREAM_PIECE, text.length()), start = 0; start < text.length();
                    start = end, end = Math.min(end + STREAM_PIECE, text.length())) {
                synchronized (STORES) {
                    message.setContent(streamContent(text.substring(0, end), end == text.length()));
                }
                listener.onStreamDelta(message, text.substring(start, end));
            }
            listener.onStreamComplete(uid, 0);
        });
        return 0;
    }

    /** Translations this user saved, per user and message id: target language to text. */
    private static final Map<String, Map<String, String>> TRANSLATIONS = new HashMap<>();

    /** Saves a translation of a message in this user's store; false when it holds no such message. */
    public boolean SaveTranslation(long messageId, String language, String text) {
        synchronized (STORES) {
            if (store() == null || !store().messages.containsKey(messageId)) {
                return false;
            }
            TRANSLATIONS.computeIfAbsent(appKey + "|" + userId + "|" + messageId, k -> new HashMap<>()).put(language, text);
            return true;
        }
    }

    /** The saved translation into the language, or null. */
    public String GetTranslation(long messageId, String language) {
        synchronized (STORES) {
            Map<String, String> saved = TRANSLATIONS.get(appKey + "|" + userId + "|" + messageId);
            return saved == null ? null : saved.get(language);
        }
    }

    private volatile FeatureListener featureListener;

    public void SetFeatureListener(FeatureListener listener) {
        featureListener = listener;
    }

    /** Tells the user's online engine, on its worker, what another user did. */
    private void tell(String receiver, final java.util.function.Consumer<FeatureListener> event) {
        final NativeObject engine;
        synchronized (TOKENS) {
            engine = onlineOf(appKey).get(receiver);
        }
        if (engine != null && engine != this) {
            engine.worker.execute(() -> {
                FeatureListener listener = engine.featureListener;
                if (listener != null) {
                    event.accept(listener);
                }
            });
        }
    }

    /** Tells the user's other devices what this engine changed, when it changed something; changed. */
    private boolean tellDevices(boolean changed, final java.util.function.Consumer<FeatureListener> event) {
        if (changed) {
            notifyDevices(appKey, userId, this, engine -> {
                FeatureListener listener = engine.featureListener;
                if (listener != null) {
                    event.accept(listener);
                }
            });
        }
        return changed;
    }

    /**
     * Changes the expansion (key-values as JSON) of a message sent with one: the server changes
     * every user's copy and tells the other holders that are online. 0, or the error code.
     */
    public int UpdateMessageExpansion(String uid, Map<String, String> updated, List<String> removed) {
        Map<String, Message> holders = new HashMap<>();
        synchronized (STORES) {
            Message own = store() == null ? null : GetMessageByUid(uid);
            if (own == null) {
                return ERROR_PARAMETER;
            }
            if (!own.isExtSupport()) {
                return ERROR_CANT_EXPAND;
            }
            try {
                JSONObject expansion = new JSONObject(own.getExtMsg() == null ? "{}" : own.getExtMsg());
                for (Map.Entry<String, String> entry : updated.entrySet()) {
                    expansion.put(entry.getKey(), entry.getValue());
                }
                for (String key : removed) {
                    expansion.remove(key);
                }
                for (Map.Entry<String, Store> store : STORES.get(appKey).entrySet()) {
                    for (Message message : store.getValue().messages.values()) {
                        if (uid.equals(message.getUId())) {
                            message.setExtMsg(expansion.toString());
                            holders.put(store.getKey(), message);
                        }
                    }
                }
            } catch (JSONException e) {
                return ERROR_PARAMETER;
            }
        }
        for (Map.Entry<String, Message> holder : holders.entrySet()) {
            tell(holder.getKey(), listener -> listener.onExpansion(holder.getValue(), updated, removed));
        }
        return 0;
    }

    /** Tells the conversation's other online users that this user is typing a message of the tag; nothing is stored. */
    public void SendTypingStatus(int type, String targetId, String channelId, String typingObjectName) {
        Message conversation = new Message();
        conversation.setConversationType(type);
        conversation.setTargetId(targetId);
        conversation.setChannelId(channelId);
        long time = serverTime();
        for (String receiver : receiversOf(appKey, userId, conversation, null)) {
            String seenAs = type == TYPE_PRIVATE ? userId : targetId;
            tell(receiver, listener -> listener.onTyping(type, seenAs, userId, typingObjectName, time));
        }
    }

    /** Server time less local time: 0 or more, as the server's time never goes back. */
    public long GetDeltaTime() {
        synchronized (NativeObject.class) {
            long now = System.currentTimeMillis();
            return Math.max(now, lastServerTime) - now;
        }
    }

    /** Serves another app key from now on, after what is queued (such as the sign-out) is done. */
    public void SwitchAppKey(final String appKey) {
        worker.execute(() -> InitClient(appKey));
    }

    /** Drops the local store of the named user; the connected user's own store stays (parameter error). */
    public int RemoveStore(String name) {
        synchronized (STORES) {
            Map<String, Store> stores = STORES.get(appKey);
            if (name.equals(userId) || stores == null || stores.remove(name) == null) {
                return ERROR_PARAMETER;
            }
            return 0;
        }
    }

    /** A recall notice takes the place of the stored message of its UID; false when none is stored. Called with STORES held. */
    private static boolean recalledIn(Store store, Message notice) {
        for (Message stored : store.messages.values()) {
            if (notice.getUId() != null && notice.getUId().equals(stored.getUId()) && stored.getMessageDirection()) {
                stored.setObjectName(notice.getObjectName());
                stored.setContent(notice.getContent());
                notice.setMessageId(stored.getMessageId());
                notice.setReadStatus(stored.getReadStatus());
                return true;
            }
        }
        return false;
    }

    /** Where the engine hears of the user's groups, friends and subscriptions. */
    volatile IGroupEventListener groupEventListener;
    volatile io.rong.imlib.listener.FriendEventListener friendEventListener;
    volatile io.rong.imlib.listener.OnSubscribeEventListener subscribeEventListener;

    /** An answer of the server: code 0 and the result, or an error code. */
    public interface SocialCallback<T> {
        void onResult(int code, T result);
    }

    /** An event for one engine, run on that engine's thread. */
    interface EngineEvent {
        void run(NativeObject engine) throws Exception;
    }

    public void SetGroupEventListener(IGroupEventListener listener) {
        groupEventListener = listener;
    }

    public void SetFriendEventListener(io.rong.imlib.listener.FriendEventListener listener) {
        friendEventListener = listener;
    }

    public void SetSubscribeEventListener(io.rong.imlib.listener.OnSubscribeEventListener listener) {
        subscribeEventListener = listener;
    }

    /**
     * Sends a request to the user, group, friend and subscription services as the connected user;
     * the answer comes on this engine's thread. Offline, the request fails as the network does.
     */
    public <T> void Serve(final SocialServer.Op<T> op, final SocialCallback<T> callback) {
        worker.execute(
                () -> {
                    String me;
                    synchronized (TOKENS) {
                        me = userId != null && onlineOf(appKey).get(userId) == this ? userId : null;
                    }
                    if (me == null) {
                        callback.onResult(IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue(), null);
                        return;
                    }
                    T result;
                    try {
                        result = op.run(SocialServer.of(appKey), me);
                    } catch (SocialServer.Refusal refusal) {
                        callback.onResult(refusal.code, null);
                        return;
                    }
                    callback.onResult(0, result);
                });
    }

    static boolean isOnline(String appKey, String userId) {
        synchronized (TOKENS) {
            return onlineOf(appKey).containsKey(userId);
        }
    }

    /** Runs the event on the engine of each of the users that is online, on its own thread. */
    static void notifyOnline(String appKey, java.util.Collection<String> userIds, final EngineEvent event) {
        synchronized (TOKENS) {
            for (String id : userIds) {
                final NativeObject engine = onlineOf(appKey).get(id);
                if (engine != null) {
                    engine.hear(event);
                }
            }
        }
    }

    /** Runs the event on this engine's thread. */
    private void hear(final EngineEvent event) {
        worker.execute(
                () -> {
                    try {
                        event.run(this);
                    } catch (Exception e) {
                        System.err.println("NativeObject event: " + e);
                    }
                });
    }

    /**
     * The devices of each user (by app key and user id): the engines it connected on, each with what
     * the user's other devices changed that it has yet to hear. Guarded by TOKENS.
     */
    private static final Map<String, Map<NativeObject, List<EngineEvent>>> DEVICES = new HashMap<>();

    /** Called with TOKENS held. */
    private static Map<NativeObject, List<EngineEvent>> devicesOf(String appKey, String userId) {
        return DEVICES.computeIfAbsent(appKey + "|" + userId, k -> new java.util.WeakHashMap<>());
    }

    /**
     * Tells the user's devices other than the one that made a change (from, or the engine the user
     * is online on when null): the online one at once, the others when they next connect.
     */
    static void notifyDevices(String appKey, String userId, NativeObject from, EngineEvent event) {
        synchronized (TOKENS) {
            NativeObject online = onlineOf(appKey).get(userId);
            NativeObject origin = from != null ? from : online;
            for (Map.Entry<NativeObject, List<EngineEvent>> device : devicesOf(appKey, userId).entrySet()) {
                if (device.getKey() == online && online != origin) {
                    online.hear(event);
                } else if (device.getKey() != origin) {
                    device.getValue().add(event);
                }
            }
        }
    }

    /** Chat room codes (CoreErrorCode values). */
    static final int ERROR_CHATROOM_NOT_EXIST = 23402;
    static final int ERROR_NOT_IN_CHATROOM = 23406;
    static final int ERROR_KEY_NOT_EXIST = 23410;
    static final int ERROR_KEY_OF_OTHER_USER = 23411;
    private static final int CHATROOM = 4;
    private static final String MEMBER_CHANGE = "RC:ChrmMemChange";

    /** The server side of chat rooms: app key, then room id to room. */
    private static final Map<String, Map<String, ChatRoom>> ROOMS = new HashMap<>();

    /** A room as the server keeps it: members with their join times, entries and messages. */
    private static class ChatRoom {
        final long createTime = System.currentTimeMillis();
        final Map<String, Long> members = new LinkedHashMap<>();
        final Map<String, ChatRoomEntry> entries = new LinkedHashMap<>();
        final List<Message> messages = new ArrayList<>();
        String rtcRoomId;
    }

    private static class ChatRoomEntry {
        final String value;
        final String owner;
        final boolean autoDelete;

        ChatRoomEntry(String value, String owner, boolean autoDelete) {
            this.value = value;
            this.owner = owner;
            this.autoDelete = autoDelete;
        }
    }

    /** This engine's copy of each joined room's entries and the room messages it holds. */
    private final Map<String, HashMap<String, String>> chatRoomEntries = new HashMap<>();
    private final Map<String, List<Message>> chatRoomMessages = new HashMap<>();
    private final Map<String, Integer> chatRoomPullTypes = new HashMap<>();
    private boolean checkChatRoomDuplicate;
    private long lastLocalMessageId;
    private StatusNotificationListener chatRoomStatusListener;
    private ChatroomEventListener chatRoomEventListener;

    public interface StatusNotificationListener {
        void OnStatusChanged(String roomId);

        void OnKVChanged(ChatroomStatus[] changes);
    }

    public interface JoinChatroomCallback {
        void operationComplete(int code, ChatroomInfo info);
    }

    public interface ChatroomKVCallback {
        void OnKVComplete(int code, ChatroomStatus[] entries);
    }

    public interface SetChatroomKVCallback {
        void OnKVComplete(int code, HashMap<String, String> failedKeyToCode);
    }

    public interface ChatroomInfoListener {
        void OnSuccess(int totalMemberCount, UserInfo[] members);

        void OnError(int code);
    }

    public interface HistoryMessageListener {
        void onReceived(Message[] messages, long syncTime, boolean hasMore);

        void onError(int code);
    }

    public interface ChatroomEventListener {
        void OnChatroomDestroyed(String roomId, int type);
    }

    public interface ChatroomPullMessageTypeCallback {
        void OnSuccess(ChatroomMessagePullInfo[] infos);

        void OnError(int code);
    }

    /** What a join answers with. */
    public static class ChatroomInfo {
        private final long createTime;
        private final int memberCount;
        private final long joinTime;

        ChatroomInfo(long createTime, int memberCount, long joinTime) {
            this.createTime = createTime;
            this.memberCount = memberCount;
            this.joinTime = joinTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getMemberCount() {
            return memberCount;
        }

        /** The stand-in server bans no one. */
        public boolean isAllChatroomBanned() {
            return false;
        }

        public boolean isCurrentUserBanned() {
            return false;
        }

        public boolean isCurrentChatroomBanned() {
            return false;
        }

        public boolean isCurrentChatroomInBannedWhitelist() {
            return false;
        }

        public long getJoinTime() {
            return joinTime;
        }
    }

    /** One key-value item to set or delete. */
    public static class StatusData {
        private String key;
        private String value;
        private boolean autoDelete;
        private boolean overwrite;

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setAutoDelete(boolean autoDelete) {
            this.autoDelete = autoDelete;
        }

        public void setOverwrite(boolean overwrite) {
            this.overwrite = overwrite;
        }
    }

    /** The room message that a key-value change sends to every member when notifyAll is set. */
    public static class StatusNotification {
        private int attributeFlag;
        private int conversationType;
        private String messageContent;
        private boolean notifyAll;
        private String objectName;

        public void setAttributeFlag(int attributeFlag) {
            this.attributeFlag = attributeFlag;
        }

        public void setConversationType(int conversationType) {
            this.conversationType = conversationType;
        }

        public void setMessageContent(String messageContent) {
            this.messageContent = messageContent;
        }

        public void setNotifyAll(boolean notifyAll) {
            this.notifyAll = notifyAll;
        }

        public void setObjectName(String objectName) {
            this.objectName = objectName;
        }
    }

    /** Which messages of a room this engine takes in. */
    public static class ChatroomMessagePullInfo {
        private String roomId;
        private int pullType;

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public int getPullType() {
            return pullType;
        }

        public void setPullType(int pullType) {
            this.pullType = pullType;
        }
    }

    private static Map<String, ChatRoom> roomsOf(String appKey) {
        Map<String, ChatRoom> rooms = ROOMS.get(appKey);
        if (rooms == null) {
            rooms = new HashMap<>();
            ROOMS.put(appKey, rooms);
        }
        return rooms;
    }

    /** Called with ROOMS held: the engines on which the room's members other than one are online. */
    private static List<NativeObject> enginesOf(String appKey, ChatRoom room, String except) {
        List<NativeObject> engines = new ArrayList<>();
        synchronized (TOKENS) {
            for (String member : room.members.keySet()) {
                NativeObject engine = onlineOf(appKey).get(member);
                if (engine != null && !member.equals(except)) {
                    engines.add(engine);
                }
            }
        }
        return engines;
    }

    private static ChatroomStatus status(String roomId, String key, String value, boolean delete) {
        ChatroomStatus status = new ChatroomStatus();
        status.setRoomId(roomId);
        status.setKey(key);
        status.setValue(value);
        status.setIsDelete(delete);
        return status;
    }

    private static Message roomMessage(String roomId, String sender, String objectName, byte[] content) {
        Message message = new Message();
        message.setConversationType(CHATROOM);
        message.setTargetId(roomId);
        message.setSenderUserId(sender);
        message.setObjectName(objectName);
        message.setContent(content);
        message.setSentTime(System.currentTimeMillis());
        message.setUId(Long.toHexString(RANDOM.nextLong()));
        return message;
    }

    private static byte[] memberChange(String userId, boolean join, int memberCount) {
        String json = "{\"members\":[{\"userId\":" + JSONObject.quote(userId) + ",\"action\":" + (join ? 1 : 0)
                + "}],\"memberCount\":" + memberCount + "}";
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The server's handling of a message sent to a room: stored in the room when persisted, and
     * delivered to the members online other than its sender. The code is 0, or why it was refused.
     */
    static int postChatRoomMessage(String appKey, Message message, boolean persisted) {
        List<NativeObject> engines;
        synchronized (ROOMS) {
            ChatRoom room = roomsOf(appKey).get(message.getTargetId());
            if (room == null) {
                return ERROR_CHATROOM_NOT_EXIST;
            }
            if (!room.members.containsKey(message.getSenderUserId())) {
                return ERROR_NOT_IN_CHATROOM;
            }
            if (message.getSentTime() == 0) {
                message.setSentTime(System.currentTimeMillis());
            }
            if (persisted) {
                room.messages.add(message);
            }
            engines = enginesOf(appKey, room, message.getSenderUserId());
        }
        for (NativeObject engine : engines) {
            engine.worker.execute(() -> engine.receiveChatRoomMessage(message));
        }
        return 0;
    }

    /** The server destroys a room: its members online hear it, and it is gone with its entries. */
    static void destroyChatRoom(String appKey, String roomId, int type) {
        List<NativeObject> engines;
        synchronized (ROOMS) {
            ChatRoom room = roomsOf(appKey).remove(roomId);
            if (room == null) {
                return;
            }
            engines = enginesOf(appKey, room, null);
            for (NativeObject engine : engines) {
                engine.chatRoomEntries.remove(roomId);
            }
        }
        for (NativeObject engine : engines) {
            engine.worker.execute(() -> {
                ChatroomEventListener listener = engine.chatRoomEventListener;
                if (listener != null) {
                    listener.OnChatroomDestroyed(roomId, type);
                }
            });
        }
    }

    /** A room message as this engine receives it: kept locally, once when duplicates are checked. */
    private void receiveChatRoomMessage(Message sent) {
        Message message = roomMessage(sent.getTargetId(), sent.getSenderUserId(), sent.getObjectName(), sent.getContent());
        message.setSentTime(sent.getSentTime());
        message.setUId(sent.getUId());
        message.setExtra(sent.getExtra());
        message.setMessageDirection(!sent.getSenderUserId().equals(userId));
        message.setReceivedTime(System.currentTimeMillis());
        synchronized (ROOMS) {
            List<Message> local = chatRoomMessages.get(message.getTargetId());
            if (local == null) {
                local = new ArrayList<>();
                chatRoomMessages.put(message.getTargetId(), local);
            }
            for (Message held : local) {
                if (checkChatRoomDuplicate && held.getUId().equals(message.getUId())) {
                    return;
                }
            }
            message.setMessageId(++lastLocalMessageId);
            local.add(message);
        }
        ReceiveMessageListener listener = receiveListener;
        if (listener != null) {
            listener.onReceived(message, 0, false, false, 0);
        }
    }

    public void SetChatRoomStatusNotificationListener(StatusNotificationListener listener) {
        chatRoomStatusListener = listener;
    }

    public void SetChatroomEventListener(ChatroomEventListener listener) {
        chatRoomEventListener = listener;
    }

    /** Joins the room, creating it if needed. A join hands on the room's latest messages. */
    public void JoinChatRoom(String roomId, int conversationType, int defMessageCount, boolean isRejoin,
            JoinChatroomCallback callback, int joinMode, String extra) {
        worker.execute(() -> join(roomId, defMessageCount, false, true, callback));
    }

    /** Joins a room only if it exists; without keepMsg the room's local messages go first. */
    public void JoinExistingChatroom(String roomId, int conversationType, int defMessageCount,
            JoinChatroomCallback callback, boolean keepMsg, int joinMode, String extra) {
        worker.execute(() -> join(roomId, defMessageCount, true, keepMsg, callback));
    }

    private void join(String roomId, int defMessageCount, boolean mustExist, boolean keepMsg, JoinChatroomCallback callback) {
        String me = userId;
        ChatroomInfo info;
        List<Message> latest;
        List<NativeObject> others;
        Message change = null;
        synchronized (ROOMS) {
            ChatRoom room = roomsOf(appKey).get(roomId);
            if (me == null || (room == null && mustExist)) {
                callback.operationComplete(me == null ? ERROR_NOT_CONNECTED : ERROR_CHATROOM_NOT_EXIST, null);
                return;
            }
            if (room == null) {
                room = new ChatRoom();
                roomsOf(appKey).put(roomId, room);
            }
            if (!room.members.containsKey(me)) {
                room.members.put(me, System.currentTimeMillis());
                change = roomMessage(roomId, me, MEMBER_CHANGE, memberChange(me, true, room.members.size()));
            }
            if (!keepMsg) {
                chatRoomMessages.remove(roomId);
            }
            HashMap<String, String> entries = new HashMap<>();
            for (Map.Entry<String, ChatRoomEntry> entry : room.entries.entrySet()) {
                entries.put(entry.getKey(), entry.getValue().value);
            }
            chatRoomEntries.put(roomId, entries);
            info = new ChatroomInfo(room.createTime, room.members.size(), room.members.get(me));
            int count = Math.min(Math.max(defMessageCount, 0), room.messages.size());
            latest = new ArrayList<>(room.messages.subList(room.messages.size() - count, room.messages.size()));
            others = enginesOf(appKey, room, me);
        }
        callback.operationComplete(0, info);
        for (Message message : latest) {
            receiveChatRoomMessage(message);
        }
        StatusNotificationListener listener = chatRoomStatusListener;
        if (listener != null) {
            listener.OnStatusChanged(roomId);
        }
        if (change != null) {
            Message joined = change;
            for (NativeObject engine : others) {
                engine.worker.execute(() -> engine.receiveChatRoomMessage(joined));
            }
        }
    }

    /** Leaves the room; the entries the member set to delete on leaving go with it. */
    public void QuitChatRoom(String roomId, int conversationType, PublishAckListener ack) {
        worker.execute(() -> {
            List<ChatroomStatus> removed = new ArrayList<>();
            List<NativeObject> others;
            Message change;
            synchronized (ROOMS) {
                ChatRoom room = roomsOf(appKey).get(roomId);
                if (room == null || room.members.remove(userId) == null) {
                    ack.operationComplete(ERROR_NOT_IN_CHATROOM, roomId, 0);
                    return;
                }
                chatRoomEntries.remove(roomId);
                Iterator<Map.Entry<String, ChatRoomEntry>> it = room.entries.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, ChatRoomEntry> entry = it.next();
                    if (entry.getValue().autoDelete && entry.getValue().owner.equals(userId)) {
                        removed.add(status(roomId, entry.getKey(), entry.getValue().value, true));
                        it.remove();
                    }
                }
                change = roomMessage(roomId, userId, MEMBER_CHANGE, memberChange(userId, false, room.members.size()));
                others = enginesOf(appKey, room, userId);
            }
            ack.operationComplete(0, roomId, System.currentTimeMillis());
            for (NativeObject engine : others) {
                if (!removed.isEmpty()) {
                    engine.entriesChanged(removed.toArray(new ChatroomStatus[0]));
                }
                engine.worker.execute(() -> engine.receiveChatRoomMessage(change));
            }
        });
    }

    public void BindRTCRoomForChatroom(String roomId, String rtcRoomId, PublishAckListener ack) {
        worker.execute(() -> {
            int code;
            synchronized (ROOMS) {
                ChatRoom room = roomsOf(appKey).get(roomId);
                code = room == null ? ERROR_CHATROOM_NOT_EXIST
                        : !room.members.containsKey(userId) ? ERROR_NOT_IN_CHATROOM : 0;
                if (code == 0) {
                    room.rtcRoomId = rtcRoomId;
                }
            }
            ack.operationComplete(code, roomId, System.currentTimeMillis());
        });
    }

    public void SetChatRoomStatus(String roomId, StatusData data, StatusNotification notification, PublishAckListener ack) {
        worker.execute(() -> ack.operationComplete(changeOne(roomId, data, notification, false), roomId, System.currentTimeMillis()));
    }

    public void DeleteChatRoomStatus(String roomId, StatusData data, StatusNotification notification, PublishAckListener ack) {
        worker.execute(() -> ack.operationComplete(changeOne(roomId, data, notification, true), roomId, System.currentTimeMillis()));
    }

    public void SetChatRoomKV(String roomId, StatusData[] data, StatusNotification notification, SetChatroomKVCallback callback) {
        worker.execute(() -> {
            HashMap<String, String> failed = new HashMap<>();
            int code = changeEntries(roomId, data, notification, false, failed);
            callback.OnKVComplete(code, failed);
        });
    }

    public void DeleteChatRoomKV(String roomId, StatusData[] data, StatusNotification notification, SetChatroomKVCallback callback) {
        worker.execute(() -> {
            HashMap<String, String> failed = new HashMap<>();
            int code = changeEntries(roomId, data, notification, true, failed);
            callback.OnKVComplete(code, failed);
        });
    }

    private int changeOne(String roomId, StatusData data, StatusNotification notification, boolean delete) {
        HashMap<String, String> failed = new HashMap<>();
        return changeEntries(roomId, new StatusData[] {data}, notification, delete, failed);
    }

    /**
     * Sets or deletes entries as a member of the room. A key set by another member changes only
     * with overwrite. Each refused key goes into failed with its code; the result is the first
     * such code, or 0. The members online hear the changes, and with notifyAll the notification
     * becomes a room message.
     */
    private int changeEntries(String roomId, StatusData[] items, StatusNotification notification, boolean delete,
            HashMap<String, String> failed) {
        List<ChatroomStatus> changes = new ArrayList<>();
        List<NativeObject> engines;
        int code = 0;
        synchronized (ROOMS) {
            ChatRoom room = roomsOf(appKey).get(roomId);
            if (room == null || userId == null || !room.members.containsKey(userId)) {
                for (StatusData item : items) {
                    failed.put(item.key, String.valueOf(ERROR_NOT_IN_CHATROOM));
                }
                return ERROR_NOT_IN_CHATROOM;
            }
            for (StatusData item : items) {
                ChatRoomEntry entry = room.entries.get(item.key);
                int refused = delete && entry == null ? ERROR_KEY_NOT_EXIST
                        : entry != null && !entry.owner.equals(userId) && !item.overwrite ? ERROR_KEY_OF_OTHER_USER : 0;
                if (refused != 0) {
                    failed.put(item.key, String.valueOf(refused));
                    code = code == 0 ? refused : code;
                } else if (delete) {
                    room.entries.remove(item.key);
                    changes.add(status(roomId, item.key, entry.value, true));
                } else {
                    room.entries.put(item.key, new ChatRoomEntry(item.value, userId, item.autoDelete));
                    changes.add(status(roomId, item.key, item.value, false));
                }
            }
            engines = enginesOf(appKey, room, null);
        }
        if (!changes.isEmpty()) {
            for (NativeObject engine : engines) {
                engine.entriesChanged(changes.toArray(new ChatroomStatus[0]));
            }
            if (notification != null && notification.notifyAll) {
                postChatRoomMessage(appKey, roomMessage(roomId, userId, notification.objectName,
                        notification.messageContent.getBytes(StandardCharsets.UTF_8)), true);
            }
        }
        return code;
    }

    /** The server tells this engine of changed entries: its copy follows, then its listener hears. */
    private void entriesChanged(ChatroomStatus[] changes) {
        synchronized (ROOMS) {
            HashMap<String, String> local = chatRoomEntries.get(changes[0].getRoomId());
            if (local == null) {
                return;
            }
            for (ChatroomStatus change : changes) {
                if (change.getIsDelete()) {
                    local.remove(change.getKey());
                } else {
                    local.put(change.getKey(), change.getValue());
                }
            }
        }
        worker.execute(() -> {
            StatusNotificationListener listener = chatRoomStatusListener;
            if (listener != null) {
                listener.OnKVChanged(changes);
            }
        });
    }

    /** This engine's copy of the room's entry, or null. */
    public String GetChatRoomStatusByKey(String roomId, String key) {
        synchronized (ROOMS) {
            HashMap<String, String> local = chatRoomEntries.get(roomId);
            return local == null ? null : local.get(key);
        }
    }

    /** This engine's copy of the room's entries. */
    public HashMap<String, String> GetChatRoomStatus(String roomId) {
        synchronized (ROOMS) {
            HashMap<String, String> local = chatRoomEntries.get(roomId);
            return local == null ? new HashMap<>() : new HashMap<>(local);
        }
    }

    /** The room's entries as the server holds them; members only. */
    public void GetChatRoomKV(String roomId, ChatroomKVCallback callback) {
        worker.execute(() -> {
            List<ChatroomStatus> entries = new ArrayList<>();
            synchronized (ROOMS) {
                ChatRoom room = roomsOf(appKey).get(roomId);
                if (room == null || !room.members.containsKey(userId)) {
                    callback.OnKVComplete(room == null ? ERROR_CHATROOM_NOT_EXIST : ERROR_NOT_IN_CHATROOM, null);
                    return;
                }
                for (Map.Entry<String, ChatRoomEntry> entry : room.entries.entrySet()) {
                    entries.add(status(roomId, entry.getKey(), entry.getValue().value, false));
                }
            }
            callback.OnKVComplete(0, entries.toArray(new ChatroomStatus[0]));
        });
    }

    /** The member count and at most count members by join time: order 1 earliest first, 2 latest first. */
    public void QueryChatroomInfo(String roomId, int count, int order, ChatroomInfoListener listener) {
        worker.execute(() -> {
            List<UserInfo> members = new ArrayList<>();
            int total;
            synchronized (ROOMS) {
                ChatRoom room = roomsOf(appKey).get(roomId);
                if (room == null) {
                    listener.OnError(ERROR_CHATROOM_NOT_EXIST);
                    return;
                }
                for (Map.Entry<String, Long> member : room.members.entrySet()) {
                    members.add(new UserInfo(member.getKey(), null, null, 0, null, member.getValue()));
                }
                total = members.size();
            }
            members.sort((a, b) -> Long.compare(a.joinTime, b.joinTime));
            if (order == 2) {
                Collections.reverse(members);
            }
            listener.OnSuccess(total, members.subList(0, Math.min(Math.max(count, 0), total)).toArray(new UserInfo[0]));
        });
    }

    /**
     * A page of the room's stored messages, for members: order 0 gives the count latest before
     * recordTime (0 meaning now), newest first; order 1 the count earliest after it, oldest
     * first. syncTime is the sent time of the page's last message, where the next page starts.
     */
    public void GetChatroomHistoryMessage(String roomId, long recordTime, int count, int order,
            HistoryMessageListener listener, String channelId) {
        worker.execute(() -> {
            List<Message> page = new ArrayList<>();
            boolean hasMore;
            synchronized (ROOMS) {
                ChatRoom room = roomsOf(appKey).get(roomId);
                if (room == null || !room.members.containsKey(userId)) {
                    listener.onError(room == null ? ERROR_CHATROOM_NOT_EXIST : ERROR_NOT_IN_CHATROOM);
                    return;
                }
                for (Message message : room.messages) {
                    long sent = message.getSentTime();
                    if (order == 1 ? sent > recordTime : recordTime == 0 || sent < recordTime) {
                        page.add(message);
                    }
                }
            }
            page.sort((a, b) -> Long.compare(a.getSentTime(), b.getSentTime()));
            if (order != 1) {
                Collections.reverse(page);
            }
            hasMore = page.size() > count;
            List<Message> result = new ArrayList<>();
            for (Message message : page.subList(0, Math.min(Math.max(count, 0), page.size()))) {
                Message copy = roomMessage(roomId, message.getSenderUserId(), message.getObjectName(), message.getContent());
                copy.setSentTime(message.getSentTime());
                copy.setUId(message.getUId());
                copy.setMessageDirection(!message.getSenderUserId().equals(userId));
                result.add(copy);
            }
            long syncTime = result.isEmpty() ? recordTime : result.get(result.size() - 1).getSentTime();
            listener.onReceived(result.toArray(new Message[0]), syncTime, hasMore);
        });
    }

    /** Clears this engine's local messages of a chat room. */
    public boolean ClearMessages(int conversationType, String targetId, boolean cleanRemote, String channelId) {
        synchronized (ROOMS) {
            if (conversationType == CHATROOM) {
                chatRoomMessages.remove(targetId);
            }
        }
        return true;
    }

    /** Clears this engine's local messages and entries of a room. */
    public boolean ClearChatroomMessageAndKV(String roomId, boolean messages, boolean entries) {
        synchronized (ROOMS) {
            if (messages) {
                chatRoomMessages.remove(roomId);
            }
            if (entries && chatRoomEntries.containsKey(roomId)) {
                chatRoomEntries.put(roomId, new HashMap<>());
            }
        }
        return true;
    }

    public int SetDuplicateMessageConfig(int[] conversationTypes, int count, boolean enable) {
        for (int i = 0; i < count; i++) {
            if (conversationTypes[i] == CHATROOM) {
                checkChatRoomDuplicate = enable;
            }
        }
        return 0;
    }

    public int SetChatroomPullMessageType(ChatroomMessagePullInfo[] infos) {
        synchronized (ROOMS) {
            for (ChatroomMessagePullInfo info : infos) {
                chatRoomPullTypes.put(info.getRoomId(), info.getPullType());
            }
        }
        return 0;
    }

    /** Each room's stored pull type; a room never set has 0. */
    public void GetChatroomPullMessageType(String[] roomIds, ChatroomPullMessageTypeCallback callback) {
        worker.execute(() -> {
            ChatroomMessagePullInfo[] infos = new ChatroomMessagePullInfo[roomIds.length];
            synchronized (ROOMS) {
                for (int i = 0; i < roomIds.length; i++) {
                    infos[i] = new ChatroomMessagePullInfo();
                    infos[i].setRoomId(roomIds[i]);
                    Integer type = chatRoomPullTypes.get(roomIds[i]);
                    infos[i].setPullType(type == null ? 0 : type);
                }
            }
            callback.OnSuccess(infos);
        });
    }

    /**
     * The server's discussions. A change by one member reaches the other members as a
     * DiscussionNotificationMessage ("RC:DizNtf"): type 1 members invited (extension: their ids,
     * comma-separated), 2 the operator quit, 3 renamed (extension: the new name), 4 members
     * removed (extension: their ids), 5 invite status set (extension: 0 open, 1 closed).
     */
    static final int NOTICE_INVITED = 1;
    static final int NOTICE_QUIT = 2;
    static final int NOTICE_RENAMED = 3;
    static final int NOTICE_REMOVED = 4;
    static final int NOTICE_INVITE_STATUS = 5;
    /** CoreErrorCode values. */
    static final int ERROR_NOT_IN_DISCUSSION = 21406;
    static final int ERROR_DISCUSSION_ADMIN_ONLY = 21407;
    static final int ERROR_PUBLIC_SERVICE_NOT_EXIST = 34204;
    private static final int DISCUSSION_CONVERSATION = 2;

    /** Per app key: discussions by id, public service accounts by type and id, and each user's subscriptions. */
    private static final Map<String, Map<String, DiscussionRecord>> DISCUSSIONS = new HashMap<>();
    private static final Map<String, Map<String, AccountInfo>> ACCOUNTS = new HashMap<>();
    private static final Map<String, Map<String, Set<String>>> ACCOUNT_SUBSCRIPTIONS = new HashMap<>();
    /** This engine's local copy of the discussions read here, by user and id. */
    private final Map<String, DiscussionInfo> discussionCache = new ConcurrentHashMap<>();

    public interface PublishAckListener {
        void operationComplete(int code, String messageUId, long timestamp);
    }

    public interface DiscussionInfoListener {
        void onReceived(DiscussionInfo info);

        void OnError(int code);
    }

    public interface CreateDiscussionCallback {
        void OnSuccess(String discussionId);

        void OnError(int code);
    }

    public interface AccountInfoListener {
        void onReceived(AccountInfo[] info);

        void OnError(int code);
    }

    /** A public service account; the type is its ConversationType value, the texts UTF-8. */
    public static class AccountInfo {
        private final String id;
        private final String name;
        private final int type;
        private final String uri;
        private final String extra;

        AccountInfo(String id, String name, int type, String uri, String extra) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.uri = uri == null ? "" : uri;
            this.extra = extra == null ? "" : extra;
        }

        public byte[] getAccountId() {
            return id.getBytes(StandardCharsets.UTF_8);
        }

        public byte[] getAccountName() {
            return name.getBytes(StandardCharsets.UTF_8);
        }

        public int getAccountType() {
            return type;
        }

        public byte[] getAccountUri() {
            return uri.getBytes(StandardCharsets.UTF_8);
        }

        public byte[] getExtra() {
            return extra.getBytes(StandardCharsets.UTF_8);
        }
    }

    /** A user, room member or account profile as the server reports it. */
    public static class UserInfo {
        private final String userId;
        private final String userName;
        private final String url;
        private final int categoryId;
        private final String accountExtra;
        private final long joinTime;

        UserInfo(String userId, String userName, String url, int categoryId, String accountExtra, long joinTime) {
            this.userId = userId;
            this.userName = userName;
            this.url = url;
            this.categoryId = categoryId;
            this.accountExtra = accountExtra;
            this.joinTime = joinTime;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUrl() {
            return url;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public String getAccountExtra() {
            return accountExtra;
        }

        public long getJoinTime() {
            return joinTime;
        }
    }

    /** A discussion as the server holds it; the members keep their order, the admin first. */
    private static class DiscussionRecord {
        String name;
        String adminId;
        int inviteStatus;
        final List<String> members = new ArrayList<>();

        DiscussionInfo info(String id) {
            return new DiscussionInfo(id, name, adminId, String.join(",", members), inviteStatus);
        }
    }

    /** One change to a discussion, made under the lock: answers 0 or an error code. */
    private interface DiscussionChange {
        int apply(DiscussionRecord discussion, String operator);
    }

    /**
     * The app server's call to the IM server: registers a public service account under the app
     * key, or replaces the one of that type and id. The type is a ConversationType value
     * (PUBLIC_SERVICE or APP_PUBLIC_SERVICE).
     */
    public static void registerPublicService(String appKey, String id, String name, int type, String portraitUri, String extra) {
        synchronized (ACCOUNTS) {
            ACCOUNTS.computeIfAbsent(appKey, k -> new LinkedHashMap<>())
                    .put(type + ":" + id, new AccountInfo(id, name, type, portraitUri, extra));
        }
    }

    public void CreateInviteDiscussion(final String name, final String[] ids, final CreateDiscussionCallback callback) {
        worker.execute(() -> {
            String operator = userId;
            if (operator == null) {
                callback.OnError(ERROR_NOT_CONNECTED);
                return;
            }
            DiscussionRecord discussion = new DiscussionRecord();
            discussion.name = name;
            discussion.adminId = operator;
            discussion.members.add(operator);
            for (String id : ids) {
                if (!discussion.members.contains(id)) {
                    discussion.members.add(id);
                }
            }
            String id = UUID.randomUUID().toString();
            synchronized (DISCUSSIONS) {
                DISCUSSIONS.computeIfAbsent(appKey, k -> new HashMap<>()).put(id, discussion);
            }
            List<String> invited = discussion.members.subList(1, discussion.members.size());
            notifyDiscussion(id, operator, invited, NOTICE_INVITED, String.join(",", invited));
            callback.OnSuccess(id);
        });
    }

    /** The local copy, or null when this engine has not read the discussion. */
    public DiscussionInfo GetDiscussionInfoSync(String discussionId) {
        return discussionCache.get(userId + "/" + discussionId);
    }

    /** Reads the discussion from the server, for members only, and refreshes the local copy. */
    public void GetDiscussionInfo(final String discussionId, final DiscussionInfoListener listener) {
        worker.execute(() -> {
            String operator = userId;
            DiscussionInfo info = null;
            synchronized (DISCUSSIONS) {
                DiscussionRecord discussion = discussionOf(discussionId);
                if (discussion != null && discussion.members.contains(operator)) {
                    info = discussion.info(discussionId);
                }
            }
            if (operator == null || info == null) {
                listener.OnError(operator == null ? ERROR_NOT_CONNECTED : ERROR_NOT_IN_DISCUSSION);
                return;
            }
            discussionCache.put(operator + "/" + discussionId, info);
            listener.onReceived(info);
        });
    }

    /** Drops a member from the local copy only; true when the copy held it. */
    public boolean RemoveMemberFromDiscussionSync(String discussionId, String memberId) {
        String key = userId + "/" + discussionId;
        DiscussionInfo info = discussionCache.get(key);
        if (info == null) {
            return false;
        }
        List<String> members = new ArrayList<>(Arrays.asList(info.getUserIds().split(",")));
        if (!members.remove(memberId)) {
            return false;
        }
        discussionCache.put(key, new DiscussionInfo(discussionId, info.getDiscussionName(), info.getAdminId(),
                String.join(",", members), info.getInviteStatus()));
        return true;
    }

    public void RenameDiscussion(String discussionId, final String name, PublishAckListener ack) {
        changeDiscussion(discussionId, ack, NOTICE_RENAMED, name, (discussion, operator) -> {
            discussion.name = name;
            return 0;
        });
    }

    /** Any member may invite while the discussion is open; once closed, only its admin. */
    public void InviteMemberToDiscussion(String discussionId, final String[] ids, PublishAckListener ack) {
        changeDiscussion(discussionId, ack, NOTICE_INVITED, String.join(",", ids), (discussion, operator) -> {
            if (discussion.inviteStatus == 1 && !operator.equals(discussion.adminId)) {
                return ERROR_DISCUSSION_ADMIN_ONLY;
            }
            for (String id : ids) {
                if (!discussion.members.contains(id)) {
                    discussion.members.add(id);
                }
            }
            return 0;
        });
    }

    /** Only the admin removes members. */
    public void RemoveMemberFromDiscussion(String discussionId, final String memberId, PublishAckListener ack) {
        changeDiscussion(discussionId, ack, NOTICE_REMOVED, memberId, (discussion, operator) -> {
            if (!operator.equals(discussion.adminId)) {
                return ERROR_DISCUSSION_ADMIN_ONLY;
            }
            discussion.members.remove(memberId);
            return 0;
        });
    }

    /** The operator leaves; an admin who quits hands the discussion to the next member. */
    public void QuitDiscussion(String discussionId, PublishAckListener ack) {
        changeDiscussion(discussionId, ack, NOTICE_QUIT, null, (discussion, operator) -> {
            discussion.members.remove(operator);
            if (operator.equals(discussion.adminId) && !discussion.members.isEmpty()) {
                discussion.adminId = discussion.members.get(0);
            }
            return 0;
        });
    }

    /** Only the admin opens (0) or closes (1) the discussion to invites by other members. */
    public void SetInviteStatus(String discussionId, final int status, PublishAckListener ack) {
        changeDiscussion(discussionId, ack, NOTICE_INVITE_STATUS, String.valueOf(status), (discussion, operator) -> {
            if (!operator.equals(discussion.adminId)) {
                return ERROR_DISCUSSION_ADMIN_ONLY;
            }
            discussion.inviteStatus = status;
            return 0;
        });
    }

    /**
     * Runs a member's change on the server, refreshes the operator's local copy, and notifies the
     * members before and after the change, the operator aside.
     */
    private void changeDiscussion(final String discussionId, final PublishAckListener ack, final int noticeType,
                                  final String extension, final DiscussionChange change) {
        worker.execute(() -> {
            String operator = userId;
            int code;
            Set<String> receivers = new LinkedHashSet<>();
            DiscussionInfo info = null;
            synchronized (DISCUSSIONS) {
                DiscussionRecord discussion = discussionOf(discussionId);
                if (operator == null) {
                    code = ERROR_NOT_CONNECTED;
                } else if (discussion == null || !discussion.members.contains(operator)) {
                    code = ERROR_NOT_IN_DISCUSSION;
                } else {
                    receivers.addAll(discussion.members);
                    code = change.apply(discussion, operator);
                    receivers.addAll(discussion.members);
                    if (discussion.members.isEmpty()) {
                        DISCUSSIONS.get(appKey).remove(discussionId);
                    } else if (discussion.members.contains(operator)) {
                        info = discussion.info(discussionId);
                    }
                }
            }
            if (code == 0) {
                if (info != null) {
                    discussionCache.put(operator + "/" + discussionId, info);
                } else {
                    discussionCache.remove(operator + "/" + discussionId);
                }
                receivers.remove(operator);
                notifyDiscussion(discussionId, operator, receivers, noticeType, extension);
            }
            ack.operationComplete(code, null, System.currentTimeMillis());
        });
    }

    /** Called with DISCUSSIONS held. */
    private DiscussionRecord discussionOf(String discussionId) {
        Map<String, DiscussionRecord> discussions = DISCUSSIONS.get(appKey);
        return discussions == null ? null : discussions.get(discussionId);
    }

    private void notifyDiscussion(String discussionId, String operator, Collection<String> receivers, int type, String extension) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", type).put("operator", operator).put("extension", extension);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (String receiver : new ArrayList<>(receivers)) {
            Message notice = new Message();
            notice.setConversationType(DISCUSSION_CONVERSATION);
            notice.setTargetId(discussionId);
            notice.setSenderUserId(operator);
            notice.setObjectName("RC:DizNtf");
            notice.setContent(body.toString().getBytes(StandardCharsets.UTF_8));
            notice.setMessageDirection(true);
            notice.setSentTime(System.currentTimeMillis());
            notice.setReceivedTime(notice.getSentTime());
            route(receiver, notice);
        }
    }

    /** Searches the accounts by name: businessType 0 all, 1 PUBLIC_SERVICE, 2 APP_PUBLIC_SERVICE; searchType 0 exact, 1 contains. */
    public void SearchAccount(final String keywords, final int businessType, final int searchType, final AccountInfoListener listener) {
        worker.execute(() -> {
            if (userId == null) {
                listener.OnError(ERROR_NOT_CONNECTED);
                return;
            }
            int type = businessType == 1 ? io.rong.imlib.model.Conversation.ConversationType.PUBLIC_SERVICE.getValue()
                    : businessType == 2 ? io.rong.imlib.model.Conversation.ConversationType.APP_PUBLIC_SERVICE.getValue() : 0;
            List<AccountInfo> found = new ArrayList<>();
            synchronized (ACCOUNTS) {
                for (AccountInfo account : ACCOUNTS.getOrDefault(appKey, Collections.emptyMap()).values()) {
                    boolean match = searchType == 0 ? account.name.equals(keywords) : account.name.contains(keywords);
                    if (match && (type == 0 || account.type == type)) {
                        found.add(account);
                    }
                }
            }
            listener.onReceived(found.toArray(new AccountInfo[0]));
        });
    }

    /** Subscribes the current user to an account, or unsubscribes; both are idempotent. */
    public void SubscribeAccount(final String accountId, final int categoryId, final boolean subscribe, final PublishAckListener ack) {
        worker.execute(() -> {
            String user = userId;
            String key = categoryId + ":" + accountId;
            int code = 0;
            synchronized (ACCOUNTS) {
                if (user == null) {
                    code = ERROR_NOT_CONNECTED;
                } else if (!ACCOUNTS.getOrDefault(appKey, Collections.emptyMap()).containsKey(key)) {
                    code = ERROR_PUBLIC_SERVICE_NOT_EXIST;
                } else {
                    Set<String> subscribed = ACCOUNT_SUBSCRIPTIONS.computeIfAbsent(appKey, k -> new HashMap<>())
                            .computeIfAbsent(user, k -> new LinkedHashSet<>());
                    if (subscribe) {
                        subscribed.add(key);
                    } else {
                        subscribed.remove(key);
                    }
                }
            }
            ack.operationComplete(code, null, System.currentTimeMillis());
        });
    }

    /** The accounts the current user subscribes to, in the order subscribed. */
    public AccountInfo[] LoadAccountInfo() {
        List<AccountInfo> accounts = new ArrayList<>();
        synchronized (ACCOUNTS) {
            Map<String, AccountInfo> all = ACCOUNTS.getOrDefault(appKey, Collections.emptyMap());
            for (String key : ACCOUNT_SUBSCRIPTIONS.getOrDefault(appKey, Collections.emptyMap()).getOrDefault(userId, Collections.emptySet())) {
                accounts.add(all.get(key));
            }
        }
        return accounts.toArray(new AccountInfo[0]);
    }

    /** An account's profile, or null when none of that type and id is registered. */
    public UserInfo GetUserInfoExSync(String accountId, int categoryId) {
        AccountInfo account;
        synchronized (ACCOUNTS) {
            account = ACCOUNTS.getOrDefault(appKey, Collections.emptyMap()).get(categoryId + ":" + accountId);
        }
        return account == null ? null
                : new UserInfo(account.id, account.name, account.uri, account.type, account.extra, 0);
    }

    /** An answer with one value: code 0 and the token or URL, or an error code. */
    public interface TokenListener {
        void OnError(int code, String tokenOrUrl);
    }

    /** The upload credentials of every platform at once, or an error code and nulls. */
    public interface FileTokenListener {
        void OnError(int code, String token, String alternative, String date, String path,
                String ossToken, String ossPolicy, String ossSignature, String ossBucketName,
                String s3Credential, String s3Algorithm, String s3Date, String s3Policy,
                String s3Signature, String s3BucketName, String stcAuthorization,
                String stcContentSha256, String stcDate, String stcBucketName,
                String minioAuthorization, String minioContentSha256, String minioDate,
                String minioBucketName, String downloadAuthInfo, String ossConfig);
    }

    /**
     * Buckets the file server keeps. ALI_OSS and AWS_S3 put theirs before the host as a
     * subdomain, which a loopback address can't have: their bucket carries the scheme and the
     * address's head, and the navigation answer names the rest ("http://127.0" + "." + "0.1:port").
     */
    static final String STC_BUCKET = "stc";
    static final String MINIO_BUCKET = "minio";
    static final String SUBDOMAIN_BUCKET = "http://127.0";
    /** The server's secret for file credentials; each credential names its app key. */
    private static final byte[] FILE_SECRET = new byte[32];

    static {
        RANDOM.nextBytes(FILE_SECRET);
    }

    /**
     * The server's credential for one request on a file: app key and an HMAC of the key, the
     * S3-style query ("uploads", "partNumber=1&uploadId=x", "uploadId=x" or "") and the date.
     */
    static String fileCredential(String appKey, String key, String query, String date) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(FILE_SECRET, "HmacSHA256"));
            byte[] sign = mac.doFinal((appKey + "\n" + key + "\n" + query + "\n" + date)
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(appKey).append(':');
            for (byte b : sign) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The file server's check of a credential; the app key is the one it names. */
    static boolean checkFileCredential(String credential, String key, String query, String date) {
        if (credential == null || credential.indexOf(':') <= 0) {
            return false;
        }
        String appKey = credential.substring(0, credential.indexOf(':'));
        return java.security.MessageDigest.isEqual(credential.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                fileCredential(appKey, key, query, date).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The file server's address, which the download URLs name. */
    static String fileServerAddress() {
        try {
            return LocalServer.start().getAddress();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs an upload of the object key for the connected user, for every platform. */
    public void GetUploadToken(final int mediaType, final String key, final String method, final String query,
            final String unused, final String extra, final long sizeKB, final FileTokenListener listener) {
        worker.execute(() -> {
            if (userId == null) {
                listener.OnError(ERROR_NOT_CONNECTED, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
                return;
            }
            String date = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", java.util.Locale.ROOT)
                    .format(new java.util.Date());
            String plain = fileCredential(appKey, key, "", "");
            String dated = fileCredential(appKey, key, "", date);
            String signed = fileCredential(appKey, key, query == null ? "" : query, date);
            listener.OnError(0, plain, dated, date, "/" + key,
                    appKey, "policy", plain, SUBDOMAIN_BUCKET,
                    appKey, "HMAC-SHA256", date, "policy", dated, SUBDOMAIN_BUCKET,
                    signed, "UNSIGNED-PAYLOAD", date, STC_BUCKET,
                    signed, "UNSIGNED-PAYLOAD", date, MINIO_BUCKET, "", "");
        });
    }

    /** Where an uploaded key is read back: pri 3 (STC) and 4 (MinIO) keep it in their bucket. */
    public void GetDownloadUrl(final int mediaType, final String key, final String fileName, final int pri,
            final String extra, final long sizeKB, final TokenListener listener) {
        worker.execute(() -> {
            if (userId == null) {
                listener.OnError(ERROR_NOT_CONNECTED, null);
                return;
            }
            String bucket = pri == 3 ? STC_BUCKET + "/" : pri == 4 ? MINIO_BUCKET + "/" : "";
            listener.OnError(0, fileServerAddress() + "/" + bucket + key);
        });
    }

    /** A token that lets the connected user read a private file at url. */
    public void GetPrivateDownloadToken(final String url, final TokenListener listener) {
        worker.execute(() -> {
            if (userId == null) {
                listener.OnError(ERROR_NOT_CONNECTED, null);
                return;
            }
            listener.OnError(0, fileCredential(appKey, url, "download", ""));
        });
    }

}
