package io.rong.imlib;

import android.content.Context;
import android.os.RemoteException;

import io.rong.common.rlog.RLog;
import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PagingQueryOption;
import io.rong.imlib.model.QuitGroupConfig;
import io.rong.imlib.model.SubscribeEventRequest;
import io.rong.imlib.model.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The one handler class: the service side of IHandler, working on the engine. */
public class LibHandlerStub extends IHandler.Stub {
    private static final String TAG = "LibHandlerStub";
    /** Reported by the calls whose jobs are not served yet. */
    private static final int UNAVAILABLE = IRongCoreEnum.CoreErrorCode.UNKNOWN.getValue();
    private final NativeObject nativeObject;

    public LibHandlerStub(Context context, String appKey) {
        nativeObject = NativeClient.getInstance().init(context, appKey);
        ModuleManager.initIPC(context, nativeObject);
    }

    @Override
    public void connect(String token, String userId, final IStringCallback callback) {
        nativeObject.Connect(token, (code, connectedUserId) -> {
            try {
                if (code == 0) {
                    callback.onComplete(connectedUserId);
                } else {
                    callback.onFailure(code);
                }
            } catch (RemoteException e) {
                RLog.e(TAG, "connect", e);
            }
        });
    }

    @Override
    public void disconnect(boolean signOut) {
        nativeObject.Disconnect(signOut);
    }

    @Override
    public void setConnectionStatusListener(final IConnectionStatusListener listener) {
        nativeObject.SetConnectionStatusListener(status -> {
            try {
                listener.onChanged(status);
            } catch (RemoteException e) {
                RLog.e(TAG, "onChanged", e);
            }
        });
    }

    @Override
    public void uploadMedia(Message message, final IUploadCallback callback) {
        NativeClient.getInstance().uploadMedia(message, new NativeClient.IResultProgressCallback<String>() {
            @Override
            public void onSuccess(String url) {
                try {
                    callback.onComplete(url);
                } catch (RemoteException e) {
                    RLog.e(TAG, "uploadMedia", e);
                }
            }

            @Override
            public void onError(int errorCode) {
                try {
                    callback.onFailure(errorCode);
                } catch (RemoteException e) {
                    RLog.e(TAG, "uploadMedia", e);
                }
            }

            @Override
            public void onProgress(int progress) {
                try {
                    callback.onProgress(progress);
                } catch (RemoteException e) {
                    RLog.e(TAG, "uploadMedia", e);
                }
            }

            @Override
            public void onCanceled(Integer messageId) {
                onError(UPLOAD_CANCELED);
            }
        });
    }

    @Override
    public Map doMethod(String className, String action, Map params) {
        return ModuleManager.onMethodCall(className, action, params, nativeObject);
    }

