/*
 * Checks discussion-group requests on the caller's thread, then hands each one to DiscussionHelper
 * on the shared work executor and reports the outcome through the caller's callback. Every public
 * method follows the same shape. Bad arguments fail at once with PARAMETER_ERROR and never reach
 * the executor. Otherwise the callback is wrapped in an IpcCallbackProxy, and an exception thrown
 * while calling the helper becomes IPC_DISCONNECT. The nested enum maps invite status to and from
 * the integer passed to the helper.
 */
package io.rong.imlib.discussion.base;

import android.os.RemoteException;
import android.text.TextUtils;

import io.rong.common.RLog;
import io.rong.imlib.IResultCallback;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.discussion.model.Discussion;
import io.rong.imlib.ipc.IpcCallbackProxy;
import io.rong.imlib.model.RemoteModelWrap;

import java.util.List;

/**
 * 讨论组相关功能接口类
 */
public class RongDiscussionClient {
    private static final String TAG = "RongDiscussionClient";

    /**
     * Holder idiom: sInstance is created when getInstance first touches this class, and the JVM's
     * class initialization makes that creation happen once even under concurrent first calls.
     */
    private static class SingletonHolder {
        static RongDiscussionClient sInstance = new RongDiscussionClient();
    }

    /**
     * Returns the one shared client; the class keeps no per-call state, so every caller can use
     * the same instance.
     */
    public static RongDiscussionClient getInstance() {
        return RongDiscussionClient.SingletonHolder.sInstance;
    }

