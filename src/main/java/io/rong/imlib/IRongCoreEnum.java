/*
 * Groups enums that map ints, or language strings, onto constants. Most carry a value read through
 * getValue, and most offer a static lookup that scans values() and returns the first match. The
 * lookups differ on an unmatched input: the two error-code enums give UNKNOWN, the two push-level
 * enums give NONE, and the channel, blacklist and language lookups give null. MediaType,
 * SearchType and DatabaseOpenStatus have no lookup at all. Every constant holds only final fields,
 * so nothing here is shared or changed at run time.
 */
package io.rong.imlib;

/** Enums shared by the core client: error codes, connection errors and option values. */
public interface IRongCoreEnum {

    /** Result codes of the core calls. {@link #valueOf(int)} never returns null. */
    enum CoreErrorCode {
        /**
         * UNKNOWN is also what valueOf returns for an unmatched code, so an unlisted code and a
         * real -1 come back as the same constant.
         */
        UNKNOWN(-1, "Unknown error"),
        /**
         * ConnectionErrorCode reuses -1 and -2, but the two enums are distinct types, so compare
         * constants within one enum only.
         */
        IPC_DISCONNECT(-2, "The IPC service is not connected"),
        SUCCESS(0, "Success"),

        CLOUD_DATA_CENTER_INVALID(20512, "The cloud data center is invalid"),
        RC_NET_UNAVAILABLE(30002, "The network is unavailable"),
        BIZ_ERROR_CLIENT_NOT_INIT(33001, "The client is not initialized"),
        PARAMETER_ERROR(33003, "Parameter error"),

        // Chat rooms and their key-value store.
        RC_CHATROOM_RESET(23401, "The chat room was reset"),
        /**
         * Chat room and key-value codes run from 23401 to 23411 in order; for example,
         * valueOf(23402) returns this constant.
         */
        RC_CHATROOM_NOT_EXIST(23402, "The chat room does not exist"),
        RC_CHATROOM_IS_FULL(23403, "The chat room is full"),
        RC_CHATROOM_ILLEGAL_ARGUMENT(23404, "Illegal chat room argument"),
        KICKED_FROM_CHATROOM(23405, "Kicked from the chat room"),
        NOT_IN_CHATROOM(23406, "Not in the chat room"),
        ROAMING_SERVICE_UNAVAILABLE_CHATROOM(23407, "Chat room history is not enabled"),
        KV_STORE_NOT_AVAILABLE(23408, "The chat room key-value store is not enabled"),
        KV_STORE_NOT_SYNC(23409, "The chat room key-value store is not synced yet"),
        KEY_NOT_EXIST(23410, "The key does not exist"),
        KEY_OF_OTHER_USER(23411, "The key was set by another user; only a forced change may touch it"),

        // Discussions.
        NOT_IN_DISCUSSION(21406, "Not in the discussion"),
        DISCUSSION_ADMIN_ONLY(21407, "Only the discussion's creator may do this"),

        // Messages.
        RC_MSG_SEND_FAIL(34100, "Sending the message failed"),
        RC_MESSAGE_NULL_EXCEPTION(34101, "The message is null"),
        RC_MESSAGE_CANT_EXPAND(34102, "The message cannot be expanded"),
        RC_MSG_EXPANSION_SIZE_LIMIT_EXCEED(34103, "The message expansion is too large"),
        MESSAGE_NOT_SUPPORT_SENDING(34104, "This message type cannot be sent"),
        RC_DIRECTIONAL_MESSAGE_INVALID_CONVERSATION_TYPE(
                34105, "Directional messages need a group conversation"),
        RC_GROUP_READ_RECEIPT_VERSION_NOT_SUPPORT(34106, "Group read receipt version not supported"),

        // Conversations and services.
        RC_CONVERSATION_TAG_LIMIT_EXCEED(34201, "Too many conversations for the tag"),
        ONLY_DEFAULT_CHANNEL_SUPPORTS_PINNING(34202, "Only the default channel can be pinned"),
        RC_SUBSCRIBE_ONLINE_SERVICE_UNAVAILABLE(34203, "The online status service is not enabled"),
        RC_PUBLIC_SERVICE_PROFILE_NOT_EXIST(34204, "The public service profile does not exist"),

