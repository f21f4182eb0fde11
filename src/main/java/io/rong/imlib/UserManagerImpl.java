/*
 * Implements the user-facing calls for event subscription and user profiles, and each forwards its
 * work to an IHandler after local argument checks. Subscription calls validate the request in
 * order (type, expiry where used, user ids or page size, client initialisation), reporting only
 * the first failure. They then hop to a work thread through runOnWorkThreadForIpc, where the
 * handler must confirm the subscribe type is enabled before the remote call is made. Profile calls
 * instead hand an action plus optional verification tasks to LibManagerProvider.execute. Remote
 * results come back through stub or wrapper callbacks that adapt them to the caller's callback
 * type.
 */
package io.rong.imlib;

import android.os.RemoteException;

import androidx.annotation.NonNull;

import io.rong.common.rlog.RLog;
import io.rong.imlib.internal.manager.UserManager;
import io.rong.imlib.model.SubscribeEvent;
import io.rong.imlib.model.SubscribeEventRequest;
import io.rong.imlib.model.SubscribeInfoEvent;
import io.rong.imlib.model.UserProfile;
import io.rong.imlib.model.UserProfileVisibility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no state of its own, so every method is independent and results depend only on the
 * arguments and on what the handler reports.
 */
class UserManagerImpl implements UserManager {
    private static final String TAG = "UserManagerImpl";

    /**
     * Subscribes to events published by up to 200 user ids. Validation failures and remote
     * failures both reach callback.onFail with an error code and a list, which is empty unless the
     * handler supplies one. Success reaches callback.onCallback with no data. The callback is used
     * without a null check here, unlike the query methods.
     */
    @Override
    public void subscribeEvent(final SubscribeEventRequest request,
            final IRongCoreCallback.SubscribeEventCallback<List<String>> callback) {
        // The type is checked before anything else because later steps call
        // request.getSubscribeType().getType(), which needs a non-null type.
        // isSubscribeTypeInvalid also rejects the two friend types, so they cannot be subscribed
        // through this path.
        if (request == null || isSubscribeTypeInvalid(request.getSubscribeType())) {
            callback.onFail(
                    IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_SUBSCRIBE_TYPE.getValue(),
                    new ArrayList<>());
            return;
        }
        // Expiry must lie in the inclusive range 60 to 2,592,000 (60*60*24*30). For example, 59
        // fails, 60 passes, and 2,592,001 fails.
        if (request.getExpiry() < 60 || request.getExpiry() > 60 * 60 * 24 * 30) {
            callback.onFail(
                    IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_SUBSCRIBE_EXPIRY.getValue(),
                    new ArrayList<>());
            return;
        }
        // The user id list is checked against a limit of 200 via LibParamsVerify, which decides
        // what counts as invalid for empty, null or oversized lists.
        if (LibParamsVerify.isUserListInvalid(request.getUserIds(), 200)) {
            callback.onFail(
                    IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_SUBSCRIBE_PUBLISHER_USERIDS
                            .getValue(),
                    new ArrayList<>());
            return;
        }
        // Initialisation is checked last among the local checks, so a malformed request reports
        // its parameter error even when the client is not initialised.
        if (!RongCoreClientImpl.hasInitialized("")) {
            callback.onFail(
                    IRongCoreEnum.CoreErrorCode.BIZ_ERROR_CLIENT_NOT_INIT.getValue(),
                    new ArrayList<>());
            return;
        }
        // The remote part runs on the IPC work thread. onAction receives the live handler, and
        // onIpcError covers the case where the action could not be delivered.
        RongCoreClientImpl.getInstanceForInterior()
                .runOnWorkThreadForIpc(
                        new IIpcAction() {
                            @Override
                            public void onAction(@NonNull IHandler iHandler) throws Exception {
                                // This check needs the handler, so it cannot move up with the
                                // local checks. If the type is disabled, no subscribe request is
                                // sent and the caller gets
                                // RC_SUBSCRIBE_ONLINE_SERVICE_UNAVAILABLE.
                                if (!iHandler.isSubscribeEnabled(
                                        request.getSubscribeType().getType())) {
                                    callback.onFail(
                                            IRongCoreEnum.CoreErrorCode
                                                    .RC_SUBSCRIBE_ONLINE_SERVICE_UNAVAILABLE
                                                    .getValue(),
                                            new ArrayList<>());
                                    return;
                                }
                                // The stub bridges the remote result back. onSuccess maps to
                                // onCallback, and onError forwards the handler's code and list
                                // unchanged.
                                iHandler.subscribeEvent(
                                        request,
                                        new ISubscribeEventCallback.Stub() {
                                            @Override
                                            public void onSuccess() throws RemoteException {
                                                callback.onCallback();
                                            }

                                            @Override
                                            public void onError(int errorCode, List<String> t)
                                                    throws RemoteException {
                                                callback.onFail(errorCode, t);
                                            }
                                        });
                            }

                            // IPC errors carry no list, so an empty one is supplied to keep the
                            // callback's two-argument failure shape.
                            @Override
                            public void onIpcError(IRongCoreEnum.CoreErrorCode errorCode) {
                                callback.onFail(errorCode.getValue(), new ArrayList<>());
                            }
                        });
    }

