/*
 * Dispatches discussion requests that arrive over IPC to the shared DiscussionNativeClient.
 * onIPCProcessInit passes the process's NativeObject to the client once, so the client can
 * register its message receiver. After that, each onMethodCall picks a branch by the func string
 * and unpacks that branch's arguments from the map by fixed keys. It turns the callback binder
 * into an IResultCallback or IOperationCallback and forwards everything, with the NativeObject of
 * that call, to the matching client method. Results never come back through the return value; they
 * reach the caller later through the callback.
 */
package io.rong.imlib.discussion.base;

import android.content.Context;
import android.os.IBinder;

import io.rong.imlib.IMLibExtensionModuleIPC;
import io.rong.imlib.IOperationCallback;
import io.rong.imlib.IResultCallback;
import io.rong.imlib.NativeObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

class DiscussionExtensionIPCModule implements IMLibExtensionModuleIPC {
    private static final String TAG = "DiscussionExtensionModuleIPCManager";

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
     * class initialization guarantees that creation happens once.
     */
    private static class SingletonHolder {
        static DiscussionExtensionIPCModule sInstance = new DiscussionExtensionIPCModule();
    }

    public static DiscussionExtensionIPCModule getInstance() {
        return DiscussionExtensionIPCModule.SingletonHolder.sInstance;
    }

    private DiscussionExtensionIPCModule() {

    }

    @Override
    public void onIPCProcessInit(Context context, NativeObject nativeObject) {
        DiscussionNativeClient.getInstance().init(nativeObject);
    }

    @Override
    public Map onMethodCall(String methodKey, String func, Map args, NativeObject nativeObject) {
        // Only func is compared; methodKey is never read. A func that matches none of the
        // MethodKey constants falls through every branch and does nothing, and a null func throws
        // here.
        if (func.equals(MethodKey.Method_GetDiscussion)) {
            final String id = (String) args.get("id");
            // Every branch expects the callback entry to be an IBinder, and asInterface yields the
            // listener object behind that binder.
            final IResultCallback callback = (IResultCallback) IResultCallback.Stub.asInterface((IBinder) args.get("callback"));
            DiscussionNativeClient.getInstance().getDiscussion(id, callback, nativeObject);
        } else if (func.equals(MethodKey.Method_CreateDiscussion)) {
            final String name = (String) args.get("name");
            final List<String> userIds = (List<String>) args.get("userIds");
            final IResultCallback callback = (IResultCallback) IResultCallback.Stub.asInterface((IBinder) args.get("callback"));
            DiscussionNativeClient.getInstance().createDiscussion(name, userIds, callback, nativeObject);
        } else if (func.equals(MethodKey.Method_SetDiscussionName)) {
            final String id = (String) args.get("id");
            final String name = (String) args.get("name");
            final IOperationCallback callback = (IOperationCallback) IOperationCallback.Stub.asInterface((IBinder) args.get("callback"));
            DiscussionNativeClient.getInstance().setDiscussionName(id, name, callback, nativeObject);
        } else if (func.equals(MethodKey.Method_AddMemberToDiscussion)) {
            final String id = (String) args.get("id");
            final List<String> userIds = (List<String>) args.get("userIds");
            final IOperationCallback callback = (IOperationCallback) IOperationCallback.Stub.asInterface((IBinder) args.get("callback"));
            DiscussionNativeClient.getInstance().addMemberToDiscussion(id, userIds, callback, nativeObject);
        } else if (func.equals(MethodKey.Method_QuitDiscussion)) {
            final String id = (String) args.get("id");
            final IOperationCallback callback = (IOperationCallback) IOperationCallback.Stub.asInterface((IBinder) args.get("callback"));
            DiscussionNativeClient.getInstance().quitDiscussion(id, callback, nativeObject);
        } else if (func.equals(MethodKey.Method_RemoveDiscussionMember)) {
            final String id = (String) args.get("id");
            final String userId = (String) args.get("userId");
            final IOperationCallback callback = (IOperationCallback) IOperationCallback.Stub.asInterface((IBinder) args.get("callback"));
            DiscussionNativeClient.getInstance().removeDiscussionMember(id, userId, callback, nativeObject);
        } else if (func.equals(MethodKey.Method_SetDiscussionInviteStatus)) {
            final String targetId = (String) args.get("targetId");
            // The cast unboxes an Integer taken from the map, so a missing status entry throws
            // NullPointerException here.
            final int status = (int) args.get("status");
            final IOperationCallback callback = (IOperationCallback) IOperationCallback.Stub.asInterface((IBinder) args.get("callback"));
            DiscussionNativeClient.getInstance().setDiscussionInviteStatus(targetId, status, callback, nativeObject);
        }
        // The same empty immutable map is returned whatever branch ran; the real answer travels
        // only through the callback.
        return Collections.emptyMap();
    }
}
