package io.rong.imlib;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

        public String getReadReceiptInfo() {
            return readReceiptInfo;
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

        public void setExtSupport(boolean extSupport) {
            this.extSupport = extSupport;
        }

        public String getExtMsg() {
            return extMsg;
        }

        public void setExtMsg(String extMsg) {
            this.extMsg = extMsg;
        }

        public boolean isHasMoreMsg() {
            return hasMoreMsg;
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

        public boolean isHasChanged() {
            return hasChanged;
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
     * and an engine on which the same user was online is kicked off.
     */
    public void Connect(final String token, final ConnectAckCallback callback) {
        worker.execute(
                () -> {
                    setStatus(STATUS_CONNECTING);
                    String owner;
                    boolean otherApp = false;
                    NativeObject kicked;
                    synchronized (TOKENS) {
                        owner = tokensOf(appKey).get(token);
                        if (owner == null) {
                            for (Map<String, String> tokens : TOKENS.values()) {
                                otherApp |= tokens.containsKey(token);
                            }
                        }
                        if (owner != null) {
                            goOffline();
                            kicked = onlineOf(appKey).put(owner, this);
                            this.userId = owner;
                            this.token = token;
                        } else {
                            kicked = null;
                        }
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
                });
    }

    /** Goes offline; a sign-out also forgets the user on this engine. */
    public void Disconnect(final boolean signOut) {
        worker.execute(
                () -> {
                    synchronized (TOKENS) {
                        goOffline();
                        if (signOut) {
                            userId = null;
                            token = null;
                        }
                    }
                    setStatus(signOut ? STATUS_SIGN_OUT : STATUS_UNCONNECTED);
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

    // ---- messages and conversations ----

    /** Error code (CoreErrorCode value) of a send while not connected. */
    static final int ERROR_NOT_CONNECTED = 30002;

    /** Tag flags (MessageTag values): stored, counted as unread, or status only (never queued). */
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

    /** The users a message reaches: the private peer, the named users, or else every user of the app key. */
    private static List<String> receiversOf(String appKey, String sender, Message message, String[] userIds) {
        List<String> receivers = new ArrayList<>();
        if (userIds != null && userIds.length > 0) {
            receivers.addAll(java.util.Arrays.asList(userIds));
        } else if (message.getConversationType() == TYPE_PRIVATE || message.getConversationType() == TYPE_SYSTEM) {
            receivers.add(message.getTargetId());
        } else {
            // Group, discussion and chat room members, until the server keeps member lists.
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
                if (sender != null) {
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
            for (String receiver : receiversOf(appKey, sender, message, userIds)) {
                route(receiver, copyFor(message, sender));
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
        return copy;
    }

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

    private void receive(final List<Message> messages, final boolean offline) {
        worker.execute(() -> {
            for (int i = 0; i < messages.size(); i++) {
                Message message = messages.get(i);
                synchronized (STORES) {
                    message.setReceivedTime(0);
                    save(store(), message);
                    if (message.getMessageId() > 0) {
                        store().remote.add(message);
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
            return store() != null;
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

    // ---- end of messages and conversations ----

    // ---- conversation settings ----

    // ---- end of conversation settings ----

    // ---- message features ----

    // ---- end of message features ----

    // ---- users, groups and friends ----

    // ---- end of users, groups and friends ----

    // ---- chat rooms ----

    // ---- end of chat rooms ----

    // ---- discussions and public services ----

    // ---- end of discussions and public services ----

    // ---- media files ----

    // ---- end of media files ----

    // ---- push ----

    // ---- end of push ----

    // ---- navigation, statistics and logs ----

    // ---- end of navigation, statistics and logs ----
}
