/*
 * Validates arguments for client calls before any work runs, turning each rule into an
 * IRongCoreEnum.CoreErrorCode where SUCCESS means the value passed. Static check methods each test
 * one kind of value, such as ids, channel ids, conversation types, messages, group and profile
 * fields, enums and paging options, and many of them defer to private is...Invalid helpers that
 * also write an error log line. The static checkInvalid overloads take such a code and, when it is
 * not SUCCESS, report it through the error method of a given callback type and return true so the
 * caller can stop. An instance collects Task objects through obtain and addAll, then
 * checkInvalid(Object) runs them in order, stops at the first failing code and hands it to
 * whichever known callback type the object is. The defaultChannelID helpers map an empty ultra
 * group channel id to RCDefault when the native client has its default channel turned on.
 */
package io.rong.imlib;

import static io.rong.imlib.model.Conversation.ConversationType.APP_PUBLIC_SERVICE;
import static io.rong.imlib.model.Conversation.ConversationType.DISCUSSION;
import static io.rong.imlib.model.Conversation.ConversationType.GROUP;
import static io.rong.imlib.model.Conversation.ConversationType.PUBLIC_SERVICE;
import static io.rong.imlib.model.Conversation.ConversationType.RTC_ROOM;
import static io.rong.imlib.model.Conversation.ConversationType.ULTRA_GROUP;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.rong.common.ExpansionUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.DirectionType;
import io.rong.imlib.model.FriendAddPermission;
import io.rong.imlib.model.FriendApplicationStatus;
import io.rong.imlib.model.FriendApplicationType;
import io.rong.imlib.model.GroupApplicationDirection;
import io.rong.imlib.model.GroupApplicationStatus;
import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.GroupMemberRole;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PagingQueryOption;
import io.rong.imlib.model.QueryFriendsDirectionType;
import io.rong.imlib.model.ReadReceiptUsersOption;
import io.rong.imlib.model.TagInfo;
import io.rong.imlib.model.UserProfile;
import io.rong.imlib.model.UserProfileVisibility;
import io.rong.imlib.params.StreamMessageRequestParams;
import io.rong.message.StreamMessage;
import io.rong.message.SyncReadStatusMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LibParamsVerify {
    private static final String TAG = "LibParamsVerify";
    /**
     * Upper bound on length for target ids, user ids, group ids and each entry of a user list; a
     * length of 64 passes and 65 fails.
     */
    private static final int TARGET_ID_MAX_LENGTH = 64;
    // 每个ChannelId的最大长度
    private static final int CHANNEL_ID_MAX_LENGTH = 20;
    /**
     * Tag ids must have 1 to 10 characters, as checked by checkTagId.
     */
    private static final int TAG_ID_MAX_LENGTH = 10;
    /**
     * Tag names must have 1 to 15 characters, as checked by checkTagInfo.
     */
    private static final int TAG_NAME_MAX_LENGTH = 15;
    /**
     * Largest number of conversation identifiers that checkConversationIdentifiersByTag accepts; a
     * list of 1001 entries returns RC_CONVERSATION_TAG_LIMIT_EXCEED.
     */
    private static final int RC_CONVERSATION_TAG_MAX = 1000;
    /**
     * Limit for group names in checkGroupName; whitespace-only names are rejected separately.
     */
    private static final int GROUP_NAME_MAX_LENGTH = 64;
    /**
     * Limit for nicknames in checkNickname; whitespace-only nicknames are rejected separately.
     */
    private static final int GROUP_NICK_NAME_MAX_LENGTH = 64;
    /**
     * Limit for the extra field in checkExtra, which has no whitespace-only rule.
     */
    private static final int EXTRA_MAX_LENGTH = 128;
    /**
     * Limit for remarks in checkRemark.
     */
    private static final int REMARK_MAX_LENGTH = 64;
    /**
     * Most channel ids that checkChannelIds accepts in one array; package-visible, so other
     * classes in this package can read the same bound.
     */
    static final int CHANNEL_IDS_MAX_NUM = 50;
    static final int MAX_LENGTH_FOR_BATCH_OPERATION = 20;
    static final int MAX_LENGTH_FOR_BATCH_OPERATION_100 = 100;
    // 最大的列表数量
    static final int MAX_SIZE_FOR_USER_LIST = 200;

    /**
     * Channel id substituted for an empty ultra group channel when the default channel is on.
     * checkUltraGroupWithChannelID also accepts it as the only named channel that passes.
     */
    static final String CHANNEL_ID_RC_DEFAULT = "RCDefault";

    /**
     * Checks queued by addAll and run by verify in insertion order. Each instance from obtain gets
     * its own list.
     */
    private List<Task> list;

    /**
     * Private, so instances are created only through obtain.
     */
    private LibParamsVerify() {
        list = new ArrayList<>();
    }

    /**
     * Returns a new verifier on each call, so tasks queued for one call never mix with those of
     * another.
     */
    static LibParamsVerify obtain() {
        return new LibParamsVerify();
    }

    /**
     * Base test used by every other overload. Any code other than SUCCESS counts as invalid, and a
     * null code counts as invalid too, because SUCCESS.equals(null) is false.
     */
    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode code) {
        return !IRongCoreEnum.CoreErrorCode.SUCCESS.equals(code);
    }

    /**
     * Reports a failing code to a ResultCallback and returns true. A null callback is allowed; the
     * failure is then signalled only through the return value. On SUCCESS it returns false and
     * makes no callback call. The overloads below follow the same shape and differ only in which
     * error method they call and what extra arguments it gets.
     */
    static <T> boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code, IRongCoreCallback.ResultCallback<T> callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(code);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code, final IRongCoreCallback.OperationCallback callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(code);
            }
            return true;
        }
        return false;
    }

    /**
     * Examine callbacks get an empty list alongside the code, not null.
     */
    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code,
            final IRongCoreCallback.ExamineOperationCallback callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(code, Collections.emptyList());
            }
            return true;
        }
        return false;
    }

    /**
     * The second onError argument is null here, while the examine variant below passes an empty
     * list.
     */
    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code, final IRongCoreCallback.CreateGroupCallback callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(code, null);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code, final IRongCoreCallback.ExamineCreateGroupCallback callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(code, Collections.emptyList());
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code, final IRongCoreCallback.IDownloadMediaFileCallback callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(code);
            }
            return true;
        }
        return false;
    }

    /**
     * The message is passed back as the first argument together with the code.
     */
    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code,
            final Message message,
            final IRongCoreCallback.IDownloadMediaMessageCallback callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(message, code);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code, final IRongCoreCallback.PageResultCallback callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(code);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code, final IRongCoreCallback.ResultCallbackEx callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(code);
            }
            return true;
        }
        return false;
    }

    /**
     * Failure is delivered through onComplete with a null result and the code, not through an
     * error method.
     */
    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code, final IRongCoreCallback.IGetMessageCallback callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onComplete(null, code);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code,
            final Message message,
            final IRongCoreCallback.ISendMessageCallback callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(message, code);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code,
            final Message message,
            final IRongCoreCallback.SendImageMessageWithUploadListenerCallback callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(message, code);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code,
            final Message message,
            final IRongCoreCallback.ISendMediaMessageCallbackWithUploader callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(message, code);
            }
            return true;
        }
        return false;
    }

    /**
     * SubscribeEventCallback receives the code's getCode() value rather than the enum constant,
     * with a null second argument.
     */
    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code, final IRongCoreCallback.SubscribeEventCallback callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(code.getCode(), null);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code, final IRongCoreCallback.OperationCallbackEx callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(code, null);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code,
            final IRongCoreCallback.ExResultCallback callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(code);
            }
            return true;
        }
        return false;
    }

    /**
     * UpdateUserProfileCallback receives code.getValue() and a null second argument.
     */
    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code,
            final IRongCoreCallback.UpdateUserProfileCallback callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(code.getValue(), null);
            }
            return true;
        }
        return false;
    }

    /**
     * The Ex message callback is told through onFail instead of onError.
     */
    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code,
            final IRongCoreCallback.IGetMessageCallbackEx callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onFail(code);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code,
            final IRongCoreListener.IGetGroupMessageDeliverListCallback callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(code);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code,
            final IRongCoreCallback.IGetBatchRemoteUltraGroupMessageCallback callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(code);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code,
            final IRongCoreCallback.IGetMessagesByUIDsCallback callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(code);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(
            IRongCoreEnum.CoreErrorCode code,
            final Message message,
            final IRongCoreCallback.SendImageMessageCallback callback) {
        if (checkInvalid(code)) {
            if (callback != null) {
                callback.onError(message, code);
            }
            return true;
        }
        return false;
    }

    /**
     * Asks RongCoreClientImpl whether the client has been initialized and returns
     * BIZ_ERROR_CLIENT_NOT_INIT if it has not.
     */
    static IRongCoreEnum.CoreErrorCode checkInit() {
        if (!RongCoreClientImpl.hasInitialized("")) {
            return IRongCoreEnum.CoreErrorCode.BIZ_ERROR_CLIENT_NOT_INIT;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Any connection status other than CONNECTED is reported as RC_NET_UNAVAILABLE.
     */
    static IRongCoreEnum.CoreErrorCode checkConnection() {
        if (RongCoreClientImpl.getInstance().getCurrentConnectionStatus() !=
                IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            return IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * User ids must have 1 to 64 characters; null and "" both fail.
     */
    static IRongCoreEnum.CoreErrorCode checkUserId(String userid) {
        if (isUserIdInvalid(userid)) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_USER_ID;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Variant in which an empty id can be allowed. With isUserIdcanNull true, null and "" pass;
     * otherwise they fail. A non-empty id must have at most 64 characters, the same limit
     * isUserIdInvalid applies, but no error is logged on this path.
     */
    static IRongCoreEnum.CoreErrorCode checkUserId(String userid, boolean isUserIdcanNull) {
        if (TextUtils.isEmpty(userid)) {
            if (isUserIdcanNull) {
                return IRongCoreEnum.CoreErrorCode.SUCCESS;
            } else {
                return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_USER_ID;
            }
        }
        if (userid.length() > 64) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_USER_ID;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Validates the targets of a directional message. The array must be non-empty, the type must
     * be group, ultra group, discussion, RTC room or either public service type, and every id must
     * have 1 to 64 characters. The type check runs before the per-id loop, so PRIVATE with a bad
     * id reports the type error, and a null type also fails there.
     */
    static IRongCoreEnum.CoreErrorCode checkDirectionalUserIds(String[] userIds, ConversationType conversationType) {
        if (userIds == null || userIds.length == 0) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_USERIDLIST;
        }
        if (GROUP != conversationType && ULTRA_GROUP != conversationType && DISCUSSION != conversationType && RTC_ROOM != conversationType && APP_PUBLIC_SERVICE != conversationType && PUBLIC_SERVICE != conversationType) {
            return IRongCoreEnum.CoreErrorCode.RC_DIRECTIONAL_MESSAGE_INVALID_CONVERSATION_TYPE;
        }
        for (String userId : userIds) {
            if (isUserIdInvalid(userId)) {
                return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_USERIDLIST;
            }
        }

        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Accepts zero and positive times; only negative values fail.
     */
    static IRongCoreEnum.CoreErrorCode checkTime(long time) {
        if (isTimeInvalid(time)) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_TIMESTAMP;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Stricter than checkTime: zero also fails, so only values of 1 or more pass.
     */
    static IRongCoreEnum.CoreErrorCode checkTimeContainZero(long time) {
        if (isTimeInvalidContainZero(time)) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_TIMESTAMP;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Tag id length must be 1 to 10. For example, "tag-000001" has 10 characters and passes, while
     * one more character fails.
     */
    static IRongCoreEnum.CoreErrorCode checkTagId(String tagId) {
        if (TextUtils.isEmpty(tagId) || tagId.length() > TAG_ID_MAX_LENGTH) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_TAG_ID;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * A null info and a bad tag id both return RC_INVALID_PARAMETER_TAG_ID. The name is checked
     * only after the id passes, so an info with both fields wrong reports the id error.
     */
    static IRongCoreEnum.CoreErrorCode checkTagInfo(TagInfo info) {
        if (info == null || checkInvalid(checkTagId(info.getTagId()))) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_TAG_ID;
        }

        if (TextUtils.isEmpty(info.getTagName())
                || info.getTagName().length() > TAG_NAME_MAX_LENGTH) {
            RLog.e(TAG, "TagName is invalid");
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_TAG_NAME;
        }

        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    static IRongCoreEnum.CoreErrorCode checkTargetId(String targetId) {
        if (isTargetIdInvalid(targetId)) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_TARGET_ID;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * An empty channel id is valid, because isChannelIdInvalid rejects only null and lengths over
     * 20.
     */
    static IRongCoreEnum.CoreErrorCode checkChannelId(String channelId) {
        if (isChannelIdInvalid(channelId)) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CHANNEL_ID;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Requires 1 to 50 entries, each non-null and at most 20 characters long, and the first bad
     * entry stops the loop. Empty strings inside the array pass.
     */
    static IRongCoreEnum.CoreErrorCode checkChannelIds(String[] channelIds) {
        if (channelIds == null
                || channelIds.length == 0
                || channelIds.length > CHANNEL_IDS_MAX_NUM) {
            RLog.e(TAG, "channelIds is empty or > 50");
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CHANNEL_ID;
        }

        for (String channelId : channelIds) {
            if (isChannelIdInvalid(channelId)) {
                return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CHANNEL_ID;
            }
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    static IRongCoreEnum.CoreErrorCode checkConversationType(ConversationType conversationType) {
        if (isConversationTypeInvalid(conversationType)) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_TYPE;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Accepts 1 to 300 types with no null entry. NONE is not rejected here, unlike in
     * checkConversationType.
     */
    static IRongCoreEnum.CoreErrorCode checkConversationTypes(ConversationType... conversationType) {
        if (isConversationTypeListInvalid(conversationType)) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_CONVERSATION_TYPE_LIST;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * The target id is checked first, so when both values are wrong the target id error is
     * returned.
     */
    static IRongCoreEnum.CoreErrorCode checkTargetChannelId(String targetId, String channelId) {
        IRongCoreEnum.CoreErrorCode code = checkTargetId(targetId);
        if (checkInvalid(code)) {
            return code;
        }
        return checkChannelId(channelId);
    }

    /**
     * Checks the type, then the target id, then the channel id, and returns the first failure;
     * once one check fails, the later ones do not run.
     */
    static IRongCoreEnum.CoreErrorCode checkConversationIdentifier(
            ConversationType conversationType, String targetId, String channelId) {
        IRongCoreEnum.CoreErrorCode code = checkConversationType(conversationType);
        if (checkInvalid(code)) {
            return code;
        }

        code = checkTargetId(targetId);
        if (checkInvalid(code)) {
            return code;
        }

        return checkChannelId(channelId);
    }

    /**
     * A null identifier has its own code; otherwise its three fields go through the three-argument
     * overload.
     */
    static IRongCoreEnum.CoreErrorCode checkConversationIdentifier(ConversationIdentifier identifier) {
        if (identifier == null) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_IDENTIFIER;
        }
        return checkConversationIdentifier(
                identifier.getType(), identifier.getTargetId(), identifier.getChannelId());
    }

    /**
     * A null or empty list and a list with more than maxSize entries both give
     * INVALID_PARAMETER_CONVERSATION_IDENTIFIER_LIST. Only then is each element checked, and the
     * first element error, such as a bad target id, is returned as it is. With maxSize 20, a list
     * of 21 valid entries fails on size before any element is read.
     */
    static IRongCoreEnum.CoreErrorCode checkConversationIdentifiersByBatch(
            List<ConversationIdentifier> identifierList, final int maxSize) {
        if (identifierList == null || identifierList.isEmpty()) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_CONVERSATION_IDENTIFIER_LIST;
        }

        if (isConversationIdentifierInvalid(identifierList, maxSize)) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_CONVERSATION_IDENTIFIER_LIST;
        }

        for (ConversationIdentifier identifier : identifierList) {
            IRongCoreEnum.CoreErrorCode code = checkConversationIdentifier(identifier);
            if (checkInvalid(code)) {
                return code;
            }
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Allows PRIVATE, GROUP, SYSTEM, PUBLIC_SERVICE, APP_PUBLIC_SERVICE and ULTRA_GROUP. Any other
     * type, such as CHATROOM or DISCUSSION, returns
     * RC_INVALID_PARAMETER_CONVERSATION_TYPE_NOT_SUPPORT. Only the type is examined, not the
     * target id or channel id.
     */
    public static IRongCoreEnum.CoreErrorCode checkConversationIdentifierType(
            ConversationIdentifier identifier) {
        if (identifier == null || identifier.getType() == null) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_IDENTIFIER;
        }
        if (ConversationType.PRIVATE.equals(identifier.getType())
                || ConversationType.GROUP.equals(identifier.getType())
                || ConversationType.SYSTEM.equals(identifier.getType())
                || ConversationType.PUBLIC_SERVICE.equals(identifier.getType())
                || ConversationType.APP_PUBLIC_SERVICE.equals(identifier.getType())
                || ConversationType.ULTRA_GROUP.equals(identifier.getType())) {
            return IRongCoreEnum.CoreErrorCode.SUCCESS;
        }
        return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_TYPE_NOT_SUPPORT;
    }

    /**
     * Allows the same six types as checkConversationIdentifierType, but the codes differ: a null
     * type returns the identifier code and an unsupported type returns
     * INVALID_PARAMETER_CONVERSATION_TYPE_LIST.
     */
    public static IRongCoreEnum.CoreErrorCode checkSearchConversationType(ConversationType type) {
        if (type == null) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_IDENTIFIER;
        }
        if (ConversationType.PRIVATE.equals(type)
                || ConversationType.GROUP.equals(type)
                || ConversationType.SYSTEM.equals(type)
                || ConversationType.PUBLIC_SERVICE.equals(type)
                || ConversationType.APP_PUBLIC_SERVICE.equals(type)
                || ConversationType.ULTRA_GROUP.equals(type)) {
            return IRongCoreEnum.CoreErrorCode.SUCCESS;
        }
        return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_CONVERSATION_TYPE_LIST;
    }

    /**
     * For ultra groups, only an empty channel id or RCDefault passes; for example, channel "news"
     * returns ONLY_DEFAULT_CHANNEL_SUPPORTS_PINNING. Any other non-null type passes whatever its
     * channel.
     */
    public static IRongCoreEnum.CoreErrorCode checkUltraGroupWithChannelID(
            ConversationIdentifier identifier) {
        if (identifier == null || identifier.getType() == null) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_IDENTIFIER;
        }
        if (ConversationType.ULTRA_GROUP.equals(identifier.getType())
                && !TextUtils.isEmpty(identifier.getChannelId())
                && !CHANNEL_ID_RC_DEFAULT.equals(identifier.getChannelId())) {
            return IRongCoreEnum.CoreErrorCode.ONLY_DEFAULT_CHANNEL_SUPPORTS_PINNING;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Works like checkConversationIdentifiersByBatch with a fixed limit of 1000, except that
     * exceeding the limit returns RC_CONVERSATION_TAG_LIMIT_EXCEED instead of the list code.
     */
    static IRongCoreEnum.CoreErrorCode checkConversationIdentifiersByTag(
            List<ConversationIdentifier> identifierList) {
        if (identifierList == null || identifierList.isEmpty()) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_CONVERSATION_IDENTIFIER_LIST;
        }

        if (isConversationIdentifierInvalid(identifierList, RC_CONVERSATION_TAG_MAX)) {
            return IRongCoreEnum.CoreErrorCode.RC_CONVERSATION_TAG_LIMIT_EXCEED;
        }

        for (ConversationIdentifier identifier : identifierList) {
            IRongCoreEnum.CoreErrorCode code = checkConversationIdentifier(identifier);
            if (checkInvalid(code)) {
                return code;
            }
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    static IRongCoreEnum.CoreErrorCode checkMessageUid(String messageUid) {
        if (isMessageUidInvalid(messageUid)) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE_UID;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Requires only a non-null params object with a non-empty message UID.
     */
    static IRongCoreEnum.CoreErrorCode checkStreamParams(StreamMessageRequestParams params) {
        if (params == null || TextUtils.isEmpty(params.getMessageUid())) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE_UID;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * isMessageIdValid returns true for ids of zero or below. This method therefore returns
     * RC_INVALID_PARAMETER_MESSAGE_ID for those ids and SUCCESS for 1 and above.
     */
    static IRongCoreEnum.CoreErrorCode checkMessageId(long messageId) {
        if (isMessageIdValid(messageId)) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE_ID;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    static IRongCoreEnum.CoreErrorCode checkMessageContent(MessageContent content) {
        if (isMessageContentInvalid(content)) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE_CONTENT;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Runs the send checks in a fixed order and returns the first failure. The order is: null
     * message, null or NONE type, bad target id, null content, stream content, then a SYSTEM
     * conversation whose content is not a SyncReadStatusMessage. The channel id is not checked
     * here.
     */
    static IRongCoreEnum.CoreErrorCode checkSendMessage(Message message) {
        if (isMessageInvalid(message)) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE;
        }
        if (isConversationTypeInvalid(message.getConversationType())) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_TYPE;
        }
        if (isTargetIdInvalid(message.getTargetId())) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_TARGET_ID;
        }
        if (isMessageContentInvalid(message.getContent())) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE_CONTENT;
        }
        // StreamMessage content is rejected for sending even when every other field is valid.
        if (message.getContent() instanceof StreamMessage) {
            return IRongCoreEnum.CoreErrorCode.MESSAGE_NOT_SUPPORT_SENDING;
        }
        // SYSTEM conversations accept only SyncReadStatusMessage content; for example, any other
        // content in a SYSTEM conversation returns the not-support code.
        if (message.getConversationType() == ConversationType.SYSTEM
                && !(message.getContent() instanceof SyncReadStatusMessage)) {
            RLog.e("LibParamsVerify", "filterSendMessage : conversation type can't be system exclude SyncReadStatusMessage!");
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_TYPE_NOT_SUPPORT;
        }

        // A non-null result from the expansion filter becomes the returned error; a null result
        // lets the message through.
        if (ExpansionUtils.filterSendMessage(message) != null) {
            return ExpansionUtils.filterSendMessage(message);
        }

        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Rejects null, NONE and CHATROOM, all with the same RC_INVALID_PARAMETER_CONVERSATION_TYPE
     * code.
     */
    static IRongCoreEnum.CoreErrorCode checkNotChatRoom(ConversationType conversationType) {
        if (isConversationTypeInvalid(conversationType)) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_TYPE;
        }

        if (ConversationType.CHATROOM.equals(conversationType)) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_TYPE;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Null or NONE gives RC_INVALID_PARAMETER_CONVERSATION_TYPE, while ULTRA_GROUP and CHATROOM
     * give the separate not-support code, so callers can tell a missing type from an excluded one.
     */
    static IRongCoreEnum.CoreErrorCode checkNotChatRoomAndUltraGroup(ConversationType conversationType) {
        if (isConversationTypeInvalid(conversationType)) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_TYPE;
        }

        if (ConversationType.ULTRA_GROUP.equals(conversationType) ||
                ConversationType.CHATROOM.equals(conversationType)) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_TYPE_NOT_SUPPORT;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Only null elements are rejected; the fields of each message are not inspected.
     */
    static IRongCoreEnum.CoreErrorCode checkMessageList(List<Message> messageList) {
        if (messageList == null || messageList.isEmpty()) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE_LIST;
        }
        for (Message msg : messageList) {
            if (isMessageInvalid(msg)) {
                return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE_LIST;
            }
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Returns true, and logs, for a null or empty list, more than maxSize entries, or any entry
     * that is empty or longer than 64 characters. Because || short-circuits, a list of 201 entries
     * with maxSize 200 is invalid before any entry is examined.
     */
    static boolean isUserListInvalid(List<String> userList, int maxSize) {
        boolean invalid =
                userList == null
                        || userList.isEmpty()
                        || userList.size() > maxSize
                        || userList.stream()
                        .anyMatch(
                                (userId) -> TextUtils.isEmpty(userId) || userId.length() > TARGET_ID_MAX_LENGTH);
        if (invalid) {
            RLog.e(TAG, "userList is invalid");
        }
        return invalid;
    }

    /**
     * Returns a boolean and logs; checkUniqueIdInvalid applies the same test but returns an error
     * code.
     */
    static boolean isUniqueIdInvalid(String uniqueId) {
        boolean invalid = TextUtils.isEmpty(uniqueId);
        if (invalid) {
            RLog.e(TAG, "uniqueId is invalid");
        }
        return invalid;
    }

    static IRongCoreEnum.CoreErrorCode checkUserProfile(UserProfile userProfile) {
        if (userProfile == null) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_USER_PROFILE;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    static IRongCoreEnum.CoreErrorCode checkUniqueIdInvalid(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_UNIQUE_ID;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Group ids follow the target id rule of 1 to 64 characters.
     */
    static IRongCoreEnum.CoreErrorCode checkGroupId(String groupId) {
        if (isTargetIdInvalid(groupId)) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_GROUP_ID;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Matches only if every character is an ASCII letter, a digit or one of + = - _ | :, so
     * "team_01" matches and "team 01" fails on the space. The * quantifier lets an empty string
     * match, so length has to be checked elsewhere. The pattern is compiled on every call.
     */
    public static boolean validateGroupIdCharacter(String groupId) {
        String regex = "^[a-zA-Z0-9\\+\\=\\-\\_\\|\\:]*$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(groupId);
        return matcher.matches();
    }

    /**
     * Length is always checked, but the character rule applies only when forCreate is true. With
     * forCreate false, an id such as "a b" passes.
     */
    static IRongCoreEnum.CoreErrorCode checkGroupInfo(GroupInfo groupInfo, boolean forCreate) {
        if (groupInfo == null) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_GROUP_INFO;
        }
        if (isTargetIdInvalid(groupInfo.getGroupId())) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_GROUP_ID;
        } else if (forCreate && !validateGroupIdCharacter(groupInfo.getGroupId())) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_GROUP_ID;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * An empty name passes only when nullable is true. A non-empty name fails if it is all
     * whitespace or longer than 64 characters. For example, "  " with nullable true is not empty,
     * so it reaches the trim test and fails.
     */
    static IRongCoreEnum.CoreErrorCode checkGroupName(String groupName, boolean nullable) {
        if (TextUtils.isEmpty(groupName)) {
            if (nullable) {
                return IRongCoreEnum.CoreErrorCode.SUCCESS;
            } else {
                return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_GROUP_NAME;
            }
        }
        if (groupName.trim().isEmpty() || groupName.length() > GROUP_NAME_MAX_LENGTH) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_GROUP_NAME;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * A null or empty list passes only when nullable is true. Otherwise the list may have at most
     * maxSize entries, each of 1 to 64 characters. The size test runs before any entry is read.
     */
    static IRongCoreEnum.CoreErrorCode checkUserIds(List<String> userIds, int maxSize, boolean nullable) {
        if (userIds == null || userIds.isEmpty()) {
            if (nullable) {
                return IRongCoreEnum.CoreErrorCode.SUCCESS;
            } else {
                return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_USERIDLIST;
            }
        }
        if (userIds.size() > maxSize) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_USERIDLIST;
        }
        for (String userId : userIds) {
            if (isUserIdInvalid(userId)) {
                return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_USERIDLIST;
            }
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Non-nullable, with Integer.MAX_VALUE as the size bound, so in effect only the entries are
     * checked.
     */
    static IRongCoreEnum.CoreErrorCode checkUserIds(List<String> userIds) {
        return checkUserIds(userIds, Integer.MAX_VALUE, false);
    }

    static IRongCoreEnum.CoreErrorCode checkUserIds(List<String> userIds, int maxSize) {
        return checkUserIds(userIds, maxSize, false);
    }

    /**
     * Same rules as checkUserIds with nullable false, but every failure returns
     * INVALID_PARAMETER_GROUP_IDS.
     */
    static IRongCoreEnum.CoreErrorCode checkGroupIds(List<String> groupIds, int maxSize) {
        if (groupIds == null || groupIds.isEmpty()) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_GROUP_IDS;
        }
        if (groupIds.size() > maxSize) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_GROUP_IDS;
        }
        for (String groupId : groupIds) {
            if (isTargetIdInvalid(groupId)) {
                return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_GROUP_IDS;
            }
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    static IRongCoreEnum.CoreErrorCode checkGroupIds(List<String> groupIds) {
        return checkGroupIds(groupIds, Integer.MAX_VALUE);
    }

    /**
     * A null or empty array, or any null element, returns the error code that getEnumErrorCode
     * maps to cls.
     */
    static <T extends Enum<T>> IRongCoreEnum.CoreErrorCode checkEnums(T[] enums, @NonNull Class<T> cls) {
        if (enums == null || enums.length == 0) {
            return getEnumErrorCode(cls);
        }
        for (T e : enums) {
            if (e == null) {
                return getEnumErrorCode(cls);
            }
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Only a null value fails; every constant of the enum is accepted.
     */
    static <T extends Enum<T>> IRongCoreEnum.CoreErrorCode checkEnum(T t, @NonNull Class<T> cls) {
        if (t == null) {
            return getEnumErrorCode(cls);
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Maps an enum class to its invalid-parameter code. A null class, or a class with no branch
     * here, returns SUCCESS, so a null value of such an enum passes checkEnum and checkEnums. A
     * new enum type therefore needs its own branch here for null values to be reported.
     */
    private static <T extends Enum<T>> IRongCoreEnum.CoreErrorCode getEnumErrorCode(Class<T> cls) {
        if (cls == null) {
            return IRongCoreEnum.CoreErrorCode.SUCCESS;
        }
        if (cls == UserProfileVisibility.class) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_USER_PROFILE_VISIBILITY;
        }
        if (cls == QueryFriendsDirectionType.class) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_QUERY_FRIENDS_DIRECTION_TYPE;
        }
        if (cls == GroupMemberRole.class) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_GROUP_MEMBER_ROLE;
        }
        if (cls == GroupApplicationDirection.class) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_GROUP_APPLICATION_DIRECTION;
        }
        if (cls == GroupApplicationStatus.class) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_GROUP_APPLICATION_STATUS;
        }
        if (cls == FriendApplicationType.class) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_FRIEND_APPLICATION_TYPE;
        }
        if (cls == FriendApplicationStatus.class) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_FRIEND_APPLICATION_STATUS;
        }
        if (cls == FriendAddPermission.class) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_FRIEND_ADD_PERMISSION;
        }
        if (cls == DirectionType.class) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_DIRECTION_TYPE;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * The count must lie in 1..maxCount. For example, with maxCount 100 it accepts 100 and rejects
     * 0 and 101.
     */
    static IRongCoreEnum.CoreErrorCode checkPagingQueryOption(PagingQueryOption pagingQueryOption, int maxCount) {
        if (pagingQueryOption == null) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_PAGING_QUERY_OPTION;
        }
        if (pagingQueryOption.getCount() <= 0
                || pagingQueryOption.getCount() > (maxCount)) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_COUNT;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Applies the same 1..maxCount range rule to the page count.
     */
    static IRongCoreEnum.CoreErrorCode checkReadReceiptUsersOption(ReadReceiptUsersOption readReceiptUsersOption,
                                                                   int maxCount) {
        if (readReceiptUsersOption == null) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_READ_RECEIPT_USERS_OPTION;
        }
        if (readReceiptUsersOption.getPageCount() <= 0
                || readReceiptUsersOption.getPageCount() > (maxCount)) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_COUNT;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Same rules as checkGroupName, using the nickname limit of 64 and the nickname error code.
     */
    static IRongCoreEnum.CoreErrorCode checkNickname(String nickname, boolean nullable) {
        if (TextUtils.isEmpty(nickname)) {
            if (nullable) {
                return IRongCoreEnum.CoreErrorCode.SUCCESS;
            } else {
                return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_NICK_NAME;
            }
        }
        if (nickname.trim().isEmpty() || nickname.length() > GROUP_NICK_NAME_MAX_LENGTH) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_NICK_NAME;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Unlike the name checks there is no whitespace test, so "   " passes as long as it is within
     * 128 characters.
     */
    static IRongCoreEnum.CoreErrorCode checkExtra(String extra, boolean nullable) {
        if (TextUtils.isEmpty(extra)) {
            if (nullable) {
                return IRongCoreEnum.CoreErrorCode.SUCCESS;
            } else {
                return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_EXTRA;
            }
        }
        if (extra.length() > EXTRA_MAX_LENGTH) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_EXTRA;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * A reason is always optional: an empty value passes whatever maxLength is, and only a length
     * over maxLength fails.
     */
    static IRongCoreEnum.CoreErrorCode checkReason(String reason, int maxLength) {
        if (TextUtils.isEmpty(reason)) {
            return IRongCoreEnum.CoreErrorCode.SUCCESS;
        }
        if (reason.length() > maxLength) {
            return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_REASON;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * A remark is optional; when present, it must not be all whitespace and must have at most 64
     * characters.
     */
    static IRongCoreEnum.CoreErrorCode checkRemark(String remark) {
        if (!TextUtils.isEmpty(remark)) {
            if (remark.trim().isEmpty() || remark.length() > REMARK_MAX_LENGTH) {
                return IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_REMARK;
            }
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * For ULTRA_GROUP with an empty id, returns RCDefault only when the native client reports its
     * default channel open. Otherwise null becomes "" and any other value is returned unchanged.
     * For example, (ULTRA_GROUP, null) gives "RCDefault" with the default channel on and "" with
     * it off.
     */
    static String defaultChannelID(ConversationType type, String channelID) {
        if (ULTRA_GROUP.equals(type)
                && TextUtils.isEmpty(channelID)
                && NativeClient.getInstance().isOpenDefaultChannel()) {
            return CHANNEL_ID_RC_DEFAULT;
        }
        if (channelID == null) {
            return "";
        }
        return channelID;
    }

    /**
     * Applies the same mapping to each element and removes duplicates through a HashSet, so the
     * returned array can be shorter than the input and does not keep its order. For example, {"",
     * "a", ""} for an ultra group with the default channel on becomes the two values RCDefault and
     * a. A null or empty input array is returned as the same reference.
     */
    static String[] defaultChannelID(ConversationType type, String[] channelIDs) {
        if (channelIDs == null || channelIDs.length == 0) {
            return channelIDs;
        }
        // The type and the native default-channel flag are read once, before the loop, rather than
        // per element.
        boolean isUltraGroup = ULTRA_GROUP.equals(type)
                && NativeClient.getInstance().isOpenDefaultChannel();
        HashSet<String> hashSet = new HashSet<>();
        String channelId;
        for (String channelID : channelIDs) {
            channelId = channelID;
            if (isUltraGroup
                    && TextUtils.isEmpty(channelID)) {
                channelId = CHANNEL_ID_RC_DEFAULT;
            }
            hashSet.add(channelId);
        }
        return hashSet.toArray(new String[0]);
    }

    /**
     * Integer-type variant. Outside the RCDefault case it returns the channel id unchanged,
     * including null, whereas the enum overload turns null into "".
     */
    static String defaultChannelID(int typeValue, String channelID) {
        if (ULTRA_GROUP.getValue() == typeValue
                && TextUtils.isEmpty(channelID)
                && NativeClient.getInstance().isOpenDefaultChannel()) {
            return CHANNEL_ID_RC_DEFAULT;
        }
        return channelID;
    }

    /**
     * A null identifier gives ""; otherwise its type and channel id go through the enum overload.
     */
    static String defaultChannelID(ConversationIdentifier identifier) {
        return identifier == null ? "" : defaultChannelID(identifier.getType(), identifier.getChannelId());
    }

    /**
     * A null conversation gives ""; otherwise its type and channel id go through the enum
     * overload.
     */
    static String defaultChannelID(Conversation conversation) {
        return conversation == null
                ? ""
                : defaultChannelID(conversation.getConversationType(), conversation.getChannelId());
    }

    /**
     * A null message gives ""; otherwise its type and channel id go through the enum overload.
     */
    static String defaultChannelID(Message msg) {
        return msg == null ? "" : defaultChannelID(msg.getConversationType(), msg.getChannelId());
    }


    /**
     * Always applies the ultra group mapping: an empty id becomes RCDefault when the default
     * channel is on, and null otherwise becomes "".
     */
    static String defaultUltraGroupChannelID(String channelID) {
        return defaultChannelID(ULTRA_GROUP, channelID);
    }

    /**
     * NONE is treated as missing, just like null.
     */
    private static boolean isConversationTypeInvalid(ConversationType conversationType) {
        boolean invalid =
                conversationType == null || ConversationType.NONE.equals(conversationType);
        if (invalid) {
            RLog.e(TAG, "ConversationType is invalid");
        }
        return invalid;
    }

    /**
     * Tests only the size bound; callers check emptiness and the elements themselves.
     */
    private static boolean isConversationIdentifierInvalid(
            List<ConversationIdentifier> identifierList, int maxSize) {
        boolean invalid = identifierList == null || identifierList.size() > maxSize;
        if (invalid) {
            RLog.e(TAG, "conversationIdentifierList is invalid");
        }
        return invalid;
    }

    /**
     * Rejects null, empty and ids longer than 64 characters, and logs an error in each of these
     * cases.
     */
    private static boolean isTargetIdInvalid(String targetId) {
        boolean invalid = TextUtils.isEmpty(targetId) || targetId.length() > TARGET_ID_MAX_LENGTH;
        if (invalid) {
            RLog.e(TAG, "the parameter of targetId is null!");
        }
        return invalid;
    }

    private static boolean isUserIdInvalid(String userId) {
        boolean invalid = TextUtils.isEmpty(userId) || userId.length() > TARGET_ID_MAX_LENGTH;
        if (invalid) {
            RLog.e(TAG, "the parameter of userId is null!");
        }
        return invalid;
    }

    /**
     * Empty strings pass; only null and lengths over 20 fail.
     */
    private static boolean isChannelIdInvalid(String channelId) {
        boolean invalid = channelId == null || channelId.length() > CHANNEL_ID_MAX_LENGTH;
        if (invalid) {
            RLog.e(TAG, "channelId is invalid");
        }
        return invalid;
    }

    private static boolean isMessageUidInvalid(String messageUid) {
        boolean invalid = TextUtils.isEmpty(messageUid);
        if (invalid) {
            RLog.e(TAG, "messageUid is invalid");
        }
        return invalid;
    }

    /**
     * Returns true for ids to be rejected, that is, zero or negative ones.
     */
    private static boolean isMessageIdValid(long messageId) {
        boolean invalid = messageId <= 0;
        if (invalid) {
            RLog.e(TAG, "the messageId is null!");
        }
        return invalid;
    }

    private static boolean isTimeInvalid(long time) {
        boolean invalid = time < 0;
        if (invalid) {
            RLog.e(TAG, "time is invalid");
        }
        return invalid;
    }

    private static boolean isTimeInvalidContainZero(long time) {
        boolean invalid = time <= 0;
        if (invalid) {
            RLog.e(TAG, "time is invalid");
        }
        return invalid;
    }

    private static boolean isMessageContentInvalid(MessageContent content) {
        boolean invalid = content == null;
        if (invalid) {
            RLog.e(TAG, "messageContent is invalid");
        }
        return invalid;
    }

    private static boolean isMessageInvalid(Message message) {
        boolean invalid = message == null;
        if (invalid) {
            RLog.e(TAG, "message is invalid");
        }
        return invalid;
    }

    /**
     * Arrays.asList(...).contains(null) scans for a null element; an array of 301 types fails on
     * length before that scan runs.
     */
    private static boolean isConversationTypeListInvalid(ConversationType... conversationTypeList) {
        boolean invalid =
                conversationTypeList == null
                        || conversationTypeList.length == 0
                        || conversationTypeList.length > 300
                        || Arrays.asList(conversationTypeList).contains(null);
        if (invalid) {
            RLog.e(TAG, "ConversationType array is invalid");
        }
        return invalid;
    }

    /**
     * Null or empty varargs leave the list untouched. Returns this so that calls can be chained
     * before checkInvalid.
     */
    LibParamsVerify addAll(Task... task) {
        if (task != null && task.length > 0) {
            list.addAll(Arrays.asList(task));
        }
        return this;
    }

    /**
     * Runs every queued task through verify and, on failure, reports the code to the callback and
     * returns true. The inner checkInvalid(code) resolves to the static CoreErrorCode overload,
     * not back to this method, because that parameter type is more specific. A null callback, or
     * an object of none of the listed types, gets no call, but the method still returns true.
     */
    boolean checkInvalid(Object callback) {
        IRongCoreEnum.CoreErrorCode code = verify();
        if (checkInvalid(code)) {
            try {
                // The first matching instanceof branch wins, so for an object implementing several
                // of these types, the order of the branches decides which failure method runs. The
                // extra arguments are "" for the message forms and an empty list for the examine
                // form.
                if (callback instanceof IRongCoreCallback.PageResultCallback) {
                    ((IRongCoreCallback.PageResultCallback) callback).onFail(code);
                } else if (callback instanceof IRongCoreCallback.OperationCallback) {
                    ((IRongCoreCallback.OperationCallback) callback).onFail(code);
                } else if (callback instanceof IRongCoreCallback.OperationCallbackEx) {
                    ((IRongCoreCallback.OperationCallbackEx) callback).onFail(code, "");
                } else if (callback instanceof IRongCoreCallback.ResultCallback) {
                    ((IRongCoreCallback.ResultCallback) callback).onFail(code);
                } else if (callback instanceof IRongCoreCallback.CreateGroupCallback) {
                    ((IRongCoreCallback.CreateGroupCallback) callback).onFail(code, "");
                } else if (callback instanceof IRongCoreCallback.DefaultOperationCallbackEx) {
                    ((IRongCoreCallback.DefaultOperationCallbackEx) callback).onFailure(code.getCode(), "");
                } else if (callback instanceof IRongCoreCallback.DefaultExamineCallback) {
                    ((IRongCoreCallback.DefaultExamineCallback) callback).onFailure(code.getCode(), Collections.emptyList());
                }
            } catch (Exception e) {
                // An exception thrown from the callback is logged and swallowed, so the method
                // still returns true.
                RLog.e(TAG, "onFail", e);
            }
            return true;
        }
        return false;
    }

    /**
     * Runs the tasks in insertion order and returns the first non-SUCCESS code; tasks after it are
     * never called. An empty list yields SUCCESS.
     */
    private IRongCoreEnum.CoreErrorCode verify() {
        if (list.isEmpty()) {
            return IRongCoreEnum.CoreErrorCode.SUCCESS;
        }
        for (int i = 0; i < list.size(); i++) {
            IRongCoreEnum.CoreErrorCode code = list.get(i).verify();
            if (checkInvalid(code)) {
                return code;
            }
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * A deferred check that returns SUCCESS when its value passes, for instance a lambda that
     * calls one of the static check methods above.
     */
    interface Task {
        IRongCoreEnum.CoreErrorCode verify();
    }
}
