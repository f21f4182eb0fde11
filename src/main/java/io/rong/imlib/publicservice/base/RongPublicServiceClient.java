/*
 * Client-side entry point for public service accounts: keyword search, search filtered by account
 * type, subscribe, unsubscribe, fetching one profile and fetching the subscribed list. Each public
 * method first checks its arguments on the caller's thread and, if they are bad, fails at once
 * through onError with PARAMETER_ERROR. Otherwise it wraps the callback in an IpcCallbackProxy and
 * posts a Runnable to a shared executor, so the method returns before any result exists. Queries
 * run on the search executor and subscription changes on the work executor. The Runnable calls the
 * PublicServiceHelper singleton, and each delivery path checks and then clears the proxy's
 * callback.
 */
package io.rong.imlib.publicservice.base;

import android.os.RemoteException;
import android.text.TextUtils;

import io.rong.common.rlog.RLog;
import io.rong.imlib.IResultCallback;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.ipc.IpcCallbackProxy;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.RemoteModelWrap;
import io.rong.imlib.publicservice.model.PublicServiceProfile;
import io.rong.imlib.publicservice.model.PublicServiceProfileList;

/**
 * Stateless singleton facade; it holds no fields of its own beyond the log tag. All per-request
 * state lives in the IpcCallbackProxy created by each call.
 */
public class RongPublicServiceClient {
    /**
     * Log tag passed to every RLog.e call in this class.
     */
    private static final String TAG = "RongPublicServiceClient";

    /**
     * Initialization-on-demand holder: the instance is built when getInstance first touches
     * SingletonHolder, and the JVM's class-initialization locking makes that creation happen
     * exactly once even under concurrent first calls.
     */
    private static class SingletonHolder {
        static RongPublicServiceClient sInstance = new RongPublicServiceClient();
    }

    public static RongPublicServiceClient getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Private so the holder is the only place an instance is created.
     */
    private RongPublicServiceClient() {}