    /**
     * Mirrors subscribeEvent but has no expiry check, so any expiry value in the request is
     * accepted here. Type, user-id, initialisation and enabled-type checks keep the same order and
     * error codes.
     */
    @Override
    public void unSubscribeEvent(
            final SubscribeEventRequest request,
            final IRongCoreCallback.SubscribeEventCallback<List<String>> callback) {
        if (request == null || isSubscribeTypeInvalid(request.getSubscribeType())) {
            callback.onFail(
                    IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_SUBSCRIBE_TYPE.getValue(),
                    new ArrayList<>());
            return;
        }
        if (LibParamsVerify.isUserListInvalid(request.getUserIds(), 200)) {
            callback.onFail(
                    IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_SUBSCRIBE_PUBLISHER_USERIDS
                            .getValue(),
                    new ArrayList<>());
            return;
        }
        if (!RongCoreClientImpl.hasInitialized("")) {
            callback.onFail(
                    IRongCoreEnum.CoreErrorCode.BIZ_ERROR_CLIENT_NOT_INIT.getValue(),
                    new ArrayList<>());
            return;
        }
        RongCoreClientImpl.getInstanceForInterior()
                .runOnWorkThreadForIpc(
                        new IIpcAction() {
                            @Override
                            public void onAction(@NonNull IHandler iHandler) throws Exception {
                                if (!iHandler.isSubscribeEnabled(
                                        request.getSubscribeType().getType())) {
                                    callback.onFail(
                                            IRongCoreEnum.CoreErrorCode
                                                    .RC_SUBSCRIBE_ONLINE_SERVICE_UNAVAILABLE
                                                    .getValue(),
                                            new ArrayList<>());
                                    return;
                                }
                                // Uses the same stub shape as subscribeEvent. Only the handler
                                // method differs.
                                iHandler.unSubscribeEvent(
                                        request,
                                        new ISubscribeEventCallback.Stub() {
                                            @Override
                                            public void onSuccess() throws RemoteException {
                                                callback.onCallback();
                                            }

                                            @Override
                                            public void onError(int errorCode, List<String> t)
                                                    throws RemoteException {
                                                callback.onFail(errorCode, t);
                                            }
                                        });
                            }

                            @Override
                            public void onIpcError(IRongCoreEnum.CoreErrorCode errorCode) {
                                callback.onFail(errorCode.getValue(), new ArrayList<>());
                            }
                        });
    }

