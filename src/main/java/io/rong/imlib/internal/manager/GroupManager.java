/*
 * Declares the asynchronous group operations: creating and updating groups, removing members and
 * quitting, dismissal and ownership transfer, managers, member lookup and search, invitations and
 * join applications, joined-group queries, remarks and follows. Every method returns void and
 * delivers its outcome through an IRongCoreCallback type chosen by what comes back.
 * OperationCallback carries only success or failure. ResultCallback carries a value, either a list
 * or an IRongCoreEnum.CoreErrorCode. PageResultCallback pairs with a PagingQueryOption argument
 * for paged lists. DefaultExamineCallback is used by createGroup, updateGroupInfo and
 * setGroupMemberInfo. The interface holds no state and sets no order of calls.
 */
package io.rong.imlib.internal.manager;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.FollowInfo;
import io.rong.imlib.model.GroupApplicationDirection;
import io.rong.imlib.model.GroupApplicationInfo;
import io.rong.imlib.model.GroupApplicationStatus;
import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.GroupMemberInfo;
import io.rong.imlib.model.GroupMemberRole;
import io.rong.imlib.model.PagingQueryOption;
import io.rong.imlib.model.QuitGroupConfig;

import java.util.List;

/**
 * Three of the leaving paths take a QuitGroupConfig: kickGroupMembers for removed members,
 * quitGroup for the caller, and transferGroupOwner for the old owner, which also takes
 * isKeepGroup. Application and invitation handling is split by role. Invited users answer with
 * acceptGroupInvite or refuseGroupInvite and name the inviter. Applications are answered with
 * acceptGroupApplication or refuseGroupApplication, which name both a targetId and an operator. As
 * an interface it checks no arguments itself, so how null or empty ids and lists are handled is
 * left to each implementation.
 */
public interface GroupManager {

    /** 该接口的作用是为了创建一个群，并且添加群成员 */
    void createGroup(
            final GroupInfo group,
            final List<String> memberIds,
            final IRongCoreCallback.DefaultExamineCallback callback);

    /** 该接口的作用是更新群的相关信息 */
    void updateGroupInfo(
            final GroupInfo group, final IRongCoreCallback.DefaultExamineCallback callback);

    /** 该接口的作用是根据群 id 获取群的信息 */
    void getGroupsInfo(
            final List<String> groupIds,
            final IRongCoreCallback.ResultCallback<List<GroupInfo>> callback);

    /** 该接口的作用是将成员移出群 */
    void kickGroupMembers(
            final String groupId,
            final List<String> memberIds,
            final QuitGroupConfig quitGroupConfig,
            final IRongCoreCallback.OperationCallback callback);

    /** 该接口的作用是主动退群 */
    void quitGroup(
            final String groupId,
            final QuitGroupConfig quitGroupConfig,
            final IRongCoreCallback.OperationCallback callback);

    /** 该接口的作用是为了解散群聊 */
    void dismissGroup(
            final String groupId, final IRongCoreCallback.OperationCallback callback);

    /// 该接口用于群主转让群，并可指定原群主是否退群及退群配置
    void transferGroupOwner(
            final String groupId,
            final String newOwnerId,
            final boolean isKeepGroup,
            final QuitGroupConfig quitGroupConfig,
            final IRongCoreCallback.OperationCallback callback);

    /// 添加群的管理
    void addGroupManagers(
            final String groupId,
            final List<String> memberIds,
            final IRongCoreCallback.OperationCallback callback);

    /// 删除群的管理
    void removeGroupManagers(
            final String groupId,
            final List<String> memberIds,
            final IRongCoreCallback.OperationCallback callback);

    /// 该接口的作用是根据群角色分页获取群成员列表
    void getGroupMembersByRole(
            final String groupId,
            final GroupMemberRole role,
            final PagingQueryOption option,
            final IRongCoreCallback.PageResultCallback<GroupMemberInfo> callback);

    /// 获取群成员信息
    void getGroupMembers(
            final String groupId,
            final List<String> userIds,
            final IRongCoreCallback.ResultCallback<List<GroupMemberInfo>> callback);