    //通过关键字搜索所有服务号
    public void searchPublicService(
            IRongCoreEnum.SearchType searchType,
            String keywords,
            IRongCoreCallback.ResultCallback<PublicServiceProfileList> callback) {
        // Only searchType is required here; keywords is not checked, so a null or empty string is
        // passed to the helper unchanged.
        if (searchType == null) {
            RLog.e(TAG, "searchType  is null!");
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        // The proxy gives the remote reply handlers and the catch block one shared, mutable
        // callback reference. Each of them delivers only while it is non-null and nulls it
        // afterwards.
        final IpcCallbackProxy<IRongCoreCallback.ResultCallback<PublicServiceProfileList>>
                ipcCallbackProxy = new IpcCallbackProxy<>(callback);
        // The search runs on the search executor, so the caller gets its answer later on that
        // executor's thread (or the binder thread that calls the stub), never during this call.
        ExecutorFactory.getInstance()
                .getSearchExecutor()
                .execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Passes 0 as the business type, whereas
                                    // searchPublicServiceByType sends 1 or 2 for the two known
                                    // account types.
                                    PublicServiceHelper.getInstance()
                                            .searchPublicService(
                                                    keywords,
                                                    0,
                                                    searchType.getValue(),
                                                    new IResultCallback.Stub() {
                                                        @Override
                                                        public void onComplete(RemoteModelWrap model)
                                                                throws RemoteException {
                                                            // A non-null PublicServiceProfileList reaches the
                                                            // caller as is. Any other reply is delivered as a
                                                            // null list.
                                                            if (ipcCallbackProxy.callback != null
                                                                    && model != null
                                                                    && model.getContent() != null
                                                                    && model.getContent()
                                                                            instanceof
                                                                            PublicServiceProfileList) {
                                                                // The content has already passed the instanceof
                                                                // check, so this cast cannot fail.
                                                                ipcCallbackProxy.callback.onCallback(
                                                                        (PublicServiceProfileList)
                                                                                model.getContent());
                                                                // Cleared after delivery so that a later call on the
                                                                // same proxy, such as the catch block, finds no
                                                                // callback and stays silent.
                                                                ipcCallbackProxy.callback = null;
                                                            } else if (ipcCallbackProxy.callback != null) {
                                                                ipcCallbackProxy.callback.onCallback(null);
                                                                ipcCallbackProxy.callback = null;
                                                            }
                                                        }

                                                        // The remote error code is forwarded as the raw int,
                                                        // without the CoreErrorCode.valueOf conversion that
                                                        // getPublicServiceProfile and getPublicServiceList
                                                        // apply.
                                                        @Override
                                                        public void onFailure(int errorCode)
                                                                throws RemoteException {
                                                            if (ipcCallbackProxy.callback != null) {
                                                                ipcCallbackProxy.callback.onFail(
                                                                        errorCode);
                                                                ipcCallbackProxy.callback = null;
                                                            }
                                                        }
                                                    });
                                } catch (Exception e) {
                                    // Any exception from starting the helper call, including a
                                    // RemoteException when the service connection is gone, is
                                    // logged. It is then reported as IPC_DISCONNECT, unless a
                                    // reply has already consumed the callback.
                                    RLog.e(TAG, "searchPublicService", e);
                                    if (ipcCallbackProxy.callback != null) {
                                        ipcCallbackProxy.callback.onFail(
                                                IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                                        ipcCallbackProxy.callback = null;
                                    }
                                }
                            }
                        });
    }

    //根据关键字,搜索类型,服务号类型 筛选
    public void searchPublicServiceByType(
            final Conversation.PublicServiceType publicServiceType,
            final IRongCoreEnum.SearchType searchType,
            final String keywords,
            final IRongCoreCallback.ResultCallback<PublicServiceProfileList> callback) {
        // Both enum arguments are required, and the same PARAMETER_ERROR path is used for either
        // one missing; keywords again goes through unchecked.
        if (publicServiceType == null || searchType == null) {
            RLog.e(TAG, "searchType  is null!");
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        // A one-element array is used so the value can be set after declaration yet still be
        // captured by the anonymous Runnable, which needs an effectively final reference. For
        // example, APP_PUBLIC_SERVICE sets it to 2, PUBLIC_SERVICE to 1, and any other constant
        // leaves 0, the same value the unfiltered search sends.
        final int[] businessType = {0};
        if (publicServiceType == Conversation.PublicServiceType.APP_PUBLIC_SERVICE) {
            businessType[0] = 2;
        } else if (publicServiceType == Conversation.PublicServiceType.PUBLIC_SERVICE) {
            businessType[0] = 1;
        }
        final IpcCallbackProxy<IRongCoreCallback.ResultCallback<PublicServiceProfileList>>
                ipcCallbackProxy = new IpcCallbackProxy<>(callback);

        // Same threading as searchPublicService: the work is queued and this method returns
        // immediately.
        ExecutorFactory.getInstance()
                .getSearchExecutor()
                .execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Differs from the unfiltered search only in the business type
                                    // argument computed above.
                                    PublicServiceHelper.getInstance()
                                            .searchPublicService(
                                                    keywords,
                                                    businessType[0],
                                                    searchType.getValue(),
                                                    new IResultCallback.Stub() {
                                                        @Override
                                                        public void onComplete(RemoteModelWrap model)
                                                                throws RemoteException {
                                                            // Same delivery rule as searchPublicService: any
                                                            // reply other than a list arrives as a null list,
                                                            // then the callback is cleared.
                                                            if (ipcCallbackProxy.callback != null
                                                                    && model != null
                                                                    && model.getContent() != null
                                                                    && model.getContent()
                                                                            instanceof
                                                                            PublicServiceProfileList) {
                                                                // The cast is guarded by the instanceof test in the
                                                                // condition above.
                                                                ipcCallbackProxy.callback.onCallback(
                                                                        (PublicServiceProfileList)
                                                                                model.getContent());
                                                                ipcCallbackProxy.callback = null;
                                                            } else if (ipcCallbackProxy.callback != null) {
                                                                ipcCallbackProxy.callback.onCallback(null);
                                                                ipcCallbackProxy.callback = null;
                                                            }
                                                        }

                                                        // As in the unfiltered search, the remote error int
                                                        // is passed through unconverted.
                                                        @Override
                                                        public void onFailure(int errorCode)
                                                                throws RemoteException {
                                                            if (ipcCallbackProxy.callback != null) {
                                                                ipcCallbackProxy.callback.onFail(
                                                                        errorCode);
                                                                ipcCallbackProxy.callback = null;
                                                            }
                                                        }
                                                    });
                                } catch (Exception e) {
                                    // Same fallback as the unfiltered search: an exception becomes
                                    // IPC_DISCONNECT, but only if the callback has not already
                                    // been used.
                                    RLog.e(TAG, "searchPublicServiceByType", e);
                                    if (ipcCallbackProxy.callback != null) {
                                        ipcCallbackProxy.callback.onFail(
                                                IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                                        ipcCallbackProxy.callback = null;
                                    }
                                }
                            }
                        });
    }

    //关注公众服务号
    public void subscribePublicService(
            final Conversation.PublicServiceType publicServiceType,
            final String publicServiceId,
            IRongCoreCallback.OperationCallback callback) {
        // TextUtils.isEmpty treats both null and "" as empty, so either fails here before any work
        // is queued.
        if (publicServiceType == null || TextUtils.isEmpty(publicServiceId)) {
            RLog.e(TAG, "Parameter  is error!");
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        // The proxy is both handed to DefaultOperationCallback for the remote result and kept here
        // for the exception path below.
        final IpcCallbackProxy<IRongCoreCallback.OperationCallback> ipcCallbackProxy =
                new IpcCallbackProxy<>(callback);
        // Subscription changes go to the work executor rather than the search executor used by the
        // query methods.
        ExecutorFactory.getInstance()
                .getWorkExecutor()
                .execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Subscribing and unsubscribing share one helper method; the
                                    // boolean true here selects subscribe.
                                    PublicServiceHelper.getInstance()
                                            .subscribePublicService(
                                                    publicServiceId,
                                                    publicServiceType.getValue(),
                                                    true,
                                                    new IRongCoreCallback.DefaultOperationCallback(
                                                            ipcCallbackProxy));
                                } catch (Exception e) {
                                    // Reports IPC_DISCONNECT only while the proxy still holds a
                                    // callback, so nothing is sent a second time after a delivery
                                    // path has cleared it.
                                    RLog.e(TAG, "subscribePublicService", e);
                                    if (ipcCallbackProxy.callback != null) {
                                        ipcCallbackProxy.callback.onFail(
                                                IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                                        ipcCallbackProxy.callback = null;
                                    }
                                }
                            }
                        });
    }

    //取消关注公众服务
    public void unsubscribePublicService(
            final Conversation.PublicServiceType publicServiceType,
            final String publicServiceId,
            IRongCoreCallback.OperationCallback callback) {
        // Same argument rule as subscribePublicService: a type and a non-empty id are both needed.
        if (publicServiceType == null || TextUtils.isEmpty(publicServiceId)) {
            RLog.e(TAG, "Parameter  is error!");
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        // A separate proxy per call, so concurrent requests never share a callback slot.
        final IpcCallbackProxy<IRongCoreCallback.OperationCallback> ipcCallbackProxy =
                new IpcCallbackProxy<>(callback);
        ExecutorFactory.getInstance()
                .getWorkExecutor()
                .execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The same helper method as subscribe, with false selecting
                                    // unsubscribe.
                                    PublicServiceHelper.getInstance()
                                            .subscribePublicService(
                                                    publicServiceId,
                                                    publicServiceType.getValue(),
                                                    false,
                                                    new IRongCoreCallback.DefaultOperationCallback(
                                                            ipcCallbackProxy));
                                } catch (Exception e) {
                                    // An exception while starting the request is logged and
                                    // reported as IPC_DISCONNECT, unless a delivery path has
                                    // already cleared the callback.
                                    RLog.e(TAG, "unsubscribePublicService", e);
                                    if (ipcCallbackProxy.callback != null) {
                                        ipcCallbackProxy.callback.onFail(
                                                IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                                        ipcCallbackProxy.callback = null;
                                    }
                                }
                            }
                        });
    }

    //获取某个服务号的详细信息
    public void getPublicServiceProfile(
            final Conversation.PublicServiceType publicServiceType,
            final String publicServiceId,
            IRongCoreCallback.ResultCallback<PublicServiceProfile> callback) {
        // Requires a type and a non-empty id; otherwise the callback gets PARAMETER_ERROR
        // synchronously.
        if (publicServiceType == null || TextUtils.isEmpty(publicServiceId)) {
            RLog.e(TAG, "Parameter  is error!");
            if (callback != null) {
                callback.onError(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        // Typed for a single PublicServiceProfile rather than a list, which matches the cast in
        // onComplete.
        final IpcCallbackProxy<IRongCoreCallback.ResultCallback<PublicServiceProfile>>
                ipcCallbackProxy = new IpcCallbackProxy<>(callback);
        ExecutorFactory.getInstance()
                .getSearchExecutor()
                .execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The lookup is keyed by id and the type's numeric value;
                                    // unlike the search methods, no business type is sent.
                                    PublicServiceHelper.getInstance()
                                            .getPublicServiceProfile(
                                                    publicServiceId,
                                                    publicServiceType.getValue(),
                                                    new IResultCallback.Stub() {
                                                        @Override
                                                        public void onComplete(RemoteModelWrap model)
                                                                throws RemoteException {
                                                            // A null model yields a null profile, so the caller
                                                            // receives onCallback(null) instead of an error. A
                                                            // non-null model has its content cast straight to
                                                            // PublicServiceProfile.
                                                            if (ipcCallbackProxy.callback != null) {
                                                                PublicServiceProfile
                                                                        publicServiceProfile = null;
                                                                if (model != null) {
                                                                    publicServiceProfile =
                                                                            (PublicServiceProfile)
                                                                                    model
                                                                                            .getContent();
                                                                }
                                                                ipcCallbackProxy.callback.onCallback(
                                                                        publicServiceProfile);
                                                                ipcCallbackProxy.callback = null;
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(final int errorCode)
                                                                throws RemoteException {
                                                            if (ipcCallbackProxy.callback != null) {
                                                                // The int code is mapped to a CoreErrorCode with
                                                                // valueOf before delivery, whereas the search
                                                                // methods hand over the raw int.
                                                                ipcCallbackProxy.callback.onFail(
                                                                        IRongCoreEnum.CoreErrorCode
                                                                                .valueOf(
                                                                                        errorCode));
                                                                ipcCallbackProxy.callback = null;
                                                            }
                                                        }
                                                    });
                                } catch (final Exception e) {
                                    // Exceptions from starting the request become IPC_DISCONNECT,
                                    // guarded by the callback still being set.
                                    RLog.e(TAG, "getPublicServiceProfile", e);
                                    if (ipcCallbackProxy.callback != null) {
                                        ipcCallbackProxy.callback.onFail(
                                                IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                                        ipcCallbackProxy.callback = null;
                                    }
                                }
                            }
                        });
    }

    //获取公众号信息列表
    public void getPublicServiceList(
            final IRongCoreCallback.ResultCallback<PublicServiceProfileList> callback) {
        // Takes no arguments to validate, so there is no early PARAMETER_ERROR path. A null
        // callback is wrapped as is, and every delivery below then skips because it checks for
        // null first.
        final IpcCallbackProxy<IRongCoreCallback.ResultCallback<PublicServiceProfileList>>
                ipcCallbackProxy = new IpcCallbackProxy<>(callback);
        ExecutorFactory.getInstance()
                .getSearchExecutor()
                .execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    PublicServiceHelper.getInstance()
                                            .getPublicServiceList(
                                                    new IResultCallback.Stub() {
                                                        @Override
                                                        public void onComplete(RemoteModelWrap model)
                                                                throws RemoteException {
                                                            // The wrapped content is cast to the list type and
                                                            // handed over, with no instanceof test like the one
                                                            // the search methods use.
                                                            if (ipcCallbackProxy.callback != null) {
                                                                PublicServiceProfileList
                                                                        publicServiceInfoList =
                                                                                (PublicServiceProfileList)
                                                                                        model
                                                                                                .getContent();
                                                                ipcCallbackProxy.callback.onCallback(
                                                                        publicServiceInfoList);
                                                                // Clearing here stops the catch block from reporting
                                                                // a second result for the same request.
                                                                ipcCallbackProxy.callback = null;
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(final int errorCode)
                                                                throws RemoteException {
                                                            if (ipcCallbackProxy.callback != null) {
                                                                // The int code is converted to a CoreErrorCode with
                                                                // valueOf, as in getPublicServiceProfile.
                                                                ipcCallbackProxy.callback.onFail(
                                                                        IRongCoreEnum.CoreErrorCode
                                                                                .valueOf(
                                                                                        errorCode));
                                                                ipcCallbackProxy.callback = null;
                                                            }
                                                        }
                                                    });
                                } catch (final Exception e) {
                                    // Same exception path as the other methods: log, then
                                    // IPC_DISCONNECT if the callback is still unused.
                                    RLog.e(TAG, "getPublicServiceList", e);
                                    if (ipcCallbackProxy.callback != null) {
                                        ipcCallbackProxy.callback.onFail(
                                                IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
                                        ipcCallbackProxy.callback = null;
                                    }
                                }
                            }
                        });
    }
}