        // Server answers about users, groups and friends; the *_ACCEPT ones are process codes.
        RC_GROUP_NOT_EXIST(25401, "The group does not exist"),
        RC_NOT_GROUP_MEMBER(25402, "The user is not a member of the group"),
        RC_GROUP_PERMISSION_DENIED(25403, "The member's role does not allow this operation"),
        RC_GROUP_ALREADY_EXIST(25404, "The group already exists"),
        RC_GROUP_NEED_MANAGER_ACCEPT(25405, "Waiting for an owner or manager to accept"),
        RC_GROUP_NEED_INVITEE_ACCEPT(25406, "Waiting for the invited user to accept"),
        RC_GROUP_APPLICATION_NOT_EXIST(25407, "No such pending group application"),
        RC_FRIEND_NEED_ACCEPT(25461, "Waiting for the user to accept the friend application"),
        RC_FRIEND_ADD_NOT_ALLOWED(25462, "The user allows no one to add them"),
        RC_FRIEND_APPLICATION_NOT_EXIST(25463, "No such pending friend application"),
        RC_NOT_FRIEND(25464, "The user is not a friend"),
        RC_USER_PROFILE_NOT_EXIST(25481, "No such user profile"),

        // Media.
        RC_FILE_UPLOAD_FAILED(34301, "Uploading the file failed"),
        RC_MEDIA_EXCEPTION(34302, "Media error"),
        RC_MEDIA_FILE_FORMAT_NOT_SUPPORTED(34303, "The media file format is not supported"),
        RC_VIDEO_COMPRESS_FAILED(34304, "Compressing the video failed"),
        RC_REQUEST_INTERCEPTOR_NULL_EXCEPTION(34305, "The request interceptor returned null"),

        // Invalid parameters of messages and conversations.
        RC_INVALID_PARAMETER_CHANNEL_ID(34401, "Invalid channel id"),
        RC_INVALID_PARAMETER_CONVERSATION_IDENTIFIER(34402, "Invalid conversation identifier"),
        RC_INVALID_PARAMETER_CONVERSATION_TYPE(34403, "Invalid conversation type"),
        RC_INVALID_PARAMETER_CONVERSATION_TYPE_NOT_SUPPORT(34404, "Conversation type not supported"),
        RC_INVALID_PARAMETER_MESSAGE(34405, "Invalid message"),
        RC_INVALID_PARAMETER_MESSAGE_CONTENT(34406, "Invalid message content"),
        RC_INVALID_PARAMETER_MESSAGE_ID(34407, "Invalid message id"),
        RC_INVALID_PARAMETER_MESSAGE_LIST(34408, "Invalid message list"),
        RC_INVALID_PARAMETER_MESSAGE_UID(34409, "Invalid message uid"),
        RC_INVALID_PARAMETER_TAG_ID(34410, "Invalid tag id"),
        RC_INVALID_PARAMETER_TAG_NAME(34411, "Invalid tag name"),
        RC_INVALID_PARAMETER_TARGET_ID(34412, "Invalid target id"),
        RC_INVALID_PARAMETER_TIMESTAMP(34413, "Invalid timestamp"),
        RC_INVALID_PARAMETER_UNIQUE_ID(34414, "Invalid unique id"),
        RC_INVALID_PARAMETER_USERIDLIST(34415, "Invalid user id list"),
        RC_INVALID_PARAMETER_USER_ID(34416, "Invalid user id"),

