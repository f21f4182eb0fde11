/*
 * Implements the friend operations by forwarding each request to an IHandler. Every method hands
 * LibManagerProvider.execute a DefaultInfoManagerAction together with zero or more parameter-check
 * lambdas. The action's onInfoManagerEnabled converts enum arguments to their int or array form,
 * wraps the caller's callback in an adapter, and calls the handler method of the same purpose.
 * Methods that return data log and return early when the callback is null, so no work is queued
 * without somewhere to deliver it. Methods that only report success or failure skip that check.
 */
package io.rong.imlib;

import androidx.annotation.NonNull;

import io.rong.common.SystemUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.internal.manager.FriendManager;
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
 * Holds no state of its own, so each call is independent and depends only on its arguments and the
 * handler that LibManagerProvider supplies.
 */
class FriendManagerImpl implements FriendManager {
  private static final String TAG = "FriendManagerImpl";

  @Override
  public void addFriend(
      final String userId,
      final DirectionType directionType,
      final String extra,
      final IRongCoreCallback.ResultCallback<IRongCoreEnum.CoreErrorCode> callback) {
    // The DefaultInfoManagerAction receives the callback as well as forwarding it inside the
    // handler call. The checks after the action cover the user id, the direction enum and the
    // extra text, and are the only validation this method adds.
    LibManagerProvider.execute(
        new LibManagerProvider.DefaultInfoManagerAction(callback) {
          @Override
          void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
            // DefaultOperationCallbackEx is used here because the caller's callback is a
            // ResultCallback carrying a CoreErrorCode rather than a plain OperationCallback. The
            // direction crosses to the handler as its getValue() int.
            iHandler.addFriend(
                userId,
                directionType.getValue(),
                extra,
                new IRongCoreCallback.DefaultOperationCallbackEx(callback));
          }
        },
        () -> LibParamsVerify.checkUserId(userId),
        () -> LibParamsVerify.checkEnum(directionType, DirectionType.class),
        () -> LibParamsVerify.checkExtra(extra, true));
  }

  @Override
  public void deleteFriends(
      final List<String> userIds,
      final DirectionType directionType,
      final IRongCoreCallback.OperationCallback callback) {
    LibManagerProvider.execute(
        new LibManagerProvider.DefaultInfoManagerAction(callback) {
          @Override
          void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
            iHandler.deleteFriends(
                userIds,
                directionType.getValue(),
                new IRongCoreCallback.DefaultOperationCallback(callback));
          }
        },
        () -> LibParamsVerify.checkUserIds(userIds, 100),
        () -> LibParamsVerify.checkEnum(directionType, DirectionType.class));
  }

  @Override
  public void acceptFriendApplication(
      final String userId, final IRongCoreCallback.OperationCallback callback) {
    LibManagerProvider.execute(
        new LibManagerProvider.DefaultInfoManagerAction(callback) {
          @Override
          void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
            // Accepting shares handleFriendApplication with refusing. The empty string stands in
            // the reason slot and true selects acceptance.
            iHandler.handleFriendApplication(
                userId, "", true, new IRongCoreCallback.DefaultOperationCallback(callback));
          }
        },
        () -> LibParamsVerify.checkUserId(userId));
  }

  @Override
  public void refuseFriendApplication(
      final String userId,
      final String reason,
      final IRongCoreCallback.OperationCallback callback) {
    LibManagerProvider.execute(
        new LibManagerProvider.DefaultInfoManagerAction(callback) {
          @Override
          void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
            // Refusal passes the caller's reason and false. The reason is checked with 128 as its
            // bound.
            iHandler.handleFriendApplication(
                userId, reason, false, new IRongCoreCallback.DefaultOperationCallback(callback));
          }
        },
        () -> LibParamsVerify.checkUserId(userId),
        () -> LibParamsVerify.checkReason(reason, 128));
  }

  @Override
  public void setFriendInfo(
      final String userId,
      final String remark,
      final Map<String, String> extProfile,
      final IRongCoreCallback.DefaultExamineCallback callback) {
    LibManagerProvider.execute(
        new LibManagerProvider.DefaultInfoManagerAction(callback) {
          @Override
          void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
            // Unlike the other write methods, the caller's DefaultExamineCallback goes to the
            // handler as is, with no adapter around it. The extProfile map has no check of its own
            // here; only the user id and remark are verified.
            iHandler.setFriendInfo(userId, remark, extProfile, callback);
          }
        },
        () -> LibParamsVerify.checkUserId(userId),
        () -> LibParamsVerify.checkRemark(remark));
  }

  @Override
  public void checkFriends(
      final List<String> userIds,
      final DirectionType directionType,
      final IRongCoreCallback.ResultCallback<List<FriendRelationInfo>> callback) {
    // A null callback ends the call after logging, so the handler never runs a query whose result
    // could not be delivered. getFriends, getFriendApplications, getFriendsInfo, searchFriendsInfo
    // and getFriendAddPermission repeat this guard.
    if (callback == null) {
      RLog.e(TAG, "checkFriends error,callback is null");
      return;
    }
    LibManagerProvider.execute(
        new LibManagerProvider.DefaultInfoManagerAction(callback) {
          @Override
          void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
            // ProgressResultCallback adapts the caller's ResultCallback for the handler, and the
            // same wrapper serves getFriends, getFriendsInfo and searchFriendsInfo.
            iHandler.checkFriends(
                userIds,
                directionType.getValue(),
                new ChannelClientImpl.ProgressResultCallback<>(callback));
          }
        },
        () -> LibParamsVerify.checkUserIds(userIds, 20),
        () -> LibParamsVerify.checkEnum(directionType, DirectionType.class));
  }

  @Override
  public void getFriends(
      final QueryFriendsDirectionType type,
      final IRongCoreCallback.ResultCallback<List<FriendInfo>> callback) {
    if (callback == null) {
      RLog.e(TAG, "getFriends error,callback is null");
      return;
    }
    LibManagerProvider.execute(
        new LibManagerProvider.DefaultInfoManagerAction(callback) {
          @Override
          void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
            // Only the query direction enum is checked, and it is sent as its getValue() int.
            iHandler.getFriends(
                type.getValue(), new ChannelClientImpl.ProgressResultCallback<>(callback));
          }
        },
        () -> LibParamsVerify.checkEnum(type, QueryFriendsDirectionType.class));
  }

  @Override
  public void getFriendApplications(
      final PagingQueryOption option,
      final FriendApplicationType[] types,
      final FriendApplicationStatus[] status,
      final IRongCoreCallback.PageResultCallback<FriendApplicationInfo> callback) {
    if (callback == null) {
      RLog.e(TAG, "getFriendApplications error,callback is null");
      return;
    }
    LibManagerProvider.execute(
        new LibManagerProvider.DefaultInfoManagerAction(callback) {
          @Override
          void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
            // The two filter arrays are converted by different helpers. Types go through
            // FriendApplicationType.valueArray, while statuses go through
            // SystemUtils.enumArrayToOrdinalArray. Anyone changing either enum must keep both
            // conversions in step with what the handler expects. The paging option is checked with
            // 100 as its bound.
            iHandler.getFriendApplications(
                FriendApplicationType.valueArray(types),
                SystemUtils.enumArrayToOrdinalArray(status),
                option,
                new IRongCoreCallback.DefaultPageResultCallback<>(callback));
          }
        },
        () -> LibParamsVerify.checkPagingQueryOption(option, 100),
        () -> LibParamsVerify.checkEnums(types, FriendApplicationType.class),
        () -> LibParamsVerify.checkEnums(status, FriendApplicationStatus.class));
  }

  @Override
  public void deleteFriendApplication(
      final String userId,
      final FriendApplicationType type,
      final IRongCoreCallback.OperationCallback callback) {
    LibManagerProvider.execute(
        new LibManagerProvider.DefaultInfoManagerAction(callback) {
          @Override
          void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
            // The application type is sent as its getValue() int alongside the user id identifying
            // the application to remove.
            iHandler.deleteFriendApplication(
                userId, type.getValue(), new IRongCoreCallback.DefaultOperationCallback(callback));
          }
        },
        () -> LibParamsVerify.checkUserId(userId),
        () -> LibParamsVerify.checkEnum(type, FriendApplicationType.class));
  }

  @Override
  public void getFriendsInfo(
      final List<String> userIds,
      final IRongCoreCallback.ResultCallback<List<FriendInfo>> callback) {
    if (callback == null) {
      RLog.e(TAG, "getFriendsInfo error,callback is null");
      return;
    }
    LibManagerProvider.execute(
        new LibManagerProvider.DefaultInfoManagerAction(callback) {
          @Override
          void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
            // The id list is checked with 100 as its bound, the same limit deleteFriends uses.
            iHandler.getFriendsInfo(userIds, new ChannelClientImpl.ProgressResultCallback<>(callback));
          }
        },
        () -> LibParamsVerify.checkUserIds(userIds, 100));
  }

  @Override
  public void searchFriendsInfo(
      final String name, final IRongCoreCallback.ResultCallback<List<FriendInfo>> callback) {
    if (callback == null) {
      RLog.e(TAG, "searchFriendsInfo error,callback is null");
      return;
    }
    LibManagerProvider.execute(
        new LibManagerProvider.DefaultInfoManagerAction(callback) {
          @Override
          void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
            // The search name goes through checkNickname with false as its second argument.
            // checkExtra in addFriend uses true instead.
            iHandler.searchFriendsInfo(name, new ChannelClientImpl.ProgressResultCallback<>(callback));
          }
        },
        () -> LibParamsVerify.checkNickname(name, false));
  }

  @Override
  public void setFriendAddPermission(
      final FriendAddPermission permission, final IRongCoreCallback.OperationCallback callback) {
    LibManagerProvider.execute(
        new LibManagerProvider.DefaultInfoManagerAction(callback) {
          @Override
          void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
            // The permission enum is sent as its getValue() int, and getFriendAddPermission maps
            // that int form back to the enum.
            iHandler.setFriendAddPermission(
                permission.getValue(), new IRongCoreCallback.DefaultOperationCallback(callback));
          }
        },
        () -> LibParamsVerify.checkEnum(permission, FriendAddPermission.class));
  }

  @Override
  public void getFriendAddPermission(
      final IRongCoreCallback.ResultCallback<FriendAddPermission> callback) {
    if (callback == null) {
      RLog.e(TAG, "getAddFriendPermission error,callback is null");
      return;
    }
    // No parameter checks follow the action because this query takes no arguments besides the
    // callback.
    LibManagerProvider.execute(
        new LibManagerProvider.DefaultInfoManagerAction(callback) {
          @Override
          void onInfoManagerEnabled(@NonNull IHandler iHandler) throws Exception {
            // The handler reports the permission as an Integer through IntegerCallback. The inner
            // ResultCallback turns it back into the enum before the caller sees it.
            iHandler.getFriendAddPermission(
                new ChannelClientImpl.IntegerCallback(
                    new IRongCoreCallback.ResultCallback<Integer>() {
                      @Override
                      public void onSuccess(Integer val) {
                        // FriendAddPermission.valueOf rebuilds the enum from the int. For example,
                        // the value stored by setFriendAddPermission as permission.getValue()
                        // comes back as that same constant.
                        callback.onSuccess(FriendAddPermission.valueOf(val.intValue()));
                      }

                      @Override
                      public void onError(IRongCoreEnum.CoreErrorCode e) {
                        // Errors pass through unchanged, so the caller sees the handler's own
                        // error code.
                        callback.onError(e);
                      }
                    }));
          }
        });
  }
}
