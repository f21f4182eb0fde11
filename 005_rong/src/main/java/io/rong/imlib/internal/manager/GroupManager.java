/*
 * Declares the group operations a client can request: creating, updating, dismissing and
 * transferring groups, managing members and managers, handling invitations and join applications,
 * listing joined groups, setting remarks and managing follows. Every method returns void and hands
 * its outcome to the IRongCoreCallback argument passed last. Queries over possibly long lists take
 * a PagingQueryOption and answer through a PageResultCallback, while lookups by an explicit ID
 * list answer with a plain List.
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

public interface GroupManager {
    // =======================群组管理方法===========================
    void createGroup(final GroupInfo groupInfo, final List<String> members, final IRongCoreCallback.CreateGroupCallback callback);

    /**
     * The callback is an OperationCallbackEx parameterised with String, so an outcome can carry a
     * string value along with success or failure.
     */
    void updateGroupInfo(final GroupInfo groupInfo, final IRongCoreCallback.OperationCallbackEx<String> callback);

    void getGroupsInfo(final List<String> groupIds, final IRongCoreCallback.ResultCallback<List<GroupInfo>> callbackWrapper);

    /**
     * Kicking and quitting both take a QuitGroupConfig, which governs what happens to the
     * departing members.
     */
    void kickGroupMembers(final String groupId, final List<String> members, final QuitGroupConfig config, final IRongCoreCallback.OperationCallback callback);

    void quitGroup(final String groupId, final QuitGroupConfig config, final IRongCoreCallback.OperationCallback callback);

    void dismissGroup(final String groupId, final IRongCoreCallback.OperationCallback callback);

    /**
     * Beyond the new owner's ID, the caller decides with keepManager and with a QuitGroupConfig
     * how the outgoing owner is treated.
     */
    void transferGroupOwner(final String groupId, final String newOwnerId, final boolean keepManager, final QuitGroupConfig quitGroupConfig, final IRongCoreCallback.OperationCallback callback);

    void addGroupManagers(final String groupId, final List<String> managerId, final IRongCoreCallback.OperationCallback callback);

    void removeGroupManagers(final String groupId, final List<String> managerId, final IRongCoreCallback.OperationCallback callback);

    /**
     * Members are filtered by a single GroupMemberRole and returned in pages, unlike
     * getGroupMembers, which returns only the users named in its list.
     */
    void getGroupMembersByRole(final String groupId, final GroupMemberRole role, final PagingQueryOption pagingQueryOption, final IRongCoreCallback.PageResultCallback<GroupMemberInfo> callback);

    void getGroupMembers(final String groupId, final List<String> userIdList, final IRongCoreCallback.ResultCallback<List<GroupMemberInfo>> callbackWrapper);

    void setGroupMemberInfo(final String groupId, final String userId, final String nickname, final String extra, final IRongCoreCallback.OperationCallback callback);

    void searchGroupMembers(final String groupId, final String keyword, final PagingQueryOption pagingQueryOption, final IRongCoreCallback.PageResultCallback<GroupMemberInfo> callback);

    /**
     * Joining, inviting and accepting an application report a CoreErrorCode on success instead of
     * an empty result, so callers must inspect the code they receive.
     */
    void joinGroup(final String groupId, final IRongCoreCallback.ResultCallback<IRongCoreEnum.CoreErrorCode> callbackWrapper);

    void inviteUsersToGroup(final String groupId, final List<String> members, final IRongCoreCallback.ResultCallback<IRongCoreEnum.CoreErrorCode> callback);

    void acceptGroupInvite(final String groupId, final String inviterId, final IRongCoreCallback.OperationCallback callback);

    void refuseGroupInvite(final String groupId, final String inviterId, final String extra, final IRongCoreCallback.OperationCallback callback);

    /**
     * Accepting or refusing an application names both the manager acting on it and the applicant,
     * and refusal also carries an extra string.
     */
    void acceptGroupApplication(final String groupId, final String managerId, final String applicantId, final IRongCoreCallback.ResultCallback<IRongCoreEnum.CoreErrorCode> callback);

    void refuseGroupApplication(final String groupId, final String managerId, final String applicantId, final String extra, final IRongCoreCallback.OperationCallback callback);

    /**
     * Direction and status filters are arrays, so one query can combine several of each.
     */
    void getGroupApplications(final PagingQueryOption pagingQueryOption, final GroupApplicationDirection[] applicationDirectionList, final GroupApplicationStatus[] applicationStatusList, final IRongCoreCallback.PageResultCallback<GroupApplicationInfo> callback);

    /**
     * Joined groups can be paged by the current user's role in them, searched by key, or fetched
     * by an explicit ID list.
     */
    void getJoinedGroupsByRole(final GroupMemberRole role, final PagingQueryOption pagingQueryOption, final IRongCoreCallback.PageResultCallback<GroupInfo> callback);

    void searchJoinedGroups(final String searchKey, final PagingQueryOption pagingQueryOption, final IRongCoreCallback.PageResultCallback<GroupInfo> callback);

    void getJoinedGroups(final List<String> groupIdList, final IRongCoreCallback.ResultCallback<List<GroupInfo>> callback);

    void setGroupRemark(final String groupId, final String remark, final IRongCoreCallback.OperationCallback callback);

    /**
     * Follows are added and removed per group for a list of user IDs, and getGroupFollows returns
     * them as FollowInfo entries.
     */
    void addGroupFollows(final String groupId, final List<String> userIds, final IRongCoreCallback.OperationCallback callback);

    void removeGroupFollows(final String groupId, final List<String> userIds, final IRongCoreCallback.OperationCallback callback);

    void getGroupFollows(final String groupId, final IRongCoreCallback.ResultCallback<List<FollowInfo>> callback);
}
