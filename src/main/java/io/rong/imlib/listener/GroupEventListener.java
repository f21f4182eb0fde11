/*
 * Callback contract for group events: member operations, group and member info changes,
 * application events, and sync notices for the user's own remark and follow changes. None of its
 * six methods has a default, so an implementer must supply every one.
 */
package io.rong.imlib.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.rong.imlib.model.GroupApplicationInfo;
import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.GroupInfoKeys;
import io.rong.imlib.model.GroupMemberInfo;
import io.rong.imlib.model.GroupOperation;
import io.rong.imlib.model.GroupOperationType;

import java.util.List;

/** 群组事件监听 */
public interface GroupEventListener {

    /**
     * operatedMembers lists the members an operation acted on, while operator identifies who
     * performed it. Both are annotated non-null.
     */
    void onGroupOperation(
            @NonNull String groupId,
            @NonNull GroupMemberInfo operator,
            @NonNull GroupInfo groupInfo,
            @NonNull GroupOperation operation,
            @NonNull List<GroupMemberInfo> operatedMembers,
            long timestamp);

    /**
     * Reports changed fields only as a list of GroupInfoKeys beside the current GroupInfo, without
     * the previous values.
     */
    @Deprecated
    void onGroupInfoChanged(
            @NonNull GroupMemberInfo operator,
            @NonNull GroupInfo groupInfo,
            @NonNull List<GroupInfoKeys> keys,
            long timestamp);

    /**
     * The operator and the affected member are both given as GroupMemberInfo and may differ.
     */
    void onGroupMemberInfoChanged(
            @NonNull String groupId,
            @NonNull GroupMemberInfo operator,
            @NonNull GroupMemberInfo groupMemberInfo,
            long timestamp);

    /**
     * Takes only the application record, with no separate operator or timestamp argument.
     */
    void onGroupApplicationEvent(@NonNull GroupApplicationInfo info);

    /**
     * 同步自身加群，修改备注信息回调
     *
     * <p>此方法只用于sdk内部，请勿添加任何实现方案
     *
     * @param groupId 群Id
     * @param type 修改类型
     * @param remark 修改后的内容
     * @param syncTime 同步时间
     */
    void onGroupRemarkChangedSync(
            @NonNull String groupId,
            @NonNull GroupOperationType type,
            @Nullable String remark,
            long syncTime);

    /**
     * 同步自身加群，修改关注人信息回调
     *
     * <p>此方法只用于sdk内部，请勿添加任何实现方案
     *
     * @param groupId 群Id
     * @param type 修改类型
     * @param followUserIds 修改的用户Id列表
     * @param syncTime 同步时间
     */
    void onGroupFollowsChangedSync(
            @NonNull String groupId,
            @NonNull GroupOperationType type,
            @NonNull List<String> followUserIds,
            long syncTime);
}
