/*
 * Checks the extension key-value map of an outgoing message and returns an error code that rejects
 * it, or null when it may be sent. When the message allows extensions, the conversation type is
 * checked first, then the size limits, then the key characters, so a map that is both oversized
 * and has bad keys reports the size error. When extensions are not allowed, any non-empty map is
 * rejected.
 */
package io.rong.common;

import android.text.TextUtils;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.Map;
import java.util.Set;

public class ExpansionUtils {
    private static final String TAG = "ExpansionUtils";
    //单条发送消息，flag为isCanIncludeExpansion的单消息扩展字段的最大个数
    private static final int EXPANSION_SINGLE_MAX_COUNT = 20;

    //扩展限制条件过滤
    public static IRongCoreEnum.CoreErrorCode filterSendMessage(Message msg) {
        // A null result means no rule was broken; callers must treat null as success, not as a
        // missing code.
        Map<String, String> expansion = msg.getExpansion();
        if (msg.isCanIncludeExpansion()) {
            // Only private, group and ultra group conversations may carry extensions; any other
            // type fails here, even with an empty map.
            if (!Conversation.ConversationType.PRIVATE.equals(msg.getConversationType()) && !Conversation.ConversationType.GROUP.equals(msg.getConversationType()) && !Conversation.ConversationType.ULTRA_GROUP.equals(msg.getConversationType())) {
                RLog.e(TAG, "filterSendMessage : only private or group support expansion!");
                return IRongCoreEnum.CoreErrorCode.RC_MESSAGE_CANT_EXPAND;
            }

            if (judgeKVExceedLimit(expansion) || judgeExpansionExceedLimitSingleMsg(expansion)) {
                RLog.e(TAG, "filterSendMessage : key exceeds 32 bytes or value exceeds 64 bytes !");
                return IRongCoreEnum.CoreErrorCode.RC_MSG_EXPANSION_SIZE_LIMIT_EXCEED;
            } else if (judgeKVIllegality(expansion)) {
                RLog.e(TAG, "filterSendMessage : key contains illegal characters!");
                return IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR;
            }
        } else {
            // An empty or null map passes when the flag is off, so only a map with at least one
            // entry is rejected.
            if (expansion != null && expansion.size() > 0) {
                RLog.e(TAG, "filterSendMessage : isCanIncludeExpansion is false, but expansion is not null!");
                return IRongCoreEnum.CoreErrorCode.RC_MESSAGE_CANT_EXPAND;
            }
        }
        return null;
    }

    /**
     * 判断key不能超过32个字符，且value不能超过4096个字符
     *
     * @param expansionDic 扩展字段
     */
    public static boolean judgeKVExceedLimit(Map<String, String> expansionDic) {
        // A null map counts as within limits.
        if(expansionDic == null)
            return false;

        Set<Map.Entry<String, String>> setEntry = expansionDic.entrySet();
        for (Map.Entry<String, String> mapEntry : setEntry) {
            String key = mapEntry.getKey();
            String value = mapEntry.getValue();

            // The && pairs bind before ||, so key and value are tested on their own; a null or
            // empty key or value is skipped. A 33-character key or a 4097-character value returns
            // true at once.
            if (!TextUtils.isEmpty(key) && key.length() > 32 || !TextUtils.isEmpty(value) && value.length() > 4096) {
                RLog.e(TAG, "key exceeds 32 bytes or value exceeds 64 bytes !");
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as one key has a character outside letters, digits, +, _, = and -; an
     * empty key also fails because the pattern needs at least one character. For example, "a.b"
     * fails and "a_b-1" passes.
     */
    public static boolean judgeKVIllegality(Map<String, String> expansionDic) {
        if(expansionDic == null)
            return false;
        Set<Map.Entry<String, String>> setEntry = expansionDic.entrySet();
        for (Map.Entry<String, String> mapEntry : setEntry) {
            String key = mapEntry.getKey();
            if (!key.matches("^[A-Za-z0-9+_=-]+$")) {
                RLog.e(TAG, "key contains illegal characters!");
                return true;
            }
        }
        return false;
    }

    private static boolean judgeExpansionExceedLimitSingleMsg(Map<String, String> expansion) {
        if(expansion == null)
            return false;
        // More than 20 entries fails; exactly 20 passes.
        if (expansion.size() > EXPANSION_SINGLE_MAX_COUNT)
            return true;
        return false;
    }
}
