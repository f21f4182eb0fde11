/*
 * Carries out the public service requests that the IPC module dispatches, against the NativeObject
 * it is handed, and answers through AIDL callbacks. Search and subscribe start a native call with
 * a listener, so their callbacks fire later from that listener. Profile and list lookups query
 * synchronously and answer before returning. Accounts found become PublicServiceProfile objects,
 * collected into a PublicServiceProfileList for multi-result requests, and each result is wrapped
 * in RemoteModelWrap before it goes to onComplete.
 */
package io.rong.imlib.publicservice.base;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.RemoteException;

import io.rong.common.fwlog.FwLogUtil;
import io.rong.common.rlog.RLog;
import io.rong.imlib.IOperationCallback;
import io.rong.imlib.IResultCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.NativeClient;
import io.rong.imlib.NativeObject;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.RemoteModelWrap;
import io.rong.imlib.publicservice.model.PublicServiceProfile;
import io.rong.imlib.publicservice.model.PublicServiceProfileList;

import java.util.ArrayList;

/**
 * Runs public service requests on a NativeObject and reports results through AIDL callbacks. Every
 * method catches RuntimeException and passes it to FwLogUtil, which reports and rethrows it. A null
 * nativeObject or bad argument therefore reaches the app-side caller, which answers IPC_DISCONNECT.
 */
class PublicServiceNativeClient {
    private static final String TAG = "PublicServiceNativeClient";

    /**
     * Lazy holder: the client is created on the first getInstance call, once, under class
     * initialisation.
     */
    private static class NativeClientHolder {
        @SuppressLint("StaticFieldLeak")
        private static final PublicServiceNativeClient client = new PublicServiceNativeClient();
    }

    public static PublicServiceNativeClient getInstance() {
        return NativeClientHolder.client;
    }

