/*
 * Forwards group requests to an IHandler through LibManagerProvider.execute: creating and editing
 * groups, membership, ownership and manager roles, invitations and join applications, member and
 * group queries, remarks and follows. Each public method builds an action whose
 * onInfoManagerEnabled calls the matching IHandler method with the captured arguments. It pairs
 * that action with an array of LibParamsVerify checks, and each call sets its own ID-count and
 * page-size limits. Methods that return data log and stop at once when their callback is null.
 * Paired operations (add/remove managers, add/remove follows, accept/refuse invites and
 * applications) share private helpers that differ only by boolean flags. Enum arguments reach the
 * handler as ordinals.
 */
package io.rong.imlib;

import androidx.annotation.NonNull;

import io.rong.common.SystemUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.internal.manager.GroupManager;
import io.rong.imlib.model.FollowInfo;
import io.rong.imlib.model.GroupApplicationDirection;
import io.rong.imlib.model.GroupApplicationInfo;
import io.rong.imlib.model.GroupApplicationStatus;
import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.GroupMemberInfo;
import io.rong.imlib.model.GroupMemberRole;
import io.rong.imlib.model.PagingQueryOption;
import io.rong.imlib.model.QuitGroupConfig;

import java.util.Collections;
import java.util.List;

/**
 * Keeps no per-call state of its own; each request's data lives only in the arguments captured by
 * its action and check lambdas, so calls do not see each other's values through this object.
 */
class GroupManagerImpl implements GroupManager {
    /**
     * Log tag for the messages written when a query method is called with a null callback.
     */
    private static final String TAG = "GroupManagerImpl";

