/*
 * Declares the asynchronous user operations: subscribing to, unsubscribing from and querying
 * events, reading and updating the logged-in user's own profile and its visibility, and fetching
 * or searching other users' profiles. Every method returns void and reports its outcome through an
 * IRongCoreCallback.
 */
package io.rong.imlib.internal.manager;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.model.SubscribeEventRequest;
import io.rong.imlib.model.SubscribeInfoEvent;
import io.rong.imlib.model.UserProfile;
import io.rong.imlib.model.UserProfileVisibility;

import java.util.List;

/**
 * Subscribe and unsubscribe share a SubscribeEventCallback typed to a list of strings.
 * querySubscribeEvent is overloaded: the paged form takes startPage and pageSize as plain ints
 * rather than a PagingQueryOption, and still answers with a ResultCallback list instead of a
 * PageResultCallback.
 */
public interface UserManager {

    /** 订阅事件 */
    void subscribeEvent(
            SubscribeEventRequest request,
            IRongCoreCallback.SubscribeEventCallback<List<String>> callback);

    /** 取消订阅事件 */
    void unSubscribeEvent(
            SubscribeEventRequest request,
            IRongCoreCallback.SubscribeEventCallback<List<String>> callback);

    /** 查询订阅事件 */
    void querySubscribeEvent(
            SubscribeEventRequest request,
            IRongCoreCallback.ResultCallback<List<SubscribeInfoEvent>> callback);

    /** 分页查询订阅事件 */
    void querySubscribeEvent(
            SubscribeEventRequest request,
            int startPage,
            int pageSize,
            IRongCoreCallback.ResultCallback<List<SubscribeInfoEvent>> callback);

    /** 修改用户自己的属性 */
    void updateMyUserProfile(
            final UserProfile userProfile, final IRongCoreCallback.DefaultExamineCallback callback);

    /** 获取用户属性 */
    void getUserProfiles(
            final List<String> userIds,
            final IRongCoreCallback.ResultCallback<List<UserProfile>> callback);

    /** 获取登录用户自己的属性 */
    void getMyUserProfile(final IRongCoreCallback.ResultCallback<UserProfile> callback);

    /** 更新自己的属性的公开策略 */
    void updateMyUserProfileVisibility(
            final UserProfileVisibility profileVisibility,
            final IRongCoreCallback.ResultCallback<Boolean> callback);

    /** 获取当前登录用户，自己的属性的公开策略 */
    void getMyUserProfileVisibility(
            final IRongCoreCallback.ResultCallback<UserProfileVisibility> callback);

    /** 通过唯一标识搜索指定的用户 */
    void searchUserProfileByUniqueId(
            String keyword, IRongCoreCallback.ResultCallback<UserProfile> callback);
}