    /// 设置群成员的群昵称和群内描述
    void setGroupMemberInfo(
            final String groupId,
            final String memberId,
            final String remarkInGroup,
            final String description,
            final IRongCoreCallback.DefaultExamineCallback callback);

    /// 分页搜索群成员
    void searchGroupMembers(
            final String groupId,
            final String searchStr,
            final PagingQueryOption option,
            final IRongCoreCallback.PageResultCallback<GroupMemberInfo> callback);

    /// 申请加群接口
    void joinGroup(
            final String groupId,
            final IRongCoreCallback.ResultCallback<IRongCoreEnum.CoreErrorCode> callback);

    /// 邀请加群接口
    void inviteUsersToGroup(
            final String groupId,
            final List<String> userIds,
            final IRongCoreCallback.ResultCallback<IRongCoreEnum.CoreErrorCode> callback);

    /// 接受群邀请接口
    void acceptGroupInvite(
            final String groupId,
            final String inviter,
            final IRongCoreCallback.OperationCallback callback);

    /// 拒绝群邀请
    void refuseGroupInvite(
            final String groupId,
            final String inviter,
            final String msg,
            final IRongCoreCallback.OperationCallback callback);

    /// 接受加群申请
    void acceptGroupApplication(
            final String groupId,
            final String targetId,
            final String operator,
            final IRongCoreCallback.ResultCallback<IRongCoreEnum.CoreErrorCode> callback);

    /// 拒绝加群申请
    void refuseGroupApplication(
            final String groupId,
            final String targetId,
            final String operator,
            final String msg,
            final IRongCoreCallback.OperationCallback callback);

    /// 获取群申请列表
    void getGroupApplications(
            final PagingQueryOption option,
            final GroupApplicationDirection[] directions,
            final GroupApplicationStatus[] status,
            final IRongCoreCallback.PageResultCallback<GroupApplicationInfo> callback);

    /// 获取登陆人加入的所有群组，可根据群成员角色过滤
    void getJoinedGroupsByRole(
            final GroupMemberRole selfRole,
            final PagingQueryOption option,
            final IRongCoreCallback.PageResultCallback<GroupInfo> callback);

    /// 搜索登陆人加入的群组
    void searchJoinedGroups(
            final String groupId,
            final PagingQueryOption option,
            final IRongCoreCallback.PageResultCallback<GroupInfo> callback);

    /**
     * Looks up the caller's joined groups by explicit ids and returns one unpaged List<GroupInfo>
     * through ResultCallback. In contrast, getJoinedGroupsByRole and searchJoinedGroups page their
     * results through PagingQueryOption and PageResultCallback.
     */
    void getJoinedGroups(
            final List<String> groupIds,
            final IRongCoreCallback.ResultCallback<List<GroupInfo>> callback);

    /// 设置群的备注信息
    void setGroupRemark(
            final String groupId,
            final String remark,
            final IRongCoreCallback.OperationCallback callback);

    /**
     * Adds user ids to a group's follow list and reports only success or failure. To see the
     * resulting list, call getGroupFollows afterwards. On the listener side,
     * GroupEventListener.onGroupFollowsChangedSync carries follow changes together with a
     * GroupOperationType.
     */
    void addGroupFollows(
            final String groupId,
            final List<String> followUserIds,
            final IRongCoreCallback.OperationCallback callback);

    /**
     * Mirrors addGroupFollows with the same group id and id-list arguments but removes the given
     * users. The result again carries no data beyond success or failure.
     */
    void removeGroupFollows(
            final String groupId,
            final List<String> followUserIds,
            final IRongCoreCallback.OperationCallback callback);

    /**
     * Returns the follow list of a single group as FollowInfo entries in one unpaged list. Unlike
     * the add and remove calls, it takes no user ids.
     */
    void getGroupFollows(
            final String groupId,
            final IRongCoreCallback.ResultCallback<List<FollowInfo>> callback);
}
