/*
 * Declares the friend operations a client can request: sending, accepting, refusing and deleting
 * friend applications, removing friends, editing a friend's remark and extra profile fields,
 * checking relations, fetching and searching friends, and reading or setting who may add the
 * current user. Every method returns void and hands its outcome to the IRongCoreCallback argument
 * passed last, so callers can read a result only inside that callback.
 */
package io.rong.imlib.internal.manager;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.DirectionType;
import io.rong.imlib.model.FriendAddPermission;
import io.rong.imlib.model.FriendApplicationInfo;
import io.rong.imlib.model.FriendApplicationStatus;
import io.rong.imlib.model.FriendApplicationType;
import io.rong.imlib.model.FriendInfo;
import io.rong.imlib.model.FriendRelationInfo;
import io.rong.imlib.model.PagingQueryOption;
import io.rong.imlib.model.QueryFriendsDirectionType;

import java.util.List;
import java.util.Map;

public interface FriendManager {
    // ==================== 好友管理方法 ====================
    void addFriend(final String userId, final DirectionType directionType, final String message, final IRongCoreCallback.ResultCallback<IRongCoreEnum.CoreErrorCode> callback);

    /**
     * One call covers several users, and the DirectionType argument applies to every user in the
     * list.
     */
    void deleteFriends(final List<String> userIds, final DirectionType directionType, final IRongCoreCallback.OperationCallback callback);

    void acceptFriendApplication(final String userId, final IRongCoreCallback.OperationCallback callback);

    /**
     * Unlike acceptance, refusal carries an extra string alongside the applicant's user ID.
     */
    void refuseFriendApplication(final String userId, final String extra, final IRongCoreCallback.OperationCallback callback);

    /**
     * The remark and the extProfile map are passed together, and extProfile takes string keys and
     * string values.
     */
    void setFriendInfo(final String userId, final String remark, final Map<String, String> extProfile, final IRongCoreCallback.OperationCallback callback);

    void checkFriends(final List<String> userIds, final DirectionType directionType, final IRongCoreCallback.ResultCallback<List<FriendRelationInfo>> callback);

    void getFriends(final QueryFriendsDirectionType queryFriendsDirectionType, final IRongCoreCallback.ResultCallback<List<FriendInfo>> callback);

    /**
     * Both filters are arrays, so one query can match several application types and statuses, and
     * results come back in pages through the PageResultCallback.
     */
    void getFriendApplications(final PagingQueryOption option, final FriendApplicationType[] applicationType, final FriendApplicationStatus[] applicationStatus, final IRongCoreCallback.PageResultCallback<FriendApplicationInfo> callback);

    /**
     * An application is identified by the other user's ID together with its FriendApplicationType.
     */
    void deleteFriendApplication(final String userId, final FriendApplicationType applicationType, final IRongCoreCallback.OperationCallback callback);

    void getFriendsInfo(final List<String> userIds, final IRongCoreCallback.ResultCallback<List<FriendInfo>> callback);

    void searchFriendsInfo(final String keyword, final IRongCoreCallback.ResultCallback<List<FriendInfo>> callback);

    // ==================== 好友设置方法 ====================
    void setFriendAddPermission(final FriendAddPermission permission, final IRongCoreCallback.OperationCallback callback);

    void getFriendAddPermission(final IRongCoreCallback.ResultCallback<FriendAddPermission> callback);
}