    /**
     * Validates the GroupInfo, its name and up to 30 member IDs, then asks the handler to create
     * the group, handing it the same examine callback the caller gave.
     */
    @Override
    public void createGroup(
            final GroupInfo groupInfo,
            final List<String> userIds,
            final IRongCoreCallback.DefaultExamineCallback callback) {
        // The callback goes to execute as a separate argument as well as being used inside the
        // action. The checks are lambdas, so groupInfo.getGroupName() is read only when that check
        // is invoked, not while the Task array is being built.
        LibManagerProvider.execute(
                new LibManagerProvider.InfoManagerAction() {
                    // A plain InfoManagerAction is used with its own onFail because
                    // DefaultExamineCallback's onFail takes a second list argument, which the
                    // default action type does not supply.
                    @Override
                    void onFail(IRongCoreEnum.CoreErrorCode code) {
                        // An empty list fills that second argument, so a failure reported through
                        // this action carries only the error code.
                        callback.onFail(code.getCode(), Collections.emptyList());
                    }

                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        // The callback is passed through unwrapped; results from the handler reach
                        // the caller directly.
                        iHandler.createGroup(groupInfo, userIds, callback);
                    }
                },
                callback,
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkGroupInfo(groupInfo, true),
                    () -> LibParamsVerify.checkGroupName(groupInfo.getGroupName(), false),
                    () -> LibParamsVerify.checkUserIds(userIds, 30, true)
                });
    }

    /**
     * Same shape as createGroup but without a member list. The check flags are the reverse of
     * createGroup's: checkGroupInfo gets false and checkGroupName gets true.
     */
    @Override
    public void updateGroupInfo(
            final GroupInfo groupInfo, final IRongCoreCallback.DefaultExamineCallback callback) {
        // As in createGroup, the callback is also handed to execute, next to an action whose
        // onFail supplies the empty list the examine callback expects.
        LibManagerProvider.execute(
                new LibManagerProvider.InfoManagerAction() {
                    @Override
                    void onFail(IRongCoreEnum.CoreErrorCode code) {
                        callback.onFail(code.getCode(), Collections.emptyList());
                    }

                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        iHandler.updateGroupInfo(groupInfo, callback);
                    }
                },
                callback,
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkGroupInfo(groupInfo, false),
                    () -> LibParamsVerify.checkGroupName(groupInfo.getGroupName(), true)
                });
    }

    /**
     * Fetches info for at most 20 group IDs and delivers the list through a
     * ChannelClientImpl.ProgressResultCallback wrapped around the caller's callback.
     */
    @Override
    public void getGroupsInfo(
            final List<String> groupIds,
            final IRongCoreCallback.ResultCallback<List<GroupInfo>> callback) {
        // A null callback stops the call here, before execute, any check or any handler call,
        // because there would be no place to deliver a result or an error code.
        if (callback == null) {
            RLog.e(TAG, "getGroupsInfo error,callback is null");
            return;
        }
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        iHandler.getGroupsInfo(
                                groupIds, new ChannelClientImpl.ProgressResultCallback<>(callback));
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkGroupIds(groupIds, 20)
                });
    }

    /**
     * Removes up to 100 users from a group. No check covers config; it is forwarded to the handler
     * exactly as given, null included.
     */
    @Override
    public void kickGroupMembers(
            final String groupId,
            final List<String> userIds,
            final QuitGroupConfig config,
            final IRongCoreCallback.OperationCallback callback) {
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        // The caller's OperationCallback is wrapped in DefaultOperationCallback
                        // before it reaches the handler, as in every operation-only method here.
                        iHandler.kickGroupMembers(
                                groupId,
                                userIds,
                                config,
                                new IRongCoreCallback.DefaultOperationCallback(callback));
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkGroupId(groupId),
                    () -> LibParamsVerify.checkUserIds(userIds, 100)
                });
    }

    /**
     * Only the group ID is validated; config passes through to the handler as given.
     */
    @Override
    public void quitGroup(
            final String groupId,
            final QuitGroupConfig config,
            final IRongCoreCallback.OperationCallback callback) {
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        iHandler.quitGroup(
                                groupId, config, new IRongCoreCallback.DefaultOperationCallback(callback));
                    }
                },
                new LibParamsVerify.Task[] {() -> LibParamsVerify.checkGroupId(groupId)});
    }

    /**
     * Like quitGroup, this needs only a valid group ID before the handler is called.
     */
    @Override
    public void dismissGroup(
            final String groupId, final IRongCoreCallback.OperationCallback callback) {
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        iHandler.dismissGroup(
                                groupId, new IRongCoreCallback.DefaultOperationCallback(callback));
                    }
                },
                new LibParamsVerify.Task[] {() -> LibParamsVerify.checkGroupId(groupId)});
    }

    /**
     * Validates the group ID and the new owner's user ID; the quitGroup flag and config are
     * forwarded with no check of their own.
     */
    @Override
    public void transferGroupOwner(
            final String groupId,
            final String newOwnerId,
            final boolean quitGroup,
            final QuitGroupConfig config,
            final IRongCoreCallback.OperationCallback callback) {
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        iHandler.transferGroupOwner(
                                groupId,
                                newOwnerId,
                                quitGroup,
                                config,
                                new IRongCoreCallback.DefaultOperationCallback(callback));
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkGroupId(groupId),
                    () -> LibParamsVerify.checkUserId(newOwnerId)
                });
    }

    /**
     * Delegates to updateGroupManagers with true, so adding managers shares that method's 10-ID
     * limit and checks.
     */
    @Override
    public void addGroupManagers(
            final String groupId,
            final List<String> managerUserIds,
            final IRongCoreCallback.OperationCallback callback) {
        updateGroupManagers(groupId, managerUserIds, true, callback);
    }

    /**
     * Same path as addGroupManagers with false, so both directions are validated identically.
     */
    @Override
    public void removeGroupManagers(
            final String groupId,
            final List<String> managerUserIds,
            final IRongCoreCallback.OperationCallback callback) {
        updateGroupManagers(groupId, managerUserIds, false, callback);
    }

    /**
     * One path for adding and removing managers. The isAddManager flag reaches
     * IHandler.updateGroupManagers unchanged, and the user list is capped at 10, well below the 30
     * of createGroup or the 100 of kickGroupMembers.
     */
    private void updateGroupManagers(
            final String groupId,
            final List<String> userIds,
            final boolean isAddManager,
            final IRongCoreCallback.OperationCallback callback) {
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        iHandler.updateGroupManagers(
                                groupId,
                                userIds,
                                isAddManager,
                                new IRongCoreCallback.DefaultOperationCallback(callback));
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkGroupId(groupId),
                    () -> LibParamsVerify.checkUserIds(userIds, 10)
                });
    }

    /**
     * Pages through the members of one group that hold a single role, allowing at most 100 entries
     * per page through checkPagingQueryOption.
     */
    @Override
    public void getGroupMembersByRole(
            final String groupId,
            final GroupMemberRole role,
            final PagingQueryOption option,
            final IRongCoreCallback.PageResultCallback<GroupMemberInfo> callback) {
        if (callback == null) {
            RLog.e(TAG, "getGroupMembersByRoles error,callback is null");
            return;
        }
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        // The role is sent as role.ordinal(), its declaration position in
                        // GroupMemberRole, so reordering or inserting constants in that enum
                        // changes the number the handler receives for the same role.
                        iHandler.getGroupMembersByRole(
                                groupId,
                                role.ordinal(),
                                option,
                                new IRongCoreCallback.DefaultPageResultCallback<>(callback));
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkGroupId(groupId),
                    () -> LibParamsVerify.checkEnum(role, GroupMemberRole.class),
                    () -> LibParamsVerify.checkPagingQueryOption(option, 100)
                });
    }

    /**
     * Looks up specific members by user ID, at most 100 at once, and delivers the list through
     * ProgressResultCallback as getGroupsInfo does.
     */
    @Override
    public void getGroupMembers(
            final String groupId,
            final List<String> userIds,
            final IRongCoreCallback.ResultCallback<List<GroupMemberInfo>> callback) {
        if (callback == null) {
            RLog.e(TAG, "getGroupMembers error,callback is null");
            return;
        }
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        iHandler.getGroupMembers(
                                groupId, userIds, new ChannelClientImpl.ProgressResultCallback<>(callback));
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkGroupId(groupId),
                    () -> LibParamsVerify.checkUserIds(userIds, 100)
                });
    }

    /**
     * Sets one member's nickname and extra data. Both are checked with the flag true, whereas
     * searchGroupMembers checks its name with false. No null-callback guard exists here.
     */
    @Override
    public void setGroupMemberInfo(
            final String groupId,
            final String userId,
            final String nickname,
            final String extra,
            final IRongCoreCallback.DefaultExamineCallback callback) {
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        // The examine callback goes to the handler unwrapped, unlike the operation
                        // callbacks elsewhere, which get a DefaultOperationCallback wrapper first.
                        iHandler.setGroupMemberInfo(groupId, userId, nickname, extra, callback);
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkGroupId(groupId),
                    () -> LibParamsVerify.checkUserId(userId),
                    () -> LibParamsVerify.checkNickname(nickname, true),
                    () -> LibParamsVerify.checkExtra(extra, true)
                });
    }

    /**
     * Searches one group's members by name, with pages of up to 200, twice the 100 allowed when
     * querying by role.
     */
    @Override
    public void searchGroupMembers(
            final String groupId,
            final String name,
            final PagingQueryOption option,
            final IRongCoreCallback.PageResultCallback<GroupMemberInfo> callback) {
        if (callback == null) {
            RLog.e(TAG, "searchGroupMembers error,callback is null");
            return;
        }
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        // The page callback is wrapped in DefaultPageResultCallback, the same
                        // wrapper every paged query in this class uses.
                        iHandler.searchGroupMembers(
                                groupId,
                                name,
                                option,
                                new IRongCoreCallback.DefaultPageResultCallback<>(callback));
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkGroupId(groupId),
                    () -> LibParamsVerify.checkNickname(name, false),
                    () -> LibParamsVerify.checkPagingQueryOption(option, 200)
                });
    }

    /**
     * groupId is not declared final but is never reassigned, so the anonymous action and the check
     * lambda may still capture it under Java's effectively-final rule.
     */
    @Override
    public void joinGroup(
            String groupId, final IRongCoreCallback.ResultCallback<IRongCoreEnum.CoreErrorCode> callback) {

        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        // The ResultCallback of CoreErrorCode is wrapped in
                        // DefaultOperationCallbackEx, the same wrapper type the invite and
                        // application paths pass to handleGroupInvite.
                        iHandler.joinGroup(
                                groupId, new IRongCoreCallback.DefaultOperationCallbackEx(callback));
                    }
                },
                new LibParamsVerify.Task[] {() -> LibParamsVerify.checkGroupId(groupId)});
    }

    /**
     * Invites up to 30 users to a group, the same cap createGroup places on its initial member
     * list.
     */
    @Override
    public void inviteUsersToGroup(
            String groupId,
            List<String> userIds,
            final IRongCoreCallback.ResultCallback<IRongCoreEnum.CoreErrorCode> callback) {

        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        iHandler.inviteUsersToGroup(
                                groupId,
                                userIds,
                                new IRongCoreCallback.DefaultOperationCallbackEx(callback));
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkGroupId(groupId),
                    () -> LibParamsVerify.checkUserIds(userIds, 30)
                });
    }

    /**
     * Calls handleGroupInvite with no applicant, no reason, isAgree true and isAdmin false.
     */
    @Override
    public void acceptGroupInvite(
            String groupId, String inviterId, final IRongCoreCallback.OperationCallback callback) {
        handleGroupInvite(
                groupId,
                inviterId,
                null,
                null,
                true,
                false,
                new IRongCoreCallback.DefaultOperationCallbackEx(callback));
    }

    /**
     * Same as acceptGroupInvite except that isAgree is false and the caller's reason is forwarded.
     */
    @Override
    public void refuseGroupInvite(
            String groupId,
            String inviterId,
            String reason,
            final IRongCoreCallback.OperationCallback callback) {
        handleGroupInvite(
                groupId,
                inviterId,
                null,
                reason,
                false,
                false,
                new IRongCoreCallback.DefaultOperationCallbackEx(callback));
    }

    /**
     * Calls handleGroupInvite with the applicant's ID, no reason, and both isAgree and isAdmin
     * true.
     */
    @Override
    public void acceptGroupApplication(
            String groupId,
            String inviterId,
            String applicantId,
            final IRongCoreCallback.ResultCallback<IRongCoreEnum.CoreErrorCode> callback) {
        handleGroupInvite(
                groupId,
                inviterId,
                applicantId,
                null,
                true,
                true,
                new IRongCoreCallback.DefaultOperationCallbackEx(callback));
    }

    /**
     * Same as acceptGroupApplication except that isAgree is false and the reason is forwarded.
     */
    @Override
    public void refuseGroupApplication(
            String groupId,
            String inviterId,
            String applicantId,
            String reason,
            final IRongCoreCallback.OperationCallback callback) {
        handleGroupInvite(
                groupId,
                inviterId,
                applicantId,
                reason,
                false,
                true,
                new IRongCoreCallback.DefaultOperationCallbackEx(callback));
    }

    /**
     * Single path for all four invite and application responses. isAgree chooses accept or refuse
     * and isAdmin chooses the application form over the invite form; both flags are forwarded
     * unchanged to IHandler.handleGroupInvite.
     */
    private void handleGroupInvite(
            String groupId,
            String inviterId,
            String applicantId,
            String reason,
            boolean isAgree,
            boolean isAdmin,
            IRongCoreCallback.DefaultOperationCallbackEx callback) {
        // isAdmin flips the second argument between the two user-ID checks. For acceptGroupInvite
        // (isAdmin false), inviterId is checked with false and applicantId, null there, with true.
        // For the two application methods (isAdmin true), inviterId is checked with true and
        // applicantId with false. The reason is checked against 128.
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        // Null applicantId and reason become empty strings only for the handler
                        // call; the verification lambdas still receive the original values, nulls
                        // included.
                        iHandler.handleGroupInvite(
                                groupId,
                                inviterId,
                                applicantId == null ? "" : applicantId,
                                reason == null ? "" : reason,
                                isAgree,
                                isAdmin,
                                callback);
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkGroupId(groupId),
                    () -> LibParamsVerify.checkUserId(inviterId, isAdmin),
                    () -> LibParamsVerify.checkUserId(applicantId, !isAdmin),
                    () -> LibParamsVerify.checkReason(reason, 128)
                });
    }

    /**
     * Pages through group applications filtered by direction and status arrays, with pages of up
     * to 200.
     */
    @Override
    public void getGroupApplications(
            final PagingQueryOption option,
            final GroupApplicationDirection[] directions,
            final GroupApplicationStatus[] status,
            final IRongCoreCallback.PageResultCallback<GroupApplicationInfo> callback) {
        if (callback == null) {
            RLog.e(TAG, "getGroupApplications error,callback is null");
            return;
        }
        // As in createGroup and updateGroupInfo, the callback is also passed to execute after the
        // action, in addition to the action's constructor.
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        // Both enum arrays go through SystemUtils.enumArrayToOrdinalArray before
                        // reaching the handler, so, as with role.ordinal(), the values sent depend
                        // on each enum's declaration order; checkEnums validates each array
                        // beforehand.
                        iHandler.getGroupApplications(
                                SystemUtils.enumArrayToOrdinalArray(directions),
                                SystemUtils.enumArrayToOrdinalArray(status),
                                option,
                                new IRongCoreCallback.DefaultPageResultCallback<>(callback));
                    }
                },
                callback,
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkEnums(directions, GroupApplicationDirection.class),
                    () -> LibParamsVerify.checkEnums(status, GroupApplicationStatus.class),
                    () -> LibParamsVerify.checkPagingQueryOption(option, 200)
                });
    }

    /**
     * Lists joined groups in which the user holds one role, at most 100 per page. The role is sent
     * as its ordinal, as in getGroupMembersByRole.
     */
    @Override
    public void getJoinedGroupsByRole(
            GroupMemberRole role,
            PagingQueryOption option,
            final IRongCoreCallback.PageResultCallback<GroupInfo> callback) {
        if (callback == null) {
            RLog.e(TAG, "getJoinedGroupsByRoles error,callback is null");
            return;
        }
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        iHandler.getJoinedGroupsByRole(
                                role.ordinal(),
                                option,
                                new IRongCoreCallback.DefaultPageResultCallback<>(callback));
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkEnum(role, GroupMemberRole.class),
                    () -> LibParamsVerify.checkPagingQueryOption(option, 100)
                });
    }

    /**
     * Searches joined groups by name; the name is checked with false, the same flag createGroup
     * uses, and pages may hold up to 200.
     */
    @Override
    public void searchJoinedGroups(
            String groupName,
            PagingQueryOption option,
            final IRongCoreCallback.PageResultCallback<GroupInfo> callback) {
        if (callback == null) {
            RLog.e(TAG, "searchJoinedGroups error,callback is null");
            return;
        }
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        iHandler.searchJoinedGroups(
                                groupName,
                                option,
                                new IRongCoreCallback.DefaultPageResultCallback<>(callback));
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkGroupName(groupName, false),
                    () -> LibParamsVerify.checkPagingQueryOption(option, 200)
                });
    }

    /**
     * Looks up at most 20 joined groups by ID, the same cap as getGroupsInfo, with the result
     * delivered through ProgressResultCallback.
     */
    @Override
    public void getJoinedGroups(
            List<String> groupIds, final IRongCoreCallback.ResultCallback<List<GroupInfo>> callback) {
        if (callback == null) {
            RLog.e(TAG, "getJoinedGroups error,callback is null");
            return;
        }
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        iHandler.getJoinedGroups(
                                groupIds, new ChannelClientImpl.ProgressResultCallback<>(callback));
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkGroupIds(groupIds, 20)
                });
    }

    /**
     * Sets a remark on a group after checkGroupId and checkRemark; the remark string is forwarded
     * exactly as given.
     */
    @Override
    public void setGroupRemark(
            String groupId, String remark, final IRongCoreCallback.OperationCallback callback) {
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        iHandler.setGroupRemark(
                                groupId, remark, new IRongCoreCallback.DefaultOperationCallback(callback));
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkGroupId(groupId),
                    () -> LibParamsVerify.checkRemark(remark)
                });
    }

    /**
     * Delegates to updateGroupFollows with true, sharing its 100-ID cap and checks with
     * removeGroupFollows.
     */
    @Override
    public void addGroupFollows(
            String groupId, List<String> userIds, IRongCoreCallback.OperationCallback callback) {
        updateGroupFollows(groupId, userIds, true, callback);
    }

    /**
     * Same path as addGroupFollows with false.
     */
    @Override
    public void removeGroupFollows(
            String groupId, List<String> userIds, IRongCoreCallback.OperationCallback callback) {
        updateGroupFollows(groupId, userIds, false, callback);
    }

    /**
     * One path for adding and removing follows. isSetFollows is forwarded unchanged to
     * IHandler.updateGroupFollows, and up to 100 user IDs are accepted, the same cap as
     * kickGroupMembers.
     */
    private void updateGroupFollows(
            String groupId,
            List<String> userIds,
            boolean isSetFollows,
            IRongCoreCallback.OperationCallback callback) {
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        iHandler.updateGroupFollows(
                                groupId,
                                userIds,
                                isSetFollows,
                                new IRongCoreCallback.DefaultOperationCallback(callback));
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> LibParamsVerify.checkGroupId(groupId),
                    () -> LibParamsVerify.checkUserIds(userIds, 100)
                });
    }

    /**
     * Returns the follow list for a group. Only the group ID is checked, and the result is
     * delivered through ProgressResultCallback, as with the other list queries.
     */
    @Override
    public void getGroupFollows(
            String groupId, IRongCoreCallback.ResultCallback<List<FollowInfo>> callback) {
        if (callback == null) {
            RLog.e(TAG, "getGroupFollows error,callback is null");
            return;
        }
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        iHandler.getGroupFollows(
                                groupId, new ChannelClientImpl.ProgressResultCallback<>(callback));
                    }
                },
                new LibParamsVerify.Task[] {() -> LibParamsVerify.checkGroupId(groupId)});
    }
}
