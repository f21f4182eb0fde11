/*
 * Gives the app side its entry points for the four public service requests. Each method packs its
 * arguments into a new map under the keys that PublicServiceExtensionIPCModule.onMethodCall reads,
 * then passes that map to RongCoreClient.doMethod together with the IPC module's class name and a
 * MethodKey constant naming the request. Nothing comes back directly: results arrive at the
 * supplied callback. RemoteException is not caught here and goes to the caller.
 */
package io.rong.imlib.publicservice.base;

import android.os.RemoteException;

import io.rong.imlib.IOperationCallback;
import io.rong.imlib.IResultCallback;
import io.rong.imlib.RongCoreClient;

import java.util.HashMap;
import java.util.Map;

class PublicServiceHelper {

    /**
     * Same lazy holder idiom as the IPC module: one instance, created on first use.
     */
    private static class SingletonHolder {
        static PublicServiceHelper sInstance = new PublicServiceHelper();
    }

    public static PublicServiceHelper getInstance() {
        return SingletonHolder.sInstance;
    }

    public void searchPublicService(final String keyWords, final int businessType, int searchType, final IResultCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("keyWords", keyWords);
        // Ints and booleans are boxed on put, which matches the (int) and (boolean) casts on the
        // receiving side.
        param.put("businessType", businessType);
        param.put("searchType", searchType);
        param.put("callback", callback);
        // The class name selects the receiving module, and the method key selects the branch
        // inside its onMethodCall.
        RongCoreClient.getInstance().doMethod(PublicServiceExtensionIPCModule.class.getName(), MethodKey.Method_SearchPublicService, param);
    }

    public void subscribePublicService(String targetId, int categoryId, boolean subscribe, final IOperationCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("targetId", targetId);
        param.put("categoryId", categoryId);
        param.put("subscribe", subscribe);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(PublicServiceExtensionIPCModule.class.getName(), MethodKey.Method_SubscribePublicService, param);
    }

    public void getPublicServiceProfile(String targetId, int conversationType, final IResultCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("targetId", targetId);
        // Sent as conversationType; the receiving side passes it on in the native client's
        // categoryId parameter.
        param.put("conversationType", conversationType);
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(PublicServiceExtensionIPCModule.class.getName(), MethodKey.Method_GetPublicServiceProfile, param);
    }

    public void getPublicServiceList(final IResultCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        // Only the callback is sent, because the list request takes no other argument.
        param.put("callback", callback);
        RongCoreClient.getInstance().doMethod(PublicServiceExtensionIPCModule.class.getName(), MethodKey.Method_GetPublicServiceList, param);
    }

}