    /**
     * Queries subscription status for the request's user ids. Unlike the subscribe calls, a null
     * callback is logged and the call returns without doing anything. Failures here use the
     * single-argument onFail taking a CoreErrorCode rather than an int plus list.
     */
    @Override
    public void querySubscribeEvent(
            final SubscribeEventRequest request,
            final IRongCoreCallback.ResultCallback<List<SubscribeInfoEvent>> callback) {
        if (callback == null) {
            RLog.e(TAG, "querySubscribeEvent error,callback is null");
            return;
        }
        // Same type rule as subscribing. A null request, null type or either friend type is
        // rejected before any IPC.
        if (request == null || isSubscribeTypeInvalid(request.getSubscribeType())) {
            callback.onFail(IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_SUBSCRIBE_TYPE);
            return;
        }
        // The user-id limit matches the subscribe calls, 200, so any request accepted by
        // subscribeEvent also passes this check.
        if (LibParamsVerify.isUserListInvalid(request.getUserIds(), 200)) {
            callback.onFail(
                    IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_SUBSCRIBE_PUBLISHER_USERIDS);
            return;
        }
        if (!RongCoreClientImpl.hasInitialized("")) {
            callback.onFail(IRongCoreEnum.CoreErrorCode.BIZ_ERROR_CLIENT_NOT_INIT);
            return;
        }
        RongCoreClientImpl.getInstanceForInterior()
                .runOnWorkThreadForIpc(
                        new IIpcAction() {
                            @Override
                            public void onAction(@NonNull IHandler iHandler) throws Exception {
                                if (!iHandler.isSubscribeEnabled(
                                        request.getSubscribeType().getType())) {
                                    callback.onFail(
                                            IRongCoreEnum.CoreErrorCode
                                                    .RC_SUBSCRIBE_ONLINE_SERVICE_UNAVAILABLE);
                                    return;
                                }
                                // The wrapper is built around the caller's callback. The
                                // onComplete override below is what finally delivers the collected
                                // result.
                                iHandler.getSubscribeStatusByUserIds(
                                        request,
                                        new ChannelClientImpl.ProgressResultCallback<
                                                SubscribeInfoEvent>(callback) {
                                            @Override
                                            public void onComplete() {
                                                // getCallback() is re-checked because the wrapper
                                                // exposes it separately from the captured callback.
                                                // When it is null, the result is dropped silently.
                                                if (getCallback() != null) {
                                                    getCallback().onCallback(getResult());
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void onIpcError(IRongCoreEnum.CoreErrorCode errorCode) {
                                callback.onFail(errorCode);
                            }
                        });
    }

    /**
     * Paged variant that lists subscriptions through getSubscribeUserList instead of querying
     * given ids. The request's user ids are not checked here, and startIndex is passed through as
     * given without any range check.
     */
    @Override
    public void querySubscribeEvent(
            final SubscribeEventRequest request,
            final int startIndex,
            final int pageSize,
            final IRongCoreCallback.ResultCallback<List<SubscribeInfoEvent>> callback) {
        if (callback == null) {
            RLog.e(TAG, "querySubscribeEvent error,callback is null");
            return;
        }
        if (request == null || isSubscribeTypeInvalid(request.getSubscribeType())) {
            callback.onFail(IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_SUBSCRIBE_TYPE);
            return;
        }
        // pageSize must be in the inclusive range 1 to 200. For example, 0 and 201 fail, while 1
        // and 200 pass.
        if (pageSize < 1 || pageSize > 200) {
            callback.onFail(IRongCoreEnum.CoreErrorCode.INVALID_PARAMETER_SUBSCRIBE_PAGESIZE);
            return;
        }
        if (!RongCoreClientImpl.hasInitialized("")) {
            callback.onFail(IRongCoreEnum.CoreErrorCode.BIZ_ERROR_CLIENT_NOT_INIT);
            return;
        }
        RongCoreClientImpl.getInstanceForInterior()
                .runOnWorkThreadForIpc(
                        new IIpcAction() {
                            @Override
                            public void onAction(@NonNull IHandler iHandler) throws Exception {
                                if (!iHandler.isSubscribeEnabled(
                                        request.getSubscribeType().getType())) {
                                    callback.onFail(
                                            IRongCoreEnum.CoreErrorCode
                                                    .RC_SUBSCRIBE_ONLINE_SERVICE_UNAVAILABLE);
                                    return;
                                }
                                // Same delivery pattern as the unpaged query, with startIndex and
                                // pageSize added to the handler call.
                                iHandler.getSubscribeUserList(
                                        request,
                                        startIndex,
                                        pageSize,
                                        new ChannelClientImpl.ProgressResultCallback<
                                                SubscribeInfoEvent>(callback) {
                                            @Override
                                            public void onComplete() {
                                                if (getCallback() != null) {
                                                    getCallback().onCallback(getResult());
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void onIpcError(IRongCoreEnum.CoreErrorCode errorCode) {
                                callback.onFail(errorCode);
                            }
                        });
    }

    /**
     * Returns true for a null type and for FRIEND_ONLINE_STATUS and FRIEND_USER_PROFILE. Every
     * subscription method in this class uses it, so those friend types are refused by all of them.
     */
    private boolean isSubscribeTypeInvalid(SubscribeEvent.SubscribeType subscribeType) {
        return subscribeType == null
                || SubscribeEvent.SubscribeType.FRIEND_ONLINE_STATUS == subscribeType
                || SubscribeEvent.SubscribeType.FRIEND_USER_PROFILE == subscribeType;
    }

    /**
     * Updates the current user's profile through LibManagerProvider.execute. The action, the
     * callback and a checkUserProfile task are all passed together. Success is reported as
     * onComplete(0). Failure reports a code plus a list of keys, which is empty when the failure
     * comes from the action's own onFail.
     */
    @Override
    public void updateMyUserProfile(
            final UserProfile userProfile,
            final IRongCoreCallback.DefaultExamineCallback callback) {
        LibManagerProvider.execute(
                new LibManagerProvider.InfoManagerAction() {

                    @Override
                    void onFail(IRongCoreEnum.CoreErrorCode errorCode) {
                        // Failures that originate before the handler call carry no invalid keys,
                        // so an empty immutable list is supplied.
                        callback.onFail(errorCode.getValue(), Collections.emptyList());
                    }

                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        iHandler.updateMyUserProfile(
                                userProfile,
                                new IUpdateUserProfileCallback.Stub() {

                                    @Override
                                    public void onCallback() throws RemoteException {
                                        callback.onComplete(0);
                                    }

                                    @Override
                                    public void onFail(int errorCode, List<String> invalidKeys)
                                            throws RemoteException {
                                        // Remote failures forward invalidKeys as received, so the
                                        // caller can see which profile fields were rejected.
                                        callback.onFail(errorCode, invalidKeys);
                                    }
                                });
                    }
                },
                callback,
                new LibParamsVerify.Task[] {
                    () -> {
                        return LibParamsVerify.checkUserProfile(userProfile);
                    },
                });
    }

    /**
     * Fetches profiles for a list of user ids. A null callback is logged and ignored. Errors are
     * routed by DefaultInfoManagerAction, which is built around the same callback, and the id list
     * is checked by the checkUserIds task given to execute.
     */
    @Override
    public void getUserProfiles(
            final List<String> userIdList,
            final IRongCoreCallback.ResultCallback<List<UserProfile>> callback) {
        if (callback == null) {
            RLog.e(TAG, "getUserProfiles error,callback is null");
            return;
        }
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction<List<UserProfile>>(callback) {

                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        // ProgressResultCallback is used here without an onComplete override,
                        // unlike the subscription queries, so delivery follows that wrapper's own
                        // behaviour.
                        iHandler.getUserProfiles(
                                userIdList,
                                new ChannelClientImpl.ProgressResultCallback<>(callback));
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> {
                        return LibParamsVerify.checkUserIds(userIdList);
                    },
                });
    }

    /**
     * Fetches the current user's profile. No verification tasks are passed because there is no
     * argument to check.
     */
    @Override
    public void getMyUserProfile(final IRongCoreCallback.ResultCallback<UserProfile> callback) {
        if (callback == null) {
            RLog.e(TAG, "getMyUserProfile error,callback is null");
            return;
        }
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction<UserProfile>(callback) {

                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        iHandler.getMyUserProfile(
                                new ChannelClientImpl.ResultCallback<>(callback));
                    }
                });
    }

    /**
     * Sets the current user's profile visibility. The enum is sent to the handler as its int
     * value, and BooleanCallback adapts the handler's reply to the Boolean callback. The callback
     * is not null-checked here.
     */
    @Override
    public void updateMyUserProfileVisibility(
            final UserProfileVisibility visibility,
            final IRongCoreCallback.ResultCallback<Boolean> callback) {
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction<Boolean>(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        // visibility.getValue() is evaluated only inside the action, after the
                        // checkEnum task has been handed to execute along with it.
                        iHandler.updateMyUserProfileVisibility(
                                visibility.getValue(),
                                new ChannelClientImpl.BooleanCallback(callback));
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> {
                        return LibParamsVerify.checkEnum(
                                visibility, UserProfileVisibility.class);
                    },
                });
    }

    /**
     * Reads the current user's visibility. The handler reports an Integer, which is converted back
     * to the enum before reaching the caller.
     */
    @Override
    public void getMyUserProfileVisibility(
            final IRongCoreCallback.ResultCallback<UserProfileVisibility> callback) {
        if (callback == null) {
            RLog.e(TAG, "getMyUserProfileVisibility error,callback is null");
            return;
        }
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction<UserProfileVisibility>(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        // An inner Integer callback is wrapped by IntegerCallback, so the
                        // conversion happens in one place. Errors are forwarded unchanged, and
                        // successes go through UserProfileVisibility.valueOf.
                        iHandler.getMyUserProfileVisibility(
                                new ChannelClientImpl.IntegerCallback(
                                        new IRongCoreCallback.ResultCallback<Integer>() {
                                            @Override
                                            public void onSuccess(Integer integer) {
                                                // The conversion uses valueOf on the raw int. What
                                                // it returns for a number with no matching constant
                                                // is decided by UserProfileVisibility.
                                                callback.onCallback(
                                                        UserProfileVisibility.valueOf(integer.intValue()));
                                            }

                                            @Override
                                            public void onError(
                                                    IRongCoreEnum.CoreErrorCode coreErrorCode) {
                                                callback.onFail(coreErrorCode);
                                            }
                                        }));
                    }
                });
    }

    /**
     * Looks up a single profile by its unique id. A null callback is logged and ignored, and the
     * id is checked by the checkUniqueIdInvalid task passed to execute.
     */
    @Override
    public void searchUserProfileByUniqueId(
            final String uniqueId,
            final IRongCoreCallback.ResultCallback<UserProfile> callback) {
        if (callback == null) {
            RLog.e(TAG, "searchUserProfileByUniqueId error,callback is null");
            return;
        }
        LibManagerProvider.execute(
                new LibManagerProvider.DefaultInfoManagerAction<UserProfile>(callback) {
                    @Override
                    void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
                        // The handler's reply is adapted to the caller's callback by
                        // ChannelClientImpl.ResultCallback, the same adapter getMyUserProfile
                        // uses.
                        iHandler.searchUserProfileByUniqueId(
                                uniqueId, new ChannelClientImpl.ResultCallback<>(callback));
                    }
                },
                new LibParamsVerify.Task[] {
                    () -> {
                        return LibParamsVerify.checkUniqueIdInvalid(uniqueId);
                    },
                });
    }
}