        // Invalid parameters of users, friends, groups and subscriptions.
        INVALID_PARAMETER_CONVERSATION_IDENTIFIER_LIST(34501, "Invalid conversation identifier list"),
        INVALID_PARAMETER_CONVERSATION_TYPE_LIST(34502, "Invalid conversation type list"),
        INVALID_PARAMETER_COUNT(34503, "Invalid count"),
        INVALID_PARAMETER_DIRECTION_TYPE(34504, "Invalid direction type"),
        INVALID_PARAMETER_ENTRIES(34505, "Invalid entries"),
        INVALID_PARAMETER_EXTRA(34506, "Invalid extra"),
        INVALID_PARAMETER_FRIEND_ADD_PERMISSION(34507, "Invalid friend add permission"),
        INVALID_PARAMETER_FRIEND_APPLICATION_STATUS(34508, "Invalid friend application status"),
        INVALID_PARAMETER_FRIEND_APPLICATION_TYPE(34509, "Invalid friend application type"),
        INVALID_PARAMETER_GROUP_APPLICATION_DIRECTION(34510, "Invalid group application direction"),
        INVALID_PARAMETER_GROUP_APPLICATION_STATUS(34511, "Invalid group application status"),
        INVALID_PARAMETER_GROUP_ID(34512, "Invalid group id"),
        INVALID_PARAMETER_GROUP_IDS(34513, "Invalid group id list"),
        INVALID_PARAMETER_GROUP_INFO(34514, "Invalid group info"),
        INVALID_PARAMETER_GROUP_MEMBER_ROLE(34515, "Invalid group member role"),
        INVALID_PARAMETER_GROUP_NAME(34516, "Invalid group name"),
        INVALID_PARAMETER_NICK_NAME(34517, "Invalid nickname"),
        INVALID_PARAMETER_PAGING_QUERY_OPTION(34518, "Invalid paging query option"),
        INVALID_PARAMETER_QUERY_FRIENDS_DIRECTION_TYPE(34519, "Invalid friend query direction"),
        INVALID_PARAMETER_READ_RECEIPT_USERS_OPTION(34520, "Invalid read receipt users option"),
        INVALID_PARAMETER_REASON(34521, "Invalid reason"),
        INVALID_PARAMETER_REMARK(34522, "Invalid remark"),
        INVALID_PARAMETER_SUBSCRIBE_EXPIRY(34523, "Invalid subscription expiry"),
        INVALID_PARAMETER_SUBSCRIBE_PAGESIZE(34524, "Invalid subscription page size"),
        INVALID_PARAMETER_SUBSCRIBE_PUBLISHER_USERIDS(34525, "Invalid subscription user ids"),
        INVALID_PARAMETER_SUBSCRIBE_TYPE(34526, "Invalid subscription type"),
        INVALID_PARAMETER_USER_PROFILE(34527, "Invalid user profile"),
        INVALID_PARAMETER_USER_PROFILE_VISIBILITY(34528, "Invalid user profile visibility");

        /**
         * Public and final, so callers may read code directly; getValue and getCode both return
         * this same number.
         */
        public final int code;
        /**
         * Description text only: valueOf matches on code alone and never looks at msg.
         */
        public final String msg;

        CoreErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public int getCode() {
            return code;
        }

        /** The constant with this code, or {@link #UNKNOWN}. */
        public static CoreErrorCode valueOf(int code) {
            // Overloads the compiler-generated valueOf(String), which throws on an unknown name,
            // whereas this one never throws. values() returns a fresh copy on each call, and the
            // scan runs in declaration order, so the first matching code wins and a duplicated
            // code would hide the later constant.
            for (CoreErrorCode value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            // For example, valueOf(12345) ends here and returns UNKNOWN instead of null, so
            // callers can switch on the result without a null check, but the original number is
            // lost.
            return UNKNOWN;
        }
    }

    /** Reasons a connect call fails. {@link #valueOf(int)} never returns null. */
    enum ConnectionErrorCode {
        /**
         * An unlisted code maps here through valueOf; for example, valueOf(31004) returns
         * RC_CONN_TOKEN_INCORRECT, while valueOf(99) returns UNKNOWN.
         */
        UNKNOWN(-1),
        IPC_DISCONNECT(-2),
        /** The app key is wrong. */
        RC_CONN_ID_REJECT(31002),
        RC_CONN_TOKEN_INCORRECT(31004),
        RC_CONN_USER_BLOCKED(31009),
        RC_CONN_OTHER_DEVICE_LOGIN(31023),
        /**
         * Same number as CoreErrorCode.BIZ_ERROR_CLIENT_NOT_INIT, so going through the int links
         * the two: CoreErrorCode.valueOf(RC_CLIENT_NOT_INIT.getValue()) yields
         * BIZ_ERROR_CLIENT_NOT_INIT.
         */
        RC_CLIENT_NOT_INIT(33001),
        RC_CONNECTION_EXIST(34001),
        RC_CONNECT_TIMEOUT(34006);

        /**
         * Private, unlike CoreErrorCode.code, so getValue is the only way to read it.
         */
        private final int code;

        ConnectionErrorCode(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }

