package io.rong.imlib;

import java.security.SecureRandom;
import java.util.HashMap;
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

    // ---- end of messages and conversations ----

    // ---- conversation settings ----

    // ---- end of conversation settings ----

    // ---- message features ----

    // ---- end of message features ----

    // ---- users, groups and friends ----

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
                    engine.worker.execute(
                            () -> {
                                try {
                                    event.run(engine);
                                } catch (Exception e) {
                                    System.err.println("NativeObject event: " + e);
                                }
                            });
                }
            }
        }
    }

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