    @Override
    public void addFriend(String userId, int directionType, String extra, IOperationCallbackEx callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE, "");
    }

    @Override
    public void deleteFriends(List<String> userIds, int directionType, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void handleFriendApplication(String userId, String reason, boolean accept, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void setFriendInfo(String userId, String remark, Map<String, String> extProfile, IExamineCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE, new ArrayList<String>());
    }

    @Override
    public void checkFriends(List<String> userIds, int directionType, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getFriends(int directionType, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getFriendApplications(int[] types, int[] status, PagingQueryOption option, IPageResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void deleteFriendApplication(String userId, int type, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getFriendsInfo(List<String> userIds, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void searchFriendsInfo(String name, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void setFriendAddPermission(int permission, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getFriendAddPermission(IIntegerCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void createGroup(GroupInfo groupInfo, List<String> userIds, IExamineCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE, new ArrayList<String>());
    }

    @Override
    public void updateGroupInfo(GroupInfo groupInfo, IExamineCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE, new ArrayList<String>());
    }

    @Override
    public void getGroupsInfo(List<String> groupIds, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void kickGroupMembers(String groupId, List<String> userIds, QuitGroupConfig config, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void quitGroup(String groupId, QuitGroupConfig config, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void dismissGroup(String groupId, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void transferGroupOwner(String groupId, String newOwnerId, boolean quitGroup, QuitGroupConfig config, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void updateGroupManagers(String groupId, List<String> userIds, boolean add, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getGroupMembersByRole(String groupId, int role, PagingQueryOption option, IPageResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getGroupMembers(String groupId, List<String> userIds, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void setGroupMemberInfo(String groupId, String userId, String nickname, String extra, IExamineCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE, new ArrayList<String>());
    }

    @Override
    public void searchGroupMembers(String groupId, String name, PagingQueryOption option, IPageResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void joinGroup(String groupId, IOperationCallbackEx callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE, "");
    }

    @Override
    public void inviteUsersToGroup(String groupId, List<String> userIds, IOperationCallbackEx callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE, "");
    }

    @Override
    public void handleGroupInvite(String groupId, String inviterId, String applicantId, String reason, boolean agree, boolean isAdmin, IOperationCallbackEx callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE, "");
    }

    @Override
    public void getGroupApplications(int[] directions, int[] status, PagingQueryOption option, IPageResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getJoinedGroupsByRole(int role, PagingQueryOption option, IPageResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void searchJoinedGroups(String groupName, PagingQueryOption option, IPageResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getJoinedGroups(List<String> groupIds, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void setGroupRemark(String groupId, String remark, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void updateGroupFollows(String groupId, List<String> userIds, boolean add, IOperationCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getGroupFollows(String groupId, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public boolean isSubscribeEnabled(int type) throws RemoteException {
        return false;
    }

    @Override
    public void subscribeEvent(SubscribeEventRequest request, ISubscribeEventCallback callback) throws RemoteException {
        callback.onError(UNAVAILABLE, new ArrayList<String>());
    }

    @Override
    public void unSubscribeEvent(SubscribeEventRequest request, ISubscribeEventCallback callback) throws RemoteException {
        callback.onError(UNAVAILABLE, new ArrayList<String>());
    }

    @Override
    public void getSubscribeStatusByUserIds(SubscribeEventRequest request, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getSubscribeUserList(SubscribeEventRequest request, int startIndex, int pageSize, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void updateMyUserProfile(UserProfile profile, IUpdateUserProfileCallback callback) throws RemoteException {
        callback.onFail(UNAVAILABLE, new ArrayList<String>());
    }

    @Override
    public void getUserProfiles(List<String> userIds, IProgressResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getMyUserProfile(IResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void updateMyUserProfileVisibility(int visibility, IBooleanCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void getMyUserProfileVisibility(IIntegerCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    @Override
    public void searchUserProfileByUniqueId(String uniqueId, IResultCallback callback) throws RemoteException {
        callback.onFailure(UNAVAILABLE);
    }

    // ---- messages and conversations ----

    // ---- end of messages and conversations ----

    // ---- conversation settings ----

    // ---- end of conversation settings ----

    // ---- message features ----

    // ---- end of message features ----

    // ---- media files ----

    /** What an upload callback hears when the upload was cancelled. */
    static final int UPLOAD_CANCELED = IRongCoreEnum.CoreErrorCode.RC_FILE_UPLOAD_FAILED.getValue();

    @Override
    public void setFileServer(String fileServer) {
        NativeClient.getInstance().setFileServer(fileServer);
    }

    @Override
    public void cancelUploadMedia(int messageId, final IOperationCallback callback) {
        io.rong.imlib.filetransfer.upload.MediaUploadEngine.getInstance().dispatcher().cancel(String.valueOf(messageId),
                new io.rong.imlib.filetransfer.CancelCallback() {
                    @Override
                    public void onCanceled(String tag) {
                        try {
                            callback.onComplete();
                        } catch (RemoteException e) {
                            RLog.e(TAG, "cancelUploadMedia", e);
                        }
                    }

                    @Override
                    public void onError(int code) {
                        try {
                            callback.onFailure(code);
                        } catch (RemoteException e) {
                            RLog.e(TAG, "cancelUploadMedia", e);
                        }
                    }
                });
    }

    @Override
    public void downloadMedia(int messageId, String uid, String url, String dir, String fileName, long length,
            final IDownloadMediaCallback callback) {
        NativeClient.getInstance().downloadMedia(messageId, uid, url, dir, fileName, length,
                new NativeClient.IResultProgressCallback<String>() {
                    @Override
                    public void onSuccess(String path) {
                        try {
                            callback.onComplete(path);
                        } catch (RemoteException e) {
                            RLog.e(TAG, "downloadMedia", e);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        try {
                            callback.onFailure(errorCode);
                        } catch (RemoteException e) {
                            RLog.e(TAG, "downloadMedia", e);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        try {
                            callback.onProgress(progress);
                        } catch (RemoteException e) {
                            RLog.e(TAG, "downloadMedia", e);
                        }
                    }

                    @Override
                    public void onCanceled(Integer id) {
                        try {
                            callback.onCanceled();
                        } catch (RemoteException e) {
                            RLog.e(TAG, "downloadMedia", e);
                        }
                    }
                });
    }

    @Override
    public void pauseDownloadMedia(int messageId, String uid, boolean discard, final IOperationCallback callback) {
        NativeClient.getInstance().pauseDownload(messageId, uid, discard, new io.rong.imlib.filetransfer.PauseCallback() {
            @Override
            public void onPaused(String tag) {
                try {
                    callback.onComplete();
                } catch (RemoteException e) {
                    RLog.e(TAG, "pauseDownloadMedia", e);
                }
            }

            @Override
            public void onError(int code) {
                try {
                    callback.onFailure(code);
                } catch (RemoteException e) {
                    RLog.e(TAG, "pauseDownloadMedia", e);
                }
            }
        });
    }

    @Override
    public boolean isDownloading(int messageId, String uid) {
        return NativeClient.getInstance().isDownloading(messageId, uid);
    }

    @Override
    public io.rong.imlib.model.DownloadInfo getDownloadInfo(String url) {
        return NativeClient.getInstance().getDownloadInfo(url);
    }

    @Override
    public void supportResumeBrokenTransfer(final String url, final IBooleanCallback callback) {
        io.rong.imlib.filetransfer.download.MediaDownloadEngine.getInstance().execute(() -> {
            try {
                callback.onComplete(io.rong.imlib.filetransfer.download.MediaDownloadEngine.checkSupportResumeTransfer(url));
            } catch (RemoteException e) {
                RLog.e(TAG, "supportResumeBrokenTransfer", e);
            }
        });
    }

    @Override
    public io.rong.imlib.filetransfer.upload.MediaUploadAuthorInfo getMediaUploadAuthorInfo(int mediaType, String extra) {
        return NativeClient.getInstance().getMediaUploadAuthorInfo(mediaType, extra);
    }

    @Override
    public void getPrivateDownloadToken(String url, final IStringCallback callback) {
        NativeClient.getInstance().getPrivateDownloadToken(url, (code, token) -> {
            try {
                if (code == 0) {
                    callback.onComplete(token);
                } else {
                    callback.onFailure(code);
                }
            } catch (RemoteException e) {
                RLog.e(TAG, "getPrivateDownloadToken", e);
            }
        });
    }

    @Override
    public int getGIFLimitSize() {
        return io.rong.imlib.navigation.NavigationCacheHelper.getGifSizeLimit(NativeClient.getApplicationContext());
    }

    @Override
    public int getVideoLimitTime() {
        return io.rong.imlib.navigation.NavigationCacheHelper.getVideoLimitTime(NativeClient.getApplicationContext());
    }

    // ---- end of media files ----

    // ---- navigation, statistics and logs ----

    // ---- end of navigation, statistics and logs ----
}