        /** The constant with this code, or {@link #UNKNOWN}. */
        public static ConnectionErrorCode valueOf(int code) {
            for (ConnectionErrorCode value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    /** Whether the local database opened at connect. */
    enum DatabaseOpenStatus {
        /**
         * Carries no number; only name() and ordinal() identify a constant, and swapping these two
         * would change their ordinals.
         */
        DATABASE_OPEN_SUCCESS,
        DATABASE_OPEN_ERROR
    }

    /** Which messages of a conversation raise a push notification. */
    enum PushNotificationLevel {
        /**
         * The values are -1, 0, 1, 2, 4 and 5, with no constant for 3, so setValue(3) falls
         * through to NONE rather than null.
         */
        ALL_MESSAGE(-1),
        NONE(0),
        MENTION(1),
        MENTION_USERS(2),
        MENTION_ALL(4),
        BLOCKED(5);

        private final int value;

        PushNotificationLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The constant with this value, or {@link #NONE}. */
        public static PushNotificationLevel setValue(int value) {
            // Despite its name, setValue changes nothing: it is a lookup that returns the first
            // constant whose value matches.
            for (PushNotificationLevel level : values()) {
                if (level.value == value) {
                    return level;
                }
            }
            // NONE is 0, so an unknown value cannot be told apart from an explicit 0 once
            // converted.
            return NONE;
        }
    }

    /** Which messages still notify during the quiet hours. */
    enum PushNotificationQuietHoursLevel {
        /**
         * Only 0, 1 and 5 exist, so setValue(2) returns NONE; the numbers match
         * PushNotificationLevel's NONE, MENTION and BLOCKED, but this is a separate type.
         */
        NONE(0),
        MENTION_MESSAGE(1),
        BLOCKED(5);

        private final int value;

        PushNotificationQuietHoursLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The constant with this value, or {@link #NONE}. */
        public static PushNotificationQuietHoursLevel setValue(int value) {
            for (PushNotificationQuietHoursLevel level : values()) {
                if (level.value == value) {
                    return level;
                }
            }
            return NONE;
        }
    }

    /** Kind of an ultra group channel. */
    enum UltraGroupChannelType {
        /**
         * Any value other than 0 or 1, such as valueOf(2), returns null, so callers must check
         * before using the result.
         */
        PUBLIC(0),
        PRIVATE(1);

        private final int value;

        UltraGroupChannelType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The constant with this value, or null. */
        public static UltraGroupChannelType valueOf(int value) {
            for (UltraGroupChannelType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /** How an ultra group channel changed its kind. */
    enum UltraGroupChannelChangeType {
        /**
         * Numbering starts at 1, so valueOf(0) returns null, as does any value other than 1 or 2.
         */
        PUBLIC_TO_PRIVATE(1),
        PRIVATE_TO_PUBLIC(2);

        private final int value;

        UltraGroupChannelChangeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The constant with this value, or null. */
        public static UltraGroupChannelChangeType valueOf(int value) {
            for (UltraGroupChannelChangeType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /** Kind of a media file to download. */
    enum MediaType {
        /**
         * Numbered 1 to 4 with no reverse lookup; the enum offers only getValue.
         */
        IMAGE(1),
        AUDIO(2),
        VIDEO(3),
        FILE(4);

        private final int value;

        MediaType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Whether a user is on the current user's blacklist. */
    enum BlacklistStatus {
        /**
         * IN_BLACK_LIST is 0 and NOT_IN_BLACK_LIST is 1, the reverse of a true-means-listed flag;
         * valueOf(1) returns NOT_IN_BLACK_LIST and valueOf(2) returns null.
         */
        IN_BLACK_LIST(0),
        NOT_IN_BLACK_LIST(1);

        private final int value;

        BlacklistStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The constant with this value, or null. */
        public static BlacklistStatus valueOf(int value) {
            for (BlacklistStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return null;
        }
    }

    /** Language of the push notification texts. */
    enum PushLanguage {
        EN_US("en_us"),
        ZH_CN("zh_cn"),
        AR_SA("ar_sa");

        private final String value;

        PushLanguage(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with this language code, or null. */
        public static PushLanguage fromValue(String value) {
            for (PushLanguage language : values()) {
                // equals is case-sensitive, so fromValue("EN_US") returns null, and a null
                // argument also returns null because equals(null) is false.
                if (language.value.equals(value)) {
                    return language;
                }
            }
            return null;
        }
    }

    /** How a public service search matches the keywords. */
    enum SearchType {
        /**
         * EXACT is 0 and FUZZY is 1; as with MediaType, no method turns an int back into a
         * constant.
         */
        EXACT(0),
        FUZZY(1);

        private final int value;

        SearchType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
