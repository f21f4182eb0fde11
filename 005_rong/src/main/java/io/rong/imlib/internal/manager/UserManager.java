package io.rong.imlib.internal.manager;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.model.SubscribeEventRequest;
import io.rong.imlib.model.SubscribeInfoEvent;
import io.rong.imlib.model.UserProfile;
import io.rong.imlib.model.UserProfileVisibility;

import java.util.List;

/**
 * User profile and event subscription operations, with results only through callbacks.
 * querySubscribeEvent has two overloads: one without paging, and one that takes a start position
 * and a count. Subscribe and unsubscribe share the request type and the
 * SubscribeEventCallback<List<String>> callback. updateMyUserProfileVisibility reports a Boolean.
 * searchUserProfileByUniqueId is an exact search, so it yields a single UserProfile, not a list.
 */
public interface UserManager {
    /**
     * 订阅事件
     *
     * @param subscribeUserOnlineRequest 订阅请求参数
     * @param callback                   回调
     */
    void subscribeEvent(SubscribeEventRequest subscribeUserOnlineRequest, IRongCoreCallback.SubscribeEventCallback<List<String>> callback);

    /**
     * 取消订阅事件
     *
     * @param unsubscribeEventRequest 取消订阅请求参数
     * @param callback                回调
     */
    void unSubscribeEvent(SubscribeEventRequest unsubscribeEventRequest, IRongCoreCallback.SubscribeEventCallback<List<String>> callback);

    /**
     * 查询订阅事件信息
     *
     * @param querySubscribedUserOnlineRequest 查询请求参数
     * @param callback                         回调
     */
    void querySubscribeEvent(SubscribeEventRequest querySubscribedUserOnlineRequest, IRongCoreCallback.ResultCallback<List<SubscribeInfoEvent>> callback);

    /**
     * 分页查询订阅事件信息
     *
     * @param querySubscribedUserOnlineRequest 查询请求参数
     * @param start                            开始位置
     * @param count                            返回的条数
     * @param callback                         回调
     */
    void querySubscribeEvent(SubscribeEventRequest querySubscribedUserOnlineRequest, int start, int count, IRongCoreCallback.ResultCallback<List<SubscribeInfoEvent>> callback);

    /**
     * 更新个人信息
     *
     * @param userProfile 要更新的UserProfile对象
     * @param callback    回调
     */
    void updateMyUserProfile(UserProfile userProfile, IRongCoreCallback.UpdateUserProfileCallback callback);

    /**
     * 根据用户 ID 获取一批用户信息
     *
     * @param userIds  要查询的用户 ID 列表
     * @param callback 回调
     */
    void getUserProfiles(List<String> userIds, IRongCoreCallback.ResultCallback<List<UserProfile>> callback);

    /**
     * 获取个人信息
     *
     * @param callback 回调
     */
    void getMyUserProfile(IRongCoreCallback.ResultCallback<UserProfile> callback);

    /**
     * 更新个人信息可见性设置
     *
     * @param visibility 可见性设置
     * @param callback   回调
     */
    void updateMyUserProfileVisibility(UserProfileVisibility visibility, IRongCoreCallback.ResultCallback<Boolean> callback);

    /**
     * 获取个人信息可见性设置
     *
     * @param callback 回调
     */
    void getMyUserProfileVisibility(IRongCoreCallback.ResultCallback<UserProfileVisibility> callback);

    /**
     * 通过唯一标识精准搜索用户
     *
     * @param headerUniqueId 唯一标识
     * @param callback       回调
     */
    void searchUserProfileByUniqueId(String headerUniqueId, IRongCoreCallback.ResultCallback<UserProfile> callback);
}
