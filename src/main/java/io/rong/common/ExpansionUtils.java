/*
 * Validates the key/value expansion map attached to a message before it is sent. filterSendMessage
 * runs its checks in a fixed order: conversation type, then size limits, then key characters. It
 * returns the error code of the first check that fails, or null when the message passes. Each
 * judge helper treats a null map as passing and returns true at the first offending entry.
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
    // 单条消息扩展字段编辑时限制总数
    private static final int EXPANSION_SINGLE_MAX_COUNT = 20;

    /**
     * 校验消息扩展信息
     */
    public static IRongCoreEnum.CoreErrorCode filterSendMessage(Message message) {
        Map<String, String> expansionDic = message.getExpansion();
        // When expansion is allowed, only private, group and ultra-group conversations go on to
        // the map checks. When it is not allowed, a non-empty map is rejected, while a null or
        // empty map still passes.
        if (message.isCanIncludeExpansion()) {
            if (!Conversation.ConversationType.PRIVATE.equals(message.getConversationType()) &&
                    !Conversation.ConversationType.GROUP.equals(message.getConversationType()) &&
                    !Conversation.ConversationType.ULTRA_GROUP.equals(message.getConversationType())) {
                RLog.e(TAG, "filterSendMessage : only private or group support expansion!");
                return IRongCoreEnum.CoreErrorCode.RC_MESSAGE_CANT_EXPAND;
            }
            if (judgeKVExceedLimit(expansionDic) || judgeExpansionExceedLimitSingleMsg(expansionDic)) {
                RLog.e(TAG, "filterSendMessage : key exceeds 32 bytes or value exceeds 64 bytes !");
                return IRongCoreEnum.CoreErrorCode.RC_MSG_EXPANSION_SIZE_LIMIT_EXCEED;
            }
            if (judgeKVIllegality(expansionDic)) {
                RLog.e(TAG, "filterSendMessage : key contains illegal characters!");
                return IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR;
            }
        } else if (null != expansionDic && expansionDic.size() > 0) {
            RLog.e(TAG, "filterSendMessage : isCanIncludeExpansion is false, but expansion is not null!");
            return IRongCoreEnum.CoreErrorCode.RC_MESSAGE_CANT_EXPAND;
        }
        return null;
    }

    public static boolean judgeKVExceedLimit(Map<String, String> expansionDic) {
        if (expansionDic == null) {
            return false;
        }
        Set<Map.Entry<String, String>> setEntry = expansionDic.entrySet();
        for (Map.Entry<String, String> mapEntry : setEntry) {
            String key = mapEntry.getKey();
            String value = mapEntry.getValue();
            // Null or empty keys and values skip the length test. For example, a 33-character key
            // or a 4097-character value makes this return true.
            if ((!TextUtils.isEmpty(key) && key.length() > 32) || (!TextUtils.isEmpty(value) && value.length() > 4096)) {
                RLog.e(TAG, "key exceeds 32 bytes or value exceeds 4096 bytes !");
                return true;
            }
        }
        return false;
    }

    /*** 是否key包含非数字、字母、部分特殊字符(+_=-) */
    public static boolean judgeKVIllegality(Map<String, String> expansionDic) {
        if (expansionDic == null) {
            return false;
        }
        Set<Map.Entry<String, String>> setEntry = expansionDic.entrySet();
        String pattern = "^[A-Za-z0-9+_=-]+$";
        for (Map.Entry<String, String> mapEntry : setEntry) {
            String key = mapEntry.getKey();
            // The whole key must match the pattern, so "a_b-1" passes, but "a.b" or an empty key
            // fails.
            if (!key.matches(pattern)) {
                RLog.e(TAG, "key contains illegal characters!");
                return true;
            }
        }
        return false;
    }

    private static boolean judgeExpansionExceedLimitSingleMsg(Map<String, String> expansion) {
        if (expansion == null) {
            return false;
        }
        return expansion.size() > EXPANSION_SINGLE_MAX_COUNT;
    }
}
