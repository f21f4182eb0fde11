/*
 * Carries out discussion operations for the IPC layer and keeps local discussion data in step with
 * incoming discussion notifications. init registers a module receive listener that captures the
 * NativeObject given at that time, while each operation method uses the NativeObject passed to
 * that call. Each operation checks its arguments, calls the matching NativeObject routine, and
 * reports back only through the callback. For acknowledged operations, a native code of 0 means
 * success and any other code is passed to onFailure unchanged. A RemoteException thrown by a
 * callback goes to FwLogUtil.handleRemoteException instead of escaping the native listener.
 */
package io.rong.imlib.discussion.base;

import android.annotation.SuppressLint;
import android.os.RemoteException;
import android.text.TextUtils;

import io.rong.common.fwlog.FwLogUtil;
import io.rong.imlib.IOperationCallback;
import io.rong.imlib.IResultCallback;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.discussion.message.DiscussionNotificationMessage;
import io.rong.imlib.discussion.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.RemoteModelWrap;

import java.util.List;

/**
 * Runs the discussion calls against the NativeObject passed in on each call. Every public method
 * catches RuntimeException, its own argument checks included, and hands it to FwLogUtil, which
 * reports and rethrows it; the app-side caller then answers IPC_DISCONNECT.
 */
class DiscussionNativeClient {
    /**
     * Holder idiom: the single client is created on the first getInstance call. The SuppressLint
     * only silences the static-field lint check.
     */
    private static class NativeClientHolder {
        @SuppressLint("StaticFieldLeak")
        private final static DiscussionNativeClient client = new DiscussionNativeClient();
    }

    public static DiscussionNativeClient getInstance() {
        return DiscussionNativeClient.NativeClientHolder.client;
    }

    public void init(NativeObject nativeObject) {
        initReceiver(nativeObject);
    }

