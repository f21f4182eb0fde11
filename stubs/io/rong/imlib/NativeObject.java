package io.rong.imlib;

import org.json.JSONException;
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

    // ---- end of users, groups and friends ----

    // ---- chat rooms ----

    // ---- end of chat rooms ----

    // ---- discussions and public services ----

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
    /** CoreErrorCode values; RC_NET_UNAVAILABLE answers while no user is connected on the engine. */
    static final int ERROR_MODULE_OFFLINE = 30002;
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

    /** A user or account profile as the server reports it. */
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
                callback.OnError(ERROR_MODULE_OFFLINE);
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
                listener.OnError(operator == null ? ERROR_MODULE_OFFLINE : ERROR_NOT_IN_DISCUSSION);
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
                    code = ERROR_MODULE_OFFLINE;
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
            deliverDiscussionNotice(appKey, receiver, notice);
        }
    }

    /**
     * Hands a discussion notice to the receiver's engine while it is online; the stand-in's own
     * delivery until message routing (which also keeps messages for the next connect) takes it on.
     */
    static void deliverDiscussionNotice(String appKey, String receiver, final Message notice) {
        final NativeObject engine;
        synchronized (TOKENS) {
            engine = onlineOf(appKey).get(receiver);
        }
        if (engine != null) {
            engine.worker.execute(() -> NativeClient.getInstance().onModuleMessage(engine, notice));
        }
    }

    /** Searches the accounts by name: businessType 0 all, 1 PUBLIC_SERVICE, 2 APP_PUBLIC_SERVICE; searchType 0 exact, 1 contains. */
    public void SearchAccount(final String keywords, final int businessType, final int searchType, final AccountInfoListener listener) {
        worker.execute(() -> {
            if (userId == null) {
                listener.OnError(ERROR_MODULE_OFFLINE);
                return;
            }
            int type = businessType == 1 ? 8 : businessType == 2 ? 7 : 0;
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
                    code = ERROR_MODULE_OFFLINE;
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

    // ---- end of discussions and public services ----

    // ---- media files ----

    // ---- end of media files ----

    // ---- push ----

    // ---- end of push ----

    // ---- navigation, statistics and logs ----

    // ---- end of navigation, statistics and logs ----
}