    /**
     * 获取讨论组相关信息。
     *
     * @param discussionId 讨论组 Id。
     * @param callback     获取指定讨论组信息的回调。
     */
    public void getDiscussion(final String discussionId, final IRongCoreCallback.ResultCallback<Discussion> callback) {
        // TextUtils.isEmpty is true for both null and "", so either one is rejected here on the
        // caller's own thread, before any work is queued.
        if (TextUtils.isEmpty(discussionId)) {
            RLog.e(TAG, "the discussionId can't be empty!");
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }

        // The proxy holds one mutable callback reference shared by the stub's methods and the
        // catch block below; setting it to null marks the callback as used, so at most one of
        // those paths reports.
        final IpcCallbackProxy<IRongCoreCallback.ResultCallback<Discussion>> ipcCallbackProxy = new IpcCallbackProxy<>(callback);
        // The remote call runs on the work executor, so this method returns before any callback
        // fires and results arrive on an executor or binder thread, not the caller's.
        ExecutorFactory.getInstance().getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // IResultCallback.Stub is an AIDL-style binder stub, so the helper can answer
                    // from another process; its methods declare RemoteException for that reason.
                    DiscussionHelper.getInstance().getDiscussion(discussionId, new IResultCallback.Stub() {
                        @Override
                        public void onComplete(RemoteModelWrap model) throws RemoteException {
                            if (ipcCallbackProxy.callback != null) {
                                // Any success without a Discussion payload (null wrap, null
                                // content or another type) is still reported as success with a
                                // null value, so callers must handle onCallback(null).
                                if (model != null && model.getContent() != null && model.getContent() instanceof Discussion) {
                                    ipcCallbackProxy.callback.onCallback((Discussion) model.getContent());
                                } else {
                                    ipcCallbackProxy.callback.onCallback(null);
                                }
                                // Cleared after use so a later onFailure, or the catch block,
                                // finds null and stays silent.
                                ipcCallbackProxy.callback = null;
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) throws RemoteException {
                            if (ipcCallbackProxy.callback != null) {
                                // The raw int from the remote side is turned into a CoreErrorCode
                                // here; createDiscussion instead forwards the int unchanged.
                                ipcCallbackProxy.callback.onFail(IRongCoreEnum.CoreErrorCode.valueOf(errorCode));
                                ipcCallbackProxy.callback = null;
                            }
                        }
                    });
                } catch (Exception e) {
                    RLog.e(TAG, "getDiscussion", e);
                    if (ipcCallbackProxy.callback != null) {
                        // Any exception raised while making the helper call is reported as
                        // IPC_DISCONNECT, whatever its actual cause.
                        ipcCallbackProxy.callback.onFail(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                        ipcCallbackProxy.callback = null;
                    }
                }
            }
        });
    }

    /**
     * 创建一个讨论组。
     *
     * @param name       讨论组名称。
     * @param userIdList 被邀请加入讨论组的用户 Id 列表。
     * @param callback   创建讨论组的回调。
     */
    public void createDiscussion(final String name, final List<String> userIdList, final CreateDiscussionCallback callback) {
        // A null or empty member list is rejected, but the ids inside it are not checked one by
        // one.
        if (TextUtils.isEmpty(name) || userIdList == null || userIdList.size() == 0) {
            io.rong.common.rlog.RLog.e(TAG, "name or userIdList is null");
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }

        final IpcCallbackProxy<CreateDiscussionCallback> ipcCallbackProxy = new IpcCallbackProxy<>(callback);
        ExecutorFactory.getInstance().getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String targetName = name;
                    // Names longer than 40 characters are cut to their first 39; for example a
                    // 50-character name is sent as 39 characters, while a name of exactly 40 is
                    // sent unchanged.
                    if (!TextUtils.isEmpty(name) && name.length() > 40) {
                        //讨论组名长度不能超过40
                        targetName = name.substring(0, 39);
                    }
                    DiscussionHelper.getInstance().createDiscussion(targetName, userIdList, new IResultCallback.Stub() {
                        @Override
                        public void onComplete(RemoteModelWrap model) throws RemoteException {
                            if (ipcCallbackProxy.callback != null) {
                                if (model != null && model.getContent() != null && model.getContent() instanceof Discussion) {
                                    // Only the new discussion's id reaches the caller, because
                                    // CreateDiscussionCallback is a ResultCallback of String.
                                    ipcCallbackProxy.callback.onCallback(((Discussion) model.getContent()).getId());
                                } else {
                                    ipcCallbackProxy.callback.onCallback(null);
                                }
                                ipcCallbackProxy.callback = null;
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) throws RemoteException {
                            if (ipcCallbackProxy.callback != null) {
                                // Passed as the plain int, with no CoreErrorCode conversion.
                                ipcCallbackProxy.callback.onFail(errorCode);
                                ipcCallbackProxy.callback = null;
                            }
                        }
                    });
                } catch (Exception e) {
                    // Same reporting as the other methods, but no log line is written on this
                    // path.
                    if (ipcCallbackProxy.callback != null) {
                        ipcCallbackProxy.callback.onFail(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                        ipcCallbackProxy.callback = null;
                    }
                }
            }
        });
    }

    /**
     * 修改讨论组名称。
     *
     * @param discussionId 讨论组 Id。
     * @param name         讨论组名称。
     * @param callback     修改讨论组名称的回调。
     */
    public void setDiscussionName(final String discussionId, final String name, final IRongCoreCallback.OperationCallback callback) {
        // Both the discussion id and the new name must be non-empty; the name is trimmed for
        // length later, on the worker thread.
        if (TextUtils.isEmpty(discussionId) || TextUtils.isEmpty(name)) {
            io.rong.common.rlog.RLog.e(TAG, "discussionId or name is null");
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }

        final IpcCallbackProxy<IRongCoreCallback.OperationCallback> ipcCallbackProxy = new IpcCallbackProxy<>(callback);
        ExecutorFactory.getInstance().getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String targetName = name;
                    // Same length rule as createDiscussion: over 40 characters keeps the first 39.
                    if (!TextUtils.isEmpty(name) && name.length() > 40) {
                        //讨论组名长度不能超过40
                        targetName = name.substring(0, 39);
                    }
                    // The helper reports through a DefaultOperationCallback built around the same
                    // proxy, so the catch below checks the same shared callback field.
                    DiscussionHelper.getInstance().setDiscussionName(discussionId, targetName, new IRongCoreCallback.DefaultOperationCallback(ipcCallbackProxy));
                } catch (Exception e) {
                    io.rong.common.rlog.RLog.e(TAG, "setDiscussionName", e);
                    if (ipcCallbackProxy.callback != null) {
                        ipcCallbackProxy.callback.onFail(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                        ipcCallbackProxy.callback = null;
                    }
                }
            }
        });
    }

    /**
     * 向讨论组内添加成员。
     *
     * @param discussionId 待加入的讨论组 Id。
     * @param userIdList   待加入讨论组的用户 Id。
     * @param callback     添加讨论组成员的回调。
     */
    public void addMemberToDiscussion(final String discussionId, final List<String> userIdList, final IRongCoreCallback.OperationCallback callback) {
        // Same rule as createDiscussion: the id must be non-empty and at least one user id must be
        // given.
        if (TextUtils.isEmpty(discussionId) || userIdList == null || userIdList.size() == 0) {
            io.rong.common.rlog.RLog.e(TAG, "discussionId or userIdList is null");
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }

        final IpcCallbackProxy<IRongCoreCallback.OperationCallback> ipcCallbackProxy = new IpcCallbackProxy<>(callback);
        ExecutorFactory.getInstance().getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The list is handed to the helper as received; the lambda captures the
                    // caller's reference.
                    DiscussionHelper.getInstance().addMemberToDiscussion(discussionId, userIdList, new IRongCoreCallback.DefaultOperationCallback(ipcCallbackProxy));
                } catch (Exception e) {
                    if (ipcCallbackProxy.callback != null) {
                        ipcCallbackProxy.callback.onFail(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                        ipcCallbackProxy.callback = null;
                    }
                }
            }
        });
    }

    /**
     * 退出当前讨论组。
     *
     * @param discussionId 待退出的讨论组 Id。
     * @param callback     退出讨论组的回调。
     */
    public void quitDiscussion(final String discussionId, final IRongCoreCallback.OperationCallback callback) {
        // Only the id is needed; the quitting user is not given as a parameter.
        if (TextUtils.isEmpty(discussionId)) {
            io.rong.common.rlog.RLog.e(TAG, "discussionId is null");
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }

        final IpcCallbackProxy<IRongCoreCallback.OperationCallback> ipcCallbackProxy = new IpcCallbackProxy<>(callback);
        ExecutorFactory.getInstance().getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Success and failure go through the proxy-backed DefaultOperationCallback;
                    // only a thrown exception is handled here.
                    DiscussionHelper.getInstance().quitDiscussion(discussionId, new IRongCoreCallback.DefaultOperationCallback(ipcCallbackProxy));
                } catch (Exception e) {
                    io.rong.common.rlog.RLog.e(TAG, "quitDiscussion", e);
                    if (ipcCallbackProxy.callback != null) {
                        ipcCallbackProxy.callback.onFail(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                        ipcCallbackProxy.callback = null;
                    }
                }
            }
        });
    }

    /**
     * 从讨论组中移除指定的成员。
     *
     * @param discussionId 讨论组 Id。
     * @param userId       待移除的用户 Id。
     * @param callback     从讨论组中移除成员的回调。
     */
    public void removeMemberFromDiscussion(final String discussionId, final String userId, final IRongCoreCallback.OperationCallback callback) {
        // A single user per call; both the id and userId must be non-empty.
        if (TextUtils.isEmpty(discussionId) || TextUtils.isEmpty(userId)) {
            io.rong.common.rlog.RLog.e(TAG, "discussionId or userId is null");
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }

        final IpcCallbackProxy<IRongCoreCallback.OperationCallback> ipcCallbackProxy = new IpcCallbackProxy<>(callback);
        ExecutorFactory.getInstance().getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is the helper's removeDiscussionMember, reached under this public
                    // method name.
                    DiscussionHelper.getInstance().removeDiscussionMember(discussionId, userId, new IRongCoreCallback.DefaultOperationCallback(ipcCallbackProxy));
                } catch (Exception e) {
                    io.rong.common.rlog.RLog.e(TAG, "removeMemberFromDiscussion", e);
                    if (ipcCallbackProxy.callback != null) {
                        ipcCallbackProxy.callback.onFail(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                        ipcCallbackProxy.callback = null;
                    }
                }
            }
        });
    }

    /**
     * 设置讨论组邀请状态。
     *
     * @param discussionId 讨论组 Id。
     * @param status       讨论组邀请状态。
     * @param callback     设置讨论组邀请状态的回调。
     */
    public void setDiscussionInviteStatus(final String discussionId, final DiscussionInviteStatus status, final IRongCoreCallback.OperationCallback callback) {
        // A null status is rejected before status.getValue() could be called on it below.
        if (TextUtils.isEmpty(discussionId) || status == null) {
            io.rong.common.rlog.RLog.e(TAG, "Parameter is error!");
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }

        final IpcCallbackProxy<IRongCoreCallback.OperationCallback> ipcCallbackProxy = new IpcCallbackProxy<>(callback);
        ExecutorFactory.getInstance().getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The enum's integer code is sent, not its name or ordinal: CLOSED sends 1 and
                    // OPENED sends 0.
                    DiscussionHelper.getInstance().setDiscussionInviteStatus(discussionId, status.getValue(), new IRongCoreCallback.DefaultOperationCallback(ipcCallbackProxy));
                } catch (Exception e) {
                    io.rong.common.rlog.RLog.e(TAG, "setDiscussionInviteStatus", e);
                    if (ipcCallbackProxy.callback != null) {
                        ipcCallbackProxy.callback.onFail(IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                        ipcCallbackProxy.callback = null;
                    }
                }
            }
        });
    }

    /**
     * 创建讨论组的回调。
     */
    public static abstract class CreateDiscussionCallback extends IRongCoreCallback.ResultCallback<String> {
    }

    /**
     * 讨论组邀请状态。
     */
    public enum DiscussionInviteStatus {
        /**
         * 关闭状态。
         */
        CLOSED(1),

        /**
         * 开启状态。
         */
        OPENED(0);

        /**
         * Wire code for the status; it differs from ordinal(), since CLOSED has ordinal 0 but
         * value 1.
         */
        private int value;

        DiscussionInviteStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Despite its name, a reverse lookup from code to constant: 1 gives CLOSED and 0 gives
         * OPENED.
         */
        public static DiscussionInviteStatus setValue(int code) {
            for (DiscussionInviteStatus c : DiscussionInviteStatus.values()) {
                if (code == c.getValue()) {
                    return c;
                }
            }
            // Any code that matches neither constant, for example 5 or -1, falls back to OPENED
            // rather than failing.
            return OPENED;
        }
    }
}
