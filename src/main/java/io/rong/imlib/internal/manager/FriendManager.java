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

/**
 * Every method returns void, so a result or failure reaches the caller only through the callback
 * argument. The callback types differ by method. addFriend reports an IRongCoreEnum.CoreErrorCode
 * through a ResultCallback, so the caller gets a code even when the call completes. setFriendInfo
 * uses DefaultExamineCallback, unlike the other write methods, which use OperationCallback.
 * deleteFriends and checkFriends act on a list of user ids in one call, and both take a
 * DirectionType. getFriends filters by QueryFriendsDirectionType, which is a separate type from
 * DirectionType, so values from one cannot be passed to the other. getFriendApplications filters
 * by arrays of FriendApplicationType and FriendApplicationStatus. It pages through
 * PagingQueryOption and PageResultCallback, unlike the other list queries, which return one list.
 * setFriendAddPermission and getFriendAddPermission share the same FriendAddPermission type, so a
 * value read back can be written unchanged.
 */
public interface FriendManager {

    /**
     * 添加好友
     *
     * @param userId 好友的用户 Id
     * @param directionType 添加方向，单向加好友或者双向加好友
     * @param message 添加好友时的验证信息
     * @param callback 发送好友添加好友请求完成的回调
     */
    void addFriend(
            final String userId,
            final DirectionType directionType,
            final String message,
            final IRongCoreCallback.ResultCallback<IRongCoreEnum.CoreErrorCode> callback);

    /**
     * 删除好友
     *
     * @param userIds 被删除好友们的用户 id
     * @param directionType 删除方向，单向删除好友或者双向删除好友
     * @param callback 删除好友完成的回调
     */
    void deleteFriends(
            final List<String> userIds,
            final DirectionType directionType,
            final IRongCoreCallback.OperationCallback callback);

    /**
     * 接受好友添加申请
     *
     * @param userId 被接受好友的用户 id
     * @param callback 接受好友添加完成的回调
     */
    void acceptFriendApplication(
            final String userId, final IRongCoreCallback.OperationCallback callback);

    /**
     * 拒绝好友的添加申请
     *
     * @param userId 想要拒绝加好友的用户 id
     * @param message 拒绝加好友的理由
     * @param callback 拒绝加好友完成的回调
     */
    void refuseFriendApplication(
            final String userId,
            final String message,
            final IRongCoreCallback.OperationCallback callback);

    /**
     * 设置好友信息，备注跟描述
     *
     * @param userId 需要备注的好友的用户 id
     * @param displayName 备注信息
     * @param extra 添加的描述信息
     * @param callback 设置好友信息完成的回调
     */
    void setFriendInfo(
            final String userId,
            final String displayName,
            final Map<String, String> extra,
            final IRongCoreCallback.DefaultExamineCallback callback);

    /**
     * 检查用户是否是好友
     *
     * @param userIds 需要检查的用户的 Id
     * @param type 检查的方式，单向好友关系还是双向好友关系
     * @param callback 检查完成的回调
     */
    void checkFriends(
            final List<String> userIds,
            final DirectionType type,
            final IRongCoreCallback.ResultCallback<List<FriendRelationInfo>> callback);

    /**
     * 获取好友列表
     *
     * @param type 获取好友列表的方向
     * @param callback 获取好友列表完成的回调
     */
    void getFriends(
            final QueryFriendsDirectionType type,
            final IRongCoreCallback.ResultCallback<List<FriendInfo>> callback);

    /**
     * 分页获取好友申请列表
     *
     * @param option 分页获取好友申请列表的参数
     * @param types 需要包含的申请类型
     * @param status 需要包含的申请的状态
     * @param callback 分页获取好友申请列表完成的回调
     */
    void getFriendApplications(
            final PagingQueryOption option,
            final FriendApplicationType[] types,
            final FriendApplicationStatus[] status,
            final IRongCoreCallback.PageResultCallback<FriendApplicationInfo> callback);

    /**
     * 删除一个好友申请
     *
     * @param userId 需要删除申请的用户 Id
     * @param type 需要删除申请的类型
     * @param callback 删除好友申请完成的回调
     */
    void deleteFriendApplication(
            final String userId,
            final FriendApplicationType type,
            final IRongCoreCallback.OperationCallback callback);

    /**
     * 获取用户的好友信息
     *
     * @param userIds 需要获取好友信息的用户的 Id
     * @param callback 好友信息获取完成的回调
     */
    void getFriendsInfo(
            final List<String> userIds,
            final IRongCoreCallback.ResultCallback<List<FriendInfo>> callback);

    /**
     * 搜索好友
     *
     * @param keyword 好友搜索的关键字
     * @param callback 好友搜索完成的回调
     */
    void searchFriendsInfo(
            final String keyword,
            final IRongCoreCallback.ResultCallback<List<FriendInfo>> callback);

    /**
     * 设置被加好友设置
     *
     * @param permission 设置被加好友设置
     * @param resultCallback 设置被加好友设置完成的回调
     */
    void setFriendAddPermission(
            final FriendAddPermission permission,
            final IRongCoreCallback.OperationCallback resultCallback);

    /**
     * 获取被加好友设置
     *
     * @param resultCallback 获取被加好友设置完成的回调
     */
    void getFriendAddPermission(
            final IRongCoreCallback.ResultCallback<FriendAddPermission> resultCallback);
}