    /**
     * Searches public service accounts by keyword.
     */
    public void searchPublicService(final String keyWords, final int businessType, int searchType,
                                    final IResultCallback callback, NativeObject nativeObject) {
        // nativeObject is checked before the keyword, so a missing native object is reported first
        // even when both are absent.
        try {
            if (nativeObject == null) {
                throw new RuntimeException("NativeClient has not been initialized yet!");
            }
            // A null keyword ends here, and the caller answers IPC_DISCONNECT.
            if (keyWords == null) {
                throw new IllegalArgumentException("Keywords parameter is null。");
            }
            // SearchAccount returns at once and results arrive through this listener, which is the
            // only place the callback is used; with a null callback the search still runs, but its
            // outcome is dropped.
            nativeObject.SearchAccount(keyWords, businessType, searchType, new NativeObject.AccountInfoListener() {
                @Override
                public void onReceived(NativeObject.AccountInfo[] info) {
                    ArrayList<PublicServiceProfile> list = new ArrayList<>();
                    // Each AccountInfo becomes one profile, in native order; for example, three
                    // matches give a list of three profiles, and an empty array gives an empty
                    // list that still goes to onComplete.
                    for (NativeObject.AccountInfo accountInfo : info) {
                        PublicServiceProfile item = new PublicServiceProfile();
                        item.setTargetId(new String(accountInfo.getAccountId()));
                        item.setName(new String(accountInfo.getAccountName()));
                        // The native account type number is mapped to a ConversationType through
                        // setValue and stored as the public service type.
                        item.setPublicServiceType(Conversation.ConversationType.setValue(accountInfo.getAccountType()));
                        item.setPortraitUri(Uri.parse(new String(accountInfo.getAccountUri())));
                        String ss = new String(accountInfo.getExtra());
                        RLog.i(TAG, "getPublicAccountInfoList extra:" + ss);
                        item.setExtra(ss);
                        list.add(item);
                    }

                    // The list is built even when callback is null; only its delivery is skipped.
                    PublicServiceProfileList infoList = new PublicServiceProfileList(list);
                    if (callback != null) {
                        RemoteModelWrap result = new RemoteModelWrap(infoList);
                        try {
                            callback.onComplete(result);
                        } catch (RemoteException e) {
                            // A failed delivery to the remote caller is passed to FwLogUtil and is
                            // not retried.
                            FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                        }
                    }
                }

                @Override
                public void OnError(int status) {
                    if (callback != null) {
                        try {
                            // The native status code is forwarded unchanged as the failure code.
                            callback.onFailure(status);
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

    /**
     * The subscribe flag chooses between subscribing to targetId and unsubscribing from it;
     * categoryId is passed to native unchanged.
     */
    public void subscribePublicService(String targetId, int categoryId, boolean subscribe,
                                       final IOperationCallback callback, NativeObject nativeObject) {
        try {
            if (nativeObject == null) {
                throw new RuntimeException("NativeClient has not been initialized yet!");
            }
            // Only the error code is used from this acknowledgement; msgUId and sendTime are
            // ignored.
            nativeObject.SubscribeAccount(targetId, categoryId, subscribe, new NativeObject.PublishAckListener() {
                @Override
                public void operationComplete(int error, String msgUId, long sendTime) {
                    if (callback == null) {
                        return;
                    }

                    try {
                        // Zero means success and calls onComplete(); any other value is forwarded
                        // as it is, so error 5 reaches onFailure(5).
                        if (error == 0) {
                            callback.onComplete();
                        } else {
                            callback.onFailure(error);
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

    /**
     * categoryId receives the conversationType that the IPC module read and selects the native
     * lookup, while the stored type comes from the category id in the returned info.
     */
    public void getPublicServiceProfile(String targetId, int categoryId, final IResultCallback callback, NativeObject nativeObject) {
        try {
            if (nativeObject == null) {
                throw new RuntimeException("RongCoreClient has not been initialized!");
            }
            if (targetId == null) {
                throw new IllegalArgumentException("targetId Parameter exception。");
            }
            // With a null callback the method returns without querying native at all, since no
            // answer could be delivered.
            if (callback != null) {
                PublicServiceProfile serviceInfo = new PublicServiceProfile();
                // Blocking lookup on the calling thread, so the callback is answered before this
                // method returns.
                NativeObject.UserInfo info = nativeObject.GetUserInfoExSync(targetId, categoryId);
                if (info != null) {
                    serviceInfo.setTargetId(targetId);
                    serviceInfo.setName(info.getUserName());
                    // A null url leaves the portrait unset instead of parsing null.
                    if (info.getUrl() != null) {
                        serviceInfo.setPortraitUri(Uri.parse(info.getUrl()));
                    }
                    serviceInfo.setPublicServiceType(Conversation.ConversationType.setValue(info.getCategoryId()));
                    serviceInfo.setExtra(info.getAccountExtra());
                    RemoteModelWrap mModelWrap = new RemoteModelWrap(serviceInfo);
                    try {
                        callback.onComplete(mModelWrap);
                    } catch (RemoteException e) {
                        FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                    }
                } else {
                    // A missing record is reported as RC_PUBLIC_SERVICE_PROFILE_NOT_EXIST, not as
                    // an empty profile.
                    try {
                        callback.onFailure(IRongCoreEnum.CoreErrorCode.RC_PUBLIC_SERVICE_PROFILE_NOT_EXIST.getValue());
                    } catch (RemoteException e) {
                        FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                    }
                    RLog.e(TAG, "Public service info is null");
                }
            }
        } catch (RuntimeException e) {
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }

    public void getPublicServiceList(final IResultCallback callback, NativeObject nativeObject) {
        try {
            if (nativeObject == null) {
                throw new RuntimeException("RongCoreClient has not been initialized!");
            }
            if (callback != null) {
                // Synchronous load of the account info stored natively; no argument filters it.
                NativeObject.AccountInfo[] info = nativeObject.LoadAccountInfo();
                // Null and zero-length results are treated alike. This method never calls
                // onFailure, so having no accounts still ends in onComplete with an empty list.
                if (info != null && info.length > 0) {
                    ArrayList<PublicServiceProfile> list = new ArrayList<>();
                    for (NativeObject.AccountInfo accountInfo : info) {
                        PublicServiceProfile item = new PublicServiceProfile();
                        // The fields are copied the same way as in the search listener, but
                        // without logging extra.
                        item.setTargetId(new String(accountInfo.getAccountId()));
                        item.setName(new String(accountInfo.getAccountName()));
                        item.setPublicServiceType(Conversation.ConversationType.setValue(accountInfo.getAccountType()));
                        item.setPortraitUri(Uri.parse(new String(accountInfo.getAccountUri())));
                        String ss = new String(accountInfo.getExtra());
                        item.setExtra(ss);
                        list.add(item);
                    }
                    PublicServiceProfileList infoList = new PublicServiceProfileList(list);
                    RemoteModelWrap mModelWrap = new RemoteModelWrap(infoList);
                    try {
                        callback.onComplete(mModelWrap);
                    } catch (RemoteException e) {
                        FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                    }
                } else {
                    RLog.e(TAG, "Public service list is empty");
                    ArrayList<PublicServiceProfile> list = new ArrayList<>();
                    PublicServiceProfileList infoList = new PublicServiceProfileList(list);
                    RemoteModelWrap mModelWrap = new RemoteModelWrap(infoList);
                    try {
                        callback.onComplete(mModelWrap);
                    } catch (RemoteException e) {
                        FwLogUtil.handleRemoteException(e, NativeClient.getApplicationContext());
                    }
                }
            }
        } catch (RuntimeException e) {
            FwLogUtil.handleRuntimeException(e, NativeClient.getApplicationContext());
        }
    }
}
