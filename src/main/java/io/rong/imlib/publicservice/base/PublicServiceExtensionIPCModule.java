/*
 * Receives public service requests on the IPC side and forwards each one to
 * PublicServiceNativeClient. onMethodCall picks the request by its method name, unpacks the
 * arguments from the map under fixed keys, rebuilds the AIDL callback from its binder, and passes
 * on the NativeObject it was given. Replies travel only through those callbacks, and the returned
 * map is always empty.
 */
package io.rong.imlib.publicservice.base;

import android.content.Context;
import android.os.IBinder;

import io.rong.imlib.IMLibExtensionModuleIPC;
import io.rong.imlib.IOperationCallback;
import io.rong.imlib.IResultCallback;
import io.rong.imlib.NativeObject;

import java.util.Collections;
import java.util.Map;

class PublicServiceExtensionIPCModule implements IMLibExtensionModuleIPC {
    private static final String TAG = "PublicServiceExtensionModuleIPCManager";

    /**
     * Holder idiom: the single instance is created when getInstance is first called, and class
     * initialisation makes that happen once even across threads.
     */
    private static class SingletonHolder {
        static PublicServiceExtensionIPCModule sInstance = new PublicServiceExtensionIPCModule();
    }

    public static PublicServiceExtensionIPCModule getInstance() {
        return PublicServiceExtensionIPCModule.SingletonHolder.sInstance;
    }

    private PublicServiceExtensionIPCModule() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map onMethodCall(String methodCallClazz, String method, Map param, NativeObject nativeObject) {
        // Branches are matched by exact string equality against MethodKey, so the helper must send
        // the same constants.
        if (method.equals(MethodKey.Method_SearchPublicService)) {
            String keyWords = (String) param.get("keyWords");
            // Keys must match the ones PublicServiceHelper writes; a missing int or boolean entry
            // fails its unboxing cast with NullPointerException before the native client is
            // reached.
            int businessType = (int) param.get("businessType");
            int searchType = (int) param.get("searchType");
            // Stub.asInterface returns null for a null binder, so an absent callback reaches the
            // native client as null, and the native client then sends no reply.
            IResultCallback callback = IResultCallback.Stub.asInterface((IBinder) param.get("callback"));
            PublicServiceNativeClient.getInstance().searchPublicService(keyWords, businessType, searchType, callback, nativeObject);
        } else if (method.equals(MethodKey.Method_SubscribePublicService)) {
            String targetId = (String) param.get("targetId");
            int categoryId = (int) param.get("categoryId");
            boolean subscribe = (boolean) param.get("subscribe");
            IOperationCallback callback = IOperationCallback.Stub.asInterface((IBinder) param.get("callback"));
            PublicServiceNativeClient.getInstance().subscribePublicService(targetId, categoryId, subscribe, callback, nativeObject);
        } else if (method.equals(MethodKey.Method_GetPublicServiceProfile)) {
            String targetId = (String) param.get("targetId");
            // This value is handed to getPublicServiceProfile in its categoryId parameter.
            int conversationType = (int) param.get("conversationType");
            IResultCallback callback = IResultCallback.Stub.asInterface((IBinder) param.get("callback"));
            PublicServiceNativeClient.getInstance().getPublicServiceProfile(targetId, conversationType, callback, nativeObject);
        } else if (method.equals(MethodKey.Method_GetPublicServiceList)) {
            IResultCallback callback = IResultCallback.Stub.asInterface((IBinder) param.get("callback"));
            PublicServiceNativeClient.getInstance().getPublicServiceList(callback, nativeObject);
        }
        // Unknown method names fall through every branch and also get the empty map.
        return Collections.emptyMap();
    }

    @Override
    public void onIPCProcessInit(Context context, NativeObject nativeObject) {

    }

}