    /**
     * The listener keeps this nativeObject as long as it stays registered, so notifications act on
     * it rather than on the objects later calls pass in.
     */
    private void initReceiver(final NativeObject nativeObject) {
        NativeClient.getInstance().setModuleReceiveMessageListener(new NativeClient.OnReceiveMessageListener() {
            @Override
            public void onReceived(Message message, int left, boolean offline, boolean hasMsg, int cmdLeft) {
                // Messages with any other content type are ignored.
                if (message.getContent() instanceof DiscussionNotificationMessage) {
                    DiscussionNotificationMessage discussionNotificationMessage = (DiscussionNotificationMessage) message.getContent();
                    // Type 4 notifications carry the removed member ids, comma separated, in the extension
                    if (!NativeClient.getInstance().getCurrentUserId().equals(discussionNotificationMessage.getOperator()) && discussionNotificationMessage.getType() == 4) {
                        String extension = discussionNotificationMessage.getExtension();
                        // A null or empty extension leaves local data untouched.
                        if (!TextUtils.isEmpty(extension)) {
                            // Example: an extension of "u1,u2" gives two ids, and each is removed
                            // from the discussion named by the message's target id through the
                            // synchronous removal. split drops trailing empty pieces.
                            String[] targetIds = extension.split(",");
                            for (String targetId : targetIds) {
                                nativeObject.RemoveMemberFromDiscussionSync(message.getTargetId(), targetId);
                            }
                        }
                    } else {
                        // Reached when the current user is the operator, or for any type other
                        // than 4. The discussion info is fetched again, but both listener methods
                        // are empty, so the result and any error code are discarded here.
                        nativeObject.GetDiscussionInfo(message.getTargetId(), new NativeObject.DiscussionInfoListener() {
                            @Override
                            public void onReceived(NativeObject.DiscussionInfo info) {

                            }

                            @Override
                            public void OnError(int code) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onOfflineMessageSyncCompleted() {

            }
        });
    }

    /**
     * Answers from the local copy when it already lists members, and otherwise falls back to the
     * asynchronous GetDiscussionInfo. Example: a cached discussion with members [a, b] is wrapped
     * and sent to onComplete before this method returns. A discussion whose list is null or empty,
     * or one missing locally, gets its answer later from the listener.
     */
    public void getDiscussion(String discussionId, final IResultCallback callback, NativeObject nativeObject) {
        try {
            // The null check and the argument check throw into the catch at the end of the method,
            // so the callback is never called in these cases.
            if (nativeObject == null) {
                throw new RuntimeException("NativeClient has not been initialized yet!");
            }

            if (TextUtils.isEmpty(discussionId)) {
                throw new IllegalArgumentException(" discussionId Parameter exception。");
            }

            // A null result from the synchronous lookup means there is no local copy, and the else
            // branch at the end handles that case.
            NativeObject.DiscussionInfo discussionInfo = nativeObject.GetDiscussionInfoSync(discussionId);
            if (discussionInfo != null) {
                io.rong.imlib.discussion.model.Discussion discussion = new io.rong.imlib.discussion.model.Discussion(discussionInfo);
                if (discussion.getMemberIdList() == null || discussion.getMemberIdList().isEmpty()) {
                    // Same handling as the not-found branch below: a fetched Discussion goes to
                    // onComplete, and a native error code goes to onFailure.
                    nativeObject.GetDiscussionInfo(discussionId, new NativeObject.DiscussionInfoListener() {
                        @Override
                        public void onReceived(NativeObject.DiscussionInfo info) {
                            if (callback != null) {
                                RemoteModelWrap result = new RemoteModelWrap(new io.rong.imlib.discussion.model.Discussion(info));
                                try {
                                    callback.onComplete(result);
                                } catch (RemoteException e) {
                                    FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                                }
                            }
                        }

                        @Override
                        public void OnError(int errorCode) {
                            if (callback != null) {
                                try {
                                    callback.onFailure(errorCode);
                                } catch (RemoteException e) {
                                    FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                                }
                            }
                        }
                    });
                } else {
                    // With no callback, the cached result is simply not delivered.
                    if (callback != null) {
                        RemoteModelWrap result = new RemoteModelWrap(discussion);
                        try {
                            callback.onComplete(result);
                        } catch (RemoteException e) {
                            FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                        }
                    }
                }
            } else {
                nativeObject.GetDiscussionInfo(discussionId, new NativeObject.DiscussionInfoListener() {
                    @Override
                    public void onReceived(NativeObject.DiscussionInfo info) {
                        if (callback != null) {
                            RemoteModelWrap result = new RemoteModelWrap(new io.rong.imlib.discussion.model.Discussion(info));
                            try {
                                callback.onComplete(result);
                            } catch (RemoteException e) {
                                FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                            }
                        }
                    }

                    @Override
                    public void OnError(int errorCode) {
                        if (callback != null) {
                            try {
                                callback.onFailure(errorCode);
                            } catch (RemoteException e) {
                                FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                            }
                        }
                    }
                });
            }
        } catch (RuntimeException e) {
            // Only exceptions thrown while this method runs land here. The listener bodies run
            // whenever NativeObject calls them and handle RemoteException themselves.
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }

    /**
     * Drops the current user from userIdList before inviting; List.remove removes only the first
     * match, so an id listed twice stays once. The same list object, after the removal, becomes
     * the member list of the Discussion reported on success, with the current user passed as the
     * third argument.
     */
    public void createDiscussion(final String name, final List<String> userIdList, final IResultCallback callback, NativeObject nativeObject) {
        try {
            // A null nativeObject or userIdList raises NullPointerException inside the try and
            // ends in the catch below, and the callback is never called.
            if (!TextUtils.isEmpty(NativeClient.getInstance().getCurrentUserId())) {
                userIdList.remove(NativeClient.getInstance().getCurrentUserId());
            }
            // Example: ["me", "a", "b"] with current user "me" becomes ["a", "b"] and is copied
            // into a two-element array.
            String[] ids = new String[userIdList.size()];
            userIdList.toArray(ids);

            nativeObject.CreateInviteDiscussion(name, ids, new NativeObject.CreateDiscussionCallback() {
                @Override
                public void OnError(final int errorCode) {
                    if (callback != null) {
                        try {
                            callback.onFailure(errorCode);
                        } catch (RemoteException e) {
                            FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                        }
                    }
                }

                @Override
                public void OnSuccess(final String discussionId) {
                    if (callback != null) {
                        // The model is built from the request values; the only thing taken from
                        // NativeObject is the new discussion id.
                        io.rong.imlib.discussion.model.Discussion model = new io.rong.imlib.discussion.model.Discussion(discussionId, name, NativeClient.getInstance().getCurrentUserId(), true, userIdList);
                        RemoteModelWrap result = new RemoteModelWrap(model);
                        try {
                            callback.onComplete(result);
                        } catch (RemoteException e) {
                            FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                        }
                    }
                }
            });
        } catch (RuntimeException e) {
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }

    public void setDiscussionName(final String discussionId, final String name, final IOperationCallback callback, NativeObject nativeObject) {
        try {
            if (nativeObject == null) {
                throw new RuntimeException("NativeClient has not been initialized yet!");
            }
            // Whitespace-only values fail too: a name of "  " trims to empty and is rejected. A
            // name that passes is sent untrimmed.
            if (TextUtils.isEmpty(discussionId) || TextUtils.isEmpty(discussionId.trim()) ||
                    TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                throw new IllegalArgumentException(" discussionId or name Parameter exception.");
            }
            nativeObject.RenameDiscussion(discussionId, name, new NativeObject.PublishAckListener() {
                @Override
                public void operationComplete(int code, String msgUID, long timestamp) {
                    if (callback != null) {
                        try {
                            // Rename acknowledgement: code 0 calls onComplete, and any other code
                            // is passed to onFailure as is; msgUID and timestamp are not used.
                            if (code == 0) {
                                callback.onComplete();
                            } else {
                                callback.onFailure(code);
                            }
                        } catch (RemoteException e) {
                            FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                        }
                    }
                }
            });
        } catch (RuntimeException e) {
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }

    public void addMemberToDiscussion(final String discussionId, final List<String> userIdList, final IOperationCallback callback, NativeObject nativeObject) {
        try {
            if (nativeObject == null) {
                throw new RuntimeException("NativeClient has not been initialized yet!");
            }
            // A null or empty list is rejected here, so InviteMemberToDiscussion always receives
            // at least one id. Unlike createDiscussion, the current user is not removed from the
            // list.
            if (TextUtils.isEmpty(discussionId) || userIdList == null || userIdList.isEmpty()) {
                throw new IllegalArgumentException("discussionId or userIdList parameter exception.");
            }

            String[] ids = new String[userIdList.size()];
            userIdList.toArray(ids);

            nativeObject.InviteMemberToDiscussion(discussionId, ids, new NativeObject.PublishAckListener() {
                @Override
                public void operationComplete(int code, String msgUID, long timestamp) {
                    if (callback != null) {
                        try {
                            if (code == 0) {
                                callback.onComplete();
                            } else {
                                callback.onFailure(code);
                            }
                        } catch (RemoteException e) {
                            FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                        }
                    }
                }
            });
        } catch (RuntimeException e) {
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }


    public void removeDiscussionMember(final String discussionId, final String userId, final IOperationCallback callback, NativeObject nativeObject) {
        try {
            if (nativeObject == null) {
                throw new RuntimeException("NativeClient has not been initialized yet!");
            }
            // Removes a single userId through RemoveMemberFromDiscussion with an acknowledgement.
            // The receiver instead uses RemoveMemberFromDiscussionSync for ids named in type 4
            // notifications.
            if (TextUtils.isEmpty(discussionId) || TextUtils.isEmpty(userId)) {
                throw new IllegalArgumentException("discussionId or userId parameter exception。");
            }
            nativeObject.RemoveMemberFromDiscussion(discussionId, userId, new NativeObject.PublishAckListener() {
                @Override
                public void operationComplete(int code, String msgUID, long timestamp) {
                    // Without a callback the acknowledgement is dropped; the removal itself has
                    // already been requested.
                    if (callback == null)
                        return;

                    try {
                        if (code == 0) {
                            callback.onComplete();
                        } else {
                            callback.onFailure(code);
                        }
                    } catch (RemoteException e) {
                        FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                    }
                }
            });
        } catch (RuntimeException e) {
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }

    public void quitDiscussion(final String discussionId, final IOperationCallback callback, NativeObject nativeObject) {
        try {
            if (nativeObject == null) {
                throw new RuntimeException("NativeClient has not been initialized yet!");
            }
            if (TextUtils.isEmpty(discussionId)) {
                throw new IllegalArgumentException("discussionId parameter exception。");
            }
            nativeObject.QuitDiscussion(discussionId, new NativeObject.PublishAckListener() {
                @Override
                public void operationComplete(int code, String msgUID, long timestamp) {
                    if (callback == null)
                        return;

                    try {
                        // Same convention as the other acknowledged operations: 0 completes, and
                        // anything else fails with that code.
                        if (code == 0) {
                            callback.onComplete();
                        } else {
                            callback.onFailure(code);
                        }
                    } catch (RemoteException e) {
                        FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                    }
                }
            });
        } catch (RuntimeException e) {
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }

    public void setDiscussionInviteStatus(final String targetId, final int status, final IOperationCallback callback, NativeObject nativeObject) {
        try {
            if (nativeObject == null) {
                throw new RuntimeException("NativeClient has not been initialized yet!");
            }
            if (TextUtils.isEmpty(targetId)) {
                throw new IllegalArgumentException("targetId parameter exception。");
            }

            // status is passed through without any check; its meaning and range are left to
            // SetInviteStatus.
            nativeObject.SetInviteStatus(targetId, status, new NativeObject.PublishAckListener() {
                @Override
                public void operationComplete(int code, String msgUID, long timestamp) {
                    if (callback == null)
                        return;
                    try {
                        if (code == 0) {
                            callback.onComplete();
                        } else {
                            callback.onFailure(code);
                        }
                    } catch (RemoteException e) {
                        FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                    }
                }
            });
        } catch (RuntimeException e) {
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }
}
